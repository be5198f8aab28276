/*
 * Wraps a TileView as a widget. It registers itself as the view's host, delegates painting to it,
 * and passes changes from setAlign and setSpacing on to the view's zoom and rotation. handleEvent
 * tries the superclass first, then the listener, then the view. The panel also stores a
 * TileRequest for callers.
 */
package unnamed;

public final class SelectionPanel extends AbstractWidget implements Item, TxSession {
	private TileView owner;
	private TileRequest selectionModel;

	public SelectionPanel(Window p, TileView lm) {
		super(10001, p);
		owner = lm;
		owner.setHost(this);
	}

	public final void invalidate() {
		// Re-registers as host before invalidating so the view points back at this panel.
		owner.setHost(this);
		super.invalidate();
	}

	public final void paintTo(GraphicsCanvas g, boolean progress) {
		owner.paint(g);
		dirty = false;
	}

	public final boolean handleEvent(ActionEvent event) {
		boolean done = super.handleEvent(event);
		if (!done) {
			// Events with value 52 skip the listener and go straight to the view. The original
			// payload is restored afterwards, so the caller sees its own object again.
			if (event.value != 52 && listener != null) {
				// let the listener see this panel as the event source
				Object backup = event.payload;
				event.payload = this;
				done = listener.handleInput(event, this);
				event.payload = backup;
			}
			if (!done) {
				done = owner.handleEvent(event);
			}
		}
		return done;
	}

	public final int getMinHeight() {
		return Integer.MAX_VALUE;
	}

	public final int getMinWidth() {
		return Integer.MAX_VALUE;
	}

	public final void setAlign(int zoomLevel) {
		// Compares against width, so the view's zoom is updated only when the value changes.
		if (width != zoomLevel) {
			super.setAlign(zoomLevel);
			owner.setZoom(zoomLevel);
		}
	}

	public final void setSpacing(int rotationdeg) {
		if (height != rotationdeg) {
			super.setSpacing(rotationdeg);
			owner.setRotation(rotationdeg);
		}
	}

	/**
	 * Performs no layout; it finishes and shows the owning screen again, but only when that screen
	 * exists and is not selected.
	 */
	public final void pack() {
		// re-show the owning screen
		Screen screen = getEventSink();
		if (screen != null && !screen.isSelected()) {
			screen.finish();
			screen.show();
		}
	}

	public final TileRequest getRequest() {
		return selectionModel;
	}

	public final void setRequest(TileRequest r) {
		selectionModel = r;
	}
}
