package emailapp.store;

import emailapp.app.MailApp;
import emailapp.screen.ScreenListener;
import emailapp.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * The application's store: the accounts (at most 10 records of 30 text fields each), the
 * provider table the accounts are made from, and the settings, kept in RMS.
 *
 * Account fields: 0 provider type, 1 cookie, 2 account id, 3 numeric id, 4 name shown, 5 user,
 * 6 stored password, 7 remember ("1"), 8 sender address, 9 e-mail, 10 key, 11 unread count,
 * 12 user name, 13 server, 14 flags, 15 session id, 16 session expiry, 17 domain, 18 session
 * valid ("1"), 19 notification mode, 20 profile e-mail, 21 flag bits that the next request asks
 * for.
 *
 * Provider fields: 0 name, 1 server address, 2 and 8 id, 9 web address, 10 and 11 field width
 * and height, 13 keep quotes, 16 show addresses in brackets, 20 own address; a type below 4 has
 * its domains listed on sign-in.
 */
public final class MailStore {

    public static final int MAX_ACCOUNTS = 10;
    public static final int FIELDS = 30;

    public static String appName = "Mail 1.0";
    public static int iconBase = 0x110F20;

    /** Domains offered on sign-in: for most providers, for type 4, and for type 7. */
    public static String[] domains = {"@mail.example", "@post.example"};
    public static String[] extraDomains = {"@office.example"};
    public static String[] fixedDomains = {"@fixed.example"};

    /** The provider table; its server address comes from the JAD property Mail-Server. */
    private static String[][] providers;
    private static final String[] PROVIDER_NAMES = {"MailExample", "PostExample", "OfficeMail", "Webmail",
        "Campus Mail", "FixedMail", "MailNet", "Mail Plus", "Other"};

    private static final Vector accounts = new Vector();
    private static final int[] settings = new int[16];
    private static final Hashtable texts = new Hashtable();
    private static final Vector listeners = new Vector();
    private static boolean loaded;
    private static int activeId = -1;
    private static int selectedFolder = -1;
    private static int currentIndex = -1;
    private static int connectionState = -1;

    private MailStore() {
    }

    // ---- providers

    private static String[][] providers() {
        if (providers == null) {
            String server = MailApp.midlet != null ? MailApp.midlet.getAppProperty("Mail-Server") : null;
            if (server == null) {
                server = "http://127.0.0.1:8007/sync";
            }
            providers = new String[PROVIDER_NAMES.length][];
            for (int i = 0; i < PROVIDER_NAMES.length; i++) {
                String[] p = new String[21];
                for (int j = 0; j < p.length; j++) {
                    p[j] = "";
                }
                p[0] = PROVIDER_NAMES[i];
                p[1] = server;
                p[2] = String.valueOf(i);
                p[4] = "1";
                p[7] = "1";
                p[8] = String.valueOf(i);
                p[9] = "www." + PROVIDER_NAMES[i].toLowerCase().replace(' ', '-') + ".example";
                p[10] = "0";
                p[11] = "0";
                p[13] = "1";
                p[16] = "1";
                providers[i] = p;
            }
        }
        return providers;
    }

    public static int getMessageCount() {
        return providers().length;
    }

    public static String[][] getMessageRows() {
        return providers();
    }

    /** The providers past the first eight, listed on the "more" page. */
    public static String[][] getDraftRows() {
        String[][] all = providers();
        int n = Math.max(0, all.length - 8);
        String[][] rows = new String[n][];
        System.arraycopy(all, all.length - n, rows, 0, n);
        return rows;
    }

    public static String[] getSettings(int type) {
        return type >= 0 && type < providers().length ? providers()[type] : null;
    }

    /** A provider's setting, or "" for an unknown type. */
    public static String getSetting(int type, short key) {
        String[] p = getSettings(type);
        return p == null || key >= p.length ? "" : p[key];
    }

