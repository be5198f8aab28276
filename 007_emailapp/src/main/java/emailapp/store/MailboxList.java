package emailapp.store;

import java.util.Vector;

/** The mailboxes of an account, with the one being viewed. */
public final class MailboxList {

    public boolean refreshInProgress;
    private final Vector mailboxes = new Vector();
    private int current;
    private int count;

    public MailboxList(boolean refreshing) {
        refreshInProgress = refreshing;
    }

    /** Adds the mailbox, or puts it in the place of the one of the same name. */
    public void setRequest(Mailbox mailbox) {
        for (int i = 0; i < mailboxes.size(); i++) {
            if (((Mailbox) mailboxes.elementAt(i)).folderName.equals(mailbox.folderName)) {
                mailboxes.setElementAt(mailbox, i);
                return;
            }
        }
        mailboxes.addElement(mailbox);
    }

    /** The mailbox being viewed, or null before the list is known. */
    public Mailbox getRequest() {
        return current < mailboxes.size() ? (Mailbox) mailboxes.elementAt(current) : null;
    }

    public Mailbox getEntry() {
        return getRequest();
    }

    public Mailbox findMailbox(String folderName) {
        for (int i = 0; i < mailboxes.size(); i++) {
            if (((Mailbox) mailboxes.elementAt(i)).folderName.equals(folderName)) {
                return (Mailbox) mailboxes.elementAt(i);
            }
        }
        return null;
    }

    /** Messages listed so far in the mailbox being viewed. */
    public int getCount() {
        return count;
    }

    public void adjust(int delta) {
        count += delta;
    }

    public String[] getAccountNames() {
        String[] names = new String[mailboxes.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((Mailbox) mailboxes.elementAt(i)).name;
        }
        return names;
    }

    public String[] getOptions() {
        return getAccountNames();
    }

    public String[] getLabels() {
        return getAccountNames();
    }

    public String[] getValues() {
        String[] names = new String[mailboxes.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((Mailbox) mailboxes.elementAt(i)).folderName;
        }
        return names;
    }

    public int getIndex() {
        return current;
    }

    public int getCurrentIndex() {
        return current;
    }

    /** Moves the current mailbox by delta places. */
    public void setIndex(int delta) {
        int n = mailboxes.size();
        if (n > 0) {
            current = ((current + delta) % n + n) % n;
        }
    }

    public int indexOf(String folderName) {
        String[] values = getValues();
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(folderName)) {
                return i;
            }
        }
        return -1;
    }

    public void setFlag(String flag) {
    }

    public void setHeaders(String header, String[] values) {
    }

    public void setHeader(String header, String value) {
    }
}
