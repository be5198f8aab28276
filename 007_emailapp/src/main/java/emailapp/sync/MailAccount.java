/*
 * Keeps one mail account's session state and runs its server requests in order. Callers hand a
 * SyncMessage to send, which queues it and starts a worker thread if none is running. run takes
 * queued messages oldest first, and post sends each one as an HTTP POST of its XML. post turns the
 * reply into an XmlResponse and a status code and passes both to the subclass's handleResponse on
 * that worker thread. Replacing the mailbox list happens under the static LOCK, which every
 * account shares.
 */
package emailapp.sync;

import emailapp.mailbox.AppContext;
import emailapp.mailbox.MailboxScreen;
import emailapp.protocol.MessageListener;
import emailapp.protocol.Response;
import emailapp.protocol.SyncMessage;
import emailapp.screen.ScreenManager;
import emailapp.store.MailStore;
import emailapp.store.Mailbox;
import emailapp.store.MailboxList;
import emailapp.xml.XmlResponse;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * A session with the mail sync server for one account: its identity and credentials, its
 * mailboxes, and the thread that posts its requests over HTTP one at a time and hands each reply
 * to the subclass.
 */
public abstract class MailAccount implements Runnable {

    /** Held while a mailbox switch reads or replaces the session's mailboxes. */
    public static final Object LOCK = new Object();

    /** Builds the cookie of the accounts: prefix and the values joined with '|'. */
    public static final class Cookies {
        /**
         * Only non-null, non-empty values are used. A '|' goes before each appended value except
         * the first; the buffer being longer than the prefix shows that something was already
         * appended. For prefix "s=" and values {"", "a", null, "b"} the result is "s=a|b". With no
         * usable value the result is the prefix alone.
         */
        public String build(String name, String prefix, String ageKey, String[] values, boolean secure) {
            StringBuffer sb = new StringBuffer(prefix);
            for (int i = 0; i < values.length; i++) {
                if (values[i] != null && values[i].length() > 0) {
                    sb.append(sb.length() > prefix.length() ? "|" : "").append(values[i]);
                }
            }
            return sb.toString();
        }
    }

    protected static final Cookies cookies = new Cookies();

    protected String accountId;
    protected String serverUrl;
    protected String defaultUser;
    protected String password;
    protected String sessionId = "";
    protected long sessionExpiry;
    protected boolean authorized;
    protected boolean acceptReset;
    protected int syncState;
    protected short messageKind;
    protected short messageVersion;
    /**
     * The type passed to the constructor; it also picks which stored settings supply the server
     * address.
     */
    private final short messageId;
    private final MessageListener listener;

    public final MailboxScreen iface;
    public final AppContext owner;
    public String fromAddress;
    public String defaultFrom;
    public String fromName;
    public String pendingText = "";
    public String draftText = "";
    public String syncAnchor = "";
    public int syncCount;
    public boolean forceUpgrade;
    public boolean reconnectPending;
    public boolean switchPending;
    public SyncMessage lastMessage;
    /** The session that carries the requests: this one. */
    public final MailAccount connection = this;

    /**
     * Replaced as a whole by setMailboxes; the constructor seeds it with an Inbox as its current
     * request.
     */
    private MailboxList mailboxes = new MailboxList(false);
    /**
     * Messages waiting to be posted, oldest first; the queue's own monitor guards both it and the
     * worker field.
     */
    private final Vector queue = new Vector();
    /**
     * The thread now draining the queue, or null. It is set and cleared only while holding the
     * queue's monitor, so at most one worker posts for a session at a time.
     */
    private Thread worker;

    protected MailAccount(String accountId, String server, short type, String user, String name, String email,
            String folder, String session, short version, MailboxScreen iface, AppContext owner, boolean local,
            String password, MessageListener listener) {
        this.accountId = accountId;
        this.messageId = type;
        this.defaultUser = user;
        this.fromName = name;
        this.fromAddress = email;
        this.defaultFrom = user;
        // A null session becomes the empty string, so sessionId is never null after construction.
        this.sessionId = session == null ? "" : session;
        this.messageVersion = version;
        this.iface = iface;
        this.owner = owner;
        this.password = password;
        this.listener = listener;
        // The server address is read from the stored settings keyed by the account type; an empty
        // value falls back to the settings keyed by 0.
        this.serverUrl = MailStore.getSetting((int) type, (short) 1);
        if (serverUrl.length() == 0) {
            serverUrl = MailStore.getSetting(0, (short) 1);
        }
        // The session starts with an Inbox as its current mailbox, so getCurrentMailbox has a
        // value before any mailbox list arrives.
        Mailbox inbox = new Mailbox("Inbox", "", "Inbox", (short) 0, (short) 4, false, false, false, true, 0, 0, 20);
        inbox.inbox = true;
        mailboxes.setRequest(inbox);
    }

    protected abstract Mailbox createRequest(String server, String addr, int index, boolean authorized);

    public abstract String[] buildParams();

    protected abstract void handleResponse(int statusCode, Response response, Object context, SyncMessage handler);

    public String getAccountId() {
        return accountId;
    }

    /** The provider type of the account. */
    public short getMessageId() {
        return messageId;
    }

    public int getKey() {
        return messageId;
    }

    /** The stored account of this session, or -1. */
    public int getId() {
        return MailStore.findAccount(accountId);
    }

    public String getAddress() {
        // An unset or empty fromAddress falls back to defaultFrom, which the constructor sets to
        // the user name.
        return fromAddress == null || fromAddress.length() == 0 ? defaultFrom : fromAddress;
    }

    public MessageListener getMessageListener() {
        return listener;
    }

    public MailboxList getMessage() {
        return mailboxes;
    }

