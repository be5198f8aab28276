/*
 * Drives one server session. It submits encoded requests, keeps them in a lock-guarded pending
 * list, and reacts to trip events by decoding reply bytes into TxNode packets. Each packet first
 * passes through applyPacket, which records known packet types (keyed by value 0) into fields that
 * the getters expose. Only unrecognised packets reach the subclass's processPacket. A type-160
 * packet arms a follow-up request, and a type-33 or type-34 packet whose value 1 is 160 arms a
 * retry; onAdded sends either one once the current reply completes. refresh cancels pending work
 * and clears parsed state.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

abstract class SessionHandler implements TripEventListener, DataSource {
    protected AppContext context;
    private SocketEndpoint connectionInfo;
    private TransactionHandler dispatcher;
    private ResourceProvider messageFactory;
    private ProfileStore extras;
    private Vector pendingRequests;
    /**
     * Guards every access to pendingRequests (in getIndex, removeRequest and sendRequestFrom).
     */
    private Object lock;
    /**
     * -1 until a failure packet sets 65 or 69. While it holds either of those, dispatchPacket
     * stops calling processPacket and onAdded skips onSuccess.
     */
    protected int state;
    /**
     * Code of the last request sent; every painter log call uses it as its tag.
     */
    private int requestCode;
    private String message;
    protected RouteTransaction source;
    /**
     * Set by a type-32/subtype-47 failure; while true, applyPacket returns false without reading
     * any packet, until refresh clears it.
     */
    private boolean active;
    /**
     * Set by a type-160 packet. While set, onEvent stops forwarding states, and the next onAdded
     * sends the follow-up instead of reporting success.
     */
    private boolean finishPending;
    /**
     * Child 0 of the type-160 packet; finishSession wraps it, with profile records appended, in
     * the follow-up.
     */
    private TxNode initialPacket;
    /**
     * Value 1 of the type-160 packet, passed as the first argument when the follow-up is sent; it
     * stays 0 if the packet had fewer than two values.
     */
    private int flags;
    private boolean needsRetry;
    /**
     * Child binaries from the latest type-33 packet, keyed by each child's value 1 as an Integer.
     */
    private Hashtable byteTable;
    private Hashtable altByteTable;
    private TxNode packetA;
    private Vector queuedPackets;
    /**
     * codes, names and values are parallel arrays filled from the children of a type-150 packet.
     */
    private int[] codes;
    private String[] names;
    private String[][] values;
    private String token;
    private TxNode sessionPacket;
    private Vector items;
    private TxNode resultPacket;
    protected int[] retryCodes;
    private Hashtable stringMap;
    /**
     * Value 2 of the type-160 packet; onAdded passes it to notifyState together with state 2.
     */
    private byte mode;

    /**
     * Handles packets that applyPacket did not recognise. It is called only while state is neither
     * 65 nor 69, and dispatchPacket ignores its return value.
     */
    protected abstract int processPacket(TxNode packet);

    /**
     * messageFactory and extras come from static AppContext accessors rather than from the given
     * context; finishSession appends the records of extras to the follow-up packet.
     */
    public SessionHandler(AppContext context, SocketEndpoint connectionInfo, TransactionHandler dispatcher) {
        this.context = null;
        this.connectionInfo = null;
        this.dispatcher = null;
        this.messageFactory = null;
        this.extras = null;
        this.pendingRequests = new Vector();
        this.lock = new Object();
        this.state = -1;
        this.requestCode = 0;
        this.message = "";
        this.active = false;
        this.finishPending = false;
        this.needsRetry = false;
        this.queuedPackets = null;
        this.stringMap = null;
        this.mode = 0;
        this.context = context;
        this.connectionInfo = connectionInfo;
        this.dispatcher = dispatcher;
        this.messageFactory = AppContext.getStorage();
        this.extras = AppContext.getText().getBuilder(this.messageFactory);
    }

    /**
     * Cancels every pending request and empties the list, all under the lock, then always returns
     * 0; refresh calls it first.
     */
    public int getIndex() {
        synchronized (this.lock) {
            for (int i = 0; i < this.pendingRequests.size(); ++i) {
                ((WorkerTask) this.pendingRequests.elementAt(i)).cancel();
            }
            this.pendingRequests.removeAllElements();
        }
        return 0;
    }

    /**
     * Called when a request completes or is removed, so the list keeps only requests still in
     * flight for getIndex to cancel.
     */
    private void removeRequest(final WorkerTask request) {
        synchronized (this.lock) {
            this.pendingRequests.removeElement(request);
        }
    }

    /**
     * Builds a request of type n with the given messages and child packets, using this handler's
     * messageFactory.
     */
    protected final TxNode buildPacket(final int n, final String[] array, final TxNode[] array2) {
        return AppContext.getText().buildRequest(this.messageFactory, n, array, array2, null);
    }

    /**
     * Decodes the entry bytes into a TxNode. When b is false the node is treated as a container
     * and each child is dispatched with the same index; for example, 3 children give 3
     * dispatchPacket calls. When b is true the node itself is dispatched.
     */
    @Override
    public final void onChanged(final CachedEntry entry, final boolean b) {
        this.source = entry.owner;
        final TxNode decodePacket = AppContext.getStorage().getResourceFromBytes(entry.data);
        final int index = entry.index;
        if (!b) {
            for (int i = 0; i < decodePacket.childCount; ++i) {
                this.dispatchPacket(decodePacket.getChild(i), index);
            }
            return;
        }
        this.dispatchPacket(decodePacket, index);
    }

    /**
     * applyPacket runs first so known types update fields; processPacket sees only the packets it
     * rejected. A RuntimeException is logged under the current request code and then rethrown.
     */
    private void dispatchPacket(final TxNode txNode, final int n) {
        try {
            if (!this.applyPacket(txNode, n) && this.state != 65 && this.state != 69) {
                this.processPacket(txNode);
            }
        } catch (RuntimeException ex) {
            if (this.context.getPainter() != null) {
                this.context.getPainter().log((byte) 0, (byte) 1, (short) 1, this.requestCode, null);
            }
            throw ex;
        }
    }

    /**
     * Suppressed while a follow-up is pending; onAdded later reports state 2 with mode itself.
     */
    public void onEvent(final byte b, final byte notifyType, final RouteTransaction source) {
        this.source = source;
        if (this.finishPending) {
            return;
        }
        this.dispatcher.notifyState(b, notifyType);
    }

    /**
     * Only one branch runs: a pending follow-up wins over a retry, and onSuccess is skipped in
     * failure states 65 and 69. Both the follow-up and the retry are sent with this handler as
     * listener, so their completion re-enters here with the flag already cleared.
     */
    @Override
    public void onAdded(final CachedEntry entry) {
        this.removeRequest(entry.source);
        this.source = entry.owner;
        if (this.finishPending) {
            this.dispatcher.notifyState((byte) 2, this.mode);
            this.finishSession();
        } else if (this.needsRetry) {
            this.retryRequest(entry.index);
        } else if (this.state != 65 && this.state != 69) {
            this.dispatcher.onSuccess(this, entry.index);
        }
    }

    // Sends the pending follow-up packet, wrapping the initial packet and the profile entries.
    private void finishSession() {
        if (this.finishPending) {
            // Clearing the flag before sending keeps the follow-up's own completion from sending
            // again.
            this.finishPending = false;
            final TxNode initial = this.initialPacket;
            final ProfileStore profile = this.extras;
            final TxNode packet = this.messageFactory.getDefaultResource();
            // initial is added to the outer packet first and the profile records are then added to
            // initial, so the records sit one level down.
            packet.addChild(initial);
            // Without a child in the type-160 packet, initial is null and no profile records are
            // added.
            if (initial != null && profile != null && profile.getRecords() != null) {
                for (int i = 0; i < profile.getRecords().length; ++i) {
                    initial.addChild(profile.getRecords()[i]);
                }
            }
            final byte[] bytes = packet.toBytes();
            // Sent with request code 209.
            this.sendRequest(this.flags, bytes, this, 209);
        }
    }

    /**
     * Sends a type-209 request with no messages or children. The completed entry's index is the
     * first argument and the current source is the route, so the reply arrives back on this
     * handler.
     */
    private void retryRequest(final int index) {
        if (this.needsRetry) {
            this.needsRetry = false;
            this.sendRequestFrom(index, AppContext.getText().buildRequest(AppContext.getStorage(), 209, null, null, null).toBytes(), this, this.source, 209);
        }
    }

    /**
     * Treats the removed entry as a failed request. entry.flags goes to onError and, as text, to
     * the first of two painter log entries.
     */
    @Override
    public void onRemoved(final CachedEntry entry) {
        this.removeRequest(entry.source);
        this.source = entry.owner;
        this.dispatcher.onError(this, entry.index, entry.flags);
        if (this.context.getPainter() != null) {
            this.context.getPainter().log((byte) 0, (byte) 1, (short) 1, this.requestCode, new String[]{"" + entry.flags});
            this.context.getPainter().log((byte) 2, (byte) 2, (short) 1, this.requestCode, null);
        }
    }

    /**
     * Returns state: -1 normally, or 65 or 69 after a failure packet.
     */
    public final int getTotal() {
        return this.state;
    }

    public final String getLabel() {
        return this.message;
    }

    protected final WorkerTask sendRequest(final int n, final byte[] array, final TripEventListener tripEventListener, final int n2) {
        // Same as sendRequestFrom with no route transaction.
        return this.sendRequestFrom(n, array, tripEventListener, null, n2);
    }

    protected final WorkerTask sendRequestFrom(final int n, final byte[] array, final TripEventListener tripEventListener, final RouteTransaction routeTransaction, final int requestCode) {
        // Set before logging so the start log and any later error logs share the same tag.
        this.requestCode = requestCode;
        if (this.context.getPainter() != null) {
            this.context.getPainter().log((byte) 2, (byte) 0, (short) 1, this.requestCode, null);
        }
        // 180000 ms request timeout
        final WorkerTask request = AppContext.getSettings().submit(n, array, null, tripEventListener, this.connectionInfo, 180000L, false, routeTransaction);
        // Recorded under the lock so getIndex can cancel the request and removeRequest can drop it
        // when it completes.
        synchronized (this.lock) {
            this.pendingRequests.addElement(request);
        }
        return request;
    }

    /**
     * Returns true only for a packet type (value 0) listed in the switch, which makes
     * dispatchPacket skip processPacket. It returns false for null input, after active is set, for
     * failure packets and for unknown types.
     */
    protected final boolean applyPacket(final TxNode txNode, final int n) {
        boolean b = true;
        if (this.active) {
            return false;
        }
        if (txNode == null) {
            return false;
        }
        final int n2 = (int) txNode.getValue(0);
        final int state = (int) txNode.getValue(2);
        // Type 32 with subtype 47 in value 1 is terminal: state becomes 65 and active is set.
        // Other type-32 packets go on to the status check and, if that passes, are queued.
        if (n2 == 32) {
            final int n3 = (int) txNode.getValue(1);
            if (n3 == 47) {
                this.state = 65;
                if (txNode.messageCount > 0) {
                    this.message = txNode.getMessage(0);
                }
                this.active = true;
                this.dispatcher.onFailure(this, n);
                return false;
            }
        }
        // A status of 65 or 69 in value 2 fails a packet of any type before the switch runs.
        // Unlike the subtype-47 case, active stays false, so later packets are still read.
        if (state == 65 || state == 69) {
            this.state = state;
            if (txNode.messageCount > 0) {
                this.message = txNode.getMessage(0);
            }
            this.dispatcher.onFailure(this, n);
            return false;
        }
        // The listed codes with empty bodies are recognised but store nothing; only the default
        // case makes the method return false.
        switch (n2) {
            case 27:
            case 41:
            case 42:
            case 52:
            case 101:
            case 119:
            case 158:
            case 159:
            case 162:
            case 190:
            case 216:
                break;
            case 31: {
                txNode.getMessage(0);
                txNode.getChild(0);
                break;
            }
            case 32: {
                // Created on first use; packets accumulate across calls until refresh sets the
                // queue back to null.
                if (this.queuedPackets == null) {
                    this.queuedPackets = new Vector();
                }
                this.queuedPackets.addElement(txNode);
                break;
            }
            case 33: {
                // Each type-33 packet replaces the table. For example, children whose value 1 is 5
                // and 7, both with non-empty binaries, give keys 5 and 7. Children with null or
                // empty binaries are skipped, and a repeated key keeps the later binary.
                this.byteTable = new Hashtable();
                for (int i = 0; (txNode.childCount > 0) && i < txNode.childCount; ++i) {
                    final TxNode child = txNode.getChild(i);
                    if (child.binary != null && child.binary.length > 0) {
                        this.byteTable.put(new Integer((int) child.getValue(1)), child.binary);
                    }
                }
                // Value 1 equal to 160 arms the retry that onAdded sends once this reply
                // completes.
                if (txNode.valueCount > 1 && 160L == txNode.getValue(1)) {
                    this.needsRetry = true;
                }
                break;
            }
            case 34: {
                // Same layout as byteTable, built from a type-34 packet; getAttributes returns it.
                this.altByteTable = new Hashtable();
                for (int j = 0; (txNode.childCount > 0) && j < txNode.childCount; ++j) {
                    final TxNode child2 = txNode.getChild(j);
                    if (child2.binary != null && child2.binary.length > 0) {
                        this.altByteTable.put(new Integer((int) child2.getValue(1)), child2.binary);
                    }
                }
                if (txNode.valueCount > 1 && 160L == txNode.getValue(1)) {
                    this.needsRetry = true;
                }
                break;
            }
            case 37: {
                final TxNode child = txNode.getChild(0);
                child.getMessage(0);
                child.getMessage(1);
                txNode.getChild(0);
                break;
            }
            case 46: {
                this.packetA = txNode;
                break;
            }
            case 56: {
                txNode.getMessage(0);
                break;
            }
            case 102: {
                txNode.getMessage(0);
                txNode.getChild(0);
                break;
            }
            case 113: {
                // Returned by getNext; refresh does not reset it.
                this.resultPacket = txNode;
                break;
            }
            case 114: {
                if (txNode.valueCount >= 2) {
                    txNode.getValue(1);
                }
                break;
            }
            case 115: {
                if (txNode.childCount > 0) {
                    final TxNode child3 = txNode.getChild(0);
                    // Pairs each value k of child 0 with message k; for example, values 3 and 4
                    // with messages "a" and "b" map 3 to "a" and 4 to "b".
                    this.stringMap = new Hashtable();
                    for (int k = 0; k < child3.valueCount; ++k) {
                        final int n5 = (int) child3.getValue(k);
                        this.stringMap.put(new Integer(n5), child3.getMessage(k));
                    }
                }
                break;
            }
            case 118: {
                if (txNode.messageCount > 0) {
                    txNode.getMessage(0);
                }
                break;
            }
            case 120: {
                if (txNode.messageCount > 0) {
                    txNode.getMessage(0);
                }
                break;
            }
            case 150: {
                txNode.getMessage(0);
                final short childCount = txNode.childCount;
                // Sized by the child count. codes takes each child's value 0, names its message 0,
                // and values its remaining messages; for example, a child with 4 messages gives a
                // values row of 3.
                this.codes = new int[childCount];
                this.names = new String[childCount];
                this.values = new String[childCount][];
                for (int l = 0; l < childCount; ++l) {
                    final TxNode child5 = txNode.getChild(l);
                    this.codes[l] = (int) child5.getValue(0);
                    this.names[l] = child5.getMessage(0);
                    final int n6 = child5.messageCount - 1;
                    this.values[l] = new String[n6];
                    for (int n7 = 1; n7 <= n6; ++n7) {
                        this.values[l][n7 - 1] = child5.getMessage(n7);
                    }
                }
                break;
            }
            case 151: {
                // getTitle returns the token and getCurrent returns this packet.
                this.token = txNode.getMessage(0);
                this.sessionPacket = txNode;
                break;
            }
            case 152: {
                txNode.getMessage(0);
                break;
            }
            case 153: {
                txNode.getMessage(0);
                break;
            }
            case 154: {
                txNode.getMessage(0);
                break;
            }
            case 155: {
                txNode.getMessage(0);
                break;
            }
            case 160: {
                this.finishPending = true;
                // Each part is taken only when present, so a missing child or value leaves
                // whatever an earlier packet stored.
                if (txNode.childCount >= 1) {
                    this.initialPacket = txNode.getChild(0);
                }
                if (txNode.valueCount >= 2) {
                    this.flags = (int) txNode.getValue(1);
                }
                if (txNode.valueCount >= 3) {
                    this.mode = (byte) txNode.getValue(2);
                }
                break;
            }
            case 161: {
                txNode.getMessage(0);
                break;
            }
            case 168: {
                txNode.getValue(1);
                // Replaced on each type-168 packet; each child is parsed by the store into an
                // EntryList2.
                this.items = new Vector();
                for (int n8 = 0; n8 < txNode.childCount; ++n8) {
                    final EntryList2 entry = AppContext.getStore().parse(txNode.getChild(n8));
                    this.items.addElement(entry);
                }
                break;
            }
            case 189: {
                if (txNode.childCount > 0) {
                    txNode.getChild(0);
                }
                break;
            }
            case 211: {
                if (txNode.messageCount >= 1) {
                    txNode.getMessage(0);
                }
                break;
            }
            case 212: {
                if (txNode.valueCount >= 2) {
                    txNode.getValue(1);
                }
                break;
            }
            case 213: {
                if (txNode.valueCount >= 2) {
                    txNode.getValue(1);
                }
                break;
            }
            case 214: {
                if (txNode.valueCount >= 3) {
                    txNode.getValue(1);
                    txNode.getValue(2);
                }
                break;
            }
            case 218: {
                txNode.getMessage(0);
                if (txNode.childCount > 0) {
                    txNode.getChild(0);
                }
                break;
            }
            case 219: {
                parseKeyValues(txNode);
                break;
            }
            case 220: {
                if (txNode.childCount > 0) {
                    parseKeyValues(txNode.getChild(0));
                }
                break;
            }
            default: {
                b = false;
                break;
            }
        }
        return b;
    }

    // Splits "key=value" messages into a table.
    private static Hashtable parseKeyValues(final TxNode txNode) {
        final Hashtable hashtable = new Hashtable();
        if (txNode.messageCount > 0) {
            for (int i = 0; i < txNode.messageCount; ++i) {
                final String message = txNode.getMessage(i);
                final int index = message.indexOf(61);
                if (index > 0) {
                    final String substring = message.substring(0, index);
                    final String substring2 = message.substring(index + 1);
                    if (substring != null && substring2 != null) {
                        hashtable.put(substring, substring2);
                    }
                }
            }
        }
        return hashtable;
    }

    /**
     * Cancels pending requests and clears the failure state and parsed results. finishPending,
     * needsRetry, initialPacket, flags, resultPacket and source are left unchanged.
     */
    public void refresh() {
        this.getIndex();
        this.active = false;
        this.state = -1;
        this.message = "";
        this.byteTable = null;
        this.altByteTable = null;
        this.packetA = null;
        this.queuedPackets = null;
        this.codes = null;
        this.names = null;
        this.values = null;
        this.token = null;
        this.sessionPacket = null;
        this.items = null;
        this.stringMap = null;
        this.mode = 0;
    }

    /**
     * null until a type-151 packet arrives, and again after refresh.
     */
    public final TxNode getCurrent() {
        return this.sessionPacket;
    }

    public final String getTitle() {
        return this.token;
    }

    public final TxNode getNext() {
        return this.resultPacket;
    }

    public final Hashtable getAttributes() {
        return this.altByteTable;
    }

    public final TxNode getPrevious() {
        return this.packetA;
    }
}
