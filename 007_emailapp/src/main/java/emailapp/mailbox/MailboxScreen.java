/*
 * Turns account, mailbox and message actions into sync requests and handles the server's answers
 * to them. Each request method builds one or more ListItem requests and sends them through the
 * account's SyncSession, tagged with a SyncSession state constant. When the answer comes back,
 * onCommandResult branches on that same state: it parses profile, mailbox and message data into
 * the stores, updates the account record, and shows the next form. The account record is either
 * the in-memory record array or the fields stored under MailStore's active id. The request and
 * result sides share pendingAction, pendingRefresh and the session's forceUpgrade, lastResponse
 * and pendingKey, so the request that sets them has to run before its answer is handled. The
 * upgrade dialogs built by the result handler send their commands back through commandAction,
 * which can re-dispatch a held response.
 */
package emailapp.mailbox;

import emailapp.app.MailApp;
import emailapp.config.Constants;
import emailapp.protocol.SyncMessage;
import emailapp.protocol.Response;
import emailapp.store.MailStore;
import emailapp.store.Mailbox;
import emailapp.store.MailboxList;
import emailapp.store.MessageEntry;
import emailapp.store.MessageStore;
import emailapp.sync.ListItem;
import emailapp.sync.SyncSession;
import emailapp.lang.Strings;
import emailapp.compose.MailScreenController;
import emailapp.util.StringUtil;
import emailapp.widget.CanvasForm;
import emailapp.widget.FormItem;
import emailapp.widget.Widget;
import emailapp.xml.XmlCursor;
import emailapp.xml.XmlResponse;

import java.util.Date;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;

/**
 * Mailbox operations controller.
 * Builds the sync requests for account login and provisioning, mailbox
 * views, message retrieval and composing, checks for client upgrades,
 * and handles the server's responses.
 */
public final class MailboxScreen extends BaseScreen {

    private static boolean started = false;

    /**
     * The upgrade result handler creates these commands, and commandAction tells them apart by
     * reference; backCommand is set only when the bare confirmation form is shown from
     * commandAction.
     */
    private Command linkCommand;
    private Command actionCommand;
    private Command backCommand;
    /**
     * Holds the action last passed to handleSyncResult, and starts at -1. The result handler
     * checks it for 3 to undo the account after a failed action-3 request, so it has to be set
     * before that request is sent.
     */
    private short pendingAction = -1;

    public MailboxScreen(AppContext ctx) { super(ctx); }

    /**
     * Narrows the key to int and reads the setting with a fixed second argument of 20.
     */
    public static String lookupSetting(short key) { return MailStore.getSetting((int) key, (short) 20); }

    /**
     * Starts a session for an account record, then either sends the login
     * request or, for account types 0, 4 and 7 when asked, the provisioning request.
     */
    public final void openMessage(int recordId, String mailboxName, String mailboxTitle,
            boolean loadMore, boolean resync, String cursor) {

        // When MailStore has no record with this id, the method falls back to the screen's
        // in-memory record array. If neither exists, it shows message 11 and sends nothing.
        String[] rec = MailStore.getRecord(recordId);
        if (rec == null) rec = record;
        if (rec == null) {
            showAlert(Strings.getMessage(Strings.messageIds11), false);
            return;
        }

        // Field 0 holds the account type as decimal text; a non-numeric value throws
        // NumberFormatException here, before any session is started.
        int type = Integer.parseInt(rec[0]);
        String displayName = buildDisplayName(rec);
        String timestamp = "";
        // Kept on the screen so that the provisioning result handler can reopen the account later
        // with the same mailbox name.
        this.mailboxName = mailboxName;

        String folderName = mailboxName;
        String cmdId = rec[2];
        String fromAddress = rec[8];
        String email = rec[9];
        String nickname = rec[12];
        String lastSync = rec[15];
        // A fixed string that is passed in the same constructor slot by every session this class
        // builds.
        String folderList = ("ozmail:OZ2.8.1$Carrier@SE.Handset.Prld");
        boolean isDraft = MailStore.isLocal(recordId);

        // Check if record needs update
        String checksum = MailStore.computeKey(new StringBuffer().append(displayName).append(rec[0]).toString());
        // A null or empty stored key is treated as "", so a record without one always counts as
        // changed and receives the new key.
        String existing = StringUtil.isEmpty(rec[10]) ? "" : rec[10];
        // A differing key is written to stored field 10 when there is no in-memory record, or into
        // slot 10 of that array otherwise. In the array case it reaches storage only when
        // commitRecord runs.
        if (checksum.compareTo(existing) != 0) {
            if (this.record == null) MailStore.setField(recordId, 10, checksum, true);
            else this.record[10] = checksum;
        }

        // Arguments follow the constructor's slot order: the command id from field 2, the key just
        // computed, the account type, sender, an empty timestamp, the display and nick names,
        // email, folder name, the fixed string, the last sync anchor from field 15, then the value
        // 3, this screen, the navigator, the draft flag, the cursor and the default policy.
        SyncSession s = new SyncSession(
                cmdId, checksum, (short) type, fromAddress,
                timestamp, displayName, nickname, email, folderName,
                folderList, lastSync, (short) 3, this, navigator, isDraft, cursor,
                MailApp.defaultPolicy);
        // Has to come before the request below, because showMailboxMenu and handleSyncResult both
        // send through the account session.
        startSession(s);

        // Parsed as (type not 0, 4 or 7) or not loadMore. For example, type 4 with loadMore true
        // goes on to provisioning, while type 2 sends the login request whatever loadMore is.
        if (type != 0 && type != 4 && type != 7 || !loadMore) {
            showMailboxMenu(mailboxTitle, type);
            return;
        }
        // Passes action 3 and puts the account type into the retryCount slot. handleSyncResult
        // then reads setting 4 of that type to decide whether to add the format item.
        handleSyncResult((short) 3, (short) type, resync);
    }

    /**
     * Sends the account login request: status and profile items where
     * needed, the options item for the account type, and the Inbox view.
     */
    public final void showMailboxMenu(String title, int type) {
        // Up to five items can be added below; 3 is only the starting capacity of the Vector.
        Vector items = new Vector(3);

        // When the screen holds an in-memory record, that record is used and isLocal stays false.
        // Otherwise the stored active record is read, and isLocal is taken from the active id.
        String[] rec = record;
        boolean isLocal = false;
        if (rec == null) {
            rec = MailStore.getRecord(MailStore.getActiveId());
            isLocal = MailStore.isLocal(MailStore.getActiveId());
        }
        int recType = Integer.parseInt(rec[0]);
        // For grouped account types the item with parameter 300 set to 1 is left out. That is the
        // same request handleSyncResult builds for action 2.
        boolean idle = MailStore.isGrouped(recType);

        if (!idle) {
            ListItem m = ListItem.createBasic(null, account.getAccountId());
            m.params.put((short) 300, false, 1, null);
            items.addElement(m);
        }

        // The item with parameter 300 set to 3 is sent for a non-local account whose field 20 is
        // still empty. The login result fills field 20 with the profile email, so once login
        // succeeds this request stops being added.
        if (!isLocal && (rec == null || rec[20].length() == 0)) {
            ListItem mb = ListItem.createBasic(null, account.getAccountId());
            mb.params.put((short) 300, false, 3, null);
            items.addElement(mb);
        }

        // Only account types that have option 0 get the item carrying the first mailbox label.
        if (MailStore.hasOption(type, 0)) {
            ListItem sig = ListItem.create(null, account.getAccountId(), 0);
            sig.params.values[0] = Constants.MAILBOX_LABELS[0];
            items.addElement(sig);
        }

        // Carries parameters 3 and 0, both set to value 0. It is added for every account type.
        ListItem prefs = ListItem.create(
                (ListItem) null, account.getAccountId());
        prefs.params.put((short) 3, false, 0, null);
        prefs.params.put((short) 0, false, 0, null);
        items.addElement(prefs);

        // Inbox
        items.addElement(buildMessageItem(true, -1, "Inbox", "", "", "", true));

        // The status is shown before sending so it stays up while the request is pending.
        navigator.showStatus(title, -1, false);
        // The Vector is copied to an array because the session's sendMessage takes ListItem[]. The
        // STATE_RETRY tag routes the answer to the login branch of onCommandResult, which parses
        // the profile, mailboxes and Inbox messages.
        ListItem[] itemArr = new ListItem[items.size()];
        items.copyInto(itemArr);

        ((SyncSession) account).sendMessage(itemArr, SyncSession.STATE_RETRY, navigator);
    }

    /**
     * Works in two modes. With null recipients it sends the oldest queued record from
     * pendingRecords. Otherwise it sends the values the caller passed and marks the message as
     * composed.
     */
    public final void sendMessage(String recipients, String subject, String body,
            int flags, boolean deleteMode, boolean saveMode, String attachments,
            String folder, String options) {
        String[] first;
        boolean isComposed;

        if (recipients == null) {
            isComposed = false;
            // An empty queue returns at once: no session is started and pendingRefresh is not set.
            if (pendingRecords.size() == 0) return;
            // Each queued entry is a string array laid out as recipients, subject, body, flags and
            // attachments, in slots 0 to 4.
            first = (String[]) pendingRecords.firstElement();
            recipients = first[0];
            subject = first[1];
            body = first[2];
            // Flags are stored as decimal text; a non-numeric value throws before the entry is
            // removed, so the entry stays at the head of the queue.
            flags = Integer.parseInt(first[3]);
            attachments = first[4];
            // The entry is removed only after all its fields are read, so each queued record is
            // sent at most once.
            pendingRecords.removeElementAt(0);
        } else isComposed = true;

        // Makes the next onCommandResult call restore the saved screen and return before any
        // status or state handling, whatever the server answered.
        pendingRefresh = true;

        // Uses the same constructor as openMessage, but the slots are filled differently: subject
        // first, recipients second, flags in the type slot, body in the sender slot and
        // attachments in the display-name slot. saveMode goes where openMessage passes its draft
        // flag.
        SyncSession s = new SyncSession(
                subject, recipients, (short) flags, body,
                "", attachments, "", "", "", "ozmail:OZ2.8.1$Carrier@SE.Handset.Prld",
                "", (short) 3, this, navigator, saveMode, null, MailApp.defaultPolicy);
        startSession(s);

        // A composed message that has both attachments and recipients is queued again with its
        // folder and options, and command 5 is sent. Anything else requests a refresh of the
        // mailbox view.
        if (isComposed && !StringUtil.isEmpty(attachments) && !StringUtil.isEmpty(recipients)) {
            queueMessage(recipients, subject, body, Integer.toString(flags),
                    attachments, folder, options);
            navigator.showStatus(Strings.getMessage(7), -1, true, false);
            account.sendCommand(5, new String[]{""});
        } else {
            // deleteMode only chooses the status text, message 8 rather than 7.
            navigator.showStatus(deleteMode ? Strings.getMessage(8) : Strings.getMessage(7),
                    -1, false);
            // Depth 1 with allFlags true makes showMailboxView tag the request STATE_REPLACE. Its
            // answer is then shown as a bare form if it fails.
            showMailboxView(null, null, null, false, 1, true);
        }
    }

