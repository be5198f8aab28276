package emailapp.config;

/** Names that the server's mailbox lists and the requests use. */
public final class Constants {

    /** Mailbox types, by the Type attribute of MailboxName: 3 sent mail, 4 received mail. */
    public static final String[] MAILBOX_TYPES = {"user", "drafts", "other", "sent", "inbox"};
    /** Mailbox functions, by the function attribute of Properties. */
    public static final String[] MAILBOX_FUNCTIONS = {"drafts", "other", "sent", "trash", "inbox", "spam"};
    /** Attributes of Properties: read-only, no reply, no clear, on the server. */
    public static final String[] PROPERTY_NAMES = {"readonly", "noreply", "noclear", "remote"};
    /** The signature option of the login request. */
    public static final String[] MAILBOX_LABELS = {"signature"};
    /** Notification modes of the mailbox view request: all mail, new mail only. */
    public static final String[] ITEM_STYLES = {"all", "new"};

    private Constants() {
    }

    /** The index of value in names, or -1. */
    public static short lookup(String[] names, String value) {
        for (short i = 0; i < names.length; i++) {
            if (names[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }
}
