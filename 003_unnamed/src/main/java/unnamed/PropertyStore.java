/*
 * Keeps string pairs in memory and mirrors them to record 1 of a named record store. The
 * constructor reads that record once, and each put rewrites the whole table as a count followed by
 * key and value pairs.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
 * Key and value strings kept in record 1 of the named record store; every put writes them all.
 */
public final class PropertyStore extends Hashtable {
    private String name;

    public PropertyStore(String name) {
        this.name = name;
        try {
            // Opening without create throws when the store does not exist yet, and the catch below
            // leaves the table empty.
            RecordStore store = RecordStore.openRecordStore(name, false);
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int count = in.readInt(); count > 0; count--) {
                    // super.put skips the write-back, so loading does not rewrite the record once
                    // per entry.
                    super.put(in.readUTF(), in.readUTF());
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            // no store yet: starts empty
        }
    }

    public final synchronized Object put(Object key, Object value) {
        Object old = super.put(key, value);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(size());
            for (Enumeration keys = keys(); keys.hasMoreElements();) {
                Object k = keys.nextElement();
                // Keys and values are written with toString, so non-string values come back as
                // strings after a reload.
                out.writeUTF(k.toString());
                out.writeUTF(get(k).toString());
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(name, true);
            try {
                // A new store gets its first record through addRecord, and later puts overwrite
                // record 1.
                if (store.getNumRecords() > 0) {
                    store.setRecord(1, data, 0, data.length);
                } else {
                    store.addRecord(data, 0, data.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            // A failed write is only printed: the map already holds the new value, and old is
            // still returned.
            e.printStackTrace();
        }
        return old;
    }
}
