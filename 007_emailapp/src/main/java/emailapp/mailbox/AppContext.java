package emailapp.mailbox;

import emailapp.app.MailApp;
import emailapp.compose.ComposeForm;
import emailapp.compose.ComposeScreen;
import emailapp.compose.ConfigForm;
import emailapp.compose.FolderScreen;
import emailapp.compose.MailScreenController;
import emailapp.compose.MessageListScreen;
import emailapp.lang.Strings;
import emailapp.protocol.Response;
import emailapp.protocol.SyncMessage;
import emailapp.screen.ScreenManager;
import emailapp.store.MailStore;
import emailapp.store.Mailbox;
import emailapp.store.MessageStore;
import emailapp.sync.MailAccount;
import emailapp.util.StringUtil;
import emailapp.widget.CommandListener;
import emailapp.widget.CanvasForm;
import emailapp.widget.FormItem;
import emailapp.widget.Widget;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * The application controller: it starts on the account list, opens the sign-in form, the mailbox
 * list, the message view and the composer, turns screen descriptors (see ScreenManager) into
 * screens, hands the server's replies to the session controller on the display thread, and closes
 * the notices that it is the listener of.
 */
public final class AppContext implements CommandListener {

    public static AppContext instance;

    public final MailApp midlet;
    public final Display display;
    /** The session controller: sign-in, mailbox requests and their replies. */
    public final MailboxScreen router;
    /** The view that "Folders" on the account list opens: this controller's mailbox list. */
    public final AppContext accountsView = this;
    public boolean paused;

    private FolderScreen home;
    private MessageListScreen listScreen;
    /** The session whose mailboxes the list shows: an account opened again gets a list of its own. */
    private MailAccount listAccount;
    private MailScreenController viewer;
    private Object[] current = ScreenManager.getMainScreen();
    private Command upgradeCommand;
    /** The composer shown last, whose address lookups come back here. */
    private ComposeScreen composer;
    private Command acceptCommand;
    /** The password of the last sign-in, for the request that follows accepted terms. */
    private String password;
    /** A "load more" of the message view waits for its reply, which shows the new part. */
    private boolean moreAsked;
    /** The status screen of the request under way. */
    private CanvasForm busy;
    /** The form shown last: a form that its listener shows over it goes back where it goes. */
    private CanvasForm shown;

    public AppContext(MailApp midlet) {
        instance = this;
        this.midlet = midlet;
        this.display = Display.getDisplay(midlet);
        new ScreenManager(display);
        MailStore.open();
        this.router = new MailboxScreen(this);
        this.viewer = new MailScreenController(this);
    }

    /**
     * Checks for a newer version on the server of the last provider, then opens home: the account
     * list, or the provider list on a first run without accounts. The check's status and its offer
     * go back to that first view (the form made last), which a home made again would not open on.
     */
    public void start() {
        home = new FolderScreen(null, this);
        current = new Object[]{CanvasForm.instance.view};
        router.syncStatus(MailStore.newRecordId());
        restoreScreen(current);
    }

    public void resume() {
        restoreScreen(current);
    }

    // ---- screens

    /**
     * Shows a screen. A form without a screen to go back to returns to the one it covers, or,
     * over a request's status screen, to where that request was made, and over a form of its own
     * listener (the answer to its dialog), to where that form returns. No screen is home.
     */
    public void show(Object screen) {
        if (screen instanceof CanvasForm) {
            CanvasForm form = (CanvasForm) screen;
            Displayable covered = ScreenManager.instance.current();
            if (form.getResult() == null && covered != form.view) {
                form.setResult(busy != null && covered == busy.view ? busy.getResult()
                        : shown != null && covered == shown.view && shown.getListener() == form.getListener()
                        ? shown.getResult() : new Object[]{covered});
            }
            shown = form;
            ScreenManager.instance.setCurrent(form.view);
        } else if (screen instanceof Displayable) {
            ScreenManager.instance.setCurrent((Displayable) screen);
        } else if (screen instanceof Object[] || screen == null) {
            restoreScreen((Object[]) screen);
        } else if (screen instanceof MailAccount) {
            restoreScreen(ScreenManager.createStatusScreen(null));
        }
    }

