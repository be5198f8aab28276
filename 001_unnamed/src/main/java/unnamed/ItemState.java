/*
 * Restores an item state from a TxNode tagged 199 and writes it back in the same layout. Kind,
 * state, timestamp and option count go in as values; title, description, hint, options and an
 * optional label go in as messages; one child node follows. Kinds 0 and 2 carry a linked parsed
 * record in that child, and every other kind carries an owner error record. A blank title is
 * filled from the linked record's subtitle, or else from the owner's name, display text or
 * provider, in that order; setOwner applies the same owner fallback.
 */
package unnamed;

import java.util.Vector;

public final class ItemState
{	public ItemState() { state = 1; }

	public ItemState(TxNode src, EzFactory ez, ReplyFactory r)
    {
    	// 199 tags a serialized ItemState
    	if (src == null || src.getValue(0) != 199L) return;

    	kind = (byte)src.getValue(1);
    	state = (byte)src.getValue(2);
    	timestamp = src.getValue(3);
    	title = src.getMessage(0);

    	if (src.messageCount > 1)
    	{
	    	description = src.getMessage(1);
	    	hint = src.getMessage(2);
    	}
    	// Options begin at message 3, after title, description and hint. With a count of 2 they
    	// are messages 3 and 4, and a sixth message, if present, becomes the label.
    	int count = (int)src.getValue(4);
    	options = new Vector(count);
    	for (int i = 0; (i < count) && (src.messageCount >= 4); i ++) options.insertElementAt(src.getMessage(i + 3), i);

    	if (src.messageCount > count + 3) label = src.getMessage(count + 3);

        if (kind == 0 || kind == 2)
        {
            linked = ez.createEz(src.getChild(0), r);
            if (title == null || title.trim().length() <= 0) { title = linked.subtitle;	}
        }
        else {
	        owner = r.toReply(src.getChild(0));
    	    if (title == null || title.trim().length() <= 0)
    		{
   		        String subB;
   		        if ((subB = owner.name) != null && subB.trim().length() > 0) title = subB;
		    	else if (((subB = owner.getDisplayText()) != null) && subB.trim().length() > 0) title = subB;
	    	   	else { title = owner.provider; }
    	    }
        }
	}

    public final void writeTo(ResourceProvider p, TxNode tgt)
    {
    	tgt.addValue(199L);
    	tgt.addValue(kind);
    	tgt.addValue(state);
    	tgt.addValue(timestamp);

    	int count = (options == null) ? 0 : options.size();
    	tgt.addValue(count);

    	tgt.addMessage(title);
    	tgt.addMessage(description);
    	tgt.addMessage(hint);

    	for (int i = 0; i < count; i ++) tgt.addMessage((String)options.elementAt(i));
    	if (label != null) tgt.addMessage(label);

        if (kind == 0 || kind == 2)
        {
        	if (linked != null) { TxNode body = p.getDefaultResource(); linked.writeTo(p, body); tgt.addChild(body); }
        }
        else
        {
		    if (owner != null) { TxNode body = p.getDefaultResource(); owner.writeTo(body); tgt.addChild(body); }
	    }
    }

    public final void setOwner(ErrorRecord er)
    {
        kind = 3;
    	owner = er;
		if (title != null && title.trim().length() > 0) return;

    	String t;
    	if ((t = owner.name) != null && t.trim().length() > 0) title = t;
		else if ((t = owner.getDisplayText()) != null && (t.trim().length() > 0)) title = t;
    	else { title = owner.provider; }
    }

    public ParsedRecord linked = null;
    public ErrorRecord owner = null;

    /**
     * Defaults to 3, the owner form, so a state built without a node serializes its owner, if set,
     * as the child.
     */
    public byte kind = 3;
    private byte state = 0;
    private long timestamp;

    public String title = "";
    private String description = "";
    private String hint = "";
	private Vector options;
	public String label;
}
