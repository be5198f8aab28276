package unnamed;

public final class DocumentObject extends ScriptObject {
	private WindowRegistry windows;

	public DocumentObject(WindowRegistry windows) {
		this.windows = windows;
	}

	private ScriptEngine resolveWindow(Tokenizer tokenizer) {
		StringValue value = (StringValue) ScriptEngine
				.parseValue((Tokenizer) tokenizer.nextToken());
		return windows.findElement(value.text);
	}

	public final Object stringValue() {
		return this.toString();
	}

	public final NativeFunction evaluate(Tokenizer tokenizer) throws ScriptException {
		try {
			NativeFunction binding = ScriptEngine.parseOperand(tokenizer);
			if (binding instanceof Primitive) {
				Primitive p = (Primitive) binding;
				if (p.isName()) {
					/*
					 * Check for javascript functions and construct
					 * a special object.
					 */
					String key = (String) tokenizer.nextToken();
					NativeFunction docObj = null;
					if (key.equals("body"))
						docObj = new NodeObject(windows.getHeadElement());
					else if (key.equals("pop"))
						docObj = new NodeObject(windows.getBodyElement());
					else if (key.equals("url"))
						return new StringValue(AppContext.getApp().currentUrl);
					else {
						docObj = null;
						// Any other key is tried as an element id first, so an element whose id
						// equals a method name such as "reset()" shadows that call.
						ScriptEngine node = windows.getElementById(key);
						if (node != null)
							docObj = new NodeObject(node);
					}
					if (docObj != null)
						return docObj.evaluate(tokenizer);
					else if (key.equals("getNodeById()")) {
						ScriptEngine node = resolveWindow(tokenizer);
						if (node != null)
							return new NodeObject(node).evaluate(tokenizer);
						else
							return new NullValue();
					} else if (key.equals("redraw()")
							&& ScriptEngine.isEmptyCall((Tokenizer) tokenizer.nextToken())) {
						AppContext.getApp().getPage().relayout();
					} else if (key.equals("reset()")
							&& ScriptEngine.isEmptyCall((Tokenizer) tokenizer.nextToken())) {
						AppContext.getApp().reset();
					} else if (key.equals("removeNodeById()")) {
						ScriptEngine value = resolveWindow(tokenizer);
						if (value != null)
							value.parent.removeChild(value);
						else
							throw new Exception();
					} else if (key.equals("getFocus()")
							&& ScriptEngine.isEmptyCall((Tokenizer) tokenizer.nextToken())) {
						ListView focused = AppContext.getApp().getPage().mainPanel.focusedList;
						return new NodeObject(focused.page).evaluate(tokenizer);
					} else if (key.equals("setFocus()")) {
						StringValue value = (StringValue) ScriptEngine
								.parseValue((Tokenizer) tokenizer.nextToken());
						ScriptEngine node = windows.findElement(value.text);
						ListView list = (ListView) node.focusTarget;
						if (list != null) {
							PageView pg = AppContext.getApp().getPage();
							pg.pushCommand(list);
							pg.repaintView();
							return new NullValue();
						} else
							throw new ScriptException(tokenizer.position);
					}

				}
				// Unknown keys and completed commands both evaluate to null.
				return new NullValue();
			}
			// A non-primitive operand evaluates to this object itself.
			return this;
		} catch (Exception exception) {
			// Every failure, including a failed cast, becomes a ScriptException at the current
			// position.
			throw new ScriptException(tokenizer.position);
		}
	}
}
