/*
 * Runs one account's sync requests with SyncML bodies on top of the MailAccount base, whose shared
 * state (password, account id, session id, authorization, sync state, expiry) it reads and
 * updates. The constructor derives a Base64 auth token and, on first use, a cookie built from the
 * stored account table. buildParams turns the stored account flags into request parameters, and
 * sendMessage configures and sends a SyncMessage. handleResponse checks the reply, stores session
 * id, expiry and authorization back into MailStore, records per-command status, and reports to the
 * handler through SyncMessage.deliver. Accepted replies clear the account flags that buildParams
 * reads, so later requests carry an empty suffix.
 */
package emailapp.sync;

import emailapp.codec.Base64Encoder;
import emailapp.store.Mailbox;
import emailapp.store.MailStore;
import emailapp.lang.Strings;
import emailapp.mailbox.AppContext;
import emailapp.mailbox.MailboxScreen;
import emailapp.protocol.Response;
import emailapp.protocol.MessageListener;
import emailapp.protocol.SyncMessage;
import emailapp.xml.XmlCursor;
import emailapp.xml.XmlResponse;
import emailapp.util.StringUtil;

public final class SyncSession extends MailAccount {
    private String user;
    private String authToken;
    private String authInfo;
    private String hostName;
    private String storeName;
    /**
     * Shared by all sessions: it is built by the first constructor that finds it null and is sent
     * as the cookie header of every request.
     */
    private static String cookie;
    /**
     * These are the request kinds passed as the context key, and they are compared by equals
     * rather than identity.
     */
    public static final Short STATE_NONE = new Short((short)0);
    public static final Short STATE_AUTH = new Short((short)2);
    public static final Short STATE_SYNC = new Short((short)3);
    public static final Short STATE_ALERT = new Short((short)4);
    public static final Short STATE_MAP = new Short((short)5);
    public static final Short STATE_PUT = new Short((short)6);
    public static final Short STATE_GET = new Short((short)11);
    public static final Short STATE_ADD = new Short((short)12);
    public static final Short STATE_REPLACE = new Short((short)13);
    public static final Short STATE_DELETE = new Short((short)14);
    public static final Short STATE_COPY = new Short((short)15);
    public static final Short STATE_MOVE = new Short((short)16);
    public static final Short STATE_SEARCH = new Short((short)17);
    public static final Short STATE_RETRY = new Short((short)18);
    public static final Short STATE_ABORT = new Short((short)19);
    public static final Short STATE_PENDING = new Short((short)20);
    /**
     * Set only for a 205 reply, together with lastResponse, so that reply stays available after
     * delivery.
     */
    public Object pendingKey;
    public XmlResponse lastResponse;
    /**
     * Starts true, so a 205 reply is kept whether or not acceptReset is set.
     */
    public static boolean initialized = true;

    public SyncSession(String addr, String server, short id, String user, String prefix, String storeIndex, String dataStoreType, String lang, String label, String auth, String authTypeInput, short port, MailboxScreen iface, AppContext mainForm, boolean use_key_chain, String pass, MessageListener op) {
        super(addr, server, id, storeIndex, dataStoreType, lang, label, authTypeInput, (short)3, iface, mainForm, use_key_chain, pass, op);
        this.user = user;
        this.authInfo = auth;
        this.storeName = MailboxScreen.getStoreName(id);
        // An empty prefix falls back to the base class's default user.
        this.hostName = StringUtil.isEmpty(prefix) ? this.defaultUser : prefix;
        // Credentials are sent as Base64 of "name:password"
        if (!StringUtil.isEmpty(this.hostName) && !StringUtil.isEmpty(this.password)) {
            this.authToken = Base64Encoder.encode(new StringBuffer().append(this.hostName).append(":").append(this.password).toString().getBytes());
        } else {
            this.authToken = "";
        }
        // Column 1 of each row becomes a cookie value, and null rows leave a null slot. Only the
        // first getFolderCount rows are read.
        if (cookie == null) {
            String[] values = new String[MailStore.getFolderCount()];
            String[][] accounts = MailStore.getAccountTable();
            for (int x = 0; x < values.length; ++x) {
                String[] account = accounts[x];
                if (account == null) {
                    continue;
                }
                values[x] = account[1];
            }
            cookie = cookies.build("ozdata", "OZ=", "Max-Age=", values, false);
        }
    }

    protected final Mailbox createRequest(String server, String addr, int index, boolean authorizedToken) {
        return new Mailbox(server, addr, 10, false);
    }

