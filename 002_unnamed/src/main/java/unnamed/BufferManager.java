/*
 * Keeps the inventory of cached songs in memory and mirrors it to one file. init reads the file
 * once, and register, onChunk, markDownloaded, writeSize and writeTimestamp rewrite it whole
 * through commit. Each record gets a slot number from nextSlot; timestamps and bufferQueue are
 * keyed by slot, while records, titles and invalid are keyed by song id. trim evicts songs by
 * last-play time through deleteSong until usedBytes plus the bytes wanted fits the configured
 * limit. All shared state is static, and every public static method synchronizes on the class.
 */
package unnamed;

import com.lanbedex.midlet.Remix;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * The song cache on the memory card and its "inventory" file. A song's state is 17 (known, nothing
 * downloaded), 18 (partly downloaded, byte count known), 19 (downloaded) or 20 (invalid: the server
 * has no such file). The files together stay within the config's MAX DISK USAGE; the least recently
 * played songs are deleted first, partial downloads before whole ones.
 */
public final class BufferManager {
    /** Records by song id; the inventory file holds them one after the other. */
    private static final Hashtable records = new Hashtable();
    /**
     * Every record in file order: commit writes in this order, and usedBytes, trim and LocalSongs
     * all walk this list.
     */
    private static final Vector recordList = new Vector();
    /** Song titles by song id, for the On My Phone list. */
    private static final Hashtable titles = new Hashtable();
    /** Last play time by slot offset. */
    private static final Hashtable timestamps = new Hashtable();
    /** Slots of songs that are still downloading. */
    private static final Vector bufferQueue = new Vector();
    /**
     * Song ids the server lacks; getState checks this before any record, and nothing in this class
     * ever removes an entry.
     */
    private static final Hashtable invalid = new Hashtable();
    /**
     * Slots count up from 0 on every run and are not written to the file, so init renumbers the
     * loaded records 0, 1, 2 in file order.
     */
    private static int nextSlot = 0;

    /** The downloaded songs, in the order they were first registered. */
    public static final MenuObject localSongs = new LocalSongs(null);

    private BufferManager() {
    }

    /** Reads the inventory file; a missing file is an empty inventory. */
    public static synchronized void init() throws IOException {
        // Unlike commit, init lets an IOException from opening or reading reach its caller.
        FileConnection fc = (FileConnection) Connector.open(FileSystem.resolvePath("inventory"));
        try {
            if (!fc.exists()) {
                return;
            }
            DataInputStream in = fc.openDataInputStream();
            try {
                // The layout matches commit: an int count, then per record a UTF id, a downloaded
                // flag, an int size, a long last-play time and a UTF title.
                int count = in.readInt();
                for (int i = 0; i < count; ++i) {
                    String guid = in.readUTF();
                    boolean downloaded = in.readBoolean();
                    int size = in.readInt();
                    long time = in.readLong();
                    String title = in.readUTF();
                    int slot = nextSlot++;
                    timestamps.put(new Integer(slot), new Long(time));
                    titles.put(guid, title);
                    PersistentInventoryRecord record = new PersistentInventoryRecord(slot, downloaded, size, guid, guid);
                    recordList.addElement(record);
                    // A record not yet downloaded goes back on bufferQueue, which is how trim
                    // later ranks it as a partial download.
                    if (!downloaded) {
                        bufferQueue.addElement(new Integer(slot));
                    }
                }
            } finally {
                in.close();
            }
        } finally {
            fc.close();
        }
    }

    public static synchronized int getState(String guid) {
        // invalid wins over any record, so a song passed to removeSong reports 20 even if it is
        // registered again.
        if (invalid.containsKey(guid)) {
            return 20;
        }
        InventoryRecord record = getRecord(guid);
        // With no record the song counts as 17; otherwise the state is whatever the record
        // reports.
        return record == null ? 17 : record.getState();
    }

    /** Adds a song that is about to be played or downloaded. */
    public static synchronized void register(String guid, String title) {
        // If a record is already found for the id, nothing changes: the first title and timestamp
        // stay, and the file is not rewritten.
        if (getRecord(guid) != null) {
            return;
        }
        titles.put(guid, title);
        int slot = nextSlot++;
        timestamps.put(new Integer(slot), new Long(System.currentTimeMillis()));
        // A new record starts undownloaded with size -1, which getByteCount and usedBytes count as
        // 0 and trim skips as empty.
        recordList.addElement(new PersistentInventoryRecord(slot, false, -1, guid, guid));
        bufferQueue.addElement(new Integer(slot));
        commit();
    }

    public static synchronized void onChunk(String guid, int totalBytes) {
        InventoryRecord record = getRecord(guid);
        // Once the record reports 19, late chunks are ignored, so a finished song's size cannot
        // change; each accepted chunk rewrites the whole file.
        if (record != null && record.getState() != 19) {
            record.updateSize(guid, totalBytes);
            commit();
        }
    }