    /** Requests a check for a newer client version. */
    public final void sendUpgradeRequest(boolean isRequest) {
        // The new record id is used twice: as the key of setting 1 in the first constructor slot,
        // and as the session's type.
        short recId = MailStore.newRecordId();
        String deviceId = "15550100100";
        Date d = new Date(System.currentTimeMillis());
        // The current time in milliseconds, converted to decimal text, fills the timestamp slot.
        String when = Integer.toString((int) d.getTime());

        // With isRequest false, no session is started and the upgrade item goes out on the current
        // account session. This is how onCommandResult calls it, so the session whose response is
        // on hold stays in use.
        if (isRequest) {
            // A failure while building the session is caught, so the upgrade item below is still
            // sent on whichever session the account already holds.
            try {
                SyncSession s = new SyncSession(
                        MailStore.getSetting((int) recId, (short) 1),
                        when, recId, deviceId, null, null, "", "user@mail.example",
                        null, "ozmail:OZ2.8.1$Carrier@SE.Handset.Prld", "", (short) 3, this, navigator, false, null,
                        MailApp.defaultPolicy);
                startSession(s);
            } catch (Exception e) {
                new StringBuffer().append("Exception caught creating upgrade request").append(e.toString()).toString();
            }
        }

        // The only item of this request. Its STATE_MOVE tag routes the answer to the upgrade
        // branch of onCommandResult, which reads the Upgrade element.
        ListItem upgradeItem = ListItem.createSpecial(null, account.getAccountId());
        String status = Strings.getMessage(216);
        ListItem[] items = new ListItem[1];
        items[0] = upgradeItem;
        Short state = SyncSession.STATE_MOVE;

        // Recorded on the session before sending. The result handler reads it when choosing a bare
        // or normal form, deciding whether to leave the upgrade flow, and running the status-205
        // version check.
        account.forceUpgrade = isRequest;
        navigator.showStatus(status, -1, false);
        ((SyncSession) account).sendMessage(items, state, navigator);
    }

    public final void syncStatus(int action) {
        // Runs action 0 with the given value in the retryCount slot. That value becomes the record
        // id of a new session, and an upgrade-check item is sent with STATE_DELETE.
        handleSyncResult((short) 0, (short) action, false);
    }

    /**
     * Despite its name, this builds and sends requests. action picks the request: 0 is an upgrade
     * check on a new session, 2 asks for parameter 300 value 1, and 3 asks for value 3, optionally
     * with a format item. retryCount is reused as the record id for action 0 and as the account
     * type for action 3. forceDelete only allows the format item.
     */
    private void handleSyncResult(short action, short retryCount, boolean forceDelete) {
        // Stored before anything is sent, so the result handler can tell that a failed
        // STATE_DELETE answer belongs to action 3 and undo the account.
        pendingAction = action;

        // Only action 0 starts a new session here; actions 2 and 3 use the session openMessage has
        // just started.
        if (action == 0) {
            short recId = retryCount;
            String deviceId = "15550100100";
            Date d = new Date(System.currentTimeMillis());
            String when = Integer.toString((int) d.getTime());

            SyncSession s = new SyncSession(
                    MailStore.getSetting((int) recId, (short) 1),
                    when, recId, deviceId, null, null, "", "user@mail.example",
                    null, "ozmail:OZ2.8.1$Carrier@SE.Handset.Prld", "", (short) 3, this, navigator, false, null,
                    MailApp.defaultPolicy);
            startSession(s);
        }

        // For any action other than 0, 2 or 3, items and state stay null and are passed to
        // sendMessage as null, with status message 5 shown.
        ListItem[] items = null;
        String status = Strings.getMessage(5);
        Short state = null;

        if (action == 0) {
            ListItem upgradeItem = ListItem.createBasic(null, account.getAccountId());
            upgradeItem.params.put((short) 300, false, 0, null);
            // A check the user asked for shows message 216, and an automatic one shows message
            // 213.
            status = account.forceUpgrade
                    ? Strings.getMessage(216)
                    : Strings.getMessage(213);
            items = new ListItem[1];
            items[0] = upgradeItem;
            state = SyncSession.STATE_DELETE;
        } else if (action == 2) {
            ListItem loggingItem = ListItem.createBasic(null, account.getAccountId());
            loggingItem.params.put((short) 300, false, 1, null);
            status = Strings.getMessage(204);
            items = new ListItem[1];
            items[0] = loggingItem;
            state = SyncSession.STATE_DELETE;
        } else if (action == 3) {
            ListItem settingsItem = ListItem.createBasic(null, account.getAccountId());
            settingsItem.params.put((short) 300, false, 3, null);
            status = Strings.getMessage(205);

            ListItem formatItem = null;
            // The format item is added only when forceDelete is set and setting 4 of the account
            // type is "1". For example, openMessage with type 0, loadMore and resync true, and
            // setting 4 equal to "1", sends two items tagged STATE_PENDING.
            boolean includeDateFooterFormat = forceDelete && MailStore.getSetting((int) retryCount, (short) 4).equals("1");
            if (includeDateFooterFormat) {
                formatItem = ListItem.create(null, account.getAccountId(), "", "", "", 0);
                formatItem.params.flags[0] = Constants.ITEM_STYLES[0];
            }

            // Sized to hold the format item only when one was built, so the array never has an
            // empty slot.
            items = new ListItem[formatItem != null ? 2 : 1];
            items[0] = settingsItem;
            if (items.length > 1) items[1] = formatItem;

            // DELETE and PENDING go to the same result branch. PENDING also makes a 401 answer
            // show the server header as an alert instead of an error form.
            state = (formatItem != null) ? SyncSession.STATE_PENDING : SyncSession.STATE_DELETE;
        }

        // The status text picked above is shown before the request goes out.
        navigator.showStatus(status, -1, false);
        ((SyncSession) account).sendMessage(items, state, navigator);
    }

    public final void refreshMailbox(boolean forceDelete) {
        // forceDelete true sends depth 0, which is tagged STATE_COPY. false sends depth 1 without
        // allFlags, which is tagged STATE_ADD. On success the result handler sets notification
        // field 19 to "all" for COPY and "off" for ADD.
        showMailboxView(null, null, null, false,
                forceDelete ? 0 : 1, false);
    }

    private void showMailboxView(String folder, String name, String subject, boolean includeHeader,
            int depth, boolean allFlags) {
        // depth is passed to ListItem.create and also indexes ITEM_STYLES, so it has to be a valid
        // index of that array. This class passes 0 or 1.
        ListItem mailboxItem = ListItem.create(null, account.getAccountId(), null, null, null, depth);
        mailboxItem.params.flags[0] = Constants.ITEM_STYLES[depth];

        // The state is chosen as follows: depth 0 gives COPY, depth 1 with allFlags gives REPLACE,
        // and any other case gives ADD. The view branch of onCommandResult reads code index 15 for
        // all three.
        Short state = SyncSession.STATE_ADD;
        if (depth == 1 && allFlags) state = SyncSession.STATE_REPLACE;
        if (depth == 0) state = SyncSession.STATE_COPY;

        ((SyncSession) account).sendMessage(
                new ListItem[]{mailboxItem}, state, navigator);
    }

    public final void showComposer(String[] recipients, String subject, String body,
            String[] names, String[] values) {

        // An empty fromAddress on the account falls back to its defaultFrom, so the sender is
        // never left empty when a default exists.
        String fromAddress = StringUtil.isEmpty(account.fromAddress)
                ? account.defaultFrom : account.fromAddress;
        // recipients fills two argument slots, and the current folder list from MailStore is
        // attached. STATE_MAP makes the result handler read code index 5 and, on success without
        // pending text, show a prompt of type 4097.
        ListItem item = ListItem.createBasic(null, account.getAccountId(), "", "", "", "", subject, fromAddress, account.fromName,
                recipients, recipients, names, values, MailStore.getFolderList(), body);
        ((SyncSession) account).sendMessage(new ListItem[]{item}, SyncSession.STATE_MAP, navigator);
    }

    public final void showReplyComposer(String[] recipients, String[] names, String[] values,
            String subject, String body, String attachments, String mailbox,
            String[] boolFlags, String[] intFlags) {
        String fromAddress = StringUtil.isEmpty(account.fromAddress)
                ? account.defaultFrom : account.fromAddress;
        // ListItem.create with boolean and int flag arrays; STATE_NONE makes the result handler
        // read code index 0 and use prompt type 4100.
        ListItem item = ListItem.create(null, account.getAccountId(), attachments, mailbox, "", "", subject, fromAddress, account.fromName,
                null, recipients, names, values, MailStore.getFolderList(), body, boolFlags, intFlags);
        ((SyncSession) account).sendMessage(new ListItem[]{item}, SyncSession.STATE_NONE, navigator);
    }

    public final void showForwardComposer(String[] recipients, String[] names, String[] values,
            String subject, String body, String attachments, String mailbox) {
        String fromAddress = StringUtil.isEmpty(account.fromAddress)
                ? account.defaultFrom : account.fromAddress;
        // The same arguments as the reply request, without the flag arrays. STATE_ALERT makes the
        // result handler read code index 4 and use prompt type 4098.
        ListItem item = ListItem.create(null, account.getAccountId(), attachments, mailbox, "", "", subject, fromAddress, account.fromName,
                null, recipients, names, values, MailStore.getFolderList(), body);
        ((SyncSession) account).sendMessage(new ListItem[]{item}, SyncSession.STATE_ALERT, navigator);
    }

