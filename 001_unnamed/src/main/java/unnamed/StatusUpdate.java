/*
 * Sends a status report as a type-1 packet of seven string fields through the session's request
 * path, with itself as listener, and records the code of a type-1 reply as the session state.
 */
package unnamed;

public final class StatusUpdate extends SessionHandler implements StatusListener {
    public StatusUpdate(AppContext ctx, SocketEndpoint conn, TransactionHandler handler) {
        super(ctx, conn, handler);
    }

    public final int sendStatus(String to, String from, String level, String category, int force,
                                String id) {
        TxNode packet = buildPacket(1, new String[] {
            to, from, level, category, String.valueOf(force), String.valueOf(0), id
        }, null);

        // Returns 0 whatever sendRequest does; the reply is handled later in processPacket.
        sendRequest(1, packet.toBytes(), this, 1);
        return 0;
    }

    /**
     * Fields 1 and 2 hold type and code. The code is returned for any type but stored only for
     * type 1.
     */
    protected final int processPacket(TxNode response) {
        int type = (int) response.getValue(1);
        int code = (int) response.getValue(2);
        switch (type) {
            case 1:
                this.state = code;
                break;
        }
        return code;
    }
}
