package unnamed;

/** Up and down on the input view scroll a prompt that had to be wrapped in a text block. */
public class EntryListener implements Interactable {
	private final Panel prompter;

	public EntryListener(InputField field, View view, Panel page, TextLabel name, TextLabel prompt,
			Panel prompter, String text) {
		this.prompter = prompter;
	}

	public void handleEvent(Element source, Object src) {
		Object shown = prompter.children.elementAt(0);
		if (shown instanceof TextBlock) {
			((TextBlock) shown).scroll(((Integer) src).intValue());
		}
	}
}
