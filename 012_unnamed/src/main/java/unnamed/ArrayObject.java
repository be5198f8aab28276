package unnamed;

import java.util.Vector;

public final class ArrayObject extends ScriptObject {
	private ArrayElement[] elements;

	public final Object stringValue() {
		return this.toString();
	}

	private ArrayElement createElement(int index) {
		// Names join this object's hash code and the index, for example "12345-2".
		return new ArrayElement(hashCode() + "-" + index);
	}

	public ArrayObject(int size) {
		elements = new ArrayElement[size];
	}

	public ArrayObject(Tokenizer tokenizer) {
		// Items up to '}' are split on commas and parsed in order; an empty literal gives a
		// zero-length array.
		tokenizer = ScriptEngine.readUntil(tokenizer, '}');
		Vector vector = new Vector();
		while (tokenizer.hasMore()) {
			Tokenizer reader = ScriptEngine.readUntil(tokenizer,
					',');
			NativeFunction binding = ScriptEngine
					.parseValue(reader);
			vector.addElement(binding);
		}
		elements = new ArrayElement[vector.size()];
		for (int i = 0; i < vector.size(); i++) {
			elements[i] = createElement(i);
			elements[i]
					.setWrapped((NativeFunction) vector.elementAt(i));
		}
	}

	public final NativeFunction evaluate(Tokenizer tokenizer)
			throws ScriptException {
		NativeFunction binding = ScriptEngine.parseOperand(tokenizer);
		Primitive p = null;
		if (binding instanceof Primitive) {
			p = (Primitive) binding;
			if (!p.isName()) {
				if (p.isIndexOpen()) {
					int index = ((NumberValue) ScriptEngine
							.parseValue(ScriptEngine.readUntil(
									tokenizer, ']'))).value;
					// Slots left empty by ArrayObject(int) are created on first access. An index
					// out of range throws.
					if (elements[index] == null)
						elements[index] = createElement(index);
					ArrayElement element = elements[index];
					return element.execute(tokenizer);
				}
			} else {
				String key = (String) tokenizer.nextToken();
				// Only length() with empty arguments is supported; other keys throw
				// ScriptException.
				if (key.equals("length()")
						&& ScriptEngine.isEmptyCall((Tokenizer) tokenizer
								.nextToken())) {
					/*
					 * Returns the number of elements.
					 */
					NumberValue value = new NumberValue(elements.length);
					return value.evaluate(tokenizer);
				}
			}
			throw new ScriptException(tokenizer.position);
		}
		// A non-primitive operand evaluates to the array itself.
		return this;
	}
}
