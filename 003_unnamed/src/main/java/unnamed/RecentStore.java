/*
 * A most-recent-first list persisted as strings in a named RMS record store. The list is loaded
 * once on construction and rewritten to record 1 after each add or clear, as an int count followed
 * by each item's toString in modified UTF-8. Items read back from the store are Strings, whatever
 * type was added.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class RecentStore {
    private String name;
    /**
     * Public so callers can read the list; changes made to it directly are written only on the
     * next add or clear.
     */
    public Vector items;
    private int maxSize;

    public RecentStore(final String name, final int maxSize) {
        this.name = name;
        this.maxSize = maxSize;
        this.load();
    }

    // Moves the item to the front, dropping the oldest entry beyond the limit.
    public final void add(final Object o) {
        for (int i = 0; i < this.items.size(); ++i) {
            // Items are matched with equals, so adding an existing item moves it to the front
            // instead of storing it twice; a null argument throws here.
            if (o.equals(this.items.elementAt(i))) {
                this.items.removeElementAt(i);
                break;
            }
        }
        this.items.insertElementAt(o, 0);
        // One removal keeps the limit when the list was within it before the add. With maxSize 3
        // and items C, B, A, adding D gives D, C, B.
        if (this.items.size() > this.maxSize) {
            this.items.removeElementAt(this.items.size() - 1);
        }
        this.save();
    }

    public final void clear() {
        this.items.removeAllElements();
        this.save();
    }

    private void load() {
        this.items = new Vector();
        RecordStore openRecordStore = null;
        try {
            // Opening without creating makes a missing store throw; the exception is printed and
            // the list stays empty, as it also does for an unreadable record.
            final byte[] record = (openRecordStore = RecordStore.openRecordStore(this.name, false)).getRecord(1);
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(record);
            final DataInputStream dataInputStream;
            final int count = (dataInputStream = new DataInputStream(byteArrayInputStream)).readInt();
            for (int i = 0; i < count; ++i) {
                final String utf = dataInputStream.readUTF();
                this.items.addElement(utf);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeStore(openRecordStore);
        }
    }

    private void save() {
        RecordStore openRecordStore = null;
        try {
            openRecordStore = RecordStore.openRecordStore(this.name, true);
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            final int size = this.items.size();
            dataOutputStream.writeInt(size);
            for (int i = 0; i < size; ++i) {
                dataOutputStream.writeUTF(this.items.elementAt(i).toString());
            }
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            // The first save adds the record, which is record 1 in a new store, and later saves
            // overwrite record 1.
            if (openRecordStore.getNumRecords() > 0) {
                openRecordStore.setRecord(1, byteArray, 0, byteArray.length);
            } else {
                openRecordStore.addRecord(byteArray, 0, byteArray.length);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeStore(openRecordStore);
        }
    }

    /** Closes store when it was opened; a failure to close is only printed. */
    static void closeStore(final RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
