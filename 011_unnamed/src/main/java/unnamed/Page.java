package unnamed;

/**
 * A form page: it makes the views and transactions of its fields, shows them on the display, and
 * is told when a field is submitted. What submitting means is the page program's own.
 */
public abstract class Page implements Interactable {

	public Transaction createTransaction(String command, Object tag) {
		return new Transaction(command, tag);
	}

	public View createView(Transaction transaction) {
		Display display = Display.getInstance();
		return new View(transaction, display.getWidth(), display.getHeight());
	}

	public void showView(View view) {
		Display.getInstance().show(view);
	}

	public Image loadImage(String name) {
		return Resources.loadImage(name);
	}

	public abstract void submit(InputField field);

	/** Events that no field took. */
	public void handleEvent(Element source, Object src) {
	}
}
