package unnamed;

/**
 * The box of one widget in a row of the page: its height, and the row that holds it. It stands
 * for its view where a script sets the focus from inside it.
 */
public final class Frame implements CommandListener, FocusTarget {

	public FocusState owner;
	private int height;

	public Frame(FocusState row) {
		owner = row;
	}

	public final int getInnerHeight() {
		return height;
	}

	public final int getFrameHeight() {
		return height;
	}

	public final void setFrameHeight(int h) {
		height = h;
	}

	public final void setExtent(int h) {
		height = h;
	}

	/** Shows the page of the given bytes, as a timer job asks. */
	public static void showPage(Frame target, String name, byte[] data) {
		Application.getInstance().show(name, data, true);
	}

	/** Loads the named page, as a timer job asks. */
	public static void showPage(Frame target, String name) {
		Application.getInstance().navigate(new NavigationRequest(name, null, true, true, true));
	}

	public final void refresh() {
		getHost().repaintView();
	}

	public final GameView getHost() {
		return owner.focusHost;
	}

	public final void handleNotice(String s) {
	}

	public final void handleInfo(String s) {
	}

	public final void handleWarning(String s) {
	}

	public final void handleAlert(String s) {
	}

	public final void repaint() {
		getHost().repaint();
	}

	public final void repaintView() {
		getHost().repaintView();
	}

	public final int getViewportWidth() {
		return getHost().getViewportWidth();
	}

	public final int getViewportHeight() {
		return getHost().getViewportHeight();
	}

	public final int getTextWidth() {
		return getHost().getTextWidth();
	}

	public final boolean isActive() {
		return getHost().isActive();
	}

	public final FocusState getFocus() {
		return getHost().getFocus();
	}

	public final int getFooterHeight() {
		return getHost().getFooterHeight();
	}

	public final void queueSprite(ListView item) {
		getHost().queueSprite(item);
	}

	public final void pushCommand(ListView item) {
		getHost().pushCommand(item);
	}
}
