package unnamed;

import java.util.Vector;

/**
 * Builds the widgets of a page body, one row each, and hands them to the view.
 */
public final class PageBuilder {

	private PageBuilder() {
	}

	public static void build(GameView view, ScriptEngine body) {
		FocusState content = new FocusState();
		view.setContentPanel(content);
		Vector nodes = body == null ? new Vector() : body.children;
		for (int i = 0; i < nodes.size(); i++) {
			ScriptEngine node = (ScriptEngine) nodes.elementAt(i);
			ListView widget = widget(node);
			if (widget == null)
				continue;
			FocusState row = new FocusState();
			row.focusHost = view;
			Frame frame = new Frame(row);
			widget.setContainer(frame);
			widget.setPage(node);
			widget.setStyleName(node.attribute(41));
			widget.setHref(node.attribute(40));
			widget.setFocusScript(node.attribute(51));
			node.focusTarget = widget;
			widget.wide = true;
			row.children.addElement(widget);
			content.children.addElement(row);
		}
		view.mainPanel.resetFocus();
		view.layoutDone = false;
		ListView first = null;
		for (int i = 0; i < nodes.size() && first == null; i++) {
			ScriptEngine node = (ScriptEngine) nodes.elementAt(i);
			if (node.focusTarget instanceof ListView && ((ListView) node.focusTarget).href != null)
				first = (ListView) node.focusTarget;
		}
		if (first != null)
			view.pushCommand(first);
		view.repaintView();
	}

	/** The widget of an element, or null for one that shows nothing. */
	private static ListView widget(ScriptEngine node) {
		String text = node.source == null ? "" : node.source;
		switch (node.type) {
		case 3:
		case 2:
		case 4:
			return new WrappedText(text, false);
		case 10:
			return new ZoomControl(ImageCache.loadImage(node.attribute(76), false), node.attribute(42),
					node.attribute(48), Integer.parseInt(node.attribute(46)));
		default:
			return null;
		}
	}
}