    public final void showDraftComposer(String[] recipients, String[] names, String[] values,
            String subject, String body, String attachments, String mailbox) {
        String fromAddress = StringUtil.isEmpty(account.fromAddress)
                ? account.defaultFrom : account.fromAddress;
        // Built with createSpecial instead of create. STATE_ABORT makes the result handler read
        // code index 12 and use prompt type 4099.
        ListItem item = ListItem.createSpecial(null, account.getAccountId(), attachments, mailbox, "", "", subject, fromAddress, account.fromName,
                null, recipients, names, values, MailStore.getFolderList(), body);
        ((SyncSession) account).sendMessage(new ListItem[]{item}, SyncSession.STATE_ABORT, navigator);
    }

    /** Requests the listed messages together with a view of the mailbox. */
    public final void showRecipientList(Mailbox mbox, String[] recipients,
            String address, String[] names, MessageStore store) {

        // One message item is made for each recipient that has a matching name, and one extra slot
        // is kept for the view item. For example, 5 recipients and 3 names give items 0 to 2 plus
        // the view item at index 3.
        int max = recipients.length;
        int count = (names.length < max) ? names.length : max;
        ListItem[] items = new ListItem[count + 1];

        for (int i = 0; i < count; i++) {
            items[i] = ListItem.createBasic(null, account.getAccountId(), mbox.folderName, recipients[i], address, names[i]);
        }

        // True when the number of requested messages equals the store's current size.
        boolean hasMorePages = (count == store.size());
        MessageStore targetStore = store;

        // A non-root store without a parent only gets setState(false, true). In every other case
        // the store is refreshed, and a full non-root store with a parent is swapped for that
        // parent first.
        if (!targetStore.isRoot && hasMorePages && targetStore.parent == null) {
            targetStore.setState(false, true);
        } else {
            if (!targetStore.isRoot && hasMorePages && targetStore.parent != null) {
                targetStore = targetStore.parent;
            }
            targetStore.refresh();
        }

        // buildMessageItem's readOnly flag is the inverse of the store's own. A writable store
        // (readOnly false) therefore sends parameter 201 as 0. STATE_PUT routes the answer to the
        // branch that reads code index 6.
        items[count] = buildMessageItem(
                !targetStore.readOnly, 0, mbox.folderName, address,
                targetStore.headerText, targetStore.footerText, false);

        ((SyncSession) account).sendMessage(items, SyncSession.STATE_PUT, navigator);
    }

    /** Sets or clears flag 3 of a message. */
    public final void setFlagged(Mailbox mbox, String name, boolean flagged) {
        // Only flag index 3 is sent, set to the requested state. Setting it is tagged STATE_SEARCH
        // and clearing it STATE_GET. On success the handler sets the selected message's seen state
        // to 1 or 0 to match.
        short[] flagIndexes = new short[]{3};
        boolean[] flagStates = new boolean[]{flagged};
        ListItem item = ListItem.create(null, account.getAccountId(), mbox.folderName, name, "", "", flagIndexes, flagStates);
        ((SyncSession) account).sendMessage(new ListItem[]{item},
                flagged ? SyncSession.STATE_SEARCH : SyncSession.STATE_GET, navigator);
    }

    /**
     * Requests a message unless the account already has a request for it;
     * returns true in that case.
     */
    public final boolean moveMessage(int action, int param,
            Mailbox source, String subject, String from, String address,
            Vector recipients, boolean permEdit) {
        // With permEdit set and the session already holding a request for this mailbox and sender,
        // nothing is sent and true is returned.
        if (permEdit && account.hasRequest(source, from)) return true;

        ListItem item = ListItem.create(null, account.getAccountId(), source.folderName, from, subject, address);
        // Parameter 109 carries the action and parameter 110 the fixed value 1024. STATE_AUTH
        // makes the result handler read code index 3 and parse message content with validate set.
        item.params.put((short) 109, false, action, "");
        item.params.put((short) 110, false, 1024, "");
        ((SyncSession) account).sendMessage(new ListItem[]{item}, SyncSession.STATE_AUTH, navigator);
        return false;
    }

    public final void showMessageInfo(boolean readOnly, int action,
            Mailbox mbox, String subject, String name, String address, String nickname) {
        // The nickname is shown as the status while the request is pending. STATE_SYNC routes the
        // answer to the branch that reads code index 2 and reloads the current mailbox's messages.
        ListItem item = buildMessageItem(readOnly, 0, mbox.folderName, subject, name, address, false);
        navigator.showStatus(nickname, -1, false);
        ((SyncSession) account).sendMessage(new ListItem[]{item}, SyncSession.STATE_SYNC, navigator);
    }

    /**
     * greeting only changes the last argument given to ListItem.create; the parameters added
     * afterwards are the same in both cases.
     */
    private ListItem buildMessageItem(boolean readOnly, int inReplyTo,
            String folder, String subject, String from, String address, boolean greeting) {
        ListItem item;
        if (greeting) {
            item = ListItem.create(null, account.getAccountId(), inReplyTo, folder, subject, from, address, true);
        } else {
            item = ListItem.create(null, account.getAccountId(), inReplyTo, folder, subject, from, address, false);
        }
        // Parameter 205 is set to -1, 200 to 1, and 201 to 0 for read-only or 1 otherwise. For
        // example, the Inbox item from showMailboxMenu passes readOnly true and so sends 201 as 0.
        item.params.put((short) 205, false, -1, "");
        item.params.put((short) 200, false, 1, "");
        item.params.put((short) 201, false, readOnly ? 0 : 1, "");
        return item;
    }

