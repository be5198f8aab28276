package unnamed;

import java.util.Hashtable;

/**
 * Command event handler attachment object.
 */
public class ViewNode implements Command {

    private int type;
    private ResultHandler parent;
    private String label;
    private Command parentNode;
    private Hashtable attributes;

    /**
     * Attach an element to be recalled when the command is executed
     */
    public Object backingObject;


    /**
     * Save attributes and perform the followup action indicated.
     */
    public void save() {
        if ( backingObject != null ) {
            attributes.put("backingObject", backingObject);
        }
        if ( parent != null || parentNode != null ) {
            if ( parent == null) {
                if ( parentNode != null) {
                    parentNode.save();
                }
            }
            else {
                parent.handleResponse(type, attributes);
            }
        }
    }


    /**
     * Get the text label.
     *
     * @return Text Label
     */
    public final String getLabel() {
        return label != null ? label : "";
    }

    /**
     * Get String representation
     *
     * @return Text of label
     */
    public String toString(){
        return getLabel();
    }

    /**
     * Store a parameter to pass on the result handler.
     *
     * @param value value holder object
     * @param key key value.
     */
    public final void putAttribute(Restorable value, int key) {
        attributes.put(new Integer(key), value);
    }


    public ViewNode(int type, ResultHandler parent) {
        this.type = type;
        this.parent = parent;
        attributes = new Hashtable();
    }

    public ViewNode(int type, ResultHandler parent, String label) {
        this.type = type;
        this.parent = parent;
        this.label = label;
        attributes = new Hashtable();
    }

    public ViewNode(Command node, String label) {
        this.parentNode = node;
        this.label = label;
        attributes = new Hashtable();
    }

    public ViewNode(int type, ResultHandler parent, String label, Object backingObject) {
        this(type, parent, label);
        this.backingObject = backingObject;
    }
}
