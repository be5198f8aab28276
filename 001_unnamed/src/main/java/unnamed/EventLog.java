/*
 * Collects log entries as child nodes of a current record node. When that record already holds
 * maxRecords entries, the next log call serializes it into the persistent store under a fresh
 * integer key and starts a new record. Every record starts with a header: a fixed number, the
 * creation time and three identifying strings. toString rebuilds one tree with the pending record
 * first, then the stored records from the highest key down, and reset drops one stored record.
 * getTicks, setTicks and getInterval answer the Timestamped contract, and the constructor hands
 * this instance to the given worker queue.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class EventLog implements Timestamped
{

    /**
     * Starts at -1 until setTicks stores a value; getInterval returns it unchanged.
     */
    private long interval = -1;
    /**
     * A class-wide counter shared by every instance. It numbers each accepted entry across all
     * loggers.
     */
    private static int seq   = 0;
    private String         devId;
    private String         sessionId;
    private String      sessionType;
    private PersistentRecordCache recordStore;
    private ResourceProvider logBuilder;
    private int           maxRecords;
    private int         levelMask;
    private long   deviceId;
    private TxNode    log;
    /**
     * The lock for log, so entries from concurrent callers are appended one at a time.
     */
    private Object object = new Object();

    public EventLog(String devId, String sessionId, String sessionType, String deviceId, PersistentRecordCache recordStore, RequestJob sessionQueue, ResourceProvider resourceFactory, int maxRecords, int levelMask, TaskQueueRunner sessionWorker)
    {
        this.devId       = devId;
        // Prefixes the session id with the session type and an underscore; for example, type "nav"
        // and id "7" give "nav_7".
        this.sessionId     = (new StringBuffer()).append(sessionType).append("_").append(sessionId).toString();
        // Holds the constructor's deviceId string, which newRecord writes as the third header
        // message.
        this.sessionType  = deviceId;
        this.recordStore = recordStore;
        this.logBuilder = resourceFactory;
        this.maxRecords  = maxRecords;
        this.levelMask = levelMask;

        // Register this logger with the session worker
        if(sessionWorker != null)
            sessionWorker.enqueue(this);

        // The creation time in milliseconds, written into every record header, so all records from
        // one instance share it.
        this.deviceId = System.currentTimeMillis();
        // newRecord reads devId, sessionId, sessionType and deviceId, so it must run after all of
        // them are assigned.
        this.log      = newRecord();
    }

    private TxNode newRecord()
    {
        TxNode rootNode;
        rootNode = this.logBuilder.getDefaultResource();
        rootNode.addValue(156L);
        rootNode.addValue(this.deviceId);
        rootNode.addMessage(this.devId);
        rootNode.addMessage(this.sessionId);
        rootNode.addMessage(this.sessionType);
        return rootNode;
    }

    public final void log(byte level, byte category, short itemId, int seq, String[] args)
    {
        synchronized(this.object)
        {
            // The level is tested as a bit against the mask. For example, mask 0x06 accepts level
            // 0x02 and silently drops level 0x01.
            boolean    levelEnabled     = (this.levelMask & level) != 0;
            TxNode        node;
            byte[] compressed;

            if(!levelEnabled) return;

            // The rollover is checked before appending, so the new entry always lands in a record
            // with room. Each stored record then holds exactly maxRecords entries.
            if(this.log.childCount >= this.maxRecords)           // open new session file
            {
                compressed = this.log.toBytes ();
                Integer     lastIndex     = null;
                int         currentIndex;

                if(recordStore.size() > 0)
                 {
                    Enumeration keys     = recordStore.keys();
                    while (keys.hasMoreElements())
                    {
                        currentIndex     = ((Integer)keys.nextElement()).intValue();
                        // The new key is one above the highest existing key, whatever the
                        // enumeration order. For example, keys 100, 103, 101 give 101, then 104,
                        // and 104 stays.
                        if (lastIndex == null || lastIndex.intValue() <= currentIndex) lastIndex = new Integer(currentIndex + 1);
                    }
                }
                // There are no existing keys.
                else
                {
                    // An empty store starts numbering at 100.
                    lastIndex = new Integer(100);
                }

                recordStore.put(lastIndex, compressed);
                this.log     = newRecord();
            }

            node = this.logBuilder.getDefaultResource();
            node.addValue(level);       // log level
            node.addValue(category);       // log category
            // The static counter goes first, and the caller's seq argument is written separately
            // two values later.
            node.addValue(EventLog.seq++);      // id
            node.addValue(itemId);     // log record id
            node.addValue(seq);     // sequence id
            node.addValue(System.currentTimeMillis());    // timestamp
            // A null args array adds no messages; an empty one does the same.
            if(args != null)
            for(int i = 0;i < args.length;++i)
                node.addMessage(args[i]);
            this.log.addChild(node);
        }
    }

    public final String toString()
    {
        TxNode result = null;
        byte[] rms = null;
        Vector indexes = null;

        result  = this.logBuilder.getDefaultResource();

        // Add the current pending log.
        if(this.log != null) result.addChild(this.log);

        // Add logs from store as well, highest key first
        if(recordStore.size() > 0)
        {
            indexes     = new Vector();
            // An insertion sort into descending order: a key is inserted before the first element
            // it is not smaller than, or appended after the last. For example, keys 101, 103, 100
            // give [101], then [103, 101], then [103, 101, 100].
            for(Enumeration keys = recordStore.keys();keys.hasMoreElements();)
            {
                Integer index = (Integer)keys.nextElement();
                if(indexes.isEmpty()) indexes.addElement(index);
                else for(int i = 0;i < indexes.size();++i)
                {
                    Integer previous = (Integer)indexes.elementAt(i);
                    if(index.intValue() < previous.intValue())
                    {
                        if(i == indexes.size() - 1)
                        {
                            indexes.addElement(index);
                            break;
                        }
                    }
                    else
                    {
                        indexes.insertElementAt(index, i);
                        break;
                    }
                }
            }
            for(int   i = 0;i < indexes.size();++i)
            {
                rms = recordStore.get((Integer)indexes.elementAt(i));
                // Each stored byte array is parsed back into a node and added in sorted order.
                result.addChild(this.logBuilder.getResourceFromBytes(rms));
            }
        }
        return result.toString();
    }

    public final long getInterval()
    {
        return interval;
    }

    public final long getTicks()
    {
        // Always returns one minute, regardless of the value stored by setTicks.
        return 60 * 1000l;
    }

    public final void reset()
    {
        Enumeration keys;

        // Does nothing on an empty store. Otherwise it removes whichever key the enumeration
        // yields first, which need not be the oldest, and leaves the pending record untouched.
        if(this.recordStore.size() > 0 && (keys = recordStore.keys()).hasMoreElements())
        {
            Integer first = (Integer) keys.nextElement();
            recordStore.get(first);
            recordStore.store.remove(first);
            recordStore.dirty = true;
        }
    }

    @Override
    public final void setTicks(long i) {
        this.interval = i;
    }
}