    /**
     * Handles command results from the sync engine.
     * Each case corresponds to the request state that was sent,
     * updating the UI based on the server response.
     */
    public final void onCommandResult(int statusCode, String header,
            Response response, Object state, SyncMessage msg) {

        // The response is treated as XML throughout. Any other Response type fails on this cast.
        XmlResponse resp = (XmlResponse) response;

        // Response to a send started by sendMessage
        if (pendingRefresh) {
            // Clearing the flag first means only the first answer after sendMessage is consumed
            // this way.
            pendingRefresh = false;
            navigator.restoreScreen(MailApp.getArgs());
            return;
        }

        // A 205 answer is version-checked only while the session is still in its initial state or
        // an upgrade was forced. A 205 arriving when neither holds goes to the else branch and,
        // being positive, is handled there like any other failure status.
        if (statusCode == 205 && (SyncSession.initialized || account.forceUpgrade)) {
            // Compare the server's software version with the one already handled
            String devInf = XmlResponse.getValue(resp.getBody(), "DevInf");
            String swv = XmlResponse.getValue(devInf, "SwV");
            String storedVersion = MailStore.getAlertSetting((short) 10);
            // Reduces to: no stored version, or one that differs from the server's. For example,
            // stored "2.0" and SwV "2.1" hold the response and send the upgrade check, while equal
            // values go on to normal handling.
            if (StringUtil.isEmpty(storedVersion) || !StringUtil.isEmpty(storedVersion) && !storedVersion.equals(swv)) {
                ((SyncSession) account).lastResponse = resp;
                ((SyncSession) account).pendingKey = state;
                sendUpgradeRequest(false);
                return;
            }
            // Once the versions match, the initial flag is cleared so that later 205 answers skip
            // the check unless forceUpgrade is set.
            SyncSession.initialized = false;
        } else {
            // A 405 answer always triggers an upgrade check on the current session, with no
            // version comparison.
            if (statusCode == 405) {
                String devInf = XmlResponse.getValue(resp.getHeader(), "Devinf");
                XmlResponse.getValue(devInf, "DevID");
                sendUpgradeRequest(false);
                return;
            }
            // Any other positive status means the request failed. Zero or negative statuses, and a
            // 205 that passed the version check, go on to the state dispatch below.
            if (statusCode > 0) {
                // A successful 407 sets bit 2 in field 14 of the active record. For example, "5"
                // becomes "7", while "6" already has the bit and nothing is written. Without an
                // active record the in-memory record is changed instead, and then the menu is
                // restored.
                if (statusCode == 407 && resp != null && resp.success) {
                    int settingId;
                    if ((settingId = MailStore.getActiveId()) != -1) {
                        String value = MailStore.getField(settingId, 14);
                        int current = 0;
                        if (!StringUtil.isEmpty(value)) {
                            current = MailStore.parseInt(value, 0);
                        }
                        if ((current & 2) == 0) {
                            MailStore.setField(settingId, 14, String.valueOf(current | 2), true);
                        }
                    } else if (this.record != null) {
                        int current = MailStore.parseInt(this.record[14], 0);
                        this.record[14] = String.valueOf(current | 2);
                    }
                    MailApp.screens.restoreScreen(
                            MailApp.buildMenu(navigator.getCurrent(), MailApp.getMenuArgs()));
                    return;
                }
                // A 401 whose response still reports success is treated as an authorization
                // prompt, and the record is not committed. Every other failure commits with false
                // first.
                boolean unauthorized = statusCode == 401 && resp.success;
                if (!unauthorized) {
                    commitRecord(false);
                }
                // Any pending text is dropped, so it can't show up as a prompt after this failure.
                if (!StringUtil.isEmpty(account.pendingText)) {
                    account.pendingText = "";
                }
                int activeId = MailStore.getActiveId();
                // A failed action-3 request tagged STATE_DELETE, with an active account, rewrites
                // that account through updateAccount with the fixed values shown, including "off"
                // in the notification position.
                if (pendingAction == 3 && state == SyncSession.STATE_DELETE && activeId >= 0) {
                    MailStore.updateAccount(0, MailStore.getSetting(0, (short) 0), "", "", false, "", "", activeId, "", "off", "");
                }
                // For a failed 407 the last request is resent with credentials when setting 7 of
                // the account's type is "1", field 7 of the record is "1", and the connection
                // still holds its last message. Otherwise message 105 is shown as an alert.
                if (statusCode == 407 && activeId >= 0) {
                    String[] rec = MailStore.getRecord(activeId);
                    SyncMessage last;
                    if ("1".equals(MailStore.getSetting(MailStore.parseInt(rec[0], -1), (short) 7)) && "1".equals(rec[7])
                            && (last = account.connection.lastMessage) != null) {
                        // Resend the last request with the stored credentials
                        SyncMessage retry;
                        // The copy is resent only when its payload is a ListItem array. Any other
                        // payload returns here without resending and without an alert.
                        if (!((retry = new SyncMessage(last)).payload instanceof ListItem[])) {
                            return;
                        }
                        // The display name and credential come from the same record on every pass,
                        // so every item gets the same credentials.
                        for (int i = 0; i < ((ListItem[]) retry.payload).length; i++) {
                            String user = buildDisplayName(rec);
                            String credential = MailStore.getCredential(rec);
                            ((ListItem[]) retry.payload)[i].setCredentials(user, credential);
                        }
                        account.resend(retry);
                        if (retry.callback != null) {
                            // The callback, if there is one, gets the retry message with the value
                            // 10 and the message's own context.
                            retry.callback.report(Strings.getMessage(Strings.messageIdsRetry), 10, null, retry.context);
                        }
                        return;
                    }
                    showAlert(Strings.getMessage(105), true);
                    return;
                }
                if (unauthorized) {
                    // The form shows message 106 and carries the main menu arguments.
                    CanvasForm form = MailScreenController.openForm(1114674, Strings.getMessage(106), navigator,
                            MailApp.buildMenu(navigator.getCurrent(), MailApp.getMenuArgs()));
                    navigator.show(form);
                    return;
                }
                Object[] args;
                // A 401 on a login request clears option 0 for the account's message id. On a
                // login or pending request, or with no active record, the server header is shown
                // as an alert. Otherwise the error form uses error arguments 274.
                if (statusCode == 401) {
                    if (state == SyncSession.STATE_RETRY && MailStore.hasOption((int) account.getMessageId(), 0)) {
                        MailStore.setFlag(account.getMessageId(), 0, false);
                    }
                    if (state == SyncSession.STATE_RETRY || state == SyncSession.STATE_PENDING || MailStore.getActiveId() == -1) {
                        showAlert(header, true);
                        return;
                    }
                    // For other statuses the stored return arguments are used once and then
                    // cleared; when there are none, error arguments -1 are used.
                    args = MailApp.buildErrorArgs(274);
                } else if ((args = getReturnArgs()) == null) {
                    args = MailApp.buildErrorArgs(-1);
                } else {
                    clearReturnArgs();
                }
                // Failures of upgrade (MOVE) and view-replace requests use the bare form. All
                // others use the normal form, where status 2010 swaps the header for message 94.
                boolean bare = false;
                if (state != null && state == SyncSession.STATE_MOVE) {
                    bare = true;
                } else if (state != null && state == SyncSession.STATE_REPLACE) {
                    bare = true;
                }
                CanvasForm errorForm;
                if (bare) {
                    errorForm = MailScreenController.createBareForm(1114674, header, navigator, args);
                } else {
                    if (statusCode == 2010) {
                        header = Strings.getMessage(94);
                    }
                    errorForm = MailScreenController.openForm(1114674, header, navigator, args);
                }
                navigator.show(errorForm);
                return;
            }
        }

        // The checks below compare Short references with == and !=, so they match only when the
        // state passed back is the same constant object that was given to sendMessage.
        Short result = (Short) state;
        boolean hasAlertData = false;
        String pendingData;
        // Read before the state dispatch, but shown only at the very end, so branches that return
        // earlier never show the alert data.
        if (!StringUtil.isEmpty(pendingData = readAlertData(resp))) {
            hasAlertData = true;
        }

        // COPY, ADD and REPLACE, the mailbox-view requests, go to the last else branch. Every
        // other state is handled in this block.
        if (result != SyncSession.STATE_COPY && result != SyncSession.STATE_ADD && result != SyncSession.STATE_REPLACE) {
            if (result == SyncSession.STATE_RETRY) {
                // The login answer reports its own result at code index 1; parameter-type lookups
                // use index 1 as well.
                short code = resp.getCode((short) 1);
                boolean errorFlag = resp.isError(code);
                if (MailStore.hasOption((int) account.getMessageId(), 0)) {
                    MailStore.setFlag(account.getMessageId(), 0, false);
                }
                // An error, 204 or 404 aborts the login. With an in-memory record, the record is
                // committed with false and a 401 or 407 code switches the text from message 102 to
                // 78. The session is released either way.
                if (errorFlag || code == 204 || code == 404) {
                    int messageId = 102;
                    if (this.record != null) {
                        commitRecord(false);
                        if (code == 401 || code == 407) {
                            messageId = 78;
                        }
                    }
                    showAlert(Strings.getMessage(messageId), false);
                    MailStore.releaseSession();
                    return;
                }
                String email = null;
                String userName = null;
                String notification = null;
                String[] rec;
                if ((rec = this.record) == null) {
                    rec = MailStore.getRecord(MailStore.getActiveId());
                }
                boolean grouped;
                // Grouped account types default both email and name to the display name and the
                // notification to "off". Profile values from the response replace any of these
                // that are present.
                if (grouped = MailStore.isGrouped(Integer.parseInt(rec[0]))) {
                    email = userName = buildDisplayName(rec);
                    notification = "off";
                }
                String profileEmail = readField(resp, "user", "email");
                String profileName = readField(resp, "user", "name");
                String profileStatus = readField(resp, "notification", "status");
                if (!StringUtil.isEmpty(profileEmail)) {
                    email = profileEmail;
                }
                if (!StringUtil.isEmpty(profileName)) {
                    userName = profileName;
                }
                if (!StringUtil.isEmpty(profileStatus)) {
                    notification = profileStatus;
                }
                // With an in-memory record, email goes to slots 20 and 9, the name to 12 and the
                // notification to 19. Otherwise the same fields are written to the active record,
                // with false passed for the first email write and true for the rest.
                if (this.record != null) {
                    if (email != null) {
                        this.record[20] = email;
                        this.record[9] = email;
                    }
                    if (userName != null) {
                        this.record[12] = userName;
                    }
                    if (notification != null) {
                        this.record[19] = notification;
                    }
                } else {
                    int activeId = MailStore.getActiveId();
                    if (email != null) {
                        MailStore.setField(activeId, 20, email, false);
                        MailStore.setField(activeId, 9, email, true);
                    }
                    if (userName != null) {
                        MailStore.setField(activeId, 12, userName, true);
                    }
                    if (notification != null) {
                        MailStore.setField(activeId, 19, notification, true);
                    }
                }
                MailboxList mailboxes;
                // The mailbox list comes from the Results answering the command id in string field
                // 1. If no Results matches, the record is committed with false, message 98 is
                // shown and the session is released.
                if ((mailboxes = parseMailboxes(resp, resp.getStringField((short) 1))) == null) {
                    commitRecord(false);
                    showAlert(Strings.getMessage(98), false);
                    MailStore.releaseSession();
                    return;
                }
                account.setMailboxes(mailboxes);
                Mailbox current;
                // The mailbox that was current before is selected again in the new list and marked
                // as refreshing.
                if ((current = account.getCurrentMailbox()) != null) {
                    mailboxes.setRequest(current);
                    mailboxes.refreshInProgress = true;
                }
                // An error at code index 2 stops here, after the mailbox list has already been
                // installed on the session.
                if (resp.isError(resp.getCode((short) 2))) {
                    commitRecord(false);
                    showAlert(Strings.getMessage(89), false);
                    MailStore.releaseSession();
                    return;
                }
                // The current mailbox store is emptied before the messages answering string field
                // 2 are parsed, so old entries can't stay mixed in. Field 11 is then reset to "0".
                account.getMessage().getRequest().getStore().clear();
                Vector parsed = parseMessages(account.getMessage(), resp, false, resp.getStringField((short) 2));
                MailStore.setField(MailStore.getActiveId(), 11, "0", true);
                Object[] args;
                // When prompt 4103 is pending, the arguments stored at index 5 of the navigator's
                // current entry are reused.
                if (hasPending((short) 4103)) {
                    args = (Object[]) navigator.getCurrent()[5];
                } else {
                    args = MailApp.buildArgs(null);
                }
                CanvasForm doneForm = null;
                // An in-memory record receives the session's sync anchor and count, is committed,
                // and becomes the active record when the commit returns a non-negative id. Grouped
                // accounts also get a completion form with message 170.
                if (this.record != null) {
                    this.record[15] = new String(account.syncAnchor);
                    this.record[16] = String.valueOf(account.syncCount);
                    int saved;
                    if ((saved = commitRecord(true)) >= 0) {
                        MailStore.setActiveId(saved);
                    }
                    if (grouped) {
                        (doneForm = MailScreenController.openForm(1114672, Strings.getMessage(170), navigator, null))
                                .append(FormItem.create(doneForm, 4, true));
                    }
                    // Only the in-memory record path checks whether message parsing failed; the
                    // alert goes on the completion form when one was built.
                    if (parsed == null) {
                        if (doneForm != null) {
                            showAlertWith(Strings.getMessage(98), false, doneForm);
                        } else {
                            showAlert(Strings.getMessage(98), false);
                        }
                        MailStore.releaseSession();
                        return;
                    }
                }
                if (doneForm != null) {
                    doneForm.setArgs(args);
                    navigator.show(doneForm);
                } else {
                    MailApp.screens.restoreScreen(args);
                }
                // Reached only on success; the alert data at the end can still be shown on top of
                // the restored screen.
                MailStore.releaseSession();
            } else if (result == SyncSession.STATE_SYNC) {
                short code = resp.getCode((short) 2);
                boolean errorFlag = resp.isError(code);
                // Error or 404 shows message 89. 204 marks the store through setState(true,
                // false). 508 marks it with setState(false, true) and restores with message 210.
                if (errorFlag || code == 404) {
                    CanvasForm confirm = MailScreenController.openForm(1114674, Strings.getMessage(89), navigator, null);
                    navigator.show(confirm);
                    return;
                }
                if (code == 204) {
                    account.getMessage().getRequest().getStore().setState(true, false);
                    MailApp.screens.restoreScreen(MailApp.buildArgs(null));
                    return;
                }
                if (code == 508) {
                    account.getMessage().getRequest().getStore().setState(false, true);
                    MailApp.screens.restoreScreen(MailApp.buildArgs(Strings.getMessage(210)));
                    return;
                }
                MailboxList message = account.getMessage();
                Mailbox currentRequest = message.getRequest();
                boolean dirty;
                // A dirty mailbox has its flag cleared, the list adjusted by minus its count, and
                // the current store reset and emptied before parsing. A clean one only has its
                // store emptied.
                if (dirty = currentRequest.dirty) {
                    currentRequest.dirty = false;
                    message.adjust(-message.getCount());
                    Mailbox r = message.getRequest();
                    r.getStore().setState(false, true);
                    r.getStore().clear();
                    parseMessages(message, resp, false, resp.getStringField((short) 2));
                } else {
                    currentRequest.getStore().clear();
                    parseMessages(message, resp, false, resp.getStringField((short) 2));
                }
                // Field 11 is reset to "0" only after a dirty reload.
                if (dirty) {
                    MailStore.setField(MailStore.getActiveId(), 11, "0", true);
                }
                MailApp.screens.restoreScreen(MailApp.buildArgs(null));
            } else if (result == SyncSession.STATE_AUTH) {
                short code = resp.getCode((short) 3);
                boolean errorFlag = resp.isError(code);
                // Error, 404, 424 and 204 all show message 92.
                if (errorFlag || code == 404 || code == 424) {
                    CanvasForm confirm = MailScreenController.openForm(1114674, Strings.getMessage(92), navigator, null);
                    navigator.show(confirm);
                    return;
                }
                if (code == 204) {
                    CanvasForm confirm = MailScreenController.openForm(1114674, Strings.getMessage(92), navigator, null);
                    navigator.show(confirm);
                    return;
                }
                Vector parsed;
                // The content answering string field 3 is parsed with validate set, so the list
                // holds the ids whose content arrived. When that list is empty or null, message 95
                // is shown.
                if ((parsed = parseMessages(account.getMessage(), resp, true, resp.getStringField((short) 3))) != null
                        && parsed.size() > 0) {
                    MailApp.screens.restoreScreen(MailApp.withPrefix((short) 0, MailApp.buildArgs(null)));
                    MessageStore messageStore;
                    MessageEntry entry;
                    // The messages are applied to the current mailbox only when the first returned
                    // id is found in its store without being marked loaded.
                    if ((messageStore = account.getMessage().getRequest().getStore()) != null
                            && !(entry = messageStore.findEntry((String) parsed.elementAt(0))).loaded) {
                        account.applyMessages(account.getMessage().getRequest(), parsed);
                    }
                } else {
                    CanvasForm confirm = MailScreenController.openForm(1114674, Strings.getMessage(95), navigator, null);
                    navigator.show(confirm);
                }
            } else if (result != SyncSession.STATE_MAP && result != SyncSession.STATE_ALERT
                    && result != SyncSession.STATE_ABORT && result != SyncSession.STATE_NONE
                    && result != SyncSession.STATE_GET && result != SyncSession.STATE_SEARCH) {
                if (result == SyncSession.STATE_PUT) {
                    // A success at code index 6 (any non-error code other than 211) reloads the
                    // current mailbox from the Results answering string field 2. Otherwise message
                    // 91 is shown.
                    short code = resp.getCode((short) 6);
                    boolean errorFlag;
                    if (!(errorFlag = resp.isError(code)) && code != 211) {
                        account.getMessage().getRequest().getStore().clear();
                        parseMessages(account.getMessage(), resp, false, resp.getStringField((short) 2));
                        MailApp.screens.restoreScreen(MailApp.buildArgs(null));
                        return;
                    }
                    CanvasForm confirm = MailScreenController.openForm(1114674, Strings.getMessage(91), navigator, null);
                    navigator.show(confirm);
                    return;
                }
                if (result == SyncSession.STATE_MOVE) {
                    // The condition parses as (not error and not 211), or 205, or 405, so both 205
                    // and 405 count as answers worth reading even when isError flags them.
                    short code = resp.getCode((short) 16);
                    boolean errorFlag;
                    if (!(errorFlag = resp.isError(code)) && code != 211 || code == 205 || code == 405) {
                        String upgrade = XmlResponse.getValue(resp.getXml(), "Upgrade");
                        String notice = XmlResponse.getValue(upgrade, "Text");
                        String url = XmlResponse.getValue(upgrade, "Url");
                        String note = "";
                        // The Upgrade element's Status chooses the dialog. 205 offers a new
                        // version, with its SwV kept as the note. 405 gives an OK-only dialog. Any
                        // other status leaves the upgrade flow.
                        String upgradeState = XmlResponse.getValue(upgrade, "Status");
                        linkCommand = new Command(Strings.getMessage(193), 4, 1);
                        if ("205".equals(upgradeState)) {
                            String upgradeInfo = XmlResponse.getValue(upgrade, "DevInf");
                            note = XmlResponse.getValue(upgradeInfo, "SwV");
                            actionCommand = new Command(Strings.getMessage(183), 3, 1);
                        } else {
                            if (!"405".equals(upgradeState)) {
                                // A forced check without a new version clears forceUpgrade and
                                // shows message 51. An automatic check goes back to the
                                // navigator's current mode.
                                if (account.forceUpgrade) {
                                    account.forceUpgrade = false;
                                    CanvasForm form = MailScreenController.createBareForm(1114672, Strings.getMessage(51),
                                            navigator, MailApp.getArgs());
                                    navigator.show(form);
                                    return;
                                }
                                navigator.navigateTo((short) navigator.getMode());
                                return;
                            }
                            actionCommand = CanvasForm.okCommand;
                        }
                        CanvasForm upgradeForm = MailScreenController.createDefaultForm(
                                notice, this, linkCommand, actionCommand, "205".equals(upgradeState) ? 1114673 : 1114674);
                        // commandAction reads these two values as the download address and the
                        // version to record.
                        upgradeForm.setArgs(new Object[]{url, note});
                        navigator.show(upgradeForm);
                        return;
                    }
                    CanvasForm authForm;
                    // A failed upgrade request shows message 86, using the bare form when the
                    // check was forced.
                    if (account.forceUpgrade) {
                        authForm = MailScreenController.createBareForm(1114674, Strings.getMessage(86), navigator, null);
                    } else {
                        authForm = MailScreenController.openForm(1114674, Strings.getMessage(86), navigator, null);
                    }
                    navigator.show(authForm);
                    return;
                }
                if (result == SyncSession.STATE_DELETE || result == SyncSession.STATE_PENDING) {
                    // Answers to the action 0, 2 and 3 requests read code index 14 and use the
                    // same success rule as the upgrade branch.
                    short code = resp.getCode((short) 14);
                    boolean errorFlag;
                    if (!(errorFlag = resp.isError(code)) && code != 211 || code == 205 || code == 405) {
                        String terms;
                        // Terms sent by the server are shown before anything else, and the profile
                        // is not read in that case.
                        if ((terms = readField(resp, "term", "text")) != null) {
                            navigator.showTerms(terms);
                            return;
                        }
                        String email;
                        // Without a user email in the profile, this branch returns without showing
                        // anything.
                        if ((email = readField(resp, "user", "email")) != null) {
                            String address = email;
                            if (email == null) {
                                address = "";
                            }
                            String userName;
                            if ((userName = readField(resp, "user", "name")) == null) {
                                userName = "";
                            }
                            // An in-memory record is filled with the email (slots 9 and 20), the
                            // name, and the sync anchor and count, then committed. Account types 0
                            // and 4 dispatch event 257, and the login request is sent.
                            if (this.record != null) {
                                this.record[9] = address;
                                this.record[20] = address;
                                this.record[12] = userName;
                                this.record[15] = new String(account.syncAnchor);
                                this.record[16] = String.valueOf(account.syncCount);
                                int saved;
                                if ((saved = commitRecord(true)) >= 0) {
                                    MailStore.setActiveId(saved);
                                }
                                String typeText;
                                int accountType;
                                if (!StringUtil.isEmpty(typeText = MailStore.getField(saved, 0))
                                        && ((accountType = Integer.parseInt(typeText)) == 0 || accountType == 4)) {
                                    navigator.dispatch(257);
                                }
                                showMailboxMenu(Strings.getMessage(Strings.messageIdsSetup), account.getMessageId());
                                return;
                            }
                            int activeId;
                            // The stored active record gets the email and name, and openMessage is
                            // called with loadMore false. For every account type that leads to
                            // showMailboxMenu and a login request.
                            MailStore.setField(activeId = MailStore.getActiveId(), 9, address, false);
                            MailStore.setField(activeId, 20, address, false);
                            MailStore.setField(activeId, 12, userName, true);
                            openMessage(activeId, mailboxName, Strings.getMessage(Strings.messageIdsSetup), false, false, null);
                        }
                        return;
                    }
                    // After a failed action-3 request, the in-memory record is committed with
                    // false and the active account is rewritten as in the status-failure path
                    // above.
                    if (pendingAction == 3) {
                        commitRecord(false);
                        int activeId;
                        if ((activeId = MailStore.getActiveId()) >= 0) {
                            MailStore.updateAccount(0, MailStore.getSetting(0, (short) 0), "", "", false, "", "", activeId, "", "off", "");
                        }
                    }
                    CanvasForm confirm = MailScreenController.openForm(1114674, Strings.getMessage(86), navigator, null);
                    navigator.show(confirm);
                    return;
                }
            } else {
                // Pending text is taken and cleared once, before the code is read, so it is gone
                // whatever the outcome.
                String pendingHeader = "";
                if (!StringUtil.isEmpty(account.pendingText)) {
                    pendingHeader = new String(account.pendingText);
                    account.pendingText = "";
                }
                // The statusCode parameter is overwritten with the code index that belongs to the
                // request: MAP 5, ALERT 4, ABORT 12, NONE 0, GET and SEARCH 11.
                if (result == SyncSession.STATE_MAP) {
                    statusCode = resp.getCode((short) 5);
                } else if (result == SyncSession.STATE_ALERT) {
                    statusCode = resp.getCode((short) 4);
                } else if (result == SyncSession.STATE_ABORT) {
                    statusCode = resp.getCode((short) 12);
                } else if (result == SyncSession.STATE_NONE) {
                    statusCode = resp.getCode((short) 0);
                } else if (result == SyncSession.STATE_GET || result == SyncSession.STATE_SEARCH) {
                    statusCode = resp.getCode((short) 11);
                }
                boolean errorFlag;
                if ((errorFlag = resp.isError((short) statusCode)) || statusCode == 404) {
                    // A failed unflag request shows message 99 for 501 or 406 and message 93
                    // otherwise. Every other request in this group shows message 96.
                    if (result == SyncSession.STATE_GET) {
                        CanvasForm confirm = MailScreenController.openForm(1114674,
                                statusCode != 501 && statusCode != 406 ? Strings.getMessage(93) : Strings.getMessage(99),
                                navigator, null);
                        navigator.show(confirm);
                        return;
                    }
                    CanvasForm confirm = MailScreenController.openForm(1114674, Strings.getMessage(96), navigator, null);
                    navigator.show(confirm);
                    return;
                }
                if (result == SyncSession.STATE_GET) {
                    Mailbox parseRequest;
                    MessageStore messageStore;
                    if ((parseRequest = account.getMessage().getRequest()) != null
                            && (messageStore = parseRequest.getStore()) != null) {
                        // After clearing flag 3, the selected message's seen state becomes 0;
                        // after setting it, 1. This assumes the selected index is valid in
                        // seenStates.
                        messageStore.seenStates[messageStore.getSelected()] = 0;
                    }
                    navigator.showMessage(account, Strings.getMessage(Strings.messageIds12));
                    return;
                }
                if (result == SyncSession.STATE_SEARCH) {
                    Mailbox parseRequest;
                    MessageStore messageStore;
                    if ((parseRequest = account.getMessage().getRequest()) != null
                            && (messageStore = parseRequest.getStore()) != null) {
                        messageStore.seenStates[messageStore.getSelected()] = 1;
                    }
                    MailApp.screens.restoreScreen(MailApp.withPrefix((short) 0, MailApp.buildArgs(null)));
                    return;
                }
                // Pending text from the server is shown as a prompt in place of the completion
                // form.
                if (!StringUtil.isEmpty(pendingHeader)) {
                    navigator.showPrompt(account, pendingHeader);
                    return;
                }
                // Only the four composer states have a prompt type; GET and SEARCH have already
                // returned.
                int promptType = -1;
                if (result == SyncSession.STATE_MAP) {
                    promptType = 4097;
                } else if (result == SyncSession.STATE_ALERT) {
                    promptType = 4098;
                } else if (result == SyncSession.STATE_ABORT) {
                    promptType = 4099;
                } else if (result == SyncSession.STATE_NONE) {
                    promptType = 4100;
                }
                if (promptType != -1) {
                    Object[] args = MailApp.buildArgs("");
                    // When that prompt type is pending, the arguments stored at index 3 of the
                    // navigator's current entry are reused instead of the default ones.
                    if (hasPending((short) promptType)) {
                        args = (Object[]) navigator.getCurrent()[3];
                    }
                    navigator.show(MailScreenController.createLimitedForm(1114672, Strings.getMessage(6), navigator, args));
                }
            }
        } else {
            // All three view states read code index 15. A failure shows message 81 for 406 and
            // message 103 otherwise, using the bare form for REPLACE.
            short code = resp.getCode((short) 15);
            boolean errorFlag;
            if ((errorFlag = resp.isError(code)) || code == 404) {
                CanvasForm confirm;
                if (result == SyncSession.STATE_REPLACE) {
                    confirm = MailScreenController.createBareForm(1114674,
                            code == 406 ? Strings.getMessage(81) : Strings.getMessage(103), navigator, null);
                } else {
                    confirm = MailScreenController.openForm(1114674,
                            code == 406 ? Strings.getMessage(81) : Strings.getMessage(103), navigator, null);
                }
                navigator.show(confirm);
                return;
            }
            // On success the notification setting in field 19 becomes "all" for a COPY request and
            // "off" for ADD or REPLACE, in the in-memory record or the stored active record.
            int activeId = MailStore.getActiveId();
            if (this.record != null) {
                if (result == SyncSession.STATE_COPY) {
                    this.record[19] = "all";
                } else {
                    this.record[19] = "off";
                }
            } else if (result == SyncSession.STATE_COPY) {
                MailStore.setField(activeId, 19, "all", false);
            } else {
                MailStore.setField(activeId, 19, "off", false);
            }
            CanvasForm alert = MailScreenController.createLimitedForm(1114672, Strings.getMessage(52), navigator, null);
            navigator.show(alert);
        }

        // Reached only by paths that did not return: a successful login, mailbox reload, message
        // fetch, composer completion or view change. The popup is shown over the form just
        // displayed.
        if (hasAlertData) {
            CanvasForm popup = MailScreenController.openForm(1114674, pendingData, navigator, null);
            navigator.show(popup);
        }
    }

