/*
 * Reads an entry's fields from a token stream in a fixed order and answers small questions about
 * them. The reads must stay in this order, because each read takes the next token from the stream.
 */
package unnamed;

public class Entry
{
	public int kind;
	public GlyphSheet target;
	public String name;
	public String label;
	public String tooltip;
	public String hint;
	public int width;
	public int height;
	public int mode;
	public int duration;
	public FixedPoint from;
	public FixedPoint to;

	public int delay;
	public boolean visible;
	public boolean looping;

	public Entry(TokenReader in) {
		this.kind = in.readInt();

		this.name = in.readString();
		this.width = in.readInt();
		this.height = in.readInt();

		this.label = in.readString();
		this.tooltip = in.readString();
		this.mode = in.readInt();
		this.from = new FixedPoint(in.readInt());
		this.to = new FixedPoint(in.readInt());
		this.duration = in.readInt();
		this.hint = in.readString();
		this.delay = in.readInt();
		this.looping = in.readBoolean();
		this.visible = in.readBoolean();

		this.target = in.readImage();
	}

	public String toString() {
		return this.label;
	}

    public final boolean isActive() {
    	// An entry whose kind is -1 counts as inactive.
    	return (this.kind != -1);
    }

	public final boolean isInteractive() {
		// Any mode up to 3, plus mode 7, counts as interactive; mode 5, for example, does not.
		return (this.mode <= 3 || this.mode == 7);
	}

	public final void setRange(FixedPoint from,  FixedPoint to, int duration) {
		// Updates the existing from and to objects through set instead of replacing the
		// references.
		this.from.set(from);
		this.to.set(to);
		this.duration = duration;
	}
}