    /** The mailbox list of the session (true) or home. */
    public void show(boolean list) {
        restoreScreen(list && router.account != null ? ScreenManager.createStatusScreen(null) : ScreenManager.getMainScreen());
    }

    public Object[] getCurrent() {
        return current;
    }

    public short getMode() {
        return current[0] instanceof Short ? ((Short) current[0]).shortValue() : ScreenManager.HOME;
    }

    public void navigateTo(short mode) {
        restoreScreen(new Object[]{new Short(mode), null, null, null, null, null});
    }

    /** Shows the screen a descriptor names, after its notice when it has one. */
    public void restoreScreen(Object[] args) {
        if (args == null) {
            args = ScreenManager.getMainScreen();
        }
        if (!(args[0] instanceof Short)) {
            show(args[0]);
            return;
        }
        if (args.length > 1 && args[1] instanceof String && ((String) args[1]).length() > 0) {
            Object[] next = (Object[]) copy(args);
            next[1] = null;
            show(MailScreenController.createLimitedForm(1114672, (String) args[1], this, next));
            return;
        }
        short code = ((Short) args[0]).shortValue();
        if (code != ScreenManager.MESSAGE) {
            current = args;
        }
        MailAccount session = router.account;
        switch (code) {
            case ScreenManager.LIST:
                if (session == null || session.getCurrentMailbox() == null) {
                    showHome();
                    return;
                }
                Mailbox mailbox = session.getCurrentMailbox();
                if (!mailbox.getStore().isLoaded() && args[1] == null) {
                    router.showMessageInfo(mailbox.getStore().readOnly, 0, mailbox, mailbox.path,
                            String.valueOf(mailbox.getStore().pageSize), "", Strings.getMessage(211));
                    return;
                }
                if (listScreen == null || listAccount != session) {
                    listScreen = new MessageListScreen(listAccount = session, this);
                }
                listScreen.reloadMailbox(session.getCurrentMailbox());
                listScreen.show();
                return;
            case ScreenManager.MESSAGE:
                showMessageView(args[2] instanceof Short ? ((Short) args[2]).shortValue() : 0);
                return;
            case 4097:
            case 4098:
            case 4099:
            case 4100:
                compose((short) (code == 4097 ? 0 : code == 4100 ? 1 : code == 4099 ? 2 : 3), args);
                return;
            case 4115:
                new ConfigForm(this, ScreenManager.getMainScreen(), true, Strings.getMessage(140)).refresh();
                return;
            default:
                showHome();
        }
    }

    private static Object copy(Object[] a) {
        Object[] b = new Object[a.length];
        System.arraycopy(a, 0, b, 0, a.length);
        return b;
    }

    /** Home, whose row of the session's account shows the unread mail the sync has listed in its inbox. */
    private void showHome() {
        current = ScreenManager.getMainScreen();
        Mailbox inbox = router.account == null ? null : router.account.getMessage().findMailbox("Inbox");
        if (inbox != null) {
            MessageStore store = inbox.getStore();
            int unread = 0;
            for (int i = 0; i < store.count; i++) {
                unread += store.seenStates[i] == 1 || store.seenStates[i] == 3 ? 0 : 1;
            }
            MailStore.setField(MailStore.getActiveId(), 11, String.valueOf(unread), true);
        }
        MailStore.setCurrentIndex(-1, true);
        if (home != null) {
            MailStore.removeListener(home);
        }
        home = new FolderScreen(null, this);
    }

    /** A screen with a text while a request is under way. */
    public void showStatus(String text, int progress, boolean cancel) {
        showStatus(text, progress, cancel, false);
    }

    public void showStatus(String text, int progress, boolean cancel, boolean background) {
        busy = new CanvasForm(this);
        busy.append(FormItem.createTextItem(busy, text == null ? "" : text, false, true, 0, false));
        busy.setRightCommand(CanvasForm.cancelCommand);
        busy.setResult(current);
        show(busy);
    }

    /** The mailbox list with a notice. */
    public void showMessage(Object account, String text) {
        restoreScreen(ScreenManager.createStatusScreen(text));
    }

    public void showPrompt(Object account, String text) {
        restoreScreen(ScreenManager.createStatusScreen(text));
    }

