/*
 * Opens each of sixteen record stores on first use and never drops it. getStore takes an index
 * into three parallel arrays and asks the factory for the matching cache. If that cache is not
 * loaded yet, it parses the first record into the cache's map and marks it loaded. flushAll
 * flushes every store opened so far, holding the same AppServices lock that getStore holds while
 * creating one.
 */
package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Static cache manager that lazily opens persistent record stores on demand.
 * On first access it reads the first record of a store and loads the
 * key-value pairs it holds into memory.
 */
public final class StoreCache {
    /**
     * Shares its index with storeNames and storeFlags, and all three values go unchanged to the
     * factory. An index outside 0..15 throws.
     */
    private static final int[] storeSizes = new int[] {
        100, 300, 350, 20, 50, 20, 50, 10, 20, 20, 512, 2048, 20, 200, 20, 1
    };
    private static final String[] storeNames = new String[] {
        "context_store", "core_text", "core_bin", "module_text",
        "module_bin", "app_text", "app_bin", "favorite_address",
        "recent_address", "help_card", "trace", "carrier_apn",
        "preference", "cli_log", "poi_recent_searches", "server_address"
    };
    private static final boolean[] storeFlags = new boolean[] {
        false, false, false, false, false, false, false, false, false,
        false, true, false, false, true, false, false
    };
    private static PersistentRecordCache[] stores = new PersistentRecordCache[storeSizes.length];

    /**
     * The first check takes no lock. The check repeated under the lock means only one caller
     * creates and loads the store for an index.
     */
    public static PersistentRecordCache getStore(int index) {
        if (stores[index] != null) {
            return stores[index];
        }
        synchronized (AppServices.lock) {
            if (stores[index] != null) {
                return stores[index];
            }
            AppServices.getTimeoutSetting();
            PersistentRecordCache storeCache = AppServices.getTxNodeFactory().getFontResource(storeNames[index], storeSizes[index], storeFlags[index]);
            System.currentTimeMillis();
            LoadMonitor.getInstance().init();
            synchronized (storeCache.lock) {
                if (!storeCache.loaded) {
                    RecordStore openRecordStore = null;
                    RecordEnumeration recordEnumeration;
                    byte[] data = null;
                    try {
                        openRecordStore = RecordStore.openRecordStore(storeCache.storeName, true);
                        // Passing true creates an empty store if none exists, and an empty store
                        // still ends up marked loaded.
                        if (openRecordStore.getNumRecords() == 0) {
                            data = null;
                        } else {
                            recordEnumeration = openRecordStore.enumerateRecords(null, null, false);
                            if (recordEnumeration.hasNextElement()) {
                                data = openRecordStore.getRecord(recordEnumeration.nextRecordId());
                            }
                            recordEnumeration.destroy();
                        }
                        if (data != null && data.length > 0) {
                            // Entries are a 4-byte key, a 4-byte length and that many bytes, read
                            // while 8 bytes remain. A 12-byte record with key 5 and length 4 puts
                            // 4 bytes under 5 and stops at offset 12. A length of zero or less
                            // stores nothing and moves on.
                            for (int offset = 0; offset + 8 <= data.length; ) {
                                int recordKey = PackedNumberCodec.readInt(data, offset);
                                offset += 4;
                                int recordValuesCount = PackedNumberCodec.readInt(data, offset);
                                offset += 4;
                                if (recordValuesCount > 0) {
                                    byte[] recordValues = new byte[recordValuesCount];
                                    System.arraycopy(data, offset, recordValues, 0, recordValuesCount);
                                    offset += recordValuesCount;
                                    storeCache.store.put(new Integer(recordKey), recordValues);
                                }
                            }
                        }
                        openRecordStore.closeRecordStore();
                        System.currentTimeMillis();
                        storeCache.loaded = true;
                    } catch (Throwable th) {
                        if (openRecordStore != null) {
                            try {
                                openRecordStore.closeRecordStore();
                            } catch (Throwable th2) {
                            }
                        }
                    }
                }
            }
            stores[index] = storeCache;
            return stores[index];
        }
    }

    public static void flushAll() {
        for (int i = 0; i < stores.length; i++) {
            if (stores[i] != null) {
                synchronized (AppServices.lock) {
                    if (stores[i] != null) {
                        stores[i].flush();
                    }
                }
            }
        }
    }
}
