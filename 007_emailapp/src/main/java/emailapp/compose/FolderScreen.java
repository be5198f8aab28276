/*
 * Presents three list views built from MailStore rows (folders, messages and drafts) and routes
 * their commands to the store and the owning AppContext. rebuildForm disposes the current form,
 * builds a fresh CanvasForm for the chosen mode, records it as activeForm and ends by calling
 * refresh. refresh re-registers the screen as a store listener when shown and, if a refresh is
 * pending, reloads rows and rebuilds; otherwise it shows activeForm. Items store a row index or
 * message id as text, which getCommands and commandAction parse back into selectedRow or
 * selectedId.
 */
package emailapp.compose;

import emailapp.lang.Strings;
import emailapp.mailbox.AppContext;
import emailapp.screen.ScreenListener;
import emailapp.screen.ScreenManager;
import emailapp.store.MailStore;
import emailapp.util.StringUtil;
import emailapp.widget.CommandListener;
import emailapp.widget.CanvasForm;
import emailapp.widget.FormItem;
import emailapp.widget.MenuPopup;
import emailapp.widget.Widget;

import java.util.Vector;

import javax.microedition.lcdui.Command;

public final class FolderScreen implements CommandListener, ScreenListener {

    private static final int MODE_FOLDERS = 0;

    private static final int MODE_MESSAGES = 1;

    private static final int MODE_DRAFTS = 2;

    private CanvasForm folderForm;

    private CanvasForm messageForm;

    private CanvasForm draftForm;

    private CanvasForm activeForm;

    private CanvasForm alertDialog;

    /**
     * Trailing label in folder mode; getCommands withholds open, delete and details while it is
     * the item asked about.
     */
    private FormItem headerItem;

    private String[][] folderRows;

    private String[][] messageRows;

    private String[][] draftRows;

    private short mode;

    /**
     * Index into folderRows of the chosen folder, -1 when none; set from item text in getCommands
     * and commandAction.
     */
    private int selectedRow = -1;

    /**
     * Message or draft handle parsed from the chosen item's text; kept unchanged when the text
     * does not parse.
     */
    private int selectedId;

    /**
     * Set when the details prompt is shown, so cmdYes and cmdNo act only once per prompt.
     */
    private boolean awaitingConfirm = false;

    private Command cmdOpen;
    private Command cmdEdit;
    private Command cmdCompose;
    private Command cmdDelete;
    private Command cmdDetails;
    private Command cmdAbout;
    private Command cmdSettings;
    private Command cmdFolders;
    private Command cmdMove;

    private Command cmdYes;
    private Command cmdNo;

    private AppContext owner;

    /**
     * Set by requestRefresh, flagRefresh or listener registration; consumed by the next refresh,
     * which reloads rows and rebuilds the form.
     */
    private boolean refreshPending;

    /**
     * Shared across instances, so only the first screen constructed can start in message mode when
     * no folders exist.
     */
    private static boolean firstRun = true;

    /**
     * Static monitor guarding rows and forms for every instance; rebuildForm re-enters it, which
     * Java monitors allow.
     */
    private static Object lock = new Object();

    public FolderScreen(Object[] args, AppContext ctx) {
        this.owner = ctx;
        this.refreshPending = false;
        CanvasForm.setTitleMode((short) 0);
        MailStore.setCurrentIndex(-1, true);
        this.mode = -1;
        // Message and draft rows are loaded up front because message mode subtracts the draft
        // count from the message count.
        this.loadRows(MODE_MESSAGES);
        this.loadRows(MODE_DRAFTS);
        CanvasForm.setFullScreen(false);
        // With no folders the message list becomes the root view; buildCommands then gives it exit
        // instead of back.
        if (firstRun && MailStore.getFolderCount() <= 0) {
            this.rebuildForm((short) MODE_MESSAGES);
        } else {
            this.rebuildForm((short) MODE_FOLDERS);
        }
        firstRun = false;
    }

