package unnamed;

import java.util.Vector;

/**
 * A singleton index of the user's cached addresses, used to search them by
 * name or address.
 *
 */
public final class AddressSearchIndex {

    /** the separator between name and address */
    private static String SEPARATOR = " - ";

    /** the singleton object instance */
    private static AddressSearchIndex instance;

    /** lock object used for synchronization */
    private static Object lock = new Object();

    /** the maximum length of all the labels */
    private int maxLabelWidth = 100;

    /** a vector of names and addresses */
    private Vector labels = new Vector();

    /** label/record pairs */
    private TaggedValue[] entries;

    /** key of the loaded data */
    private String loadedKey;

    /** indicates that the singleton object is loaded with data */
    private boolean loaded = false;

    /**
     * Creates a {@code AddressSearchIndex} instance and loads the cached
     * address data.
     *
     * @param appCtx
     */
    private AddressSearchIndex(AppContext appCtx) {
        // Record 151 holds the cached address pairs. Its message 0 is the key of that data.
        RecordCache store = AppContext.getLocale();

        TxNode data = store.loadRecord(151);
        if (data != null) {
            int pairCount = 0;
            TxNode pairs = data;
            if (pairs != null) {
                String currentKey = pairs.getMessage(0);
                // loadedKey is still null in the constructor, so whenever record 151 exists its
                // data is always loaded here.
                if (currentKey == null || !currentKey.equals(this.loadedKey)) {
                    this.load(pairs, currentKey);
                    // The loaded key is written back under (3, 8), the same slot
                    // TransactionHandler fills from a response title.
                    AppContext.getLocale().setRecord((byte) 3,
                                                     (byte) 8,
                                                     this.loadedKey);
                }
            }
        }
        // loaded is set even when no record exists, so searches then return empty results.
        loaded = true;
    }

    /**
     * Returns the singleton AddressSearchIndex object.
     *
     * @param appCtx application context
     * @return the singleton AddressSearchIndex object
     */
    public static AddressSearchIndex getInstance(AppContext appCtx) {
        // Double-checked creation: the outer test skips the lock once the instance exists.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AddressSearchIndex(appCtx);
                }
            }
        }
        return instance;
    }

    /**
     * The next getInstance rebuilds the index from the store.
     */
    public static void reset() {
        instance = null;
    }

    /**
     * Loads the address data into this index data structure.
     *
     * @param data address data
     * @param key a unique ID for the data, used for cache operations
     */
    private void load(TxNode data, String key) {
        if (data == null) {
            return;
        }
        Object entry = null;
        // Child i pairs with message i + 1 because message 0 holds the key.
        Vector searchEntries = new Vector(data.childCount);
        for (int i = 0; i < data.childCount; ++i) {
            entry = AppContext.getTimer().toReply(data.getChild(i));
            String name = data.getMessage(i + 1);
            String address = null;
            address = PoiUtil.formatFullAddress(((ErrorRecord) entry));
            // Each label reads "name - address". maxLabelWidth starts at 100 and only grows.
            name = (new StringBuffer()).
                    append(name).
                    append(SEPARATOR).
                    append(address).toString();
            labels.addElement(name);
            if (name.length() > maxLabelWidth) {
                maxLabelWidth = name.length();
            }
            TaggedValue searchEntry = new TaggedValue();
            searchEntry.value = entry;
            searchEntry.key = name;
            searchEntries.addElement(searchEntry);
        }
        // The key, the entries array and the loaded flag are published together under the lock.
        synchronized (lock) {
            this.loadedKey = key;
            entries = new TaggedValue[searchEntries.size()];
            for (int i = 0; i < searchEntries.size(); ++i) {
                entries[i] = (TaggedValue) searchEntries.elementAt(i);
            }
            loaded = true;
        }
    }

    /**
     * Performs a search on this data structure.
     *
     * @param str search string
     * @param indexhit not used
     * @return a vector containing all the labels that match the search
     * criteria
     */
    public final Vector search(String str, int indexhit) {
        // The result holds full labels, matched case-insensitively by prefix, and never more than
        // 1000 of them.
        Vector list = new Vector();

        synchronized (lock) {
            if (!loaded) {
                return list;
            }
        }
        if (entries == null || entries.length <= 0) {
            return list;
        }
        for (int i = 0; i < entries.length; ++i) {
            // filter by key string

            String key = entries[i].key;
            if (null == key) {
                continue;
            }
            if (PoiUtil.startsWithIgnoreCase(key, str)) {
                list.addElement(key);
                if (list.size() >= 1000) {
                    return list;
                }
            } else {
                int pos = key.indexOf(SEPARATOR);
                if (-1 != pos) {
                    key = key.substring(pos + SEPARATOR.length());
                    if (PoiUtil.startsWithIgnoreCase(key, str)) {
                        // The full label is added, not the part after the separator.
                        list.addElement(entries[i].key);
                        if (list.size() >= 1000) {
                            return list;
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Finds the address record by name (prefix matched).
     */
    public final ErrorRecord findByPrefix(String name) {
        synchronized (lock) {
            if (!loaded) {
                return null;
            }
        }

        // A record matches when the given name starts with the record's name, ignoring case. For
        // example "Home office" matches a record named "home". The first match wins, and records
        // with a null name never match.
        for (int i = 0; entries != null && i < entries.length; i++) {
            ErrorRecord record = (ErrorRecord) entries[i].value;

            name = name.toLowerCase();
            String s = null;
            if (null != record.name) {
                s = record.name.toLowerCase();
            }
            if (s != null && name.startsWith(s)) {
                return record;
            }
        }
        return null;
    }

    /**
     * check if an address already saved
     *
     */
    public final boolean contains(String address) {
        if (null == address) {
            return false;
        }

        synchronized (lock) {
            if (!loaded) {
                return false;
            }
        }

        // Compares against full "name - address" labels, ignoring case.
        for (int i = 0; i < labels.size(); ++i) {
            if (((String) labels.elementAt(i)).equalsIgnoreCase(address)) {
                return true;
            }
        }
        return false;
    }
}
