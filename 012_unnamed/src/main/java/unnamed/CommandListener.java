package unnamed;

/**
 * What holds the widgets of a page: the view, or a frame on its behalf.
 */
public interface CommandListener {
	void handleNotice(String s);

	void handleInfo(String s);

	void handleWarning(String s);

	void handleAlert(String s);

	void repaint();

	void repaintView();

	int getViewportWidth();

	int getViewportHeight();

	/** Width that text may take. */
	int getTextWidth();

	boolean isActive();

	void pushCommand(ListView item);

	GameView getHost();

	/** The focus and scroll state of the page. */
	FocusState getFocus();

	/** Height of the status bar below the page. */
	int getFooterHeight();

	/** Paints the widget once more over the page on the next paint. */
	void queueSprite(ListView item);
}