    public final String[] buildParams() {
        int accountIndex = MailStore.findAccount(this.accountId);
        this.authorized = MailStore.isAuthorized(accountIndex);
        // Example: no stored account gives ";userId,pwd", and flag 2 gives ";cached" whatever
        // flags 0 and 1 are. Only flag 1 gives ";pwd", and no flags gives an empty suffix.
        String suffix = "";
        if (accountIndex == -1) {
            suffix = ";userId,pwd";
        } else {
            if (MailStore.hasFlag(accountIndex, 2)) {
                suffix = "cached";
            } else {
                if (MailStore.hasFlag(accountIndex, 0)) {
                    suffix = new StringBuffer().append(suffix).append("userId").toString();
                }
                if (MailStore.hasFlag(accountIndex, 1)) {
                    if (suffix.length() > 0) {
                        suffix = new StringBuffer().append(suffix).append(",").toString();
                    }
                    suffix = new StringBuffer().append(suffix).append("pwd").toString();
                }
            }
            if (suffix.length() > 0) {
                suffix = new StringBuffer().append(";").append(suffix).toString();
            }
        }
        // The Base64 token is sent only while the account is not authorized; otherwise that slot
        // is empty.
        String token = !this.authorized ? this.authToken : "";
        // Positions are fixed: account id, store name, user, token, auth info, session id, suffix.
        return new String[]{this.accountId, this.storeName, this.user, token, this.authInfo, this.sessionId, suffix};
    }

    protected final void handleResponse(int statusCode, Response response, Object context, SyncMessage handler) {
        try {
            XmlResponse oaResponse = (XmlResponse)response;
            // State 1 drops the reply. State 2 moves to 3 once a reply for one of the six listed
            // kinds arrives, pairing with the switch to 2 in sendMessage.
            if (this.syncState == 1) {
                return;
            }
            if (this.syncState == 2 && (((Short)context).equals(STATE_DELETE) || ((Short)context).equals(STATE_COPY) || ((Short)context).equals(STATE_PENDING) || ((Short)context).equals(STATE_MOVE) || ((Short)context).equals(STATE_SEARCH) || ((Short)context).equals(STATE_RETRY))) {
                this.syncState = 3;
            }
            String message = null;
            // A transport code of 2000 or more, or no parsed reply, ends here. 200201 keeps its
            // own code and message, while every other code is reported as 2003.
            if (statusCode >= 2000 || oaResponse == null) {
                if (statusCode == 200201) {
                    message = Strings.getMessage(107);
                    SyncMessage.deliver(statusCode, message, null, context, handler);
                    return;
                }
                message = Strings.getMessage(82);
                SyncMessage.deliver(2003, message, null, context, handler);
                return;
            }
            // A reply for another account is rejected with 2005 before any stored state changes.
            if (!oaResponse.getAccountId().equals(this.accountId)) {
                message = Strings.getMessage(82);
                SyncMessage.deliver(2005, message, oaResponse, context, handler);
                return;
            }
            String data = oaResponse.getHeader();
            // Element 1 of the match becomes the new session id, and an empty value clears it.
            String[] newData = XmlResponse.findTarget(new StringBuffer().append("/email/").append(this.storeName).toString(), data);
            if (StringUtil.isEmpty(newData[1])) {
                this.sessionId = "";
            } else {
                this.sessionId = newData[1];
            }
            short status = oaResponse.getStatusCode();
            String cacheMax = oaResponse.maxAge;
            // maxAge is in seconds, so "60" gives an expiry 60000 ms from now. A missing or
            // unparsable value leaves Long.MAX_VALUE, which is stored as the expiry itself.
            long ttl_millis = Long.MAX_VALUE;
            if (cacheMax != null) {
                try {
                    ttl_millis = Long.parseLong(cacheMax) * 1000L;
                } catch (NumberFormatException numberFormatException) {
                }
            }
            if (ttl_millis != Long.MAX_VALUE) {
                this.sessionExpiry = System.currentTimeMillis() + ttl_millis;
            } else {
                this.sessionExpiry = ttl_millis;
            }
            // Only 401 and 407 mark the account unauthorized, which makes buildParams send the
            // token again.
            this.authorized = status == 407 || status == 401 ? false : true;
            int index = MailStore.findAccount(this.accountId);
            boolean hasAccount = index != -1;
            if (hasAccount) {
                // On refused credentials, the stored session is marked off with its expiry set 1
                // ms in the past, and the reply is reported without calling commitAccount.
                if (!this.authorized) {
                    MailStore.setField(index, 18, "0", false);
                    MailStore.setField(index, 16, String.valueOf(System.currentTimeMillis() - 1L), true);
                    SyncMessage.deliver(status, XmlResponse.statusText(status), oaResponse, context, handler);
                    return;
                }
                boolean keepSession = false;
                keepSession = "1".equals(MailStore.getField(index, 7));
                // With field 7 set to "1", field 18 and the expiry are written only when the
                // result code is 212 and are otherwise left as they were. Without it, the session
                // is stored as off and already expired.
                if (keepSession) {
                    if (oaResponse.getResultCode() == 212) {
                        MailStore.setField(index, 18, "1", false);
                        MailStore.setField(index, 16, String.valueOf(this.sessionExpiry), false);
                    }
                } else {
                    MailStore.setField(index, 18, "0", false);
                    MailStore.setField(index, 16, String.valueOf(System.currentTimeMillis() - 1L), false);
                }
                MailStore.setField(index, 15, this.sessionId, false);
                int flags = MailStore.parseInt(MailStore.getField(index, 14), 0);
                // Bit 2 of field 14 is added when the reply carries the feature flag, and the
                // other bits are kept.
                if (oaResponse.featureFlag && (flags & 2) == 0) {
                    MailStore.setField(index, 14, String.valueOf(flags | 2), false);
                }
                // Clearing these stops buildParams from asking for userId, pwd or cached on later
                // requests.
                MailStore.setFlag(index, 0, false);
                MailStore.setFlag(index, 1, false);
                MailStore.setFlag(index, 2, false);
            }
            // 205 and 405 are reported with their own status and still commit the account's stored
            // fields.
            if (status == 205 && (initialized || this.acceptReset)) {
                this.lastResponse = oaResponse;
                this.pendingKey = context;
                SyncMessage.deliver(205, XmlResponse.statusText(status), oaResponse, context, handler);
                if (hasAccount) {
                    this.commitAccount();
                }
                return;
            }
            if (status == 405) {
                SyncMessage.deliver(405, XmlResponse.statusText(status), oaResponse, context, handler);
                if (hasAccount) {
                    this.commitAccount();
                }
                return;
            }
            // Any result code other than 200, 212 and 205 is reported with the reply status and
            // skips the per-command parsing.
            if (oaResponse.getResultCode() != 200 && oaResponse.getResultCode() != 212 && oaResponse.getResultCode() != 205) {
                SyncMessage.deliver(status, XmlResponse.statusText(status), oaResponse, context, handler);
                if (hasAccount) {
                    this.commitAccount();
                }
                return;
            }
            XmlCursor instance = new XmlCursor();
            data = oaResponse.getBody();
            // findNode advances instance.offset, so each Status element is visited once. A Data
            // value that is not a number is recorded as -1 for its CmdRef.
            while (XmlResponse.findNode(data, instance.offset, "Status", instance)) {
                String reference = XmlResponse.getValue(instance.text, "CmdRef");
                int result = -1;
                try {
                    result = Integer.parseInt(XmlResponse.getValue(instance.text, "Data"));
                } catch (NumberFormatException numberFormatException) {
                }
                oaResponse.setCommandStatus(reference, (short)result);
            }
            // Code 0 reports success after all command statuses are recorded.
            SyncMessage.deliver(0, null, oaResponse, context, handler);
            if (hasAccount) {
                this.commitAccount();
            }
            return;
        } catch (Exception ex) {
            try {
                SyncMessage.deliver(statusCode, Integer.toString(statusCode), null, context, handler);
                return;
            } catch (Exception exception) {
            }
            return;
        }
    }

