/*
 * Builds one command of a sync request and renders it as XML. Each factory fixes the kind number
 * and packs its arguments, in order, into the fields vector as Strings or String arrays. Callers
 * may then add numbered parameters, an option value and a style through params, and credentials
 * through setCredentials, before toXml writes everything inside one Get element.
 */
package emailapp.sync;

import emailapp.xml.XmlResponse;

import java.util.Vector;

/**
 * One command of a sync request. Its kind tells the server what is asked; the factories take
 * the kind's fields in order:
 * 0 reply, 1 mailbox list, 2 mailbox view (page of messages), 3 message content, 4 forward,
 * 5 new message, 6 delete, 7 option, 11 set or clear a flag, 12 save draft, 14 profile part
 * (param 300: 0 version, 1 status, 3 profile), 15 notification mode, 16 upgrade.
 */
public final class ListItem {

    /** Numbered parameters of a command, and its option values and styles. */
    public static final class Params {
        /**
         * ids, numbers and texts are parallel: the entries at the same position in each describe
         * one parameter.
         */
        final Vector ids = new Vector();
        final Vector numbers = new Vector();
        final Vector texts = new Vector();
        /**
         * One-element arrays; toXml writes V and S only when element 0 is not null.
         */
        public String[] values = new String[1];
        public String[] flags = new String[1];

        public void put(short id, boolean replace, int number, String text) {
            // Short objects of equal value are equal, so the lookup finds a parameter by its id
            // value whichever object stored it.
            int at = ids.indexOf(new Short(id));
            if (at >= 0) {
                // Without replace the first value for an id stays; for example put(300, false, 1,
                // t) after put(300, false, 0, t) keeps 0.
                if (!replace) {
                    return;
                }
                numbers.setElementAt(new Integer(number), at);
                // A null text is stored as an empty string here, as on insert.
                texts.setElementAt(text == null ? "" : text, at);
                return;
            }
            ids.addElement(new Short(id));
            numbers.addElement(new Integer(number));
            texts.addElement(text == null ? "" : text);
        }
    }

    public final int kind;
    public final String accountId;
    public final Params params = new Params();
    private final Vector fields = new Vector();
    private String user = "";
    private String credential = "";

    private ListItem(int kind, String accountId, Object[] fields) {
        this.kind = kind;
        this.accountId = accountId;
        // The fields keep the factory's argument order, and toXml writes the F elements in that
        // same order.
        for (int i = 0; i < fields.length; i++) {
            this.fields.addElement(fields[i]);
        }
    }

    public static ListItem create(ListItem parent, String accountId) {
        return new ListItem(1, accountId, new Object[0]);
    }

    public static ListItem create(ListItem parent, String accountId, int option) {
        // The option number travels as text, like every other field.
        return new ListItem(7, accountId, new Object[]{String.valueOf(option)});
    }

    public static ListItem create(ListItem parent, String accountId, String folder, String from, String subject,
            int depth) {
        return new ListItem(15, accountId, new Object[]{folder, from, subject, String.valueOf(depth)});
    }

    public static ListItem create(ListItem parent, String accountId, String folder, String messageId, String subject,
            String address) {
        return new ListItem(3, accountId, new Object[]{folder, messageId, subject, address});
    }

    public static ListItem create(ListItem parent, String accountId, int from, String folder, String path,
            String header, String footer, boolean first) {
        // Non-string values are turned into text: from 40 and first true give the fields "40" and
        // "true".
        return new ListItem(2, accountId, new Object[]{String.valueOf(from), folder, path, header, footer,
            String.valueOf(first)});
    }

    public static ListItem create(ListItem parent, String accountId, String folder, String messageId, String a,
            String b, short[] flagIndexes, boolean[] flagStates) {
        // Each flag pair becomes index=state, so index 2 with true gives "2=true"; flagStates must
        // be at least as long as flagIndexes.
        String[] flags = new String[flagIndexes.length];
        for (int i = 0; i < flags.length; i++) {
            flags[i] = flagIndexes[i] + "=" + flagStates[i];
        }
        return new ListItem(11, accountId, new Object[]{folder, messageId, a, b, flags});
    }

