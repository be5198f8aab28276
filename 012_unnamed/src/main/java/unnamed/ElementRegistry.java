/*
 * Maps the markup's element and attribute names to short codes through one table, built on first
 * use and shared by every caller; typeOf reads it.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Codes of the markup's element and attribute names.
 */
public final class ElementRegistry {

	private static ElementRegistry instance;
	private Hashtable codes = new Hashtable();

	private static final String[] NAMES = { "page", "text", "url", "button", "select", "option", "list",
			"radio", "check", "combo", "split", "map", "input", "form", "head", "body", "script", "include",
			"menu", "item", "id", "href", "style", "autostart", "enabled", "src", "name", "value", "method",
			"action", "zoom", "driver", "mode", "maxlength", "focus", "label", "title", "selected" };
	/**
	 * CODES[i] is the code of NAMES[i], so "href" gets 40; the loop runs over NAMES.length, so
	 * both arrays must keep the same length and order.
	 */
	private static final short[] CODES = { 1, 3, 13, 4, 19, 5, 47, 6, 7, 8, 9, 10, 12, 34, 11, 67, 70, 71,
			65, 31, 39, 40, 41, 16, 77, 76, 42, 43, 44, 2, 46, 48, 49, 50, 51, 52, 53, 54 };

	private ElementRegistry() {
		for (int i = 0; i < NAMES.length; i++)
			codes.put(NAMES[i], new Short(CODES[i]));
	}

	public static ElementRegistry getInstance() {
		if (instance == null)
			instance = new ElementRegistry();
		return instance;
	}

	/** The code of a name, or -1 for a name the markup does not have. */
	public final short typeOf(String name) {
		Short code = (Short) codes.get(name);
		// Lookup is case-sensitive, so "Page" or any name missing from NAMES gives -1.
		return code == null ? -1 : code.shortValue();
	}
}
