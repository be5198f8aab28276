package unnamed;

/**
 * The entries of a list node: length, their count.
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
		if ("length".equals(stream.pop()))
			return new NumberValue(node.children == null ? 0 : node.children.size()).evaluate(stream);
		throw new CommandException(stream.position);
	}
}
