package unnamed;

/**
 * The state of a list node: length (its entries), selectedIndex and value (the selected entry's
 * text).
 */
public final class ListProperty extends ScriptObject {

	private ScriptEngine node;

	public ListProperty(ScriptEngine node) {
		this.node = node;
	}

	public final Object stringValue() {
		return toString();
	}

	public final Function evaluate(CommandCall stream) throws CommandException {
		Object key = stream.pop();
		int selected = ((ListWidget) node.focusTarget).getSelectedIndex();
		if ("length".equals(key))
			return new NumberValue(node.children.size()).evaluate(stream);
		if ("selectedIndex".equals(key))
			return new NumberValue(selected).evaluate(stream);
		if ("value".equals(key))
			return new StringValue(((ScriptEngine) node.children.elementAt(selected)).source).evaluate(stream);
		return new CommandResult();
	}
}