    public final void sendMessage(ListItem[] items, Object key, AppContext data) {
        // In state 1, only the seven listed kinds may go out, and sending one moves the session to
        // state 2; all other kinds are dropped.
        if (this.syncState == 1) {
            if (!((Short)key).equals(STATE_DELETE) && !((Short)key).equals(STATE_COPY) && !((Short)key).equals(STATE_PENDING) && !((Short)key).equals(STATE_MOVE) && !((Short)key).equals(STATE_SEARCH) && !((Short)key).equals(STATE_RETRY) && !((Short)key).equals(STATE_ABORT)) {
                return;
            }
            this.syncState = 2;
        }
        SyncMessage sync = new SyncMessage(items, this, key, this.getMessageListener(), data);
        sync.setHeader("x-rel", "2.1");
        String host = this.serverUrl;
        short kind = this.messageKind;
        short version = this.messageVersion;
        sync.transportMode = 1;
        sync.requestMode = 2;
        // Every request carries the shared cookie and uses the account's server URL as target,
        // source and response address.
        sync.cookieHeader = cookie;
        short mode = sync.transportMode;
        sync.targetUrl = host;
        sync.messageKind = kind;
        sync.sourceMode = mode;
        sync.attempts = (short)0;
        sync.messageVersion = version;
        sync.contentType = "application/vnd.syncml+xml";
        sync.keepAlive = false;
        sync.keepAlive = true;
        sync.sourceUrl = host;
        sync.responseUrl = host;
        this.send(sync);
    }

    public final void updateAuth(String username, String addr) {
        super.updateAuth(username, addr);
        // The token is cleared only when both name and password are empty. With only the name
        // empty it still encodes, so an empty name and "pw" give the Base64 of ":pw".
        if (StringUtil.isEmpty(this.hostName) && StringUtil.isEmpty(this.password)) {
            this.authToken = "";
            return;
        }
        String bundle = this.password;
        // Column 6 of this session's account, when set, takes the place of the password. A non-empty
        // addr is appended after "/", so "pw" with "x" encodes "name:pw/x".
        int accountIndex = MailStore.findAccount(this.accountId);
        String stored = accountIndex != -1 ? MailStore.getField(accountIndex, 6) : null;
        if (!StringUtil.isEmpty(stored)) {
            bundle = stored;
        }
        if (!StringUtil.isEmpty(addr)) {
            bundle = new StringBuffer().append(bundle).append("/").append(addr).toString();
        }
        this.authToken = Base64Encoder.encode(new StringBuffer().append(this.hostName).append(":").append(bundle).toString().getBytes());
    }
}