    /** The terms of the service; OK goes on to the account list. */
    /** The terms of the service: Accept sets the new account up again, Back leaves it. */
    public void showTerms(String terms) {
        CanvasForm form = MailScreenController.createBareForm(-1, terms, this, ScreenManager.getMainScreen());
        acceptCommand = form.setLeftCommand(form.createCommand(Strings.getMessage(219)));
        form.setRightCommand(CanvasForm.backCommand);
        show(form);
    }

    /** Event 257: a new account that takes notifications; its mode is sent after sign-in. */
    public void dispatch(int event) {
    }

    public void closeMenus() {
    }

    public void resetIdleTimer() {
    }

    public void clearHistory() {
    }

    public void prepareProperties() {
    }

    public void prepareCompose() {
    }

    public void setPendingScreen(MessageListScreen screen) {
        listScreen = screen;
    }

    public void openLink(String target, int type) {
        ScreenManager.instance.openLink(target, type);
    }

    public void exit(Object account) {
        exit(true, false, false);
    }

    public void exit(boolean save, boolean a, boolean b) {
        MailStore.saveSettings();
        midlet.notifyDestroyed();
    }

    // ---- accounts and sign-in

    /**
     * Opens an account of the list, or, while a provider is picked (the store's current index),
     * the sign-in form of a new account of that provider; -1 returns home.
     */
    public void open(int id, Object args) {
        if (MailStore.getCurrentIndex() >= 0) {
            signIn(MailStore.getCurrentIndex(), -1);
            return;
        }
        if (id < 0) {
            showHome();
            return;
        }
        MailStore.setActiveId(id);
        String[] rec = MailStore.getRecord(id);
        if (MailStore.isAuthorized(id) || MailStore.isLocal(id)) {
            router.openMessage(id, "Inbox", Strings.getMessage(Strings.MSG_OPENING), false, false, rec[6]);
        } else {
            signIn(MailStore.parseInt(rec[0], 0), id);
        }
    }

    public void openCached(int id, boolean any) {
        open(id, null);
    }

    public void openMessage(int id, boolean reopen) {
        signIn(MailStore.parseInt(MailStore.getField(id, 0), 0), id);
    }

    /** Signs an account in again from the start: its session is dropped first. */
    public void openFolder(String key, String accountId, String from, int type, int folderKey, String user,
            String server, String extra) {
        int id = MailStore.findAccount(accountId);
        MailStore.setField(id, 18, "0", true);
        signIn(type, id);
    }

    /** The sign-in form: a new account of the provider (id -1), or the account id. */
    private void signIn(int type, int id) {
        String[] rec = MailStore.getRecord(id);
        ComposeForm form;
        if (rec == null) {
            form = new ComposeForm(type, null, MailStore.getDisplayName(String.valueOf(type)), "", "", "", "", "",
                    true, false, false, false, -1, null, null, this, true, false);
        } else {
            form = new ComposeForm(type, null, rec[5], "", "", rec[17], "1".equals(rec[7]), false, false, false, id,
                    null, null, this, true, false);
        }
        current = new Object[]{new Short((short) 4103), null, null, null, null, ScreenManager.createStatusScreen(null)};
        form.openAddressPicker();
    }

    /**
     * The sign-in form's submit: stores a new account as the record being made, or updates the
     * account id, then signs in with the password.
     */
    public void send(int id, String name, String body, String user, String domain, String password,
            boolean remember, Object extra, int type, boolean a, boolean b) {
        String[] rec = id >= 0 ? MailStore.getRecord(id) : MailStore.newRecord(type);
        rec[5] = user;
        rec[17] = domain == null ? "" : domain;
        rec[2] = user.indexOf('@') < 0 ? user + rec[17] : user;
        rec[4] = StringUtil.isEmpty(name) ? rec[4].length() > 0 ? rec[4] : rec[2] : name;
        rec[7] = remember ? "1" : "0";
        rec[6] = remember ? password : "";
        rec[13] = MailStore.getSetting(type, (short) 1);
        if (id >= 0) {
            MailStore.saveSettings();
            MailStore.setActiveId(id);
            router.record = null;
        } else {
            router.record = rec;
            MailStore.setActiveId(-1);
        }
        this.password = password;
        router.openMessage(id, "Inbox", Strings.getMessage(Strings.MSG_OPENING), id < 0, false, password);
    }

