package emailapp.mailbox;

import emailapp.app.MailApp;
import emailapp.compose.MailScreenController;
import emailapp.lang.Strings;
import emailapp.store.MailStore;
import emailapp.sync.MailAccount;
import emailapp.sync.SyncSession;
import emailapp.widget.CommandListener;
import emailapp.widget.CanvasForm;
import emailapp.widget.Widget;

import java.util.Vector;

import javax.microedition.lcdui.Command;

/**
 * The session controller's base: the session in use, the account record being made (before it is
 * saved), the queue of messages waiting to be sent, and the alerts it shows.
 */
public abstract class BaseScreen implements CommandListener {

    protected final AppContext navigator;
    /** The session of the last request. */
    public MailAccount account;
    /** An account being added, saved only when its first sign-in succeeds. */
    public String[] record;
    protected String mailboxName = "Inbox";
    protected final Vector pendingRecords = new Vector();
    protected boolean pendingRefresh;
    private Object[] returnArgs;

    protected BaseScreen(AppContext navigator) {
        this.navigator = navigator;
    }

    /** The store part of the server path of a provider: "/email/mail<type>". */
    public static String getStoreName(short type) {
        return "mail" + type;
    }

    protected void startSession(SyncSession session) {
        account = session;
    }

    /** The user name an account signs in with: its user, and its domain when it has one. */
    protected String buildDisplayName(String[] rec) {
        return rec[17].length() > 0 && rec[5].indexOf('@') < 0 ? rec[5] + rec[17] : rec[5];
    }

    /**
     * Ends the account being made: with save it is stored and its index returned, else it is
     * dropped and -1 returned.
     */
    protected int commitRecord(boolean save) {
        String[] rec = record;
        record = null;
        return save && rec != null ? MailStore.saveRecord(rec) : -1;
    }

    public void setReturnArgs(Object[] args) {
        returnArgs = args;
    }

    protected Object[] getReturnArgs() {
        return returnArgs;
    }

    protected void clearReturnArgs() {
        returnArgs = null;
    }

    /** Whether the screen shown is the prompt of the given type, waiting for this reply. */
    protected boolean hasPending(short type) {
        Object[] current = navigator.getCurrent();
        return current != null && current[0] instanceof Short && ((Short) current[0]).shortValue() == type;
    }

    protected void queueMessage(String to, String subject, String body, String flags, String attachments,
            String folder, String options) {
        pendingRecords.addElement(new String[]{to, subject, body, flags, attachments, folder, options});
    }

    protected void showAlert(String text, boolean back) {
        showAlertWith(text, back, null);
    }

    /** An alert of text that returns to next, or to home. */
    protected void showAlertWith(String text, boolean back, CanvasForm next) {
        CanvasForm alert = MailScreenController.openForm(1114674, text == null ? Strings.getMessage(82) : text, navigator,
                next != null ? new Object[]{next} : back ? navigator.getCurrent() : MailApp.getMenuArgs());
        navigator.show(alert);
    }

    public Command[] getCommands(Widget item) {
        return null;
    }

    public void handleItemChange(Widget item) {
    }

    public abstract void commandAction(Command command, Widget item, CanvasForm form);
}