    public static ListItem create(ListItem parent, String accountId, String attachments, String mailbox, String a,
            String b, String subject, String from, String fromName, String[] to, String[] cc, String[] names,
            String[] values, String folders, String body) {
        return new ListItem(4, accountId, new Object[]{attachments, mailbox, a, b, subject, from, fromName, to, cc,
            names, values, folders, body});
    }

    public static ListItem create(ListItem parent, String accountId, String attachments, String mailbox, String a,
            String b, String subject, String from, String fromName, String[] to, String[] cc, String[] names,
            String[] values, String folders, String body, String[] boolFlags, String[] intFlags) {
        // The same fields as the forward command, plus two trailing lists of flag strings.
        return new ListItem(0, accountId, new Object[]{attachments, mailbox, a, b, subject, from, fromName, to, cc,
            names, values, folders, body, boolFlags, intFlags});
    }

    public static ListItem createBasic(ListItem parent, String accountId) {
        return new ListItem(14, accountId, new Object[0]);
    }

    public static ListItem createBasic(ListItem parent, String accountId, String folder, String messageId,
            String address, String name) {
        return new ListItem(6, accountId, new Object[]{folder, messageId, address, name});
    }

    public static ListItem createBasic(ListItem parent, String accountId, String attachments, String mailbox, String a,
            String b, String subject, String from, String fromName, String[] to, String[] cc, String[] names,
            String[] values, String folders, String body) {
        return new ListItem(5, accountId, new Object[]{attachments, mailbox, a, b, subject, from, fromName, to, cc,
            names, values, folders, body});
    }

    public static ListItem createSpecial(ListItem parent, String accountId) {
        return new ListItem(16, accountId, new Object[0]);
    }

    public static ListItem createSpecial(ListItem parent, String accountId, String attachments, String mailbox,
            String a, String b, String subject, String from, String fromName, String[] to, String[] cc,
            String[] names, String[] values, String folders, String body) {
        return new ListItem(12, accountId, new Object[]{attachments, mailbox, a, b, subject, from, fromName, to, cc,
            names, values, folders, body});
    }

    /** The user and password that a retry sends along. */
    public void setCredentials(String user, String credential) {
        // Null becomes an empty string; an empty user keeps Cred out of the XML.
        this.user = user == null ? "" : user;
        this.credential = credential == null ? "" : credential;
    }

    /**
     * The command as XML: CmdID, Cmd (the kind), Source, one F per field (an L of F for a list),
     * P per parameter, V and S for option values and styles, Cred when set.
     */
    public String toXml(int cmdId) {
        StringBuffer sb = new StringBuffer("<Get><CmdID>").append(cmdId).append("</CmdID><Cmd>").append(kind)
                .append("</Cmd><Source><LocURI>").append(XmlResponse.escape(accountId)).append("</LocURI></Source>");
        for (int i = 0; i < fields.size(); i++) {
            Object f = fields.elementAt(i);
            // An array field becomes an L element holding one F per entry; any other field is cast
            // to String, and the factories pass only String or String[].
            if (f instanceof String[]) {
                String[] list = (String[]) f;
                sb.append("<L>");
                for (int j = 0; j < list.length; j++) {
                    sb.append("<F>").append(XmlResponse.escape(list[j])).append("</F>");
                }
                sb.append("</L>");
            } else {
                sb.append("<F>").append(XmlResponse.escape((String) f)).append("</F>");
            }
        }
        for (int i = 0; i < params.ids.size(); i++) {
            // The id and number go into attributes without escaping; only the text is escaped.
            sb.append("<P id=\"").append(params.ids.elementAt(i)).append("\" v=\"").append(params.numbers.elementAt(i))
                    .append("\">").append(XmlResponse.escape((String) params.texts.elementAt(i))).append("</P>");
        }
        if (params.values[0] != null) {
            sb.append("<V>").append(XmlResponse.escape(params.values[0])).append("</V>");
        }
        if (params.flags[0] != null) {
            sb.append("<S>").append(XmlResponse.escape(params.flags[0])).append("</S>");
        }
        // Credentials are added only when a user is set, and the password then follows even when
        // it is empty.
        if (user.length() > 0) {
            sb.append("<Cred><User>").append(XmlResponse.escape(user)).append("</User><Pass>")
                    .append(XmlResponse.escape(credential)).append("</Pass></Cred>");
        }
        return sb.append("</Get>").toString();
    }
}
