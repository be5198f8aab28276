/*
 * Stores attributes in a Hashtable and reads them back as typed values. A null key is ignored on
 * every call, and putting a null value removes the entry, so the Hashtable, which rejects null
 * keys and values, never sees one. Typed getters return a default of -1, false or null when the
 * key is missing or holds another type.
 */
package unnamed;

import java.util.Hashtable;

public final class AttributeMap {

	private Hashtable table;

	public AttributeMap() {
		table = new Hashtable();
	}

	public final Object get(Object key) {
		if( key == null ) {
			return null;
		}

		return table.get(key);
	}

	// a null value removes the key
	public final void put(Object key, Object value) {
		if( key == null ) {
			return;
		}
		if( value == null ) {
			remove(key);
		} else {
			table.put(key, value);
		}
	}

	public final void remove(Object key) {
		if( key == null ) {
			return;
		} else {
			table.remove(key);
		}
	}

	public final void putInt(Object key, int value) {
		put(key, new Integer(value));
	}

	/** A byte or short value is kept as an Integer, as getInt reads it. */
	public final void put(Object key, int value) {
		putInt(key, value);
	}

	public final int getInt(Object key) {
		Object value = get(key);
		// An Integer stored as -1 reads the same as a missing key.
		if( value != null && value instanceof Integer ) {
			return ((Integer) value).intValue();
		} else {
			return -1;
		}
	}

	public final void putBoolean(Object key, boolean value) {
		put(key, new Boolean(value));
	}

	public final boolean getBoolean(Object key) {
		Object value = get(key);
		if( value != null && value instanceof Boolean ) {
			return ((Boolean) value).booleanValue();
		} else {
			return false;
		}
	}

	public final String getString(Object key) {
		Object value = get(key);
		if( value != null && value instanceof String ) {
			return (String) value;
		} else {
			return null;
		}
	}
}
