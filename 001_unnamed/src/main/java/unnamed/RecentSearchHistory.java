/*
 * Keeps a newest-first list of search strings in one shared instance, loaded lazily from record
 * store 14 under key 10002. findMatch returns the newest entry starting with a prefix, ignoring
 * case; addEntry puts an entry at the front, caps the list and writes the whole list back.
 */
package unnamed;

import java.util.Vector;

public final class RecentSearchHistory {

    private ResourceProvider recordStore;
    private Vector items;

    private static int maxHistorySize = 50;
    private static RecentSearchHistory instance;

    private RecentSearchHistory() {
        this.recordStore = AppContext.getStorage();
    }

    public static synchronized RecentSearchHistory getInstance() {
        if (instance == null) {
            instance = new RecentSearchHistory();
        }
        return instance;
    }

    /**
     * Entries are scanned from newest, so the most recent match wins; null means none matched.
     */
    public final String findMatch(String prefix) {
        loadItems();
        for (int i = 0; i < items.size(); i++) {
            String entry = (String) items.elementAt(i);
            if (PoiUtil.startsWithIgnoreCase(entry, prefix)) {
                return entry;
            }
        }
        return null;
    }

    public final void addEntry(String entry) {
        // Null or blank entries are ignored and leave storage untouched.
        if (entry == null || entry.trim().length() == 0) return;

        loadItems();

        // An equal entry (case-sensitive) is removed first, so a repeated search moves to the
        // front instead of appearing twice.
        for (int i = 0; i < items.size(); i++) {
            if (entry.equals((String) items.elementAt(i))) {
                items.removeElementAt(i);
                break;
            }
        }

        items.insertElementAt(entry, 0);

        // One removal is enough because each call adds at most one entry, dropping the oldest
        // beyond maxHistorySize (50).
        if (items.size() > maxHistorySize) {
            items.removeElementAt(items.size() - 1);
        }

        // Save the history to the record store
        if (this.items != null) {
            // The full list is written on every add, as messages of a TxNode, then flushed.
            TxNode root = this.recordStore.getDefaultResource();
            for (int i = 0; i < this.items.size(); i++) {
                root.addMessage((String) this.items.elementAt(i));
            }
            PersistentRecordCache cache = StoreCache.getStore(14);
            cache.put(new Integer(10002), root.toBytes());
            cache.flush();
        }
    }

    private void loadItems() {
        // Loads once; later changes stay in memory and are written back by addEntry. Missing data
        // or a null parse gives an empty list.
        if (items != null) return;

        items = new Vector();

        PersistentRecordCache cache = StoreCache.getStore(14);
        byte[] data = cache.get(new Integer(10002));

        if (data != null) {
            TxNode root = this.recordStore.getResourceFromBytes(data);
            if (root != null) {
                for (int i = 0; i < root.messageCount; i++) {
                    items.addElement(root.getMessage(i));
                }
            }
        }
    }
}
