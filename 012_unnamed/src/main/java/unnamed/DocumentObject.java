/*
 * Script object for the document. A name after it selects body, pop, url, an element by id, or one
 * of the call-style commands getNodeById(), redraw(), reset(), removeNodeById(), getFocus() and
 * setFocus(). Node results are wrapped in a NodeObject, and evaluation continues on the same
 * tokenizer so further properties can follow. Commands end with an empty CommandResult, and an
 * operand that is not a token returns the document object itself.
 */
package unnamed;

public final class DocumentObject extends ScriptObject {
	private ScriptBridge windows;

	public DocumentObject(ScriptBridge windows) {
		this.windows = windows;
	}

	/**
	 * Parses the next argument group as a string and looks up the element with that text; an
	 * argument that is not a string fails the cast.
	 */
	private ScriptEngine resolveWindow(CommandCall tokenizer) {
		StringValue value = (StringValue) ScriptEngine
				.parseValue((CommandCall) tokenizer.nextToken());
		return windows.findElement(value.text);
	}

	public final Object stringValue() {
		return this.toString();
	}

	public final Function evaluate(CommandCall tokenizer) throws CommandException {
		try {
			Function binding = ScriptEngine.parseOperand(tokenizer);
			if (binding instanceof Token) {
				Token token = (Token) binding;
				if (token.isName()) {
					/*
					 * Check for javascript functions and construct
					 * a special object.
					 */
					String key = (String) tokenizer.nextToken();
					// body and pop both wrap the body element; url returns the current URL at once
					// without evaluating further.
					Function docObj = null;
					if (key.equals("body"))
						docObj = new NodeObject(windows.getBodyElement());
					else if (key.equals("pop"))
						docObj = new NodeObject(windows.getBodyElement());
					else if (key.equals("url"))
						return new StringValue(Application.getInstance().currentUrl);
					else {
						// The id lookup runs before the command names are checked, so an element
						// whose id equals a command key is returned in its place.
						docObj = null;
						ScriptEngine node = windows.getElementById(key);
						if (node != null)
							docObj = new NodeObject(node);
					}
					if (docObj != null)
						return docObj.evaluate(tokenizer);
					else if (key.equals("getNodeById()")) {
						// A missing node gives an empty result here, while removeNodeById() throws
						// in the same case.
						ScriptEngine node = resolveWindow(tokenizer);
						if (node != null)
							return new NodeObject(node).evaluate(tokenizer);
						else
							return new CommandResult();
					} else if (key.equals("redraw()")
							&& ScriptEngine.isEmptyCall((CommandCall) tokenizer.nextToken())) {
						Application.getInstance().getPage().relayout();
					} else if (key.equals("reset()")
							&& ScriptEngine.isEmptyCall((CommandCall) tokenizer.nextToken())) {
						Application.getInstance().reset();
					} else if (key.equals("removeNodeById()")) {
						ScriptEngine value = resolveWindow(tokenizer);
						if (value != null)
							value.parent.removeChild(value);
						else
							throw new Exception();
					} else if (key.equals("getFocus()")
							&& ScriptEngine.isEmptyCall((CommandCall) tokenizer.nextToken())) {
						// A null focused item fails with a NullPointerException, which the catch
						// turns into a CommandException.
						ListView focused = Application.getInstance().getPage().mainPanel.focusedItem;
						return new NodeObject(focused.page).evaluate(tokenizer);
					} else if (key.equals("setFocus()")) {
						StringValue value = (StringValue) ScriptEngine
								.parseValue((CommandCall) tokenizer.nextToken());
						ScriptEngine node = windows.findElement(value.text);
						// The node's focus target must be a ListView; it is pushed onto the page
						// as the focus and the page is repainted.
						ListView list = (ListView) node.focusTarget;
						if (list != null) {
							GameView pg = Application.getInstance().getPage();
							pg.pushCommand(list);
							pg.repaintView();
							return new CommandResult();
						} else
							throw new CommandException(tokenizer.position);
					}

				}
				// Reached by a token that is not a name and by commands that return nothing.
				return new CommandResult();
			}
			return this;
		} catch (Exception exception) {
			// Every failure, including a failed cast, becomes a CommandException at the current
			// position.
			throw new CommandException(tokenizer.position);
		}
	}
}