    public final void refresh() {
        CanvasForm.setTitleMode((short) 0);

        MailStore.setCurrentIndex(-1, true);
        boolean viewShown = false;

        // The view counts as shown only when a form exists and the owner is not paused.
        if (this.activeForm != null && !this.owner.paused) {
            viewShown = true;
        }

        if (viewShown) {
            // A screen that is not registered, for instance after commandAction removed it,
            // registers again and forces a reload so changes made meanwhile are picked up.
            if (!MailStore.hasListener(this)) {
                MailStore.addListener(this);
                this.refreshPending = true;
            }
        }

        if (this.refreshPending) {
            this.refreshPending = false;
            this.loadRows(MODE_MESSAGES);
            this.loadRows(MODE_DRAFTS);
            // Pushes the highlighted folder back to the store before rebuilding, so the rebuilt
            // list focuses the same folder.
            if (this.activeForm == this.folderForm && this.selectedRow > -1) {
                if (MailStore.getSelectedFolder() != this.selectedRow) {
                    MailStore.setSelectedFolder(this.selectedRow);
                }
            }
            MenuPopup.dismiss();
            // rebuildForm ends by calling refresh again; with nothing pending, that call only
            // shows the new form.
            this.rebuildForm(this.mode);
        } else if (viewShown) {
            ScreenManager.instance.show(this.activeForm);
        }
    }

    public final void requestRefresh() {
        this.refreshPending = true;
    }