    /**
     * Returns the ProfileEntry with the given id from the Profile of the
     * given category in the response's results, or null.
     */
    private static String readField(XmlResponse resp, String tag, String name) {
        // Scans every Results element. In each one it follows the first Item, Data, OzMail and
        // Profile, and when the Profile's category equals tag, it walks that Profile's entries.
        // The text of the last entry whose id equals name is returned; null means no match was
        // found.
        String found = null;
        XmlCursor pos = new XmlCursor();
        String[] refAttr = new String[1];
        String results;
        while ((results = XmlResponse.findElement(resp.getXml(), "Results", null, null,
                pos, pos.offset, false)) != null && results.length() > 0) {
            XmlCursor itemPos = new XmlCursor();
            // The item search starts from the text of the current Results match at offset -1.
            itemPos.text = pos.text;
            itemPos.offset = -1;
            String item = XmlResponse.findElement(results, "Item", null, null, itemPos, itemPos.offset, false);
            XmlCursor dataPos = new XmlCursor();
            String data = XmlResponse.findElement(item, "Data", null, null, dataPos, dataPos.offset, false);
            XmlCursor ozmailPos = new XmlCursor();
            String ozmail = XmlResponse.findElement(data, "OzMail", null, null, ozmailPos, ozmailPos.offset, false);
            XmlCursor profilePos = new XmlCursor();
            String profile = XmlResponse.findElement(ozmail, "Profile", new String[]{"category"}, refAttr,
                    profilePos, profilePos.offset, false);
            // refAttr is shared by the Profile and entry searches, so it holds the category here
            // and each entry's id inside the inner loop.
            if (!StringUtil.isEmpty(refAttr[0]) && refAttr[0].compareTo(tag) == 0) {
                XmlCursor entryPos = new XmlCursor();
                entryPos.text = profilePos.text;
                entryPos.offset = -1;
                String entry;
                // The entry walk stops at the first entry that is empty or has no id attribute, so
                // entries after such an entry are never checked.
                while ((entry = XmlResponse.findElement(profile, "ProfileEntry", new String[]{"id"}, refAttr,
                        entryPos, entryPos.offset, false)) != null
                        && entry.length() > 0 && refAttr[0] != null && refAttr[0].length() > 0) {
                    // A later entry with the same id replaces an earlier one, so the last match
                    // wins.
                    if (refAttr[0].compareTo(name) == 0) {
                        found = entry;
                    }
                }
            }
        }
        return found;
    }

