/*
 * Singleton parser. parse accepts a TxNode whose value 0 is 168, copies value 1 into flags, and,
 * only when flags are zero, reads a count from value 5. It then collects that many messages,
 * starting at message index 2. The other values and messages it reads are discarded.
 */
package unnamed;

import java.util.Vector;

public final class RecordParser {
    private static RecordParser factory;
    private static Object lock = new Object();

    public static RecordParser getInstance() {
        if (factory == null) {
            synchronized (lock) {
                if (factory == null) {
                    factory = new RecordParser();
                }
            }
        }

        return factory;
    }

    private RecordParser() {
    }

    public final EntryList2 parse(TxNode node) {
        EntryList2 entries = null;
        // A null node or any other type code returns null.
        if (node != null && node.getValue(0) == 168L) {
            entries = new EntryList2();
            // The value is narrowed to a byte, so 256 becomes 0 and counts as zero flags.
            entries.flags = (byte) ((int) node.getValue(1));
            node.getValue(2);
            node.getValue(3);
            node.getMessage(0);
            if (entries.flags == 0) {
                node.getValue(4);
                node.getMessage(1);
                int count;
                // Example: count 3 reads messages 2, 3 and 4. A negative count makes the Vector
                // constructor throw IllegalArgumentException.
                entries.items = new Vector(count = (int) node.getValue(5));

                for (int i = 0; i < count; ++i) {
                    String item = node.getMessage(i + 2);
                    entries.items.addElement(item);
                }
            }
        }

        return entries;
    }
}
