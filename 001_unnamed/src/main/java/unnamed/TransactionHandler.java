package unnamed;

import java.util.Enumeration;

/**
 * A base class for incoming transaction message listeners. It stores the
 * resources and records carried by a response in the caches and then hands
 * the response to the subclass.
 */
public abstract class TransactionHandler implements TransactionListener {

    public static String UNEXPECTED_RESPONSE = "Unexpected Response From Server.";

    /** current session */
    public static AppContext session;

    /** primary cache */
    public static SocketEndpoint cache;

    /** response destination */
    public CommandScreen listener;

    /**
     * Constructs a new listener with the specified delegate.
     *
     * @param listener the screen that receives state and errors
     */
    public TransactionHandler(CommandScreen listener) {
        this.listener = listener;
    }

    /**
     * Sets the current application session shared by all entry points.
     *
     * @param session shared session
     */
    public static void setSession(AppContext session) {
        TransactionHandler.session = session;
    }

    /**
     * Sets the current application cache shared by all entry points.
     *
     * @param cache shared cache
     */
    public static void setCache(SocketEndpoint cache) {
        TransactionHandler.cache = cache;
    }

    /**
     * The base implementation of message handling, storing the response's
     * resources and records. It then delegates to subclasses
     * for a handler-specific implementation of {@code handleResult()}.
     *
     * @param response the server's message
     * @param code request code
     */
    public final void onSuccess(DataSource response, int code) {

        // listener.active is true only while the response is stored and handled. The finally block
        // clears it even if either step throws.
        try {
            listener.active = true;
            RecordCache store = AppContext.getLocale();

            // extract resources from the response
            if (response.getAttributes() != null) {
                // Each attribute maps an Integer key to bytes in the bundle. Sizes and the bundle
                // are saved once, after all entries.
                BundleLoader bundle = ModuleRegistry.
                        getModule(ModuleRegistry.locale,
                                  2);

                Integer key = null;
                byte[] data = null;
                Enumeration enumeration = response.getAttributes().
                        keys();
                while (enumeration.hasMoreElements()) {
                    key = (Integer) enumeration.nextElement();
                    data = (byte[]) response.getAttributes().get(
                            key);
                    bundle.putBytes(key.intValue(), data);
                }

                store.saveSizes(response.getAttributes());
                bundle.save();
            }

            // cache the payload
            TxNode data = null;
            String value = null;

            // A title marks new address data. It becomes the key under (3, 8), and the payload
            // becomes record 151, which AddressSearchIndex loads.
            if ((value = response.getTitle()) != null) {
                store.setRecord((byte) 3,
                                           (byte) 8, value);
                store.putRecord(151,
                                      response.getCurrent());
            }

            // Message 0 of the previous node is stored under (2, 0).
            if ((data = response.getPrevious()) != null) {
                store.setRecord((byte) 2,
                                           (byte) 0,
                                           data.getMessage(0));
            }

            // Flushing before handleResult keeps the records written even if the subclass throws.
            store.flush();
            handleResult(response, code);
        } finally {
            listener.active = false;
        }
    }

    /**
     * Handles the incoming message.
     *
     * @param response the server's message
     * @param code request code
     */
    protected abstract void handleResult(DataSource response, int code);

    /**
     * Passes a state change on to the listener.
     *
     * @param status status flags
     */
    public final void notifyState(byte status, byte mode) {
        if (listener != null) {
            listener.notifyController(status, mode);
        }
    }

    public void onError(DataSource response, int code, int st) {

        String msg = null;
        // A server label takes precedence. Otherwise status 2 and status 15 get specific texts,
        // and any other status gets "Network Error".
        if ((msg = response.getLabel()) == null) {
            msg = "Network Error";
            switch (st) {
            case 2:
                msg = "Network Timeout";
                break;

            case 15:
                msg = "Cannot Connect to Server";
                break;
            }
        }
        showError(msg, st);
    }

    public void onFailure(DataSource response, int code) {

        String msg = response.getLabel();
        if (msg == null) {
            msg = "Transaction error.";
        }
        // For failures the response total is shown as the code.
        showError(msg, response.getTotal());
    }

    public final void showError(String s, int type) {

        // The code is appended, for example "Network Timeout[s2]".
        String message = (new StringBuffer()).append(s).
                append("[s").
                append(type).
                append("]").
                toString();

        if (listener != null) {
            listener.showAlert("Error", message);
        }
    }
}
