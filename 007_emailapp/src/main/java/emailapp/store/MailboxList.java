package emailapp.store;

import java.util.Vector;

/** The mailboxes of an account, with the one being viewed. */
public final class MailboxList {

    public boolean refreshInProgress;
    private final Vector mailboxes = new Vector();
    /** Address lists by their heading, offered while a composer looks an address up. */
    private final java.util.Hashtable headers = new java.util.Hashtable();
    private final Vector headerNames = new Vector();
    private int header = -1;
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

    /** The addresses under the heading picked, while a lookup runs; else the mailbox names. */
    public String[] getOptions() {
        if (header < 0) {
            return getAccountNames();
        }
        Vector v = (Vector) headers.get(headerNames.elementAt(header));
        String[] a = new String[v.size()];
        v.copyInto(a);
        return a;
    }

    public String[] getLabels() {
        return getAccountNames();
    }

    /** The headings of a lookup, or the mailboxes' folder names. */
    public String[] getValues() {
        if (header >= 0) {
            String[] a = new String[headerNames.size()];
            headerNames.copyInto(a);
            return a;
        }
        String[] names = new String[mailboxes.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((Mailbox) mailboxes.elementAt(i)).folderName;
        }
        return names;
    }

    public int getIndex() {
        return header >= 0 ? header : current;
    }

    public int getCurrentIndex() {
        return current;
    }

    /** Moves the heading of a lookup, or the current mailbox, by delta places. */
    public void setIndex(int delta) {
        if (header >= 0) {
            header = ((header + delta) % headerNames.size() + headerNames.size()) % headerNames.size();
            return;
        }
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

    /** Starts a lookup on the addresses under the heading; null ends it. */
    public void setFlag(String heading) {
        header = heading == null ? -1 : headerNames.indexOf(heading);
    }

    /** Puts the addresses under the heading, in place of those it had. */
    public void setHeaders(String heading, String[] values) {
        Vector v = new Vector();
        for (int i = 0; values != null && i < values.length; i++) {
            if (values[i] != null && values[i].length() > 0 && !v.contains(values[i])) {
                v.addElement(values[i]);
            }
        }
        if (!headerNames.contains(heading)) {
            headerNames.addElement(heading);
        }
        headers.put(heading, v);
    }

    public void setHeader(String heading, String value) {
        setHeaders(heading, new String[]{value});
    }
}
