package unnamed;

import java.util.Hashtable;

/**
 * Runs one request off the event thread: the request's screen is built and shown, and its
 * failures get the error screens of MainMidlet.
 */
public final class RequestTask extends Thread {
    private MainMidlet main;
    private int requestCode;
    private Hashtable props;

    public RequestTask(MainMidlet main, int requestCode, Hashtable props) {
        this.main = main;
        this.requestCode = requestCode;
        this.props = props;
    }

    public final void run() {
        try {
            MainMidlet.dispatchFor(main, requestCode, props);
        } catch (ProcessingException pex) {
            main.handleException(pex, requestCode, props);
        } catch (Throwable t) {
            main.handleError(t);
        }
    }
}