    public static synchronized void markDownloaded(String guid) {
        InventoryRecord record = getRecord(guid);
        if (record != null && record.getState() != 19) {
            record.markDownloaded(guid);
            commit();
            // 10012: the inventory changed, so the lists redraw which rows are on the phone.
            AlertDisplay.postMessage(new TypedMessage(10012));
        }
    }

    /**
     * touch does not call commit itself.
     */
    public static synchronized void touch(String guid) {
        InventoryRecord record = getRecord(guid);
        if (record != null) {
            record.touch();
        }
    }

    public static synchronized int getByteCount(String guid) {
        InventoryRecord record = getRecord(guid);
        // Negative sizes, such as the -1 of a download that has not started, read as 0.
        return record == null ? 0 : Math.max(0, record.getSize());
    }

    /** The user deleted a downloaded song: its files go and it can be downloaded again. */
    public static synchronized void deleteSong(String guid) {
        // The three files are deleted before the record is looked up, so they are removed even for
        // an id with no record.
        FileSystem.deleteFile(guid);
        FileSystem.deleteFile("A_" + guid);
        FileSystem.deleteFile("B_" + guid);
        InventoryRecord record = getRecord(guid);
        if (record != null) {
            record.remove();
            AlertDisplay.postMessage(new TypedMessage(10012));
        }
    }

    /** The server has no such song: it is dropped and skipped from now on. */
    public static synchronized void removeSong(String guid) {
        // The id stays in invalid only for this run, because commit does not write invalid to the
        // inventory file.
        deleteSong(guid);
        invalid.put(guid, Boolean.TRUE);
    }

    /**
     * Deletes least recently played songs until the cache plus bytesNeeded fits within MAX DISK
     * USAGE; the song being played or fetched stays.
     */
    public static synchronized void trim(long bytesNeeded) {
        // The limit is read from config on every call; Long.parseLong throws NumberFormatException
        // if the value is missing or not a number.
        long limit = Long.parseLong(Remix.getInstance().config.get("MAX DISK USAGE"));
        // Each pass deletes at most one song and then sums the sizes again.
        while (usedBytes() + bytesNeeded > limit) {
            PersistentInventoryRecord oldest = null;
            long oldestTime = Long.MAX_VALUE;
            for (int i = 0; i < recordList.size(); ++i) {
                PersistentInventoryRecord r = (PersistentInventoryRecord) recordList.elementAt(i);
                String guid = PersistentInventoryRecord.getGuid(r);
                // Records with no bytes, the current song and the preloaded song are never
                // candidates, so trim can end above the limit.
                if (r.getSize() <= 0 || guid.equals(PlaybackControl.getInstance().currentSong)
                        || guid.equals(PlaybackControl.getInstance().preloadSong)) {
                    continue;
                }
                Integer slot = new Integer(PersistentInventoryRecord.getOffset(r));
                // Partial downloads count as older than any whole song.
                long time = ((Long) timestamps.get(slot)).longValue() - (bufferQueue.contains(slot) ? Long.MAX_VALUE / 2 : 0);
                // Example: a partial song last played at time 1000 ranks as 1000 -
                // Long.MAX_VALUE/2, below a whole song played at time 5, so the partial one is
                // deleted first.
                if (time < oldestTime) {
                    oldestTime = time;
                    oldest = r;
                }
            }
            // No candidate is left, so trim returns even though the limit is still exceeded.
            if (oldest == null) {
                return;
            }
            deleteSong(PersistentInventoryRecord.getGuid(oldest));
        }
    }

    /**
     * Sums the records' sizes, with negative ones counted as 0; the bytes on the card are not
     * measured.
     */
    private static long usedBytes() {
        long used = 0;
        for (int i = 0; i < recordList.size(); ++i) {
            used += Math.max(0, ((InventoryRecord) recordList.elementAt(i)).getSize());
        }
        return used;
    }

    // Slot bookkeeping of PersistentInventoryRecord.

    public static synchronized void putRecord(String key, InventoryRecord record) {
        // This is the only place in this class that adds to records, the map getRecord reads.
        records.put(key, record);
    }

    public static synchronized InventoryRecord getRecord(String key) {
        return (InventoryRecord) records.get(key);
    }

    /**
     * Returns the shared vector itself rather than a copy.
     */
    public static synchronized Vector getRecords() {
        return recordList;
    }

    /**
     * slot and size are not stored here; the call only rewrites the file, and commit reads each
     * record's current size through getSize.
     */
    public static synchronized void writeSize(int slot, int size) {
        commit();
    }

    /**
     * Updates the last-play time that trim ranks by, then saves the file.
     */
    public static synchronized void writeTimestamp(int slot, long time) {
        timestamps.put(new Integer(slot), new Long(time));
        commit();
    }

    public static synchronized void removeFromQueue(int slot) {
        bufferQueue.removeElement(new Integer(slot));
    }