    private void rebuildForm(short mode) {
        synchronized (lock) {
            this.mode = mode;

            // Folder rows are reloaded on every rebuild; message and draft rows only when not yet
            // loaded.
            if (mode == MODE_FOLDERS) {
                this.loadRows(MODE_FOLDERS);
            } else if (mode == MODE_MESSAGES && this.messageRows == null) {
                this.loadRows(MODE_MESSAGES);
            } else if (mode == MODE_DRAFTS && this.draftRows == null) {
                this.loadRows(MODE_DRAFTS);
            }

            // The previous form is hidden and disposed before its replacement is built.
            if (this.activeForm != null) {
                MenuPopup.dismiss();
                this.activeForm.setVisible(false);
                this.activeForm.dispose();
            }

            this.activeForm = null;
            System.gc();

            final FolderScreen self = this;

            synchronized (lock) {
                // A shared CanvasForm instance is created first if none exists yet.
                if (CanvasForm.instance == null) {
                    new CanvasForm(self);
                }

                switch (self.mode) {
                    case MODE_FOLDERS:
                        if (self.folderForm != null) {
                            self.folderForm.setVisible(false);
                            self.folderForm.dispose();
                            self.folderForm = null;
                        }

                        self.folderForm = new CanvasForm(self);
                        self.folderForm.reset();
                        self.folderForm.setWrap(false);
                        self.folderForm.setStyleId(1115392);

                        Widget updateItem = FormItem.createImage(self.folderForm, 1119232,
                            "", false);
                        self.folderForm.append(updateItem);

                        if (self.folderRows != null) {
                            if (self.folderRows.length <= 0) {
                                Widget noFolders = FormItem.createTextItem(self.folderForm, Strings.getMessage(127),
                                    false, false, 0, StringUtil.isTouchScreen());
                                self.folderForm.append(noFolders);
                            } else {
                                FormItem targetItem = null;
                                final int selectedFolderIdx = MailStore.getSelectedFolder();

                                // Each folder row supplies id (column 3), name (4) and unread
                                // count (11); columns 3 and 11 must parse as integers or the
                                // rebuild throws.
                                for (int i = 0; i < self.folderRows.length; ++i) {
                                    FormItem item;
                                    final int folderId = Integer.parseInt(self.folderRows[i][3]);
                                    final int unreadCount = Integer.parseInt(self.folderRows[i][11]);
                                    final String folderName = self.folderRows[i][4];
                                    String[] labelStrings;
                                    int[] labelColors;
                                    int[] labelAlignment;

                                    final int defaultColor = StringUtil.getResourceId(1050112, folderId);

                                    // With unread mail the row shows two labels, e.g. a name and
                                    // "(3)", the count tinted with the store's unread value for
                                    // that folder.
                                    if (unreadCount > 0) {
                                        labelStrings = new String[] {
                                            folderName,
                                            "(" + unreadCount + ")"
                                        };
                                        labelColors = new int[] {
                                            defaultColor,
                                            MailStore.getUnreadIcon(folderId)
                                        };
                                        labelAlignment = new int[] {
                                            2, 1,
                                            2, 0
                                        };
                                    } else {
                                        labelStrings = new String[] {
                                            folderName
                                        };
                                        labelColors = new int[] {
                                            defaultColor
                                        };
                                        labelAlignment = new int[] {
                                            2, 0
                                        };
                                    }

                                    item = FormItem.createLabelItem(self.folderForm, labelStrings,
                                        labelColors, labelAlignment,
                                        false, false, (short) 4, 0);
                                    Widget folderItem = item;

                                    item.setPadding(6);
                                    // The row index, not the folder id, becomes the item text;
                                    // getCommands and commandAction parse it back into
                                    // selectedRow.
                                    folderItem.setText(Integer.toString(i));
                                    self.folderForm.append(folderItem);

                                    // Focus returns to the row matching the store's selected
                                    // folder, if one matches.
                                    if (selectedFolderIdx == i) {
                                        targetItem = (FormItem) folderItem;
                                    }
                                }

                                if (targetItem != null) {
                                    self.folderForm.focus(targetItem);
                                }
                            }
                        }

                        // The header label is appended after all folder rows.
                        self.headerItem = FormItem.createLabelItem(self.folderForm,
                            new String[] { Strings.getMessage(142) },
                            new int[] { 1117440 },
                            new int[] { 2, 0 },
                            false, false, (short) 4, 0);
                        self.folderForm.append(self.headerItem);

                        self.buildCommands();
                        break;

                    case MODE_MESSAGES:
                        if (self.messageForm != null) {
                            self.messageForm.setVisible(false);
                            self.messageForm.dispose();
                            self.messageForm = null;
                        }

                        self.messageForm = new CanvasForm(self);
                        self.messageForm.reset();
                        self.messageForm.setWrap(false);
                        self.messageForm.setStyleId(1115392);

                        Widget msgUpdateItem = FormItem.createImage(self.messageForm, 1119232,
                            "", false);
                        self.messageForm.append(msgUpdateItem);

                        if (self.messageRows != null) {
                            int totalCount;

                            // The title item is added only when there are message rows.
                            if ((totalCount = self.messageRows.length) > 0) {
                                FormItem msgHeader = FormItem.createTitleItem(self.messageForm,
                                    Strings.getMessage(132), false, true, 0, false, 0, false);
                                self.messageForm.setTitleItem(msgHeader, true);
                            }

                            // rows that also appear in the overflow list are not shown here
                            totalCount = self.messageRows != null ? self.messageRows.length - (self.draftRows != null ? self.draftRows.length : 0) : 0;

                            // E.g. 12 message rows and 4 draft rows list the first 8 messages; if
                            // drafts outnumber messages the count is negative and no rows are
                            // added.
                            for (int i = 0; i < totalCount; ++i) {
                                Widget msgItem;
                                // Column 2 gives the colour resource id and column 8 the display
                                // name; column 8 also becomes the item text that commandAction
                                // parses into selectedId, so a non-numeric value keeps the
                                // previous selectedId.
                                final int msgId = Integer.parseInt(self.messageRows[i][2]);
                                final String subject = MailStore.getDisplayName(self.messageRows[i][8]);
                                String[] msgLabels = new String[] { subject };
                                int[] msgColors = new int[] {
                                    StringUtil.getResourceId(1050112, msgId)
                                };
                                int[] msgAlignment = new int[] {
                                    2, 0
                                };

                                msgItem = FormItem.createLabelItem(self.messageForm, msgLabels,
                                    msgColors, msgAlignment, false, false, (short) 4, 0);
                                msgItem.setText(self.messageRows[i][8]);
                                self.messageForm.append(msgItem);
                            }
                        }

                        // The load-more item appears only when draft rows exist; its cmdMove
                        // switches to draft mode.
                        if (self.draftRows != null && self.draftRows.length > 0) {
                            self.loadMoreItem = FormItem.createLabelItem(self.messageForm,
                                new String[] { Strings.getMessage(169) },
                                new int[] { 1119488 },
                                new int[] { 2, 0 },
                                false, false, (short) 4, 0);
                            self.messageForm.append(self.loadMoreItem);
                        }

                        self.buildCommands();
                        break;

                    case MODE_DRAFTS:
                        if (self.draftForm != null) {
                            self.draftForm.setVisible(false);
                            self.draftForm.dispose();
                            self.draftForm = null;
                        }

                        self.draftForm = new CanvasForm(self);
                        self.draftForm.reset();
                        self.draftForm.setWrap(false);
                        self.draftForm.setStyleId(1115392);

                        Widget draftUpdateItem = FormItem.createImage(self.draftForm, 1115136,
                            "", false);
                        self.draftForm.append(draftUpdateItem);

                        if (self.draftRows != null) {
                            int totalCount = self.draftRows.length;

                            if (totalCount > 0) {
                                FormItem draftHeader = FormItem.createTitleItem(self.draftForm,
                                    Strings.getMessage(109), false, true, 0, false, 0, false);
                                self.draftForm.setTitleItem(draftHeader, true);
                            }

                            // Each draft row shows column 0 and stores column 8 as its text for
                            // selectedId, as in message mode.
                            for (int i = 0; i < totalCount; ++i) {
                                Widget draftItem;
                                // the id column must be numeric
                                Integer.parseInt(self.draftRows[i][2]);
                                draftItem = FormItem.createSimpleItem(self.draftForm, 0, self.draftRows[i][0]);

                                draftItem.setText(self.draftRows[i][8]);
                                self.draftForm.append(draftItem);
                            }
                        }

                        self.buildCommands();
                        break;
                }
            }

            // activeForm is set only after the new form is fully built.
            switch (mode) {
                case MODE_FOLDERS:
                    this.activeForm = this.folderForm;
                    break;
                case MODE_MESSAGES:
                    this.activeForm = this.messageForm;
                    break;
                case MODE_DRAFTS:
                    this.activeForm = this.draftForm;
                    break;
            }
        }

        this.refresh();
    }