    public void refresh() {
    }

    // ---- the mailbox

    /** Switches to the mailbox shown in the list's account choice. */
    public void startConnection(Object account, String text) {
        Mailbox mailbox = ((MailAccount) account).getCurrentMailbox();
        router.showMessageInfo(mailbox.getStore().readOnly, 0, mailbox, mailbox.path, "", "", text);
    }

    /** Deletes the current message (current) or the selected ones on the server. */
    public void startSync(boolean current, boolean any) {
        Mailbox mailbox = router.account.getCurrentMailbox();
        MessageStore store = mailbox.getStore();
        String[] ids = current ? new String[]{store.ids[Math.max(0, store.currentIndex)]} : store.getSelectedIds();
        String[] paths = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            paths[i] = store.paths[store.indexOf(ids[i])];
        }
        showStatus(Strings.getMessage(8), -1, false);
        router.showRecipientList(mailbox, ids, mailbox.path, paths, store);
    }

    /** Removes the selected messages of a mailbox that is not on the server. */
    public void startDownload(Object account, Object args) {
        restoreScreen(ScreenManager.createStatusScreen(null));
    }

    /** The account's notification mode: all new mail, or off. */
    public void showSettings(Object account) {
        viewer.showToggleDialog(account, "all".equals(MailStore.getField(MailStore.getActiveId(), 19)));
    }

    /** The application's name and version, with the check for a newer version. */
    public void showHelp(Object account) {
        CanvasForm info = MailScreenController.buildInfoForm(this, true);
        upgradeCommand = info.createCommand(Strings.getMessage(193));
        info.setLeftCommand(upgradeCommand);
        info.setRightCommand(CanvasForm.backCommand);
        info.setResult(getCurrent());
        show(info);
    }

    public void returnTo(Object account) {
        restoreScreen(ScreenManager.createStatusScreen(null));
    }

    /** The notification mode: true sends "all", false "off". */
    public void setToggle(boolean all) {
        showStatus(Strings.getMessage(5), -1, false);
        router.refreshMailbox(all);
    }

    /** Deletes the message shown, without asking again. */
    public void showResult(boolean current, boolean any) {
        startSync(true, false);
    }

    /** Ends an address lookup of the composer: the picked address goes into its field. */
    public void showSelection(String[] picked, boolean any) {
        router.account.getMessage().setFlag(null);
        if (composer == null) {
            restoreScreen(ScreenManager.createStatusScreen(null));
            return;
        }
        if (picked != null) {
            composer.appendRecipients(picked, false);
        }
        composer.scheduleAction((short) 0);
    }

    /** The details of the message shown: date, size and attachments. */
    public void openDetails(Object account) {
        MessageStore store = router.account.getCurrentMailbox().getStore();
        int i = Math.max(0, store.currentIndex);
        CanvasForm form = new CanvasForm(this);
        form.append(FormItem.createTextItem(form, store.subjects[i], false, true, 0, false));
        form.append(FormItem.createTextItem(form, store.dates[i], false, false, 0, false));
        form.append(FormItem.createTextItem(form, store.displaySizes[i] + " B", false, false, 0, false));
        Vector names = store.attachmentNames[i];
        for (int j = 0; names != null && j < names.size(); j++) {
            form.append(FormItem.createTextItem(form, (String) names.elementAt(j), true, false, 0, false));
        }
        form.setResult(ScreenManager.createChildScreen((short) 0, null));
        show(form);
    }

    /** The message view of the list's current message; direction 1 loads its next 1024 bytes. */
    private void showMessageView(short direction) {
        Mailbox mailbox = router.account.getCurrentMailbox();
        MessageStore store = mailbox.getStore();
        int i = store.currentIndex;
        if (i < 0 || i >= store.count) {
            restoreScreen(ScreenManager.createStatusScreen(null));
            return;
        }
        if (store.bodyOffsets[i] < 0 || direction == 1 && !store.contentEnded[i]) {
            showStatus(Strings.getMessage(211), -1, false);
            int offset = Math.max(0, store.bodyOffsets[i]);
            moreAsked = direction == 1;
            router.moveMessage(offset, 1024, mailbox, store.paths[i], store.ids[i], mailbox.path, null, false);
            return;
        }
        if (store.seenStates[i] == 0) {
            router.setFlagged(mailbox, store.ids[i], true);
            return;
        }
        if (moreAsked) {
            moreAsked = false;
            direction = 1;
        }
        CanvasForm form = viewer.buildMessageView(store.ids[i], store.subjects[i], store.dates[i], router.account, false,
                store);
        String text = store.contentText[i] == null ? "" : store.contentText[i];
        Vector parts = new Vector();
        for (int at = 0; at < text.length(); at += 1024) {
            parts.addElement(text.substring(at, Math.min(text.length(), at + 1024)));
        }
        viewer.buildAttachmentList(true, direction == 1 ? 1 : 0, parts, store.contentEnded[i],
                store.totalSizes[i] - text.length(), 1, 2, form);
        show(form);
    }

    /** The composer of the given kind (0 new, 1 reply, 2 reply to all, 3 forward), back to args[3] when left. */
    private void compose(short sendType, Object[] args) {
        if (!(args[3] instanceof Object[])) {
            args[3] = ScreenManager.createStatusScreen(null);
        }
        Mailbox mailbox = router.account == null ? null : router.account.getCurrentMailbox();
        String id = null;
        if (mailbox != null && sendType != 0) {
            MessageStore store = mailbox.getStore();
            id = store.currentIndex >= 0 ? store.ids[store.currentIndex] : null;
        }
        composer = new ComposeScreen(args, mailbox, id, sendType, "", router.account, this, false);
        composer.scheduleAction((short) 0);
    }

    public void compose(String[] to, String subject, String body, String[] cc, String[] bcc, String draftId,
            boolean checked) {
        showStatus(Strings.getMessage(7), -1, false);
        router.showComposer(to, subject, body, cc, bcc);
    }

    public void composeDetailed(String[] to, String[] cc, String[] bcc, String subject, String body, String mailbox,
            String messageId, String draftId, String uid, boolean checked) {
        showStatus(Strings.getMessage(7), -1, false);
        router.showReplyComposer(to, cc, bcc, subject, body, messageId, mailbox, null, null);
    }

    /** A reply to all: its flag "all" has the server address it to the original's sender and recipients. */
    public void composeLists(String[] to, String[] cc, String[] bcc, String subject, String body, String mailbox,
            String messageId, String draftId, String uid, boolean checked) {
        showStatus(Strings.getMessage(7), -1, false);
        router.showReplyComposer(to, cc, bcc, subject, body, messageId, mailbox, new String[]{"all"}, null);
    }

    public void forwardMessage(String[] to, String[] cc, String[] bcc, String subject, String body, String mailbox,
            String messageId, String[] a, String[] b, String draftId, String uid, boolean checked) {
        showStatus(Strings.getMessage(7), -1, false);
        router.showForwardComposer(to, cc, bcc, subject, body, messageId, mailbox);
    }

    /** Saves a draft on the server. */
    public void sendMessage(String[] to, String subject, String body, String[] cc, String[] bcc, Object session,
            boolean edit, int type, String[] message, String[] ccList, String[] bccList, boolean any) {
        showStatus(Strings.getMessage(7), -1, false);
        router.showDraftComposer(to, cc, bcc, subject, body, "", router.account.getCurrentMailbox().folderName);
    }

    // ---- replies and notices

    /** Hands a reply to the session controller on the display thread. */
    public void dispatchResult(final MailboxScreen target, final int status, final String text,
            final Response response, final Object context, final SyncMessage message) {
        display.callSerially(new Runnable() {
            public void run() {
                target.onCommandResult(status, text, response, context, message);
            }
        });
    }

    /**
     * Upgrade asks the server for a newer version; any other command on a screen of this
     * controller goes to the screen it returns to.
     */
    public void commandAction(Command command, Widget item, CanvasForm form) {
        if (command == upgradeCommand) {
            router.sendUpgradeRequest(true);
            return;
        }
        if (command == acceptCommand && router.record != null) {
            router.openMessage(-1, "Inbox", Strings.getMessage(Strings.MSG_OPENING), true, false, password);
            return;
        }
        restoreScreen(form.getResult());
    }

    public Command[] getCommands(Widget item) {
        return null;
    }

    public void handleItemChange(Widget item) {
    }
}