    /**
     * Drops the slot's queue entry and timestamp, and removes every entry in records whose record
     * has that offset.
     */
    public static synchronized void freeSlot(int slot) {
        removeFromQueue(slot);
        timestamps.remove(new Integer(slot));
        for (Enumeration keys = records.keys(); keys.hasMoreElements();) {
            Object key = keys.nextElement();
            if (PersistentInventoryRecord.getOffset((PersistentInventoryRecord) records.get(key)) == slot) {
                records.remove(key);
            }
        }
    }

    /** Writes the whole inventory file. */
    public static synchronized void commit() {
        // An IOException is logged and swallowed, so callers such as register go on with the
        // in-memory state even when the file was not written.
        try {
            FileConnection fc = (FileConnection) Connector.open(FileSystem.resolvePath("inventory"));
            try {
                if (fc.exists()) {
                    // An existing file is cut to zero length first, so no bytes from an earlier,
                    // longer inventory remain after the new records.
                    fc.truncate(0);
                } else {
                    fc.create();
                }
                DataOutputStream out = fc.openDataOutputStream();
                try {
                    // The count comes first, so init knows how many records follow.
                    out.writeInt(recordList.size());
                    for (int i = 0; i < recordList.size(); ++i) {
                        PersistentInventoryRecord r = (PersistentInventoryRecord) recordList.elementAt(i);
                        String guid = PersistentInventoryRecord.getGuid(r);
                        out.writeUTF(guid);
                        out.writeBoolean(PersistentInventoryRecord.isDownloaded(r));
                        out.writeInt(r.getSize());
                        out.writeLong(((Long) timestamps.get(new Integer(PersistentInventoryRecord.getOffset(r)))).longValue());
                        String title = (String) titles.get(guid);
                        // A missing title is written as the empty string; after a reload, title()
                        // then returns "" rather than falling back to the id.
                        out.writeUTF(title == null ? "" : title);
                    }
                } finally {
                    out.close();
                }
            } finally {
                fc.close();
            }
        } catch (IOException e) {
            Log.logException("BufferManager.commit()", e);
        }
    }

    /** The downloaded songs: live for the On My Phone screen, fixed in a copy for the player. */
    private static final class LocalSongs implements MenuObject {
        /**
         * Null for the live list; a clone holds the id array taken when clone was called.
         */
        private final String[] fixed;

        LocalSongs(String[] fixed) {
            this.fixed = fixed;
        }

        /**
         * Rebuilt on every call from the downloaded records, in recordList order, under the class
         * lock that the other methods also hold.
         */
        private String[] songs() {
            if (fixed != null) {
                return fixed;
            }
            synchronized (BufferManager.class) {
                Vector ids = new Vector();
                for (int i = 0; i < recordList.size(); ++i) {
                    PersistentInventoryRecord r = (PersistentInventoryRecord) recordList.elementAt(i);
                    if (PersistentInventoryRecord.isDownloaded(r)) {
                        ids.addElement(PersistentInventoryRecord.getGuid(r));
                    }
                }
                String[] result = new String[ids.size()];
                ids.copyInto(result);
                return result;
            }
        }

        private static String title(String guid) {
            String title = (String) titles.get(guid);
            return title == null ? guid : title;
        }

        public int getMenu(int index, String[] menuName, boolean[] menuDimmed) {
            String[] ids = songs();
            // Example: with 5 songs, index 3 and menuName.length 4, count = max(0, min(4, 2)) = 2;
            // an index past the end gives 0.
            int count = Math.max(0, Math.min(menuName.length, ids.length - index));
            for (int i = 0; i < count; ++i) {
                menuName[i] = title(ids[index + i]);
                menuDimmed[i] = true;
            }
            return count;
        }

        /**
         * Case-insensitive match on the first letter of the title, or of the id when there is no
         * title; returns the first match's position, or -1.
         */
        public int getMenuIndex(char firstChar) {
            String[] ids = songs();
            for (int i = 0; i < ids.length; ++i) {
                String title = title(ids[i]);
                if (title.length() > 0 && Character.toLowerCase(title.charAt(0)) == Character.toLowerCase(firstChar)) {
                    return i;
                }
            }
            return -1;
        }

        public int getMenuCount() {
            return songs().length;
        }

        /**
         * An out-of-range index returns false and leaves songInfo unchanged.
         */
        public boolean addItemsTo(int index, SongInfo songInfo) {
            String[] ids = songs();
            if (index < 0 || index >= ids.length) {
                return false;
            }
            songInfo.songId = ids[index];
            songInfo.title = title(ids[index]);
            return true;
        }

        public boolean update() {
            return true;
        }

        /**
         * A clone of a clone gets the same array back from songs(), so both share it.
         */
        public MenuObject clone() {
            return new LocalSongs(songs());
        }

        /**
         * The list is flat: a request for a submenu is reported through Remix.fail, and null is
         * returned if that call returns.
         */
        public MenuObject createSubmenu(int index) {
            Remix.fail("createSubmenu() called on the local songs menu");
            return null;
        }
    }
}
