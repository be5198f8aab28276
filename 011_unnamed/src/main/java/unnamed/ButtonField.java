package unnamed;

/** Button: shows its label for confirmation. */
public class ButtonField extends InputField {
	public ButtonField(ButtonDef item, Page host) {
		super(item, host);
	}

	public void refresh() {
		showConfirmation(item.prompt);
	}
}
