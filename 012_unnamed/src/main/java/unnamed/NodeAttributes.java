package unnamed;

/**
 * The attributes of a form node, read and set by name: form.action, form.method = 'post'.
 */
public final class NodeAttributes extends ScriptObject {

	private ScriptEngine node;

	public NodeAttributes(ScriptEngine node) {
		this.node = node;
	}

	public final Object stringValue() {
		return toString();
	}

	public final Function evaluate(CommandCall stream) throws CommandException {
		short code = ElementRegistry.getInstance().typeOf((String) stream.pop());
		Function next = ScriptEngine.parseOperand(stream);
		FocusState attribute = node.findChild(code);
		if (next instanceof Token && ((Token) next).isAssignment()) {
			String value = ((BaseCommand) ScriptEngine.parseValue(stream)).getValue().toString();
			if (attribute == null)
				node.attributes.addElement(new FocusState(code, value));
			else
				attribute.value = value;
			return new CommandResult();
		}
		if (next instanceof Token && ((Token) next).hasValue())
			stream.push(new Character(((Token) next).value));
		return new StringValue(attribute == null ? null : attribute.value).evaluate(stream);
	}
}