    private void loadRows(int mode) {
        synchronized (lock) {
            int rowCount = -1;
            String[][] target = null;

            switch (mode) {
                case MODE_FOLDERS:
                    rowCount = MailStore.getFolderCount();
                    this.folderRows = new String[rowCount][];
                    target = this.folderRows;
                    break;
                case MODE_MESSAGES:
                    rowCount = MailStore.getMessageCount();
                    this.messageRows = new String[rowCount][];
                    target = this.messageRows;
                    break;
                case MODE_DRAFTS:
                    // The draft count is the message count minus 8, clamped at 0, e.g. 12 messages
                    // give 4; the store's draft rows then replace this array.
                    rowCount = MailStore.getMessageCount() - 9 + 1;
                    if (rowCount < 0) {
                        rowCount = 0;
                    }

                    this.draftRows = new String[rowCount][];
                    target = this.draftRows;
                    break;
            }

            if (rowCount < 0) {
                rowCount = 0;
            }

            switch (mode) {
                case MODE_FOLDERS:
                    // Folders are fetched one record per index; message and draft rows come back
                    // whole from the store.
                    for (int i = 0; i < rowCount; ++i) {
                        target[i] = MailStore.getRecord(i);
                    }
                    break;
                case MODE_MESSAGES:
                    this.messageRows = MailStore.getMessageRows();
                    break;
                case MODE_DRAFTS:
                    this.draftRows = MailStore.getDraftRows();
                    break;
            }
        }
    }

    /**
     * Disposes and forgets the form for one mode without touching activeForm; called before
     * control passes to the owner.
     */
    private void releaseForm(int mode) {
        synchronized (lock) {
            switch (mode) {
                case MODE_FOLDERS:
                    if (this.folderForm != null) {
                        this.folderForm.setVisible(false);
                        this.folderForm.dispose();
                    }
                    this.folderForm = null;
                    break;
                case MODE_MESSAGES:
                    if (this.messageForm != null) {
                        this.messageForm.setVisible(false);
                        this.messageForm.dispose();
                    }
                    this.messageForm = null;
                    break;
                case MODE_DRAFTS:
                    if (this.draftForm != null) {
                        this.draftForm.setVisible(false);
                        this.draftForm.dispose();
                    }
                    this.draftForm = null;
                    break;
            }
        }
    }

