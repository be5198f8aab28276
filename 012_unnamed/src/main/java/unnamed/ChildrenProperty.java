/*
 * A script object for a node's children. Only the member name "length" gives a value, the child
 * count, which is 0 when the node has no child list; any other name gives the empty result.
 */
package unnamed;

/**
 * The children of an outer node: length, their count.
 */
public final class ChildrenProperty extends ScriptObject {

	private ScriptEngine node;

	public ChildrenProperty(ScriptEngine node) {
		this.node = node;
	}

	public final Object stringValue() {
		return toString();
	}

	public final Function evaluate(CommandCall stream) throws CommandException {
		if ("length".equals(stream.pop()))
			return new NumberValue(node.children == null ? 0 : node.children.size()).evaluate(stream);
		return new CommandResult();
	}
}