    public static String getDisplayName(String id) {
        String[] p = getSettings(parseInt(id, -1));
        return p == null ? id : p[0];
    }

    public static int indexOf(int providerId) {
        return providerId >= 0 && providerId < providers().length ? providerId : -1;
    }

    public static boolean isRemote(int providerId) {
        return providerId >= 0;
    }

    public static boolean isCached(int providerId, boolean any) {
        return false;
    }

    public static void setCurrentIndex(int index, boolean reset) {
        currentIndex = index;
    }

    /** The provider picked on the provider list, or -1 on the account list. */
    public static int getCurrentIndex() {
        return currentIndex;
    }

    /** The provider picked for a new account, or -1. */
    public static int getCurrentKey() {
        if (currentIndex >= 0) {
            return currentIndex;
        }
        String[] rec = getRecord(activeId);
        return rec == null ? -1 : parseInt(rec[0], -1);
    }

    public static boolean hasInputMode(int type) {
        return type == 1 || type == 4 || type == 7;
    }

    public static short inputModeFor(String type) {
        return (short) (parseInt(type, 0) == 7 ? 1 : 2);
    }

    /** Whether the user name keeps its domain after "@" when signing in. */
    public static boolean keepsDomain(int type, boolean domainCleared) {
        return domainCleared || !hasInputMode(type);
    }

    public static boolean hasOption(int type, int option) {
        return type == 0 && option == 0;
    }

    /** Grouped providers sign in by phone, without a mailbox status. */
    public static boolean isGrouped(int type) {
        return type == 8;
    }

    public static boolean isSettingsLocked(int type) {
        return false;
    }

    public static int getFormat(int type) {
        return getSetting((short) 3);
    }

    public static String getSignature(int type) {
        String s = getAlertSetting((short) 11);
        return StringUtil.isEmpty(s) ? "--\n" + appName : s;
    }

    /** The longest field width a provider allows, or 256. */
    public static int maxLength(String[] fields) {
        int n = fields == null ? 0 : parseInt(fields[10], 0);
        return n > 0 ? n : 256;
    }

    public static int getViewMode() {
        return getSetting((short) 1);
    }

    public static int getPreviewMode() {
        return getSetting((short) 9) == 0 ? 1 : 0;
    }

    public static String getFolderList() {
        return "Inbox,Drafts,Sent,Trash";
    }

    // ---- accounts

    /** Reads the accounts and settings from RMS afresh, as the application starts. */
    public static synchronized void open() {
        loaded = false;
        accounts.removeAllElements();
        texts.clear();
        listeners.removeAllElements();
        providers = null;
        activeId = -1;
        selectedFolder = -1;
        currentIndex = -1;
        for (int i = 0; i < settings.length; i++) {
            settings[i] = 0;
        }
        load();
    }

