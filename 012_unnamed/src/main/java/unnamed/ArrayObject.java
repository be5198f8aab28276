/*
 * Script array value with one DelegatingCommand slot per element. It is created either empty at a
 * fixed size or parsed from a brace list of comma-separated values. Bracket indexing hands
 * evaluation to the chosen slot, and length() reports the slot count.
 */
package unnamed;

import java.util.Vector;

public final class ArrayObject extends ScriptObject {
	private DelegatingCommand[] elements;

	public final Object stringValue() {
		return this.toString();
	}

	/**
	 * Slot names join this object's hash code and the index, e.g. "12345-2" for index 2.
	 */
	private DelegatingCommand createElement(int index) {
		return new DelegatingCommand(hashCode() + "-" + index);
	}

	public ArrayObject(int size) {
		elements = new DelegatingCommand[size];
	}

	/**
	 * Reads up to the closing brace, then parses each comma-separated piece in order; each parsed
	 * value is wrapped in a new slot at the same index.
	 */
	public ArrayObject(CommandCall tokenizer) {
		tokenizer = ScriptEngine.readUntil(tokenizer, '}');
		Vector vector = new Vector();
		while (tokenizer.hasMore()) {
			CommandCall reader = ScriptEngine.readUntil(tokenizer,
					',');
			Function binding = ScriptEngine
					.parseValue(reader);
			vector.addElement(binding);
		}
		elements = new DelegatingCommand[vector.size()];
		for (int i = 0; i < vector.size(); i++) {
			elements[i] = createElement(i);
			elements[i]
					.setWrapped((Function) vector.elementAt(i));
		}
	}

	public final Function evaluate(CommandCall tokenizer)
			throws CommandException {
		Function binding = ScriptEngine.parseOperand(tokenizer);
		Token token = null;
		if (binding instanceof Token) {
			token = (Token) binding;
			if (!token.isName()) {
				if (token.isIndexOpen()) {
					// The index comes from the text before ']' and is not range-checked here, so
					// an index outside the array throws.
					int index = ((NumberValue) ScriptEngine
							.parseValue(ScriptEngine.readUntil(
									tokenizer, ']'))).value;
					// Slots left empty by the size constructor are created on first access.
					if (elements[index] == null)
						elements[index] = createElement(index);
					DelegatingCommand element = elements[index];
					return element.evaluate(tokenizer);
				}
			} else {
				String key = (String) tokenizer.nextToken();
				// Only length() with empty arguments is supported; other keys throw
				// CommandException.
				if (key.equals("length()")
						&& ScriptEngine.isEmptyCall((CommandCall) tokenizer
								.nextToken())) {
					/*
					 * Returns the number of elements.
					 */
					NumberValue value = new NumberValue(elements.length);
					return value.evaluate(tokenizer);
				}
			}
			throw new CommandException(tokenizer.position);
		}
		// An operand that is not a token ends the chain, so the array itself is the result.
		return this;
	}
}
