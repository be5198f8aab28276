package unnamed;

import java.util.Hashtable;

/**
 * Source of the events a page receives through dispatch: keeps its values by key (identity keys,
 * a null value removes the key) and tells its listener page.
 */
public class AlertEvent {
    private Hashtable values = new Hashtable();
    public BasePage listener;

    public Object get(Object key) {
        return values.get(key);
    }

    public void put(Object key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public void set(Object key, Object value) {
        put(key, value);
    }

    public void remove(Object key) {
        values.remove(key);
    }

    public void reset() {
        values.clear();
    }

    public void clear() {
        values.clear();
    }
}
