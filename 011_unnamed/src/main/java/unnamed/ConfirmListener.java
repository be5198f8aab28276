package unnamed;

/** Up and down on the confirmation view scroll its label. */
public class ConfirmListener implements Interactable {
	private final TextLabel label;

	public ConfirmListener(InputField field, TextLabel label, Panel container) {
		this.label = label;
	}

	public void handleEvent(Element source, Object src) {
		label.scroll(((Integer) src).intValue());
	}
}
