package unnamed;

import javax.wireless.messaging.MessageConnection;

/**
 * Reads an incoming SMS off the messaging thread; a valid terminate message wipes the store and
 * the client is reset.
 */
public final class NotifyTask implements Runnable {
    private MainMidlet main;
    private MessageConnection connection;

    public NotifyTask(MainMidlet main, MessageConnection connection) {
        this.main = main;
        this.connection = connection;
    }

    public final void run() {
        if (MainMidlet.getParams(main).handleTerminateMessage(connection)) {
            MainMidlet.updateState(main);
        }
    }
}
