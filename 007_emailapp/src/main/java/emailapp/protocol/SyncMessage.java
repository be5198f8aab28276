/*
 * Bundles one SyncML request with the session that sends it, the listener and owner told of the
 * reply, and the transport fields and headers set by callers. The copy constructor makes a resend
 * that keeps all settings and counts one more attempt. toXml serializes the header from the
 * session's parameters and the body from the command list. deliver passes a reply back to the
 * message's own session.
 */
package emailapp.protocol;

import emailapp.mailbox.AppContext;
import emailapp.sync.ListItem;
import emailapp.sync.MailAccount;
import emailapp.xml.XmlResponse;

import java.util.Hashtable;

/** One sync request: its commands, where it goes, and who hears of the reply. */
public final class SyncMessage {

    public Object payload;
    public MailAccount session;
    public Object context;
    public MessageListener callback;
    public AppContext owner;

    public short transportMode;
    public short requestMode;
    public short sourceMode;
    public short messageKind;
    public short messageVersion;
    public short attempts;
    public String cookieHeader;
    public String targetUrl;
    public String sourceUrl;
    public String responseUrl;
    public String contentType;
    public boolean keepAlive;
    public final Hashtable headers = new Hashtable();

    public SyncMessage(ListItem[] items, MailAccount session, Object context, MessageListener callback, AppContext owner) {
        this.payload = items;
        this.session = session;
        this.context = context;
        this.callback = callback;
        this.owner = owner;
    }

    /** A copy to send again, with its own copy of the command list. */
    public SyncMessage(SyncMessage other) {
        // Array clone is shallow: the copy gets its own array, but the ListItem objects in it are
        // shared with the original. A payload of any other type passes null here and is restored
        // just below.
        this(other.payload instanceof ListItem[] ? (ListItem[]) ((ListItem[]) other.payload).clone() : null,
                other.session, other.context, other.callback, other.owner);
        if (!(other.payload instanceof ListItem[])) {
            payload = other.payload;
        }
        transportMode = other.transportMode;
        requestMode = other.requestMode;
        sourceMode = other.sourceMode;
        messageKind = other.messageKind;
        messageVersion = other.messageVersion;
        cookieHeader = other.cookieHeader;
        targetUrl = other.targetUrl;
        sourceUrl = other.sourceUrl;
        responseUrl = other.responseUrl;
        contentType = other.contentType;
        keepAlive = other.keepAlive;
        // Counts sends of this request, so a copy of a message with attempts 2 starts at 3.
        attempts = (short) (other.attempts + 1);
        // Copies entry by entry so that setHeader on the copy leaves the original's table
        // unchanged; the header values themselves are shared.
        for (java.util.Enumeration e = other.headers.keys(); e.hasMoreElements();) {
            Object k = e.nextElement();
            headers.put(k, other.headers.get(k));
        }
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    /** Hands a reply (or a failure with its text) to the session that sent the message. */
    public static void deliver(int status, String text, XmlResponse response, Object context, SyncMessage message) {
        // Needs a non-null session; the session, not the callback, decides what happens with the
        // reply.
        message.session.dispatchResponse(status, text, response, context, message);
    }

    /**
     * The request as SyncML: a header with the session's parameters (account, store, user,
     * credentials, auth info, session, asked-for credentials) and a body of the commands.
     */
    public String toXml() {
        // Only indexes 0 to 6 of the parameters are read, each escaped before it goes into the
        // header.
        String[] p = session.buildParams();
        StringBuffer sb = new StringBuffer("<SyncML><SyncHdr><VerProto>").append(messageVersion)
                .append("</VerProto><SessionID>").append(XmlResponse.escape(p[5])).append("</SessionID><Source><LocURI>")
                .append(XmlResponse.escape(p[0])).append("</LocURI><LocName>").append(XmlResponse.escape(p[2]))
                .append("</LocName></Source><Target><LocURI>/email/").append(XmlResponse.escape(p[1]))
                .append("</LocURI></Target><Cred>").append(XmlResponse.escape(p[3])).append("</Cred><Meta>")
                .append(XmlResponse.escape(p[4])).append("</Meta><Ask>").append(XmlResponse.escape(p[6]))
                .append("</Ask></SyncHdr><SyncBody>");
        // A payload that is not a ListItem array gives a body with no commands, only the Final
        // marker.
        ListItem[] items = payload instanceof ListItem[] ? (ListItem[]) payload : new ListItem[0];
        for (int i = 0; i < items.length; i++) {
            // Null slots are skipped but keep their position: for {a, null, b}, a gets 1 and b
            // gets 3.
            if (items[i] != null) {
                sb.append(items[i].toXml(i + 1));
            }
        }
        return sb.append("<Final/></SyncBody></SyncML>").toString();
    }
}