    /**
     * Builds the mailbox list from the Results element answering the given
     * command; null when no Results element matches.
     */
    private static MailboxList parseMailboxes(Response response,
            String порядок) {
        // Returns null when no Results element carries the requested CmdRef. Otherwise it returns
        // a new list holding one Mailbox for each Item that has a usable source URI and numeric
        // counts.
        XmlResponse resp = (XmlResponse) response;

        MailboxList message = new MailboxList(false);
        XmlCursor pos = new XmlCursor();

        boolean found = false;
        String results;
        // Stops at the first Results whose CmdRef matches, leaving results pointing at it for the
        // item loop below.
        for (results = XmlResponse.findElement(resp.getXml(), "Results", null, null, pos, pos.offset, false);
                !StringUtil.isEmpty(results);
                results = XmlResponse.findElement(resp.getXml(), "Results", null, null, pos, pos.offset, false)) {
            String cmdref;
            if (!StringUtil.isEmpty(cmdref = XmlResponse.getValue(results, "CmdRef")) && cmdref.equals(порядок)) {
                found = true;
                break;
            }
        }
        if (!found) {
            return null;
        }

        XmlCursor itemPos = new XmlCursor();
        // Walks the Item children of the matching Results in order, using itemPos as the cursor.
        while (XmlResponse.findNode(results, itemPos.offset, "Item", itemPos)) {
            String назначение = XmlResponse.getValue(itemPos.text, "Source");
            String type = XmlResponse.getValue(назначение, "LocURI");
            if (StringUtil.isEmpty(type)) {
                continue;
            }

            // The source URI is split at "./MailboxView/" into the folder name and the remaining
            // path. Items with an empty URI or folder name are skipped.
            String[] pathParts = XmlResponse.splitPath("./MailboxView/", type);
            String folderName = pathParts[0];
            String path = pathParts[1];
            if (StringUtil.isEmpty(folderName)) {
                continue;
            }

            String data = XmlResponse.getValue(itemPos.text, "Data");
            String ozmail = XmlResponse.getValue(data, "OzMail");
            String head = XmlResponse.getValue(ozmail, "Mailbox");
            String[] titleAttr = new String[1];
            String name = XmlResponse.findText(head, "MailboxName", new String[]{"Type"}, titleAttr);

            // The Type attribute of MailboxName and the function attribute of Properties are
            // mapped to numbers through the Constants lookup tables.
            short mailboxType = Constants.lookup(Constants.MAILBOX_TYPES, titleAttr[0]);

            String[] fnattr = new String[1];
            XmlResponse.findText(head, "Properties", new String[]{"function"}, fnattr);
            short function = Constants.lookup(Constants.MAILBOX_FUNCTIONS, fnattr[0]);

            // The Mailbox constructor reads the first four states, so PROPERTY_NAMES must name at
            // least four attributes.
            String[] props = new String[Constants.PROPERTY_NAMES.length];
            XmlResponse.findElement(head, "Properties", Constants.PROPERTY_NAMES, props, null, -1, true);

            boolean[] propstates = new boolean[props.length];
            for (int i = 0; i < props.length; i++) {
                if (!StringUtil.isEmpty(props[i])) {
                    // An attribute counts as true when its text contains "true"; missing or empty
                    // attributes count as false.
                    propstates[i] = props[i].indexOf("true") > -1;
                } else {
                    propstates[i] = false;
                }
            }

            int unseen;
            String unseenText;
            // Missing Unseen or Total counts become 0, while a non-numeric value drops the whole
            // mailbox from the list.
            if (!StringUtil.isEmpty(unseenText = XmlResponse.getValue(head, "Unseen"))) {
                try {
                    unseen = Integer.parseInt(unseenText);
                } catch (NumberFormatException e) {
                    continue;
                }
            } else {
                unseen = 0;
            }

            int total;
            String totalText;
            if (!StringUtil.isEmpty(totalText = XmlResponse.getValue(head, "Total"))) {
                try {
                    total = Integer.parseInt(totalText);
                } catch (NumberFormatException e) {
                    continue;
                }
            } else {
                total = 0;
            }

            // Functions 0, 2, 3, 4 and 5 get localized names in place of the server's MailboxName;
            // other functions keep the server name.
            if (function == 0) {
                name = Strings.getMessage(Strings.messageIds26);
            } else if (function == 2) {
                name = Strings.getMessage(Strings.messageIds27);
            } else if (function == 3) {
                name = Strings.getMessage(Strings.messageIds28);
            } else if (function == 4) {
                name = Strings.getMessage(Strings.messageIds1);
            } else if (function == 5) {
                name = Strings.getMessage(Strings.messageIds29);
            }

            Mailbox mailbox = new Mailbox(
                    folderName, path, name, mailboxType, function,
                    propstates[0], propstates[1], propstates[2], propstates[3],
                    unseen, total, 20);
            if (function == 4) {
                mailbox.inbox = true;
            }
            // The server folder "INBOX" is renamed "Inbox", the same name showMailboxMenu uses for
            // its Inbox view request.
            if (mailbox.folderName.equals("INBOX")) {
                mailbox.folderName = "Inbox";
            }
            if (function == 5) {
                mailbox.special = true;
            }
            // Each parsed mailbox is passed to setRequest in document order.
            message.setRequest(mailbox);
        }

        return message;
    }