    public void setMailboxes(MailboxList list) {
        // LOCK is static, so replacing one account's list also waits for mailbox work on any other
        // account that holds it.
        synchronized (LOCK) {
            mailboxes = list;
        }
    }

    public Mailbox getCurrentMailbox() {
        return mailboxes.getRequest();
    }

    public int getSelectedIndex() {
        return mailboxes.getIndex();
    }

    public void setRecipient(String[] to) {
        pendingText = "";
    }

    public boolean needsReconnect() {
        return !authorized;
    }

    /** Whether the message id of the mailbox is asked for already. */
    public boolean hasRequest(Mailbox mailbox, String id) {
        // Only messages still waiting are seen; the one the worker is posting has already left the
        // queue. A match needs a first item of kind 3 whose XML holds the id as a whole element
        // text, ">id<", found after the first character.
        synchronized (queue) {
            for (int i = 0; i < queue.size(); i++) {
                Object p = ((SyncMessage) queue.elementAt(i)).payload;
                if (p instanceof ListItem[] && ((ListItem[]) p).length > 0
                        && ((ListItem[]) p)[0].kind == 3 && ((ListItem[]) p)[0].toXml(0).indexOf(">" + id + "<") > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Marks the messages whose content came in as loaded and shows the first. */
    public void applyMessages(Mailbox mailbox, Vector ids) {
        // Only the first id is used, so ids must hold at least one element. The store's current
        // index is moved to it before the child screen is shown.
        mailbox.getStore().setCurrentIndex(mailbox.getStore().indexOf((String) ids.elementAt(0)));
        owner.show(ScreenManager.createChildScreen((short) 0, null));
    }

    /** The code entered for the account: kept as the password addition of the next request. */
    public void setCode(String user, String code) {
        updateAuth(user, code);
    }

    public void updateAuth(String user, String addition) {
        if (user != null) {
            defaultUser = user;
        }
    }

    /** Sends a command of the given number with no items (5: send the queued messages). */
    public void sendCommand(int command, String[] args) {
        // The message carries an empty item array and the command number boxed as a Short. It goes
        // through the same queue as every other request.
        send(new SyncMessage(new ListItem[0], this, new Short((short) command), listener, owner));
    }

    public void resend(SyncMessage message) {
        send(message);
    }

    /** Saves the account's fields that the reply changed. */
    protected void commitAccount() {
        MailStore.saveSettings();
    }

    /** Hands a reply to the screen that answers it. */
    public void dispatchResponse(int status, String text, Response response, Object context, SyncMessage message) {
        owner.dispatchResult(iface, status, text, response, context, message);
    }

    /** Queues the message; the session's thread posts it. */
    protected void send(SyncMessage message) {
        // lastMessage names the most recent message handed to send, whether or not it has been
        // posted yet.
        lastMessage = message;
        synchronized (queue) {
            queue.addElement(message);
            // Under the queue lock a missing worker is started. If one is already running, it
            // picks this message up after those ahead of it.
            if (worker == null) {
                worker = new Thread(this);
                worker.start();
            }
        }
        // The listener hears of the message right after it is queued, before it is posted.
        if (listener != null) {
            listener.report(null, 0, null, message.context);
        }
    }

    public void run() {
        while (true) {
            SyncMessage message;
            synchronized (queue) {
                // Clearing worker and returning happen under the same lock that send checks. A
                // message queued after the last poll is therefore either taken here or starts a
                // new thread.
                if (queue.isEmpty()) {
                    worker = null;
                    return;
                }
                message = (SyncMessage) queue.elementAt(0);
                queue.removeElementAt(0);
            }
            // Posting runs outside the lock, so send can keep queueing while a request is in
            // flight.
            post(message);
        }
    }

    private void post(SyncMessage message) {
        XmlResponse response = null;
        int status;
        HttpConnection c = null;
        OutputStream out = null;
        InputStream in = null;
        try {
            // The body is encoded before any connection is opened, so an encoding failure ends in
            // status 2003 with no network use.
            byte[] body = message.toXml().getBytes("UTF-8");
            c = (HttpConnection) Connector.open(message.targetUrl);
            c.setRequestMethod(HttpConnection.POST);
            c.setRequestProperty("Content-Type", message.contentType);
            if (message.cookieHeader != null) {
                c.setRequestProperty("Cookie", message.cookieHeader);
            }
            for (java.util.Enumeration e = message.headers.keys(); e.hasMoreElements();) {
                String k = (String) e.nextElement();
                c.setRequestProperty(k, (String) message.headers.get(k));
            }
            out = c.openOutputStream();
            out.write(body);
            out.close();
            status = c.getResponseCode();
            in = c.openInputStream();
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // Reads in 1024-byte chunks until read returns no bytes, collecting the whole reply
            // before decoding it as UTF-8.
            for (int n; (n = in.read(buf)) > 0;) {
                bytes.write(buf, 0, n);
            }
            in.close();
            response = new XmlResponse(new String(bytes.toByteArray(), "UTF-8"));
            response.httpStatus = status;
            // HTTP 200 becomes status 0. Any other code maps to 2000 plus its last three digits:
            // 404 gives 2404, 500 gives 2500. The XmlResponse keeps the raw HTTP code either way.
            status = status == HttpConnection.HTTP_OK ? 0 : 2000 + status % 1000;
        } catch (Exception e) {
            // Any failure while sending, reading or parsing gives status 2003 and leaves response
            // null, so handleResponse must accept a null response.
            status = 2003;
        } finally {
            // Each stream and the connection are closed separately, with close errors swallowed,
            // so one failing close does not stop the others.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            }
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
            }
        }
        // handleResponse runs on the worker thread for every dequeued message, success or failure,
        // before the next message is taken.
        handleResponse(status, response, message.context, message);
    }
}