    /**
     * The name argument is not used; any call just marks a refresh pending.
     */
    public final void flagRefresh(String name) {
        this.refreshPending = true;
    }

    private void buildCommands() {
        switch (this.mode) {
            case MODE_FOLDERS:
                // Open and edit share the first label and differ in the second; commandAction
                // matches commands by identity, not by label.
                this.cmdOpen = this.folderForm.createLongCommand(Strings.getMessage(190), Strings.getMessage(165));
                this.cmdEdit = this.folderForm.createLongCommand(Strings.getMessage(190), Strings.getMessage(142));

                this.cmdCompose = this.folderForm.createCommand(Strings.getMessage(141));
                this.cmdDelete = this.folderForm.createCommand(Strings.getMessage(144));
                this.cmdDetails = this.folderForm.createCommand(Strings.getMessage(143));
                this.cmdAbout = this.folderForm.createCommand(Strings.getMessage(252));
                this.cmdSettings = this.folderForm.createCommand(Strings.getMessage(140));
                this.cmdFolders = this.folderForm.createCommand(Strings.getMessage(145));
                this.folderForm.addCommand(CanvasForm.exitCommand);
                break;
            case MODE_MESSAGES:
                this.cmdOpen = this.messageForm.createCommand(Strings.getMessage(190));
                // Without folders the message list is the root view, so it offers exit instead of
                // back.
                if (MailStore.getFolderCount() > 0) {
                    this.messageForm.addCommand(CanvasForm.backCommand);
                } else {
                    this.messageForm.addCommand(CanvasForm.exitCommand);
                }
                // cmdMove carries the same label as cmdOpen but is offered only on the load-more
                // item.
                this.cmdMove = this.messageForm.createCommand(Strings.getMessage(190));
                break;
            case MODE_DRAFTS:
                this.cmdOpen = this.draftForm.createCommand(Strings.getMessage(190));
                this.draftForm.addCommand(CanvasForm.backCommand);
                break;
        }
    }

    private void openItem(int index) {
        // An index of -1, or a folder whose column 10 is empty, returns to the main screen instead
        // of opening; rows are read through selectedRow, which callers pass as the index.
        if (index != -1) {
            MailStore.openFolder(index);

            if (StringUtil.isEmpty(this.folderRows[this.selectedRow][10])) {
                ScreenManager.instance.show(ScreenManager.getMainScreen());
                return;
            }

            String syncColumn = this.folderRows[this.selectedRow][5];
            String temp;
            // Column 17, when non-empty, is appended to column 5 to build syncColumn, e.g. "a" and
            // "b" give "ab".
            if ((temp = this.folderRows[this.selectedRow][17]) != null && temp.length() > 0) {
                syncColumn += temp;
            }

            this.owner.openFolder(this.folderRows[this.selectedRow][10],
                this.folderRows[this.selectedRow][2],
                this.folderRows[this.selectedRow][8],
                Integer.parseInt(this.folderRows[this.selectedRow][0]),
                MailStore.getFolderKey(index),
                syncColumn,
                this.folderRows[this.selectedRow][13],
                this.folderRows[this.selectedRow][28]);
        } else {
            ScreenManager.instance.show(ScreenManager.getMainScreen());
        }
    }

    private void openMessage(int folderId) {
        // Cached messages open from the cache; others are opened by handle through the owner.
        if (MailStore.isCached(folderId, false)) {
            this.owner.openCached(folderId, false);
        } else {
            this.owner.open(folderId, null);
        }
    }

