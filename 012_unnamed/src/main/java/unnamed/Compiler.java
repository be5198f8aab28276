/*
 * Parses page bytes as UTF-8, or with the platform default when UTF-8 is unsupported, into a tree
 * of ScriptEngine nodes, moving one cursor, at, through text. compile sets the cursor,
 * parseChildren gathers text and nested elements until a closing tag, and parseElement reads a
 * name and quoted attributes, then either a self-closing end, raw script text or children. Element
 * and attribute names get their types from ElementRegistry. Bytes whose trimmed text does not
 * start with '<' become a single script node.
 */
package unnamed;

import java.util.Vector;

/**
 * Turns page markup into a tree of nodes: elements with attributes, their text, and the script
 * text of script elements. Text that is not markup (an included script) becomes one node whose
 * source is that text.
 */
public final class Compiler {

	private String text;
	private int at;

	public final ScriptEngine compile(byte[] bytes) {
		String markup;
		try {
			markup = new String(bytes, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			markup = new String(bytes);
		}
		if (!markup.trim().startsWith("<")) {
			ScriptEngine script = new ScriptEngine((short) 70, "script");
			script.source = markup;
			return script;
		}
		text = markup;
		at = text.indexOf('<');
		ScriptEngine root = new ScriptEngine((short) 0, "");
		root.children = new Vector();
		parseChildren(root);
		// The synthetic root is dropped in favour of its first element; markup with no element
		// returns the empty root.
		return root.children.isEmpty() ? root : (ScriptEngine) root.children.elementAt(0);
	}

	private void parseChildren(ScriptEngine parent) {
		StringBuffer content = new StringBuffer();
		while (at < text.length()) {
			int lt = text.indexOf('<', at);
			if (lt < 0)
				lt = text.length();
			content.append(text.substring(at, lt));
			at = lt;
			if (at >= text.length())
				break;
			// A closing tag ends this level whatever its name, and the cursor moves past its '>'.
			if (text.startsWith("</", at)) {
				at = text.indexOf('>', at) + 1;
				break;
			}
			// Comments and processing instructions are skipped: the cursor goes to their end
			// marker and then past the next '>'.
			if (text.startsWith("<!--", at) || text.startsWith("<?", at)) {
				at = text.indexOf(text.startsWith("<!--", at) ? "-->" : "?>", at) + 1;
				at = text.indexOf('>', at) + 1;
				continue;
			}
			parent.children.addElement(parseElement(parent));
		}
		// Text pieces around the children are joined without a separator and then trimmed, so
		// "<p>a<b/>c</p>" gives "ac". The result is appended to any existing source after a space.
		String s = content.toString().trim();
		if (s.length() > 0)
			parent.source = parent.source == null ? s : parent.source + " " + s;
	}

	private ScriptEngine parseElement(ScriptEngine parent) {
		int end = at + 1;
		while (end < text.length() && " \t\r\n/>".indexOf(text.charAt(end)) < 0)
			end++;
		String name = text.substring(at + 1, end);
		ScriptEngine node = new ScriptEngine(ElementRegistry.getInstance().typeOf(name), name);
		node.parent = parent;
		node.children = new Vector();
		at = end;
		while (true) {
			while (" \t\r\n".indexOf(text.charAt(at)) >= 0)
				at++;
			char c = text.charAt(at);
			if (c == '/') {
				at = text.indexOf('>', at) + 1;
				return node;
			}
			if (c == '>') {
				at++;
				break;
			}
			// Attribute values must be quoted, and the character right after '=' is taken as the
			// quote, so no space may follow '='.
			int eq = text.indexOf('=', at);
			String attribute = text.substring(at, eq).trim();
			char quote = text.charAt(eq + 1);
			int close = text.indexOf(quote, eq + 2);
			node.attributes.addElement(new FocusState(ElementRegistry.getInstance().typeOf(attribute),
					text.substring(eq + 2, close)));
			at = close + 1;
		}
		// Type 70 elements keep their body raw up to the literal </script>, so a '<' inside script
		// text is not parsed.
		if (node.type == 70) {
			int close = text.indexOf("</script>", at);
			node.source = text.substring(at, close);
			at = close + "</script>".length();
			return node;
		}
		parseChildren(node);
		// displayText takes the collected text, and stays null when there was none.
		node.displayText = node.source;
		return node;
	}
}
