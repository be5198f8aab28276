/*
 * Holds one mailbox's server name, path, display name, counts and flags, together with the
 * MessageStore of its messages. The main constructor copies its arguments and creates a fresh
 * store that carries the read-only flag and page size. The request constructor delegates to it,
 * using the address as folder name and display name, and then records the server as owner. attach
 * swaps in another store and sets hasStore, which both constructors leave false.
 */
package emailapp.store;

/** One mailbox of an account: its name and path on the server, counts, and its message store. */
public final class Mailbox {

    public String folderName;
    public String folder;
    public String path;
    public String name;
    public short type;
    public short function;
    public boolean inbox;
    public boolean special;
    public boolean hasStore;
    public boolean dirty;
    public boolean remote = true;
    public boolean newestFirst = true;
    public boolean selectFirst;
    public boolean clearDisabled;
    public boolean replyDisabled;
    public boolean connectionConfirmed = true;
    public short status;
    public int unseen;
    public int total;
    private MessageStore store;
    private String owner = "";

    public Mailbox(String folderName, String path, String name, short type, short function, boolean readOnly,
            boolean noReply, boolean noClear, boolean remote, int unseen, int total, int pageSize) {
        this.folderName = folderName;
        // folder starts as a copy of folderName; later writes to either field do not change the
        // other.
        this.folder = folderName;
        this.path = path;
        this.name = name;
        this.type = type;
        this.function = function;
        this.replyDisabled = noReply;
        this.clearDisabled = noClear;
        this.remote = remote;
        this.unseen = unseen;
        this.total = total;
        // The read-only flag and page size are kept on the store, not on the mailbox itself.
        this.store = new MessageStore();
        this.store.readOnly = readOnly;
        this.store.pageSize = pageSize;
    }

    /** A mailbox of a request to the server at address, before its list is known. */
    public Mailbox(String server, String address, int pageSize, boolean remote) {
        // Type 0 and function -1, an empty path, no flags set and zero counts; for example
        // Mailbox("s", "box", 20, true) gives folderName, folder and name "box" and owner "s".
        this(address, "", address, (short) 0, (short) -1, false, false, false, remote, 0, 0, pageSize);
        this.owner = server;
    }

    public MessageStore getStore() {
        return store;
    }

    public void attach(MessageStore store) {
        // The replaced store goes, with its readOnly and pageSize; from now on the attached
        // store's own values apply.
        this.store = store;
        hasStore = true;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getOwner() {
        return owner;
    }
}