    /** Returns the data of an Alert item in the header that has no Meta, or an empty string. */
    private static String readAlertData(XmlResponse resp) {
        // Returns an empty string unless the header holds an Alert with an Item. The Item's Data
        // is returned only when it has no Meta child.
        String result = "";
        XmlCursor pos = new XmlCursor();
        // pos is reused, so the Item search runs inside the Alert just found and then moves pos to
        // that Item.
        if (XmlResponse.findNode(resp.getHeader(), 0, "Alert", pos) && XmlResponse.findNode(pos.text, 0, "Item", pos)) {
            XmlCursor metaPos = new XmlCursor();
            if (!XmlResponse.findNode(pos.text, 0, "Meta", metaPos)) {
                result = XmlResponse.getValue(pos.text, "Data");
            }
        }
        return result;
    }

    /**
     * Reads message headers, attachments and, when validate is set, content
     * for the mailbox targeted by the Results answering the given command.
     * Returns the ids of the messages whose content was read, or null.
     */
    private Vector parseMessages(MailboxList message, Response response,
            boolean validate, String tag) {
        // Returns null when there is no matching Results, no mailbox list, no mailbox for the
        // target folder, or a path mismatch. Otherwise it returns the ids whose content was read,
        // which stays empty when validate is false.
        XmlResponse resp = (XmlResponse) response;
        XmlCursor pos = new XmlCursor();
        boolean found = false;
        String results;
        for (results = XmlResponse.findElement(resp.getXml(), "Results", null, null, pos, pos.offset, false);
                !StringUtil.isEmpty(results);
                results = XmlResponse.findElement(resp.getXml(), "Results", null, null, pos, pos.offset, false)) {
            String cmdref;
            if (!StringUtil.isEmpty(cmdref = XmlResponse.getValue(results, "CmdRef")) && cmdref.equals(tag)) {
                found = true;
                break;
            }
        }
        if (!found) {
            return null;
        }

        XmlCursor itemPos = new XmlCursor();
        // The target URI is split at "./MailboxView/"; its folder part picks the mailbox to fill.
        String targetRef = XmlResponse.getValue(results, "TargetRef");
        String[] target = XmlResponse.splitPath("./MailboxView/", targetRef);
        if (message == null) {
            return null;
        }
        Mailbox mailbox;
        if ((mailbox = message.findMailbox(target[0])) == null) {
            return null;
        }
        if (!selectMailbox(mailbox, targetRef, "./MailboxView/")) {
            return null;
        }

        Vector loaded = new Vector(validate ? 1 : 0);
        boolean ended = false;
        while (XmlResponse.findNode(results, itemPos.offset, "Item", itemPos)) {
            String[] pageAttr = new String[1];
            // Items carrying a Page element with an ended attribute are page markers, not
            // messages. They set the store's ended state, and once the last page has arrived for a
            // store that isn't persisted, field 11 of the active record is reset to "0".
            XmlResponse.findText(itemPos.text, "Page", new String[]{"ended"}, pageAttr);
            if (!StringUtil.isEmpty(pageAttr[0])) {
                if (pageAttr[0].indexOf("true") > -1) {
                    ended = true;
                }
                mailbox.getStore().setEnded(ended);
                if (ended && !mailbox.getStore().persisted) {
                    MailStore.setField(MailStore.getActiveId(), 11, "0", true);
                }
                continue;
            }

            String source = XmlResponse.getValue(itemPos.text, "Source");
            String locUri;
            if (StringUtil.isEmpty(locUri = XmlResponse.getValue(source, "LocURI"))) {
                continue;
            }
            // Message URIs are split at "./MessageView/" into the message id and its path; items
            // without an id are skipped.
            String[] idParts = XmlResponse.splitPath("./MessageView/", locUri);
            String messageId = idParts[0];
            String messagePath = idParts[1];
            if (StringUtil.isEmpty(messageId)) {
                continue;
            }

            String data = XmlResponse.getValue(itemPos.text, "Data");
            // seenState is 1 when the seen attribute contains "true", 0 when it contains "false",
            // and 2 when it contains neither. It is stored only when the attribute is present at
            // all.
            int seenState = 2;
            String[] messageAttr = new String[2];
            String body = XmlResponse.findText(data, "Message", new String[]{"attachment", "seen"}, messageAttr);
            boolean hasSeen = messageAttr[1].length() > 0;
            boolean hasAttachmentAttr = messageAttr[0].length() > 0;
            if (hasSeen) {
                if (messageAttr[1].indexOf("true") > -1) {
                    seenState = 1;
                } else if (messageAttr[1].indexOf("false") > -1) {
                    seenState = 0;
                } else {
                    seenState = 2;
                }
            }
            boolean hasAttachments = messageAttr[0].indexOf("true") > -1;

            String header;
            // Header fields are stored only for messages whose Message body holds a Header
            // element.
            if (!StringUtil.isEmpty(header = XmlResponse.getValue(body, "Header"))) {
                MessageStore store = mailbox.getStore();
                if (!mailbox.hasStore) {
                    mailbox.attach(store);
                }
                // A known id reuses its slot. A new id takes the next free slot, and if reserve
                // refuses it, the item's header is skipped.
                int slot = store.size();
                int existing;
                if ((existing = store.indexOf(messageId)) > -1) {
                    slot = existing;
                } else if (!store.reserve(slot, messageId)) {
                    continue;
                }
                store.ids[slot] = messageId;
                store.paths[slot] = messagePath;
                String subject = XmlResponse.getValue(header, "Subject");
                store.subjects[slot] = subject;
                String[] attr = new String[1];
                store.fromNames[slot] = XmlResponse.findText(header, "From", new String[]{"address"}, attr);
                store.fromAddresses[slot] = new String(attr[0]);

                // Only the first Reply-To recipient is kept; with none, name and address are empty
                // strings.
                String replyTo = XmlResponse.findText(header, "ReplyTo", new String[]{"count"}, attr);
                Vector replyNames = new Vector(1);
                Vector replyAddresses = new Vector(1);
                XmlResponse.collectRecipients(new XmlCursor(), replyTo, replyNames, replyAddresses, "Recipient", "address");
                store.replyToNames[slot] = replyNames.size() >= 1 ? (String) replyNames.elementAt(0) : "";
                store.replyToAddresses[slot] = replyAddresses.size() >= 1 ? (String) replyAddresses.elementAt(0) : "";

                // Each recipient list records whether the server truncated it and the count
                // attribute. A missing or non-numeric count is stored as -1.
                boolean toTruncated = XmlResponse.findText(header, "To", new String[]{"truncated"}, attr).indexOf("true") > -1;
                String to = "";
                int toCount = -1;
                try {
                    to = XmlResponse.findText(header, "To", new String[]{"count"}, attr);
                    String countText;
                    if (!StringUtil.isEmpty(countText = attr[0])) {
                        toCount = Integer.parseInt(countText);
                    }
                } catch (NumberFormatException e) {}
                Vector toNames = new Vector(1);
                Vector toAddresses = new Vector(1);
                XmlResponse.collectRecipients(new XmlCursor(), to, toNames, toAddresses, "Recipient", "address");
                store.toAddresses[slot] = toAddresses;
                store.toNames[slot] = toNames;
                store.toTruncated[slot] = toTruncated;
                store.toCounts[slot] = toCount;

                boolean ccTruncated = XmlResponse.findText(header, "Cc", new String[]{"truncated"}, attr).indexOf("true") > -1;
                String cc = "";
                int ccCount = -1;
                try {
                    cc = XmlResponse.findText(header, "Cc", new String[]{"count"}, attr);
                    String countText;
                    if (!StringUtil.isEmpty(countText = attr[0])) {
                        ccCount = Integer.parseInt(countText);
                    }
                } catch (NumberFormatException e) {}
                Vector ccNames = new Vector(1);
                Vector ccAddresses = new Vector(1);
                XmlResponse.collectRecipients(new XmlCursor(), cc, ccNames, ccAddresses, "Recipient", "address");

                String[] bccAttr = new String[1];
                // Bcc is read as a single name and address; empty values leave the vectors empty.
                String bccName = XmlResponse.findText(header, "Bcc", new String[]{"address"}, bccAttr);
                String bccAddress = new String(bccAttr[0]);
                Vector bccNames = new Vector(1);
                Vector bccAddresses = new Vector(1);
                if (!StringUtil.isEmpty(bccName)) {
                    bccNames.addElement(bccName);
                }
                if (!StringUtil.isEmpty(bccAddress)) {
                    bccAddresses.addElement(bccAddress);
                }
                store.ccAddresses[slot] = ccAddresses;
                store.ccNames[slot] = ccNames;
                store.ccTruncated[slot] = ccTruncated;
                store.ccCounts[slot] = ccCount;
                store.bccNames[slot] = bccNames;
                store.bccAddresses[slot] = bccAddresses;
                store.dates[slot] = XmlResponse.getValue(header, "Date");
                if (hasSeen) {
                    store.seenStates[slot] = (short) seenState;
                }
                new XmlCursor();
                String flagSet = XmlResponse.getValue(header, "FlagSet");
                String[] flagAttr = new String[1];
                // Each flag is set when its word appears in the text returned for the Flag element
                // of FlagSet.
                store.answered[slot] = XmlResponse.findText(flagSet, "Flag", new String[]{"id"}, flagAttr).indexOf("answered") > -1;
                store.flagged[slot] = XmlResponse.findText(flagSet, "Flag", new String[]{"id"}, flagAttr).indexOf("flagged") > -1;
                store.deleted[slot] = XmlResponse.findText(flagSet, "Flag", new String[]{"id"}, flagAttr).indexOf("deleted") > -1;
                // A missing or non-numeric DisplaySize is stored as 0.
                int displaySize = 0;
                String sizeText = XmlResponse.getValue(header, "DisplaySize");
                try {
                    if (!StringUtil.isEmpty(sizeText)) {
                        displaySize = Integer.parseInt(sizeText);
                    }
                } catch (NumberFormatException e) {}
                store.displaySizes[slot] = displaySize;
                if (hasAttachmentAttr) {
                    store.hasAttachments[slot] = hasAttachments;
                }
                // Any previously loaded body is discarded each time a header is stored, so content
                // must be requested again after the message is listed again.
                store.bodyOffsets[slot] = -1;
                store.contentText[slot] = "";
                store.contentHtml[slot] = "";
                store.contentRaw[slot] = "";
                store.contentQuoted[slot] = "";
                store.contentSignature[slot] = "";
                store.contentParts[slot] = new Vector(0);
                store.contentPartTypes[slot] = new Vector(0);
                store.contentType[slot] = "";
                store.contentCache[slot] = null;
                // The message count grows only for new slots, so listing an id again doesn't count
                // it twice.
                if (existing <= -1) {
                    store.count++;
                }
            }

            MessageStore owner;
            int index;
            // Attachments are read only for messages marked with attachments that already have a
            // slot in the store.
            if (hasAttachments && (index = (owner = mailbox.getStore()).indexOf(messageId)) > -1) {
                boolean replace = true;
                String[] attachmentAttrs = {"name", "id", "size"};
                Vector names = new Vector(1);
                Vector ids = new Vector(1);
                Vector sizes = new Vector(1);
                Vector types = new Vector(1);
                Vector encodings = new Vector(1);
                XmlCursor attachmentPos = new XmlCursor();
                String[] values = new String[3];
                String attachment = XmlResponse.findElement(body, "Attachment", attachmentAttrs, values,
                        attachmentPos, attachmentPos.offset, false);
                // The loop ends when an Attachment has neither a name attribute nor any text. Each
                // attachment adds its name, id, size, MimeType and Encoding to parallel vectors.
                for (; !StringUtil.isEmpty(values[0]) || !StringUtil.isEmpty(attachment);
                        values = new String[3], attachment = XmlResponse.findElement(body, "Attachment", attachmentAttrs,
                                values, attachmentPos, attachmentPos.offset, false)) {
                    names.addElement(new String(values[0]));
                    ids.addElement(new String(values[1]));
                    sizes.addElement(new String(values[2]));
                    types.addElement(XmlResponse.getValue(attachment, "MimeType"));
                    encodings.addElement(XmlResponse.getValue(attachment, "Encoding"));
                }
                // Keep the known attachments when the response lists none
                if (names.size() <= 0 && owner.attachmentNames != null && owner.attachmentNames[index] != null
                        && owner.attachmentNames[index].size() > 0) {
                    replace = false;
                }
                // Replacing the vectors also sets hasAttachments for that slot.
                if (replace) {
                    owner.hasAttachments[index] = true;
                    owner.attachmentNames[index] = names;
                    owner.attachmentIds[index] = ids;
                    owner.attachmentSizes[index] = sizes;
                    owner.attachmentTypes[index] = types;
                    owner.attachmentEncodings[index] = encodings;
                }
            }

            if (validate) {
                // All three numeric attributes ignore non-numeric values, leaving total and
                // current size at 0 and offset at -1.
                String[] contentAttrs = {"totalsize", "currentsize", "converted", "ended", "offset"};
                int totalSize = 0;
                int currentSize = 0;
                int offset = -1;
                String[] contentValues = new String[contentAttrs.length];
                String content;
                if (!StringUtil.isEmpty(content = XmlResponse.getValue(body, "Content"))) {
                    String contentData = XmlResponse.findText(content, "ContentData", contentAttrs, contentValues);
                    try {
                        if (!StringUtil.isEmpty(contentValues[0])) {
                            totalSize = Integer.parseInt(contentValues[0]);
                        }
                    } catch (NumberFormatException e) {}
                    try {
                        if (!StringUtil.isEmpty(contentValues[1])) {
                            currentSize = Integer.parseInt(contentValues[1]);
                        }
                    } catch (NumberFormatException e) {}
                    String converted = contentValues[2];
                    boolean contentEnded = contentValues[3].indexOf("true") > -1;
                    try {
                        if (!StringUtil.isEmpty(contentValues[4])) {
                            offset = Integer.parseInt(contentValues[4]);
                        }
                    } catch (NumberFormatException e) {}
                    // A finished body ending in a single line break gets a second one
                    int length;
                    // For example, "Hi\r\n" (length 4) ends in a CR LF with 'i' before it, so it
                    // becomes "Hi\r\n\r\n". "Hi\n\r\n" is left as it is.
                    if (contentEnded && (length = contentData.length()) > 2 && contentData.charAt(length - 1) == '\n'
                            && contentData.charAt(length - 2) == '\r' && contentData.charAt(length - 3) != '\n') {
                        StringBuffer buffer = new StringBuffer(contentData);
                        buffer.append('\r');
                        buffer.append('\n');
                        contentData = buffer.toString();
                    }
                    mailbox.getStore().appendContent(messageId, totalSize, currentSize, converted, contentEnded, offset,
                            contentData, false, false);
                    // Only ids whose Content element was non-empty are returned, and then only
                    // when validate is set.
                    loaded.addElement(messageId);
                }
            }
        }
        // The store is marked through setState(true, false) after every item, when any parsing got
        // this far.
        mailbox.getStore().setState(true, false);
        return loaded;
    }

