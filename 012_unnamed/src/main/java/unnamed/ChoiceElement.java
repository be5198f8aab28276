package unnamed;

/**
 * An entry of a radio or check menu, selected or not.
 */
public final class ChoiceElement extends ItemArray {

	public boolean selected;
	private boolean radio;

	public ChoiceElement(String label, String value, boolean selected, boolean radio) {
		super(label, value);
		this.selected = selected;
		this.radio = radio;
	}

	protected final String mark() {
		if (radio)
			return selected ? "(o) " : "( ) ";
		return selected ? "[x] " : "[ ] ";
	}
}
