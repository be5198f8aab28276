package unnamed;

import java.util.Vector;

/**
 * Geocoding session: sends an address (request 123 with the address record, code 1) or typed
 * text (code 8) and keeps the matching addresses of the reply in results.
 */
public final class RequestHandler extends SessionHandler {

    /** The addresses of the last reply, or null. */
    public Vector results = null;

    public RequestHandler(AppContext context, SocketEndpoint socketEndpoint, TransactionHandler eventListener) {
        super(context, socketEndpoint, eventListener);
    }

    public final void sendRequestForItem(ErrorRecord item) {
        TxNode record = AppContext.getStorage().getDefaultResource();
        item.writeTo(record);
        sendRequest(1, buildPacket(0x7b, null, new TxNode[] { record }).toBytes(), this, 123);
    }

    /** Looks up typed address text. */
    public final void lookup(String text) {
        sendRequest(8, buildPacket(0x7b, new String[] { text }, null).toBytes(), this, 123);
    }

    public final void refresh() {
        super.refresh();
        results = null;
    }

    protected final int processPacket(TxNode packet) {
        int category = (int) packet.getValue(1);
        int type = (int) packet.getValue(2);
        if (category != 123)
            return type;
        state = type;
        results = new Vector();
        for (int i = 0; i < packet.childCount; i++) {
            results.addElement(AppContext.getTimer().toReply(packet.getChild(i)));
        }
        return type;
    }
}
