package unnamed;

/** A block of wrapped text of a fixed size, for text too tall for a label. */
public class TextBlock extends TextLabel {
	public TextBlock(int alignment) {
		super(null, null);
		setAlignment(alignment);
	}

	public void setText(String text) {
		this.text = text;
		wrap();
	}

	public void setTextAlignment(int alignment) {
		setAlignment(alignment);
	}
}