    private static synchronized void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        try {
            RecordStore rs = RecordStore.openRecordStore("emailapp", true);
            if (rs.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                for (int i = 0; i < settings.length; i++) {
                    settings[i] = in.readInt();
                }
                int n = in.readInt();
                for (int i = 0; i < n; i++) {
                    texts.put(new Short(in.readShort()), in.readUTF());
                }
                activeId = in.readInt();
                selectedFolder = in.readInt();
                n = in.readInt();
                for (int i = 0; i < n; i++) {
                    String[] rec = new String[FIELDS];
                    for (int j = 0; j < FIELDS; j++) {
                        rec[j] = in.readUTF();
                    }
                    accounts.addElement(rec);
                }
            } else {
                settings[3] = 1;
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /** Writes the settings and the accounts to RMS. */
    public static synchronized void saveSettings() {
        load();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < settings.length; i++) {
                out.writeInt(settings[i]);
            }
            out.writeInt(texts.size());
            for (java.util.Enumeration e = texts.keys(); e.hasMoreElements();) {
                Short key = (Short) e.nextElement();
                out.writeShort(key.shortValue());
                out.writeUTF((String) texts.get(key));
            }
            out.writeInt(activeId);
            out.writeInt(selectedFolder);
            out.writeInt(accounts.size());
            for (int i = 0; i < accounts.size(); i++) {
                String[] rec = (String[]) accounts.elementAt(i);
                for (int j = 0; j < FIELDS; j++) {
                    out.writeUTF(rec[j] == null ? "" : rec[j]);
                }
            }
            byte[] data = bytes.toByteArray();
            RecordStore rs = RecordStore.openRecordStore("emailapp", true);
            try {
                if (rs.getNumRecords() == 0) {
                    rs.addRecord(data, 0, data.length);
                } else {
                    rs.setRecord(1, data, 0, data.length);
                }
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
        }
        for (int i = 0; i < listeners.size(); i++) {
            ((ScreenListener) listeners.elementAt(i)).flagRefresh("accounts");
        }
    }

    public static int getFolderCount() {
        load();
        return accounts.size();
    }

    public static String[][] getAccountTable() {
        load();
        String[][] table = new String[accounts.size()][];
        accounts.copyInto(table);
        return table;
    }

    /** The account at id, or null. */
    public static String[] getRecord(int id) {
        load();
        return id >= 0 && id < accounts.size() ? (String[]) accounts.elementAt(id) : null;
    }

    public static String getField(int id, int field) {
        String[] rec = getRecord(id);
        return rec == null ? "" : rec[field];
    }

    public static void setField(int id, int field, String value, boolean save) {
        String[] rec = getRecord(id);
        if (rec == null) {
            return;
        }
        rec[field] = value == null ? "" : value;
        if (save) {
            saveSettings();
        }
    }

    /** A new, unsaved account record of the given provider. */
    public static String[] newRecord(int type) {
        String[] rec = new String[FIELDS];
        for (int i = 0; i < FIELDS; i++) {
            rec[i] = "";
        }
        rec[0] = String.valueOf(type);
        rec[3] = String.valueOf(type);
        rec[11] = "0";
        rec[14] = "0";
        rec[21] = "3";
        return rec;
    }

    /** Stores rec as a new account, or replaces the account of the same id; returns its index. */
    public static int saveRecord(String[] rec) {
        load();
        int at = findAccount(rec[2]);
        if (at < 0) {
            if (accounts.size() >= MAX_ACCOUNTS) {
                return -1;
            }
            accounts.addElement(rec);
            at = accounts.size() - 1;
        } else {
            accounts.setElementAt(rec, at);
        }
        saveSettings();
        return at;
    }

    public static int findAccount(String accountId) {
        load();
        for (int i = 0; accountId != null && i < accounts.size(); i++) {
            if (accountId.equals(((String[]) accounts.elementAt(i))[2])) {
                return i;
            }
        }
        return -1;
    }

    /** Whether an account of the provider with that user already exists, other than id. */
    public static boolean isDuplicate(String user, int type, int id) {
        load();
        for (int i = 0; i < accounts.size(); i++) {
            String[] rec = (String[]) accounts.elementAt(i);
            if (i != id && rec[0].equals(String.valueOf(type)) && rec[5].equals(user)) {
                return true;
            }
        }
        return false;
    }

    public static int getActiveId() {
        load();
        return activeId < accounts.size() ? activeId : -1;
    }

    public static void setActiveId(int id) {
        activeId = id;
    }

    public static int getSelectedFolder() {
        load();
        return selectedFolder;
    }

    public static void setSelectedFolder(int index) {
        selectedFolder = index;
    }

    public static void openFolder(int index) {
        activeId = index;
    }

    public static int getFolderKey(int index) {
        return parseInt(getField(index, 0), -1);
    }

    public static void removeSelectedFolder() {
        load();
        if (selectedFolder >= 0 && selectedFolder < accounts.size()) {
            accounts.removeElementAt(selectedFolder);
            activeId = -1;
            selectedFolder = -1;
            saveSettings();
        }
    }

    public static int getUnreadIcon(int id) {
        return 0xC00000;
    }

    /** The stored session of an account is usable: marked valid and not expired. */
    public static boolean isAuthorized(int id) {
        String[] rec = getRecord(id);
        return rec != null && "1".equals(rec[18]) && parseLong(rec[16]) > System.currentTimeMillis();
    }

    public static boolean isLocal(int id) {
        String[] rec = getRecord(id);
        return rec != null && "1".equals(rec[7]) && !StringUtil.isEmpty(rec[6]);
    }

    /** The flag bits of field 21 tell which credentials the next request asks the server for. */
    public static boolean hasFlag(int id, int bit) {
        return (parseInt(getField(id, 21), 0) & (1 << bit)) != 0;
    }

    public static void setFlag(int id, int bit, boolean on) {
        int v = parseInt(getField(id, 21), 0);
        setField(id, 21, String.valueOf(on ? v | (1 << bit) : v & ~(1 << bit)), false);
    }

    public static String getCredential(String[] rec) {
        return rec[6];
    }

    /** A short key of the text: its hash in hex. */
    public static String computeKey(String text) {
        return Integer.toHexString(text.hashCode());
    }

    public static short newRecordId() {
        return (short) Math.max(0, getCurrentKey());
    }

    /** Clears the stored session of the active account, keeping the account. */
    public static void releaseSession() {
        saveSettings();
    }

    /** Resets an account's session and notification after a failed provisioning. */
    public static void updateAccount(int type, String server, String a, String b, boolean keep, String c, String d,
            int id, String e, String notification, String f) {
        setField(id, 18, "0", false);
        setField(id, 19, notification, true);
    }

    public static int accountIndex(int id) {
        return "1".equals(getField(id, 7)) ? 0 : 1;
    }

    public static String accountLabel(int id) {
        return getField(id, 4);
    }

    /** The value editor's result: index 0 keeps the name and remembers, 1 forgets. */
    public static void saveAccountValue(int id, int index, String label) {
        setField(id, 7, index == 0 ? "1" : "0", false);
        setField(id, 4, label, true);
    }

    // ---- settings

    public static int getSetting(short key) {
        load();
        return settings[key];
    }

    public static void setSetting(short key, int value) {
        load();
        settings[key] = value;
    }

    public static void setSetting(short key, String value) {
        load();
        texts.put(new Short(key), value);
        saveSettings();
    }

    public static String getAlertSetting(short key) {
        load();
        String s = (String) texts.get(new Short(key));
        return s == null ? "" : s;
    }

    public static int getConnectionState() {
        return connectionState;
    }

    public static void setConnectionState(int state) {
        connectionState = state;
    }

    public static void addListener(ScreenListener l) {
        if (!listeners.contains(l)) {
            listeners.addElement(l);
        }
    }

    public static void removeListener(ScreenListener l) {
        listeners.removeElement(l);
    }

    public static boolean hasListener(ScreenListener l) {
        return listeners.contains(l);
    }

    // ---- text helpers

    public static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** The stored password of an account row. */
    public static String getSubject(String[] row) {
        return row[6];
    }

    public static String[] toArray(Vector v) {
        if (v == null) {
            return new String[0];
        }
        String[] a = new String[v.size()];
        v.copyInto(a);
        return a;
    }

    public static String[] parseList(Vector v) {
        return toArray(v);
    }

    /** "name <address>" pairs joined with ", ". */
    public static String joinPairs(Vector addresses, Vector names) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < addresses.size(); i++) {
            String name = i < names.size() ? (String) names.elementAt(i) : "";
            String addr = (String) addresses.elementAt(i);
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(StringUtil.isEmpty(name) ? addr : name + " <" + addr + ">");
        }
        return sb.toString();
    }

    public static String formatPreview(String id, String fields) {
        return StringUtil.isEmpty(fields) ? id : fields;
    }
}
