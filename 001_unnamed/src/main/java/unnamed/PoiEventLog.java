package unnamed;

import java.util.Vector;

/**
 * Collects event entries and persists them in the store
 */
public final class PoiEventLog {

  /**
   * Five slots, one per distinct id. Once all five are taken, entries with any other id are
   * dropped.
   */
  private DataNode firstItem [] = new DataNode[5];
  private TxNode storedInfo;

  private static PoiEventLog instance;
  private static int sentCount = 0;

  static {
    PoiEventLog.instance = new PoiEventLog();
  }

  private PoiEventLog() {
  }

  public static PoiEventLog getInstance() {
    return PoiEventLog.instance;
  }

  /**
   * Records a new entry; entries with the same id are chained together
   */
  public final synchronized void append(int trackId, String poiId, boolean advertised, String time) {
    // After 2000 appends, all further calls are ignored. sentCount is static and clear() does not
    // reset it.
    if( PoiEventLog.sentCount > 2000 ) {
      return;
    }

    PoiEventLog.sentCount = PoiEventLog.sentCount + 1;
    // Saves on every 20th call, before the new entry is linked. The 20th call therefore writes
    // only the first 19 entries.
    if( PoiEventLog.sentCount % PoiEventLog.flushInterval == 0 ) {
      save();
    }

    DataNode entry = new DataNode(trackId, poiId, advertised, time);

    // take a free slot or insert after the first entry with the same id
    for( int i = 0; i < firstItem.length; i++ ) {
      if( firstItem[i] == null ) {
        firstItem[i] = entry;
        break;
      } else if( firstItem[i].code == trackId ) {
        // Inserts directly after the head, so later entries appear newest first behind it.
        DataNode rest = firstItem[i].next;
        firstItem[i].next = entry;
        entry.next = rest;
        break;
      }
    }
  }

  /**
   * Loads and restores the stored entries
   */
  public final synchronized void load() {
    byte[] itemData;
    itemData = StoreCache.getStore((byte) 10).get(new Integer(215));

    if( itemData != null ) {
      storedInfo = AppServices.getTxNodeFactory().getResourceFromBytes(itemData);
    }
  }

  /**
   * Saves the entries in the storage
   */
  public final synchronized void save() {
    Vector entries = serializeEntries();
    if( entries.size() > 0 ) {
      TxNode node = AppServices.getTxNodeFactory().getDefaultResource();
      for( int i = 0; i < entries.size(); i++ ) {
        node.addMessage( (String) entries.elementAt(i) );
      }

      StoreCache.getStore((byte) 10).put(new Integer(215), node.toBytes());
      StoreCache.getStore((byte) 10).flush();
    }
  }

  /**
   * Replaces the stored entries with an empty node
   */
  public final synchronized void clear() {
    TxNode node = AppServices.getTxNodeFactory().getDefaultResource();

    storedInfo = null;

    // Only the stored copy is emptied. The in-memory slots remain, so the next save writes them
    // again.
    StoreCache.getStore((byte) 10).put(new Integer(215), node.toBytes());
    StoreCache.getStore((byte) 10).flush();
  }

  /**
   * Returns the entries restored by the last call of 'load()'
   */
  public final synchronized TxNode getStoredState() {
    return storedInfo;
  }

  private static int flushInterval = 20;

  private synchronized Vector serializeEntries() {
    Vector chain;
    chain = new Vector();
    String buff;

    // one line per slot; entries with the same label are joined with '#'
    DataNode aItem;
    DataNode nextItem;
    for( int i = 0; i < firstItem.length; i++ ) {
      if( firstItem[i] != null ) {
        aItem = firstItem[i];

        // Example: id 3 with two entries sharing one label gives "3|lbl,true,ypc,a#b|".
        buff = aItem.code + "|" + aItem.label + "," + aItem.enabled + ",ypc," + aItem.value;
        while( aItem.next != null ) {
          nextItem = aItem.next;
          // Labels are compared by content, so equal labels join with '#'.
          if( nextItem.label == aItem.label || (nextItem.label != null && nextItem.label.equals(aItem.label)) ) {
            buff += "#" + nextItem.value;
          } else {
            buff += "|" + nextItem.label + "," + nextItem.enabled + ",ypc," + nextItem.value;
          }
          aItem = aItem.next;
        }
        buff += "|";
        chain.addElement(buff);
      }
    }
    return chain;
  }
}
