/*
 * Script wrapper for one page node. A name after it resolves in order to a child node, a frame of
 * the matching element type, one of the node commands, or a type-specific property handler.
 * Results that are objects are evaluated further on the same tokenizer. insertNode() and
 * insertNodeAt() compile script text into a new element and attach it to this node.
 */
package unnamed;

public class NodeObject extends ScriptObject {
	public ScriptEngine page;

	public NodeObject(ScriptEngine page) {
		this.page = page;
	}

	public Object stringValue() {
		return toString();
	}

	public Function evaluate(CommandCall tokenizer) throws CommandException {
		try {
			Function binding = ScriptEngine.parseOperand(tokenizer);
			if (binding instanceof Token) {
				Token token = (Token) binding;
				if (token.isName()) {
					String key = (String) tokenizer.nextToken();
					/*
					 * Nested object creation that is based on our page
					 * objects.
					 */
					Function nestedObject = null;
					// A child with that name takes priority, then a frame whose element type
					// matches the lowercased key; only when neither exists are the command keys
					// checked.
					ScriptEngine child = page.findChild(key);
					if (child == null) {
						short type = ElementRegistry.getInstance()
								.typeOf(key.toLowerCase());
						Frame view = page.getFrame(type);
						if (view != null) {
							nestedObject = new FrameValue(view);
						} else
							nestedObject = null;
					} else {
						nestedObject = new NodeObject(child);
					}
					if (nestedObject != null)
						return nestedObject.evaluate(tokenizer);
					else if (key.equals("nodeAt()")) {
						NumberValue pos = (NumberValue) ScriptEngine
								.parseValue((CommandCall) tokenizer.nextToken());
						// An index with no node gives an empty result instead of an error.
						try {
							ScriptEngine ret = page.nodeAt(pos.value);
							return new NodeObject(ret).evaluate(tokenizer);
						} catch (Exception e) {
							/*
							 * An invalid index yields null instead of an
							 * error.
							 */
							return new CommandResult();
						}
					} else if (key.equals("insertNode()")
							|| key.equals("insertNodeAt()")) {
						/*
						 * insertNodeAt() also takes an index to put the
						 * child at.
						 */
						int pos = -1;
						// Both arguments come from the same group, the string first and then, for
						// insertNodeAt(), the index; insertNode() passes -1.
						CommandCall args = (CommandCall) tokenizer.nextToken();
						StringValue value = (StringValue) ScriptEngine
								.parseValue(args);
						if (key.equals("insertNodeAt()"))
							pos = ((NumberValue) ScriptEngine.parseValue(args)).value;
						loadScript(value.text, pos);
					} else if (key.equals("removeNode()") && ScriptEngine.isEmptyCall((CommandCall) tokenizer.nextToken()))
						page.removeNode();
					else if (key.equals("removeNodeAt()")) {
						int pos = ((NumberValue) ScriptEngine.parseValue(
								(CommandCall) tokenizer.nextToken())).value;
						page.removeNodeAt(pos);
					} else if (key.equals("removeAllNodes()") && ScriptEngine.isEmptyCall((CommandCall) tokenizer.nextToken())) {
						// The child count is read once before the loop, and removeNode() on this
						// node is called that many times.
						int index = 0;
						if (page.children != null) {
							for (int length = page.children.size(); index < length; index++)
								page.removeNode();
						}
					} else if (key.equals("hasFocus()") && ScriptEngine.isEmptyCall((CommandCall) tokenizer.nextToken())) {
						// Reports isLaidOut() of the focus target; a target that is not a ListView
						// fails the cast and ends as a CommandException.
						ListView list = (ListView) page.focusTarget;
						boolean c = list.isLaidOut();
						BooleanOption value = new BooleanOption(c);
						return value.evaluate(tokenizer);
					} else if (key.equals("text")) {
						/*
						 * Exposes the text of the node.
						 */
						return new TextSetCommand(
								page).evaluate(tokenizer);
					}
					/*
					 * Child node attributes are enabled when node type is
					 * correct.
					 */
					int nodeType = page.type;
					// The key is pushed back so the property handler reads it again as its own
					// first token.
					if (nodeType == 34) {
						tokenizer.pushBack(key);
						return new NodeAttributes(page)
								.evaluate(tokenizer);
					}
					/*
					 * The outer nodes are queried for their child properties.
					 */
					if (nodeType == 68) {
						tokenizer.pushBack(key);
						return new ChildrenProperty(page)
								.evaluate(tokenizer);
					}
					/*
					 * The list nodes are queried for their list properties.
					 */
					if (nodeType == 19 || nodeType == 47 || nodeType == 64) {
						tokenizer.pushBack(key);
						return new ListProperty(page)
								.evaluate(tokenizer);
					} else if (key.equals("setFocus()")) {
						// The current page is the default container, replaced by the node's focus
						// target when that is a Frame. The focus is pushed and repainted only if
						// the container is active.
						FocusTarget currentFocus = page.focusTarget;
						CommandListener container = Application.getInstance().getPage();
						StringValue targetName = (StringValue) ScriptEngine
								.parseValue((CommandCall) tokenizer.nextToken());
						String id = targetName.text;
						if (currentFocus instanceof Frame)
							container = (CommandListener) currentFocus;
						if (id != null) {
							ScriptEngine doc = Application.getInstance().registry.findElement(id);
							ListView list = (ListView) doc.focusTarget;
							if (container.isActive()) {
								container.pushCommand(list);
								container.repaintView();
							}
							return new CommandResult();
						} else
							throw new CommandException(tokenizer.position);
					}
				}
				// A name that matches nothing returns this node unchanged.
				return this;
			}
			return this;
		} catch (Exception e) {
			throw new CommandException(tokenizer.position);
		}

	}

	/**
	 * Removes the '$' from every "$/" and "/$" marker, compiles the text and attaches the result
	 * at the given position. E.g. "a$/b/$c" becomes "a/b/$c" and then "a/b/c".
	 */
	private void loadScript(String source, int position) {
		StringBuffer result = new StringBuffer(source);
		/*
		 * Strip the '$' from every $/ and /$ marker.
		 */
		int index = source.indexOf("$/");
		int counter = 0;
		while (index > -1) {
			// counter makes up for the characters already deleted, since each deletion shifts
			// later characters one place left.
			result.deleteCharAt(index - counter);
			counter++;
			index = source.indexOf("$/", (index + 1));
		}
		source = result.toString();
		counter = 0;
		result = new StringBuffer(source);
		index = source.indexOf("/$");
		while (index > -1) {
			result.deleteCharAt((index + 1) - counter);
			counter++;
			index = source.indexOf("/$", (index + 1));
		}
		Compiler compiler = ScriptEngine.getCompiler();
		// getBytes() uses the platform's default charset.
		ScriptEngine newElement = compiler.compile(result.toString().getBytes());
		page.attach(newElement, position);
	}
}