    public final Command[] getCommands(Widget item) {
        Vector v = new Vector();

        switch (this.mode) {
            case MODE_FOLDERS:
                int selectedId = -1;
                String itemText = null;

                // Parsing the item text here updates selectedRow each time the menu is built;
                // missing or unparsable text yields -1.
                if (item != null) {
                    itemText = item.getText();
                }

                if (!StringUtil.isEmpty(itemText)) {
                    try {
                        selectedId = Integer.parseInt(itemText);
                    } catch (NumberFormatException e) {}
                }

                this.selectedRow = selectedId;

                // Open, delete and details need a real folder row, so they are left out for the
                // header item, an empty list or no selection.
                if (this.folderRows.length > 0 && item != this.headerItem && this.selectedRow > -1) {
                    v.addElement(this.cmdOpen);
                }

                if (this.folderRows.length > 0 && item != this.headerItem && this.selectedRow > -1) {
                    v.addElement(this.cmdDelete);
                    v.addElement(this.cmdDetails);
                }

                v.addElement(this.cmdEdit);
                v.addElement(this.cmdFolders);
                v.addElement(this.cmdSettings);
                v.addElement(this.cmdAbout);
                break;

            case MODE_MESSAGES:
                // The load-more item offers only cmdMove; every other message item falls through
                // to cmdOpen like a draft.
                if (item == this.loadMoreItem) {
                    v.addElement(this.cmdMove);
                    break;
                }
                // other message items fall through to the open command
            case MODE_DRAFTS:
                v.addElement(this.cmdOpen);
                break;
        }

        Command[] commands = new Command[v.size()];
        v.copyInto(commands);
        return commands;
    }