    /** Sets the mailbox's path when the URI, split at the given prefix, names this mailbox. */
    private static boolean selectMailbox(Mailbox mailbox, String тип,
            String folder) {
        // Splits the URI at the given prefix; a folder part that differs from the mailbox's own
        // name returns false and leaves the path unchanged.
        String[] parts = XmlResponse.splitPath(folder, тип);
        String folderName = parts[0];
        String path = parts[1];

        if (!folderName.equals(mailbox.folderName)) {
            return false;
        }

        mailbox.setPath(path);
        return true;
    }

    /** Handles the commands of the upgrade dialogs. */
    public final void commandAction(
            Command cmd, Widget item, CanvasForm current) {

        // Both upgrade commands read the address and version that the STATE_MOVE handler put in
        // the form's arguments.
        if (cmd == linkCommand || cmd == actionCommand) {
            Object[] formArgs = (Object[]) current.getArgs();
            String url = (String) formArgs[0];
            String version = (String) formArgs[1];

            // Recording the version as alert setting 10 makes the next status-205 check find a
            // match and skip the upgrade dialog. Only the status-205 dialog supplies a version.
            if (!StringUtil.isEmpty(version)) {
                // Mark the upgrade version as handled
                SyncSession.initialized = false;
                MailStore.setSetting((short) 10, version);
                MailStore.releaseSession();
            }

            if (cmd == linkCommand) {
                if (StringUtil.isEmpty(url)) {
                    navigator.show(account);
                } else {
                    // Addresses without an http or https scheme are given an http prefix before
                    // the platform is asked to open them.
                    if (!url.toLowerCase().startsWith("http")) {
                        url = "http://" + url;
                    }
                    try {
                        // When the platform accepts the request, the application exits. If no
                        // handler is found, the navigator returns to the account.
                        MailApp.midlet.platformRequest(url);
                        navigator.exit(true, false, true);
                    } catch (ConnectionNotFoundException e) {
                        navigator.show(account);
                    }
                }
            } else if (cmd == actionCommand) {
                // actionCommand is CanvasForm.okCommand only in the dialog for Status 405, and then OK
                // finishes the application.
                if (cmd == CanvasForm.okCommand) {
                    navigator.exit(true, false, true);
                } else {
                    // Declining a forced upgrade returns to the account. Declining an automatic
                    // one shows message 54 with this screen as its listener, and that form's
                    // cancel command becomes backCommand.
                    if (account.forceUpgrade) {
                        navigator.show(account);
                    } else {
                        backCommand = CanvasForm.cancelCommand;
                        CanvasForm form = MailScreenController.createBareForm(
                                1114672, Strings.getMessage(54), this, null);
                        navigator.show(form);
                    }
                }
            }
        } else if (cmd == backCommand) {
            SyncSession session = (SyncSession) account;
            // The response held by the status-205 check is dispatched again with status 0 and its
            // original state. That skips the version check and failure handling, so the original
            // request's branch finally runs.
            session.dispatchResponse(0, null, session.lastResponse, session.pendingKey, null);
        }
    }
}
