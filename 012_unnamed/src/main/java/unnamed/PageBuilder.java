package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Builds the widgets of a page body, one row each, and hands them to the view.
 */
public final class PageBuilder {

	private PageBuilder() {
	}

	/** The options menu of the head's menu element (items with the address to go to), or none. */
	public static void buildMenu(GameView view, ScriptEngine head) {
		ScriptEngine element = head == null ? null : head.findChildByType(65);
		Menu menu = null;
		if (element != null) {
			menu = new Menu();
			for (int i = 0; i < element.children.size(); i++) {
				ScriptEngine item = (ScriptEngine) element.children.elementAt(i);
				menu.actions.addElement(new NavigateAction(item.source, true, item.attribute(40)));
			}
		}
		view.setMenu(menu);
		view.setStatusBar(new GraphicsWrapper(view));
	}

	public static void build(GameView view, ScriptEngine body) {
		FocusState content = new FocusState();
		view.setContentPanel(content);
		forms.clear();
		Vector nodes = new Vector();
		if (body != null)
			flatten(body.children, nodes);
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
		ListView first = view.mainPanel.getTopItem();
		if (first != null)
			view.pushCommand(first);
		view.repaintView();
	}

	/** The forms of the page by the address of their action. */
	private static Hashtable forms = new Hashtable();

	/** The elements in page order, a form's fields in place of the form. */
	private static void flatten(Vector children, Vector nodes) {
		for (int i = 0; i < children.size(); i++) {
			ScriptEngine node = (ScriptEngine) children.elementAt(i);
			if (node.type == 34) {
				if (node.attribute(2) != null)
					forms.put(node.attribute(2), node);
				flatten(node.children, nodes);
			} else {
				nodes.addElement(node);
			}
		}
	}

	/**
	 * The request that sends the fields of the form with that action address (names and texts
	 * of its inputs, URL-encoded, by its method), or null when no form has it.
	 */
	public static UrlRequest formRequest(String action) {
		ScriptEngine form = (ScriptEngine) forms.get(action);
		if (form == null)
			return null;
		StringBuffer query = new StringBuffer();
		for (int i = 0; i < form.children.size(); i++) {
			ScriptEngine field = (ScriptEngine) form.children.elementAt(i);
			if (field.focusTarget instanceof EditableItem) {
				EditableItem input = (EditableItem) field.focusTarget;
				query.append(query.length() == 0 ? "" : "&").append(LocaleInfo.encode(input.name)).append('=')
						.append(LocaleInfo.encode(input.getText()));
			}
		}
		String method = form.attribute(44);
		return new UrlRequest(new GraphicsWrapper(action, method == null ? "get" : method, query.toString()));
	}

	/** The widget of an element, or null for one that shows nothing. */
	private static ListView widget(ScriptEngine node) {
		String text = node.displayText == null ? "" : node.displayText;
		Vector options = node.children;
		int n = options.size();
		switch (node.type) {
		case 3:
		case 13:
			return new WrappedText(text, false);
		case 12: {
			EditableItem input = new EditableItem(node.attribute(42), number(node.attribute(50), 40),
					"numeric".equals(node.attribute(49)) ? 1 : 0, 0);
			input.item.setText(text);
			return input;
		}
		case 8: {
			ItemArray[] items = new ItemArray[n];
			for (int i = 0; i < n; i++)
				items[i] = (ItemArray) option(new ItemArray(text(options, i), value(options, i)), node, options, i);
			EditableMenu combo = new EditableMenu(node.attribute(42), number(node.attribute(50), 40), 0, 0,
					new ListWidget(items));
			combo.item.setText(text);
			return combo;
		}
		case 4:
			return new Dropdown(text);
		case 19: {
			ListItem[] items = new ListItem[n];
			for (int i = 0; i < n; i++)
				items[i] = (ListItem) option(new ListItem(text(options, i)), node, options, i);
			return new ScrollList(items);
		}
		case 47: {
			ItemArray[] items = new ItemArray[n];
			for (int i = 0; i < n; i++)
				items[i] = (ItemArray) option(new ItemArray(text(options, i), value(options, i)), node, options, i);
			return new ListWidget(items);
		}
		case 6:
		case 7: {
			ChoiceElement[] items = new ChoiceElement[n];
			for (int i = 0; i < n; i++)
				items[i] = (ChoiceElement) option(new ChoiceElement(text(options, i), value(options, i),
						"true".equals(((ScriptEngine) options.elementAt(i)).attribute(54)), node.type == 6), node,
						options, i);
			return new RadioMenu(items, node.type == 6 ? 2 : 1);
		}
		case 9: {
			Pane left = new Pane(text(options, 0));
			Pane right = new Pane(text(options, 1));
			left.setHeaderText(node.attribute(52));
			right.setHeaderText(node.attribute(52));
			return new SplitListView(left, right);
		}
		case 10:
			return new ZoomControl(ImageCache.loadImage(node.attribute(76), false), node.attribute(42),
					node.attribute(48), number(node.attribute(46), 0));
		default:
			return null;
		}
	}

	private static int number(String text, int otherwise) {
		return text == null ? otherwise : Integer.parseInt(text);
	}

	private static String text(Vector options, int i) {
		String text = ((ScriptEngine) options.elementAt(i)).source;
		return text == null ? "" : text;
	}

	private static String value(Vector options, int i) {
		String value = ((ScriptEngine) options.elementAt(i)).attribute(43);
		return value == null ? text(options, i) : value;
	}

	/** An entry of a list, with the href and style of its element (or the list's style). */
	private static ListView option(ListView item, ScriptEngine list, Vector options, int i) {
		ScriptEngine node = (ScriptEngine) options.elementAt(i);
		String style = node.attribute(41);
		item.setStyleName(style != null ? style : list.attribute(41));
		item.setHref(node.attribute(40));
		item.setPage(node);
		node.focusTarget = item;
		return item;
	}
}
