/*
 * Fronts a ProfileStore table with a persistent byte store. When storage is given, the constructor
 * assigns each table record a key counting up from 30000 and reloads any stored bytes into the
 * table. setRecord writes one field and persists the whole record under its key. saveSizes stores
 * a bitmap-and-total summary of byte lengths in record 3, field 0. putRecord and loadRecord store
 * and decode records under caller-chosen keys.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class RecordCache {
   private ResourceProvider decoder;
   private static int[] widths = new int[]{1, 1, 2, 3, 0, 0, 0, 0, -1, 0, 0};
   private ProfileStore table;
   private Hashtable sizes = new Hashtable();
   private static Integer removed = new Integer(40005);
   private static int baseKey = 30000;
   /**
    * Static, so it is shared by all instances and rebuilt by each constructor given a storage.
    */
   private static Integer[] keys;
   private PersistentRecordCache storage;

   protected RecordCache(ResourceProvider decoder, TimeoutSetting timeout, PersistentRecordCache storage, ProfileStore table) {
      this.decoder = decoder;
      this.storage = storage;
      this.table = table;
      if(storage != null) {
         int count = this.table.getRecords().length;
         // Slot i holds 30000 + i, so record 2 persists under key 30002.
         keys = new Integer[count];

         int index;
         for(index = 0; index < count; ++index) {
            keys[index] = new Integer(baseKey + index);
         }

         for(index = 0; index < count; ++index) {
            byte[] data;
            // Records with no stored bytes keep the table's own contents.
            if((data = storage.get(keys[index])) != null) {
               TxNode record = decoder.getResourceFromBytes(data);
               this.table.setRecord(index, record);
            }
         }
      }

   }

   public final TxNode getRecord(byte index) {
      return this.table.getRecord(index);
   }

   /**
    * With null storage, only the table changes.
    */
   public final void setRecord(byte index, byte field, String value) {
      this.table.setValue(index, field, value);
      TxNode record = this.table.getRecord(index);
      if(this.storage != null) {
         this.storage.put(keys[index], record.toBytes());
      }

   }

   public final String getString(byte index, byte field) {
      return this.table.getValue(index, field);
   }

   /**
    * Example: sizes {0→10, 2→5} grow the values to [10,0,5,0], set bits 0 and 2 to give 5, and
    * total 15, giving "5,15". A null or empty table gives "". A negative key throws an index
    * exception.
    */
   private String encodeSizes(Hashtable sizeTable) {
      if(sizeTable != null && sizeTable.size() != 0) {
         Enumeration keyEnum = sizeTable.keys();
         int[] values = new int[sizeTable.size()];

         while(keyEnum.hasMoreElements()) {
            Integer key = (Integer)keyEnum.nextElement();
            int slot = key.intValue();
            int value = ((Integer)sizeTable.get(key)).intValue();
            if(slot >= values.length) {
               int[] grown = new int[slot << 1];

               for(int i = 0; i < values.length; ++i) {
                  grown[i] = values[i];
               }

               values = grown;
            }

            values[slot] = value;
         }

         // one bit per non-empty slot
         int[] bitmap = null;
         // Always true here, because the table is non-empty, so bitmap is never null below.
         if(values.length > 0) {
            bitmap = new int[(values.length >> 5) + 1];

            for(int i = 0; i < values.length; ++i) {
               if(values[i] != 0) {
                  bitmap[i >> 5] |= 1 << (i & 31);
               }
            }
         }

         // Summed as a long, so large sizes cannot overflow an int.
         long total = 0L;

         for(int i = 0; i < values.length; ++i) {
            total += (long)values[i];
         }

         StringBuffer buffer = new StringBuffer();

         for(int i = 0; i < bitmap.length; ++i) {
            buffer.append(bitmap[i]);
            buffer.append(",");
         }

         buffer.append(total);
         return buffer.toString();
      } else {
         return "";
      }
   }

   /**
    * Only byte[] values are counted. Lengths from earlier calls stay in sizes, so the summary
    * accumulates. Record 3 is rewritten and flushed even when entries is null. Storage must be
    * non-null, or flush throws NullPointerException.
    */
   public final void saveSizes(Hashtable entries) {
      Hashtable sizeTable = this.sizes;
      if(entries != null) {
         Enumeration keyEnum = entries.keys();

         while(keyEnum.hasMoreElements()) {
            Integer key = (Integer)keyEnum.nextElement();
            Object value;
            if((value = entries.get(key)) instanceof byte[]) {
               byte[] data = (byte[])value;
               sizeTable.put(key, new Integer(data.length));
            }
         }
      }

      this.setRecord((byte)3, (byte)0, this.encodeSizes(this.sizes));
      this.storage.flush();
   }

   public final void putRecord(int key, TxNode record) {
      byte[] data = record.toBytes();
      this.storage.put(new Integer(key), data);
   }

   public final TxNode loadRecord(int key) {
      byte[] data;
      // Returns null when no bytes are stored under the key.
      return (data = this.storage.get(new Integer(key))) != null?this.decoder.getResourceFromBytes(data):null;
   }

   public final void flush() {
      this.storage.flush();
   }
}