    public final void commandAction(Command cmd, Widget item, CanvasForm context) {
        // Unregistering here means the next refresh while shown re-registers and rebuilds from
        // fresh rows.
        MailStore.removeListener(this);

        int selectedId = -1;
        String itemText = null;

        if (item != null) {
            itemText = item.getText();
        }

        if (!StringUtil.isEmpty(itemText)) {
            try {
                selectedId = Integer.parseInt(itemText);
            } catch (NumberFormatException e) {}
        }

        this.owner.resetIdleTimer();

        switch (this.mode) {
            case MODE_FOLDERS:
                int selectedFolderId = selectedId;
                // A parsed row updates selectedRow; otherwise the previous selection is kept.
                if (selectedFolderId > -1) {
                    this.selectedRow = selectedFolderId;
                }

                final CanvasForm formContext = context;
                final Command command = cmd;
                final FolderScreen screen = this;

                // Any command from the folder-limit alert only refreshes the screen.
                if (formContext == screen.alertDialog) {
                    screen.refresh();
                } else if (command == CanvasForm.exitCommand) {
                    MailStore.setSelectedFolder(screen.selectedRow);
                    screen.owner.exit(true, false, false);
                } else if (command == screen.cmdFolders) {
                    StringUtil.playClick();
                    screen.owner.accountsView.show(true);
                } else if (command == screen.cmdSettings) {
                    StringUtil.playClick();
                    ScreenManager.instance.show(
                        ScreenManager.createMessageScreen((short) 4115, ScreenManager.getMainScreen()));
                } else if (command == screen.cmdAbout) {
                    StringUtil.playClick();
                    screen.owner.closeMenus();
                    new ConfigForm(screen.owner, null, false, Strings.getMessage(252)).refresh();
                } else if (command == screen.cmdEdit || command == screen.cmdCompose) {
                    // Edit and compose are refused at 10 or more folders with an alert quoting the
                    // limit; with 9 folders they move on to message mode.
                    final int folders = MailStore.getFolderCount();
                    if (folders >= 10) {
                        screen.alertDialog = MailScreenController.createBareForm(1114674,
                            Strings.getMessageWithArgs(75, new String[] { String.valueOf(10) }),
                            screen, null);
                        ScreenManager.instance.show(screen.alertDialog);
                    } else {
                        StringUtil.playClick();
                        screen.rebuildForm((short) MODE_MESSAGES);
                    }
                } else if (command == screen.cmdOpen) {
                    // The form is released before the owner opens the folder at selectedRow.
                    screen.releaseForm(screen.mode);
                    screen.owner.open(screen.selectedRow, null);
                } else if (command == screen.cmdDelete) {
                    screen.releaseForm(screen.mode);
                    MailStore.setSelectedFolder(screen.selectedRow);
                    // The chosen row becomes the store's selected folder so removeSelectedFolder
                    // deletes that one.
                    MailStore.removeSelectedFolder();
                    screen.owner.open(-1, null);
                } else if (command == screen.cmdDetails) {
                    StringUtil.playClick();
                    // The prompt names the folder from column 4; its yes and no commands are new
                    // objects each time, so only the latest prompt's commands match.
                    screen.awaitingConfirm = true;
                    String msg = null;

                    final String sev = screen.folderRows[screen.selectedRow][4];
                    screen.cmdYes = new Command(Strings.getMessage(187), Command.SCREEN, 1);
                    screen.cmdNo = new Command(Strings.getMessage(174), Command.SCREEN, 1);

                    CanvasForm warnForm = MailScreenController.createCommandForm(
                        Strings.getMessageWithArgs(45, new String[] { sev }),
                        screen.cmdYes, screen.cmdNo, screen, 1114673, false, false, false);
                    warnForm.setTextAlign((short) 0);
                    screen.owner.show(warnForm);
                } else if (command == screen.cmdYes) {
                    // Yes opens the chosen folder through openItem; no goes to the main screen
                    // through openItem(-1).
                    if (screen.awaitingConfirm) {
                        screen.awaitingConfirm = false;
                        screen.openItem(screen.selectedRow);
                    }
                } else if (command == screen.cmdNo) {
                    if (screen.awaitingConfirm) {
                        screen.awaitingConfirm = false;
                        screen.openItem(-1);
                    }
                }
                break;

            case MODE_MESSAGES:
                int selectedMsgId = selectedId;
                if (selectedMsgId > -1) {
                    this.selectedId = selectedMsgId;
                }

                final Command mCmd = cmd;
                final FolderScreen msgScreen = this;

                // Back returns to the folder list; cmdMove shows the drafts.
                if (mCmd == CanvasForm.backCommand) {
                    msgScreen.rebuildForm((short) MODE_FOLDERS);
                } else if (mCmd == msgScreen.cmdMove) {
                    StringUtil.playClick();
                    msgScreen.rebuildForm((short) MODE_DRAFTS);
                } else if (mCmd == CanvasForm.exitCommand) {
                    msgScreen.owner.exit(true, false, false);
                } else if (mCmd == msgScreen.cmdOpen) {
                    StringUtil.playClick();
                    final int msgHandle = msgScreen.selectedId;
                    MailStore.setSelectedFolder(-1);

                    // Remote messages show their display name in the title; local ones use the
                    // default title mode.
                    if (MailStore.isRemote(msgHandle)) {
                        CanvasForm.setTitleMode((short) 2);
                        CanvasForm.setTitleText(MailStore.getDisplayName("" + msgHandle));
                    } else {
                        CanvasForm.setTitleMode((short) 0);
                    }

                    // The store's current index is set to the message's position before it is
                    // opened.
                    MailStore.setCurrentIndex(MailStore.indexOf(msgHandle), false);
                    msgScreen.openMessage(msgHandle);
                }
                break;

            case MODE_DRAFTS:
                int selectedDraftId = selectedId;
                if (selectedDraftId > -1) {
                    this.selectedId = selectedDraftId;
                }

                final Command draftCommand = cmd;
                final FolderScreen draftScreen = this;

                if (draftCommand == CanvasForm.backCommand) {
                    draftScreen.rebuildForm((short) MODE_MESSAGES);
                } else if (draftCommand == draftScreen.cmdOpen) {
                    StringUtil.playClick();
                    final int draftHandle = draftScreen.selectedId;
                    // Drafts always show their display name in the title.
                    CanvasForm.setTitleMode((short) 2);
                    CanvasForm.setTitleText(MailStore.getDisplayName("" + draftHandle));
                    MailStore.setSelectedFolder(-1);
                    MailStore.setCurrentIndex(MailStore.indexOf(draftHandle), false);
                    draftScreen.openMessage(draftHandle);
                }
                break;
        }
    }

    public final void handleItemChange(Widget item) {
    }

    /**
     * Set while building message mode when draft rows exist; getCommands compares items against it
     * by identity.
     */
    private FormItem loadMoreItem;
}
