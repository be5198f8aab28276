package com.lanbedex.util;

import com.lanbedex.midlet.Remix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connection;
import javax.microedition.io.file.FileConnection;

import unnamed.CacheStore;
import unnamed.DataHandler;
import unnamed.AbstractDataSource;
import unnamed.Log;
import unnamed.ParsingUtils;

/**
 * Represents key/value pairs and stores them in memcard.
 */
public class PersistentHashTable {

    /**
     * Null until init sets it. Every save writes back to this same path.
     */
    private String fileName;

    /**
     * Stores the entries.
     */
    private Hashtable table = new Hashtable();

    /**
     * True only after a load reads to the end of the file without an IOException. get, set and
     * remove assert it, but getBoolean does not.
     */
    public boolean loaded;

    /**
     * Instantiates a new, empty configuration.
     */
    public PersistentHashTable() {
    }

    /**
     * Loads the configuration from memcard.
     *
     * @param fullPath the path to load the configuration from.
     */
    public final void init(String fullPath) {
        fileName = fullPath;
        // The load handler creates a missing file. On first run it reads an empty file, which
        // leaves the table empty with loaded true.
        CacheStore.fetch(fileName, loadHandler, true);
    }

    /**
     * Retrieves the String value of key from the configuration.
     *
     * @param key a key in the configuration.
     * @return if the key maps to a value, returns the value; otherwise, returns
     * <code>null</code>.
     */
    public final String get(String key) {
        Remix.remixAssert(loaded, "PersistentHashTable.get(): "
                + "configuration invalid; you must call init() first.");
        return (String) table.get(key);
    }

    /**
     * Any value other than "T", including a missing key, reads as false.
     */
    public final boolean getBoolean(String key) {
        String val = (String) table.get(key);
        if ("T".equals(val)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Booleans are stored as "T" or "F" and saved immediately.
     */
    public final void putBoolean(String key, boolean val) {
        set(key, (val) ? "T" : "F", true);
    }

    /**
     * Changes memory only. The entry reaches memcard with the next save, triggered by putAndSave,
     * putBoolean or remove.
     */
    public final void put(String key, String val) {
        set(key, val, false);
    }

    public final void putAndSave(String key, String val) {
        set(key, val, true);
    }

    public final void remove(String key) {
        // Removing always rewrites the whole file, even when the key was absent.
        Remix.remixAssert(loaded, "PersistentHashTable.get(): "
                + "configuration invalid; you must call init() first.");
        table.remove(key);
        save();
    }

    /**
     * Directs the load handler to load from memcard, passing the supplied
     * DataSource.
     */
    private DataHandler loadHandler = new DataHandler() {
        public final void handle(String fileName, AbstractDataSource source) {
            source.fetch(fileName, this);
        }

        public final boolean prepare(Connection con) throws IOException {
            FileConnection fc = (FileConnection) con;
            // Creating an absent file lets a first load succeed with zero entries.
            if (!fc.exists()) {
                fc.create();
            }
            return true;
        }

        public final void handleStream(
                Connection con,
                InputStream is) throws IOException {
            FileConnection fc = (FileConnection) con;

            // The file size is what stops the read loop, because entries carry no count or
            // terminator.
            loadEntries(
                    PersistentHashTable.this,
                    is,
                    fc.fileSize());
        }
    };

    /**
     * Instructs the save handler to open a new stream containing the
     * configuration and save it to memcard.
     */
    private DataHandler saveHandler = new DataHandler() {
        public final void handle(String fileName, AbstractDataSource source) {
            source.fetchFromStart(fileName, this);
        }

        public final boolean prepare(Connection con) throws IOException {
            FileConnection fc = ((FileConnection) con);
            // Truncating first matters. Without it a shorter table would leave old bytes after the
            // new entries, and the reader would parse them as extra entries.
            if (fc.exists()) {
                fc.truncate(0);
            } else {
                fc.create();
            }
            return true;
        }

        public final void writeTo(OutputStream fout) throws IOException {
            saveEntries(
                    PersistentHashTable.this,
                    fout);
        }
    };

    /**
     * Saves the configuration to memcard using the save handler.
     */
    private void save() {
        // Each save rewrites every entry, not just the changed one.
        CacheStore.fetch(fileName, saveHandler, true);
    }

    private void set(String key, String val, boolean saveToMemcard) {
        Remix.remixAssert(loaded, "PersistentHashTable.set(): "
                + "configuration invalid; you must call init() first.");

        // A null cannot be stored in a Hashtable, and writeEntries needs both strings to write
        // their lengths.
        if (key == null || val == null) {
            throw new IllegalArgumentException("PersistentHashTable.set(): "
                    + "nulls not allowed key: " + key + " value: " + val);
        }
        // Each length is written as a single byte, so lengths must stay within one byte. The limit
        // allows at most 126 characters, giving a largest length byte of 0x7E.
        if (key.length() >= 127 || val.length() >= 127) {
            throw new IllegalArgumentException("PersistentHashTable.set(): "
                    + "key or value is too big: " + key + " value: " + val);
        }

        table.put(key, val);

        if (saveToMemcard) {
            save();
        }
    }

    private void readEntries(
            InputStream is,
            long fileSize) {
        try {
            int countRead;
            int keyLen;
            int valLen;
            String key;
            String val;

            // Each entry is a length byte and that many characters for the key, then the same for
            // the value. Key "vol" with value "5" adds 4 + 2 = 6 to countRead. The loop ends once
            // countRead reaches the file size.
            for (countRead = 0; countRead < fileSize;) {
                keyLen = is.read();
                countRead += keyLen + 1;
                key = ParsingUtils.readString(is, keyLen);
                valLen = is.read();
                countRead += valLen + 1;
                val = ParsingUtils.readString(is, valLen);

                table.put(key, val);
            }

            // Set only after every entry has been read.
            loaded = true;
        } catch (IOException e) {
            // load operation failed
            Log.logException("PersistentHashTable.load()", e);
            // Entries read before the failure stay in the table, but with loaded false every get,
            // set and remove asserts.
            loaded = false;
        }

    }

    private void writeEntries(OutputStream fout) {
        try {
            String key;
            String val;

            // Hashtable enumeration order is unspecified, so entry order in the file can change
            // between saves. The reader does not depend on order.
            Enumeration keys = table.keys();
            while (keys.hasMoreElements()) {

                //write the length of the key
                key = (String) keys.nextElement();
                fout.write(key.length());

                //write the key
                ParsingUtils.writeString(key, fout);

                //write the length of the value
                val = (String) table.get(key);
                fout.write(val.length());

                //write the value
                ParsingUtils.writeString(val, fout);
            }
        } catch (IOException e) {
            // A write failure is only logged, and the caller of save is not told.
            Log.logException("PersistentHashTable.save()", e);
        }
    }

    public static void loadEntries(
            PersistentHashTable table,
            InputStream is,
            long fileSize) {
        table.readEntries(is, fileSize);
    }

    public static void saveEntries(
            PersistentHashTable table,
            OutputStream fout) {
        table.writeEntries(fout);
    }
}
