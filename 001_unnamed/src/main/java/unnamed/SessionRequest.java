package unnamed;

/**
 * The start-up request: asks the server for the current application info (update check, request
 * 112); the reply's type 113 packet is kept by the session (getNext) and stored by SessionScreen.
 * A stored transaction that waited for the next start rides along as a child node.
 */
public final class SessionRequest extends SessionHandler {

    public SessionRequest(AppContext context, SocketEndpoint socketEndpoint, TransactionHandler eventListener) {
        super(context, socketEndpoint, eventListener);
    }

    public final int send(long time, int latitude, int longitude, String text, TxNode pending) {
        TxNode packet = buildPacket(112, new String[] { text, String.valueOf(time), String.valueOf(latitude),
                String.valueOf(longitude) }, pending == null ? null : new TxNode[] { pending });
        sendRequest(1, packet.toBytes(), this, 112);
        return 0;
    }

    protected final int processPacket(TxNode response) {
        int type = (int) response.getValue(1);
        int code = (int) response.getValue(2);
        if (type == 112) {
            this.state = code;
        }
        return code;
    }
}
