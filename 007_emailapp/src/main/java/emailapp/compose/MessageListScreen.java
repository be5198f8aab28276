/*
 * Builds and drives a list screen for the current mailbox on a CanvasForm: an account chooser as
 * the title, one row per loaded message, and optional header rows that load more messages.
 * reloadMailbox rebuilds the whole form. loadMailbox supplies a fresh form and attaches the
 * chooser, then createMessageItem turns each store index into a row tagged with that index.
 * getCommands and commandAction read that tag back, so a menu action applies to the message whose
 * row opened it. The mode field switches the same form between the list and modal prompt pages
 * built by showItemsPage, and commandAction checks mode before anything else. The screen also
 * relies on MailAccount.LOCK, the static homeCommand and several MailStore settings that shape
 * rows and decide whether prompts are shown.
 */
package emailapp.compose;

import emailapp.lang.Strings;
import emailapp.mailbox.AppContext;
import emailapp.screen.ScreenManager;
import emailapp.store.Mailbox;
import emailapp.store.MailboxList;
import emailapp.store.MailStore;
import emailapp.store.MessageStore;
import emailapp.sync.MailAccount;
import emailapp.util.StringUtil;
import emailapp.widget.CommandListener;
import emailapp.widget.CanvasForm;
import emailapp.widget.FormItem;
import emailapp.widget.Widget;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;

/**
 * Each CanvasForm built in loadMailbox is given this object as its listener, so commands and item
 * events from that form come back here.
 */
public final class MessageListScreen
        implements CommandListener {

        /**
         * Replaced by a new form on every loadMailbox, so a reference kept across a reload points
         * at a released form.
         */
        public CanvasForm listForm = null;
        /**
         * Set by loadMailbox and reused by showItemsPage and by the paths that redraw the list
         * after a prompt or a selection change.
         */
        public Mailbox mailbox;
        /**
         * Taken from the mailbox in reloadMailbox; its parallel arrays (subjects, previews,
         * seenStates, selected, flagged, details and others) are all read by store index, not by
         * row position.
         */
        private MessageStore messageStore;
        /**
         * reloadMailbox resets this to 0; the meaning of each value is listed above commandAction.
         */
        public short mode = 0;
        /**
         * Copied from the store's more-flags; when set, an extra row is added above (top) or below
         * (bottom) the messages, and choosing it asks the store for more.
         */
        private boolean showTopHeader;
        private boolean showBottomHeader;
        /**
         * Stays null unless the active account's setting 9 is longer than one character; a
         * non-null value is what enables the link command.
         */
        private String accountName = null;
        /**
         * Cast to MailAccount wherever account data or LOCK-related state is needed.
         */
        private Object context = null;
        private AppContext navigator = null;
        /**
         * Widgets this screen added to listForm that clearItems must remove: message rows in
         * display order on the list page, or the icon, text lines and footer on a prompt page.
         * Positions here are display positions, which differ from store indexes when the mailbox
         * is newest first.
         */
        private Vector items = null;
        private Widget topHeaderItem = null;
        private Widget bottomHeaderItem = null;
        /**
         * Created once with the account names read at that moment; later loadMailbox calls only
         * attach it to the new form.
         */
        public FormItem pageSelector;
        private CanvasForm savedLeftCommand;
        private CanvasForm savedRightCommand;
        /**
         * Check choice on a prompt page; when it reports a selection as the prompt is answered,
         * setting 2 is saved as 1, and the select commands then act without asking.
         */
        private FormItem footerItem;
        public FormItem summaryItem;
        /**
         * Bold copy of the form's default font, applied to rows whose seen state is 0 or 2.
         */
        private javax.microedition.lcdui.Font font;
        /**
         * Turned off when the account's settings are locked; then no settings command is added.
         */
        private boolean showExtras = true;
        private Command markReadCommand;
        private Command markUnreadCommand;
        private Command replyCommand;
        private Command searchCommand;
        private Command clearCommand;
        private Command selectCommand;
        private Command deselectCommand;
        private Command startSelectCommand;
        private Command batchSelectCommand;
        private Command propertiesCommand;
        private Command settingsCommand;
        private Command helpCommand;
        private Command exitCommand;
        private Command linkCommand;
        /**
         * Static, so one value is shared by every instance; dispose on any instance clears it, and
         * reloadMailbox replaces it on each rebuild.
         */
        public static Command homeCommand;
        private Command composeCommand;

        /**
         * Only reads account data and prepares the font; no form exists until loadMailbox or
         * reloadMailbox runs.
         */
        public MessageListScreen(Object context, AppContext navigator) {
                this.context = context;
                this.navigator = navigator;
                this.font = CanvasForm.defaultFont;
                // OR-ing 1 adds Font.STYLE_BOLD to whatever style the default font has, and the
                // face and size are kept.
                int style = this.font.getStyle() | 1;
                this.font = javax.microedition.lcdui.Font.getFont(this.font.getFace(), style, this.font.getSize());
                String[] record;
                // The active account's record gives the account id in its first field; with no
                // record, accountName stays null and showExtras stays true.
                if((record = MailStore.getRecord(MailStore.getActiveId())) != null) {
                        int accountId;
                        String name;
                        if((name = MailStore.getSetting(accountId = Integer.parseInt(record[0]), (short) 9)).length() > 1) {
                                this.accountName = name;
                        }

                        this.showExtras = !MailStore.isSettingsLocked(accountId);
                }

                if(this.items != null) {
                        this.items.removeAllElements();
                        this.items = null;
                }

                // Starts empty so clearItems and the row builders have a list to work on.
                this.items = new Vector();
        }

        /**
         * Empties and releases the form, then drops every reference, including the shared static
         * homeCommand. items is left null and clearItems loops over it, so nothing that reloads
         * the list should run on this instance afterwards.
         */
        public final void dispose() {
                this.savedLeftCommand = null;
                this.savedRightCommand = null;
                this.footerItem = null;
                this.summaryItem = null;
                if(this.listForm != null) {
                        this.listForm.removeAll();
                        this.listForm.setActive(false);
                        this.listForm.release();
                }

                this.listForm = null;
                this.mailbox = null;
                this.messageStore = null;
                this.accountName = null;
                this.context = null;
                this.navigator = null;
                this.items = null;
                this.topHeaderItem = null;
                this.bottomHeaderItem = null;
                this.pageSelector = null;
                this.font = null;
                this.markReadCommand = null;
                this.markUnreadCommand = null;
                this.replyCommand = null;
                this.searchCommand = null;
                this.clearCommand = null;
                this.selectCommand = null;
                this.deselectCommand = null;
                this.startSelectCommand = null;
                this.batchSelectCommand = null;
                this.propertiesCommand = null;
                this.settingsCommand = null;
                this.helpCommand = null;
                this.exitCommand = null;
                this.linkCommand = null;
                homeCommand = null;
                this.composeCommand = null;
        }

        /**
         * Replaces the form with a new, empty, non-modal one and puts the account chooser in the
         * title; it adds no message rows. With a null mailbox it returns after making the form, so
         * no chooser is added and the mailbox field keeps its old value.
         */
        public final void loadMailbox(Mailbox mailbox) {
                // The old form is deactivated and released but not emptied here.
                if(this.listForm != null) {
                        this.listForm.setActive(false);
                        this.listForm.release();
                }

                this.savedLeftCommand = null;
                this.savedRightCommand = null;
                this.footerItem = null;
                this.summaryItem = null;
                this.listForm = null;
                this.listForm = new CanvasForm(this);
                this.listForm.setModal(false);
                this.listForm.setStyle((short) 1);
                if(mailbox == null) {
                        return;
                }

                // Resets items and the header references so the rows built next start from an
                // empty list.
                this.clearItems();
                this.mailbox = mailbox;
                MailboxList message;
                String[] accountNames = (message = ((MailAccount) this.context).getMessage()).getAccountNames();
                short accountIndex = (short) message.getCurrentIndex();
                // The chooser's choices are fixed when it is first created; later calls only
                // attach it to the new form.
                if(this.pageSelector == null) {
                        this.pageSelector = FormItem.createChoice(this.listForm, accountNames, 1116705, 1116704);
                } else {
                        this.pageSelector.attach(this.listForm);
                }

                this.listForm.append(this.pageSelector);
                this.listForm.setTitleItem(this.pageSelector);
                // Puts the title on the current account's entry so it matches the mailbox being
                // shown.
                this.pageSelector.setSelectedIndex(accountIndex);
        }

        /**
         * Synchronized on this, like clearItems and the expand/collapse block in commandAction, so
         * a rebuild and those steps don't interleave.
         */
        public final synchronized void reloadMailbox(Mailbox mailbox) {
                this.mode = 0;
                this.loadMailbox(mailbox);
                // count and the current index are read before load(), and count is then capped by
                // the loaded size; for example 20 before and 15 after gives 15 rows.
                int count = mailbox.getStore().size();
                int selectedIndex = mailbox.getStore().currentIndex;
                this.messageStore = this.mailbox.getStore();
                this.messageStore.load();
                if(count > this.messageStore.size()) {
                        count = this.messageStore.size();
                }

                // An empty store shows message 139 and no header rows, but the commands below are
                // still built.
                if(count < 1) {
                        this.listForm.append(FormItem.createLabel(this.listForm, Strings.getMessage(139), false, false));
                } else {
                        // Element 0 controls the top "more" row and element 1 the bottom one.
                        boolean[] moreFlags = this.messageStore.getMoreFlags();
                        this.showTopHeader = moreFlags[0];
                        this.showBottomHeader = moreFlags[1];
                        if(this.showTopHeader) {
                                this.topHeaderItem = FormItem.createItem(this.listForm, new String[]{Strings.getMessage(129)}, new int[]{-1}, new int[]{1}, false, false, (short) 1);
                                this.listForm.append(this.topHeaderItem);
                        }

                        // Newest first means row p shows store index count-1-p; with count 5 the
                        // rows show indexes 4, 3, 2, 1, 0.
                        if(this.mailbox.newestFirst) {
                                for(int index = count - 1; index >= 0; --index) {
                                        this.items.addElement(this.createMessageItem(index));
                                }

                                // selectFirst is consumed once: it focuses row 0, the highest
                                // store index, and is cleared so later reloads keep the stored
                                // position.
                                if(this.mailbox.selectFirst) {
                                        this.mailbox.selectFirst = false;
                                        selectedIndex = 0;
                                } else {
                                        // Converts the current store index to its row; with count
                                        // 5, index 1 becomes row 3.
                                        selectedIndex = count - 1 - selectedIndex;
                                }
                        } else {
                                for(int index = 0; index < count; ++index) {
                                        this.items.addElement(this.createMessageItem(index));
                                }
                        }

                        if(this.showBottomHeader) {
                                this.bottomHeaderItem = FormItem.createItem(this.listForm, new String[]{Strings.getMessage(126)}, new int[]{-1}, new int[]{1}, false, false, (short) 1);
                                this.listForm.append(this.bottomHeaderItem);
                        }

                        // A position outside the rows, such as one derived from a current index of
                        // -1, leaves focus to the form.
                        if(selectedIndex >= 0 && selectedIndex < this.items.size()) {
                                Widget selected = (Widget) this.items.elementAt(selectedIndex);
                                this.listForm.focus(selected);
                                if(selected instanceof FormItem) {
                                        ((FormItem) selected).setHighlighted(true);
                                }

                                // Maps the focused row back to its store index, so the store's
                                // current index matches the focused row; row 3 with count 5 maps
                                // back to index 1.
                                if(selectedIndex >= 0 && selectedIndex < this.messageStore.size()) {
                                        this.messageStore.setCurrentIndex(this.mailbox.newestFirst ? count - 1 - selectedIndex : selectedIndex);
                                }
                        }
                }

                // Item commands created here are handed out per row by getCommands instead of
                // being added to the menu with addCommand.
                this.markReadCommand = this.listForm.createItemCommand(Strings.getMessage(146));
                this.markUnreadCommand = this.listForm.createItemCommand(Strings.getMessage(157));
                this.replyCommand = this.listForm.createItemCommand(Strings.getMessage(160));
                // Menu commands are added with the numbers 0 to 4 and 99; settings depends on
                // showExtras and clear on the mailbox flags checked below.
                this.searchCommand = this.listForm.addCommand(this.listForm.createLabeledCommand(Strings.getMessage(Strings.searchLabel), Strings.getMessage(Strings.searchLongLabel)), 0);
                this.startSelectCommand = this.listForm.createItemCommand(Strings.getMessage(Strings.startSelectLabel));
                this.selectCommand = this.listForm.createItemCommand(Strings.getMessage(Strings.selectLabel));
                this.deselectCommand = this.listForm.createItemCommand(Strings.getMessage(Strings.deselectLabel));
                this.batchSelectCommand = this.listForm.createItemCommand(Strings.getMessage(154));
                this.helpCommand = this.listForm.addCommand(this.listForm.createCommand(Strings.getMessage(Strings.helpLabel)), 1);
                if(this.showExtras) {
                        this.settingsCommand = this.listForm.addCommand(this.listForm.createCommand(Strings.getMessage(156)), 2);
                }

                this.exitCommand = this.listForm.addCommand(this.listForm.createCommand(Strings.getMessage(Strings.exitLabel)), 3);
                // Clear is offered only for a remote mailbox that does not set clearDisabled.
                if(!this.mailbox.clearDisabled && this.mailbox.remote) {
                        this.clearCommand = this.listForm.addCommand(this.listForm.createCommand(Strings.getMessage(162)), 4);
                }

                // The chooser's current index is read again because the link command is offered
                // only on the first account and only when accountName was found.
                short accountIndex = (short) ((MailAccount) this.context).getMessage().getCurrentIndex();
                this.composeCommand = this.listForm.addCommand(this.listForm.createCommand(Strings.getMessage(42)), 99);
                this.propertiesCommand = this.listForm.addCommand(this.listForm.createCommand(Strings.getMessage(Strings.propertiesLabel)), 99);
                if(this.accountName != null && accountIndex == 0) {
                        this.linkCommand = this.listForm.addCommand(this.listForm.createItemCommand(Strings.getMessage(Strings.linkLabel)), 99);
                }

                // Overwrites the shared static homeCommand with this form's back command on every
                // rebuild.
                homeCommand = this.listForm.setRightCommand(this.listForm.createBackCommand(Strings.getMessage(Strings.homeLabel)));
                // Commands are committed before the left key is set to the shared options command.
                this.listForm.commitCommands();
                this.listForm.setLeftCommand(CanvasForm.optionsCommand);
        }

        public final void show() {
                ScreenManager.instance.show(this.listForm);
        }

        /**
         * Chooses the summary text for a row from the store's content type, falling back to the
         * sender when nothing usable is found.
         */
        private String buildSummary(int index) {
                String summary;
                // A remote mailbox whose status is not 3 shows only the sender, and no preview
                // fields are read.
                if(this.mailbox.remote && this.mailbox.status != 3) {
                        summary = this.getFallbackText(index);
                } else {
                        String text = "";
                        // Type 1 uses the stored preview only when preview mode is 1; otherwise
                        // text stays empty and the sender fallback below applies.
                        if(this.messageStore.contentTypes[index] == 1 && MailStore.getPreviewMode() == 1) {
                                text = this.messageStore.previews[index];
                        } else if(this.messageStore.contentTypes[index] == 2) {
                                StringBuffer buffer = new StringBuffer();
                                Vector[] lists = new Vector[]{this.messageStore.addressLists[index], this.messageStore.extraAddressLists[index]};

                                // appended resets for each list; once a non-empty entry is
                                // written, every later entry of that list, empty or not, is
                                // followed by ';'. For example, entries "a", "" and "b" give
                                // "a;;b;".
                                for(int listIndex = 0; listIndex < 2; ++listIndex) {
                                        Vector list;
                                        if((list = lists[listIndex]) != null) {
                                                boolean appended = false;

                                                for(int entryIndex = 0; entryIndex < list.size(); ++entryIndex) {
                                                        String entry;
                                                        if(!StringUtil.isEmpty(entry = (String) list.elementAt(entryIndex))) {
                                                                buffer.append(entry);
                                                                appended = true;
                                                        }

                                                        if(appended) {
                                                                buffer.append(';');
                                                        }
                                                }
                                        }
                                }

                                if(!StringUtil.isEmpty(this.messageStore.previews[index])) {
                                        text = this.messageStore.previews[index];
                                }

                                // The ';' separator is added even when the preview is empty, so an
                                // empty preview with addresses "a;" gives ";a;".
                                if(buffer.length() > 0) {
                                        text = text + ';' + buffer.toString();
                                }
                        } else {
                                // Any other content type is formatted by MailStore from the
                                // message's summary id and fields.
                                text = MailStore.formatPreview(this.messageStore.summaryIds[index], this.messageStore.summaryFields[index]);
                        }

                        // An empty result from any branch above falls back to the sender.
                        if(StringUtil.isEmpty(text)) {
                                text = this.getFallbackText(index);
                        }

                        summary = text;
                }

                return summary;
        }

        /**
         * Uses the sender's display name, or the address when the name is empty.
         */
        private String getFallbackText(int index) {
                return StringUtil.isEmpty(this.messageStore.fromNames[index]) ? this.messageStore.fromAddresses[index] : this.messageStore.fromNames[index];
        }

        /**
         * Setting 1 equal to 0 puts the summary on the main line and the subject in the details;
         * any other value swaps the two.
         */
        private String getPreviewText(boolean primary, int index) {
                if(MailStore.getSetting((short) 1) == 0) {
                        return primary ? this.buildSummary(index) : this.messageStore.subjects[index];
                } else {
                        return primary ? this.messageStore.subjects[index] : this.buildSummary(index);
                }
        }

        /**
         * Builds the row for one store index, appends it to listForm and returns it so
         * reloadMailbox can keep it in items.
         */
        private FormItem createMessageItem(int index) {
                // One status icon per row, plus a selection icon whenever any message is selected,
                // so every row has the same number of icon columns while a selection exists.
                int iconCount = 1;
                if(this.messageStore.hasSelection) {
                        iconCount++;
                }

                int[] icons = new int[iconCount];
                int[] layout = new int[iconCount + 1];
                if(this.messageStore.hasSelection) {
                        // The first icon shows whether this message is selected.
                        icons[0] = this.messageStore.selected[index] ? 1049283 : 1049284;
                        // Seen states 1 and 3 use one icon pair and all other states the other
                        // pair, and each pair is split by the flagged state.
                        if(this.messageStore.seenStates[index] != 1 && this.messageStore.seenStates[index] != 3) {
                                icons[1] = this.messageStore.flagged[index] ? 1049286 : 1049281;
                        } else {
                                icons[1] = this.messageStore.flagged[index] ? 1049285 : 1049280;
                        }

                        // layout has one more entry than icons, and the last entry is 0.
                        layout[0] = 2;
                        layout[1] = 2;
                        layout[2] = 0;
                } else {
                        if(this.messageStore.seenStates[index] != 1 && this.messageStore.seenStates[index] != 3) {
                                icons[0] = this.messageStore.flagged[index] ? 1049286 : 1049281;
                        } else {
                                icons[0] = this.messageStore.flagged[index] ? 1049285 : 1049280;
                        }

                        layout[0] = 2;
                        layout[1] = 0;
                }

                String text;
                // An empty main line shows message 198 instead.
                if(StringUtil.isEmpty(text = this.getPreviewText(true, index))) {
                        text = Strings.getMessage(198);
                }

                FormItem item = FormItem.createItem(this.listForm, new String[]{text}, icons, layout, false, false, (short) 4);
                // Seen states 0 and 2, the ones not grouped with 1 and 3 above, get the bold font.
                if(this.messageStore.seenStates[index] == 0 || this.messageStore.seenStates[index] == 2) {
                        item.setFont(this.font);
                }

                // With setting 3 equal to 1, every row is multi-line with details; with 0,
                // getCommands offers expand and collapse per row instead.
                if(MailStore.getSetting((short) 3) == 1) {
                        item.setMultiLine(true);
                        String detail;
                        if(StringUtil.isEmpty(detail = this.getPreviewText(false, index))) {
                                detail = Strings.getMessage(198);
                        }

                        item.setDetails(new String[]{detail, this.messageStore.details[index]});
                }

                // The store index is stored as the row's text; getCommands parses it back, and
                // widgets without text map to -1.
                item.setText(Integer.toString(index));
                this.listForm.append(item);
                return item;
        }

        /**
         * Removes the tracked rows and both header rows from the current listForm; the account
         * chooser is not in items and stays.
         */
        private synchronized void clearItems() {
                for(int index = 0; index < this.items.size(); ++index) {
                        Widget item = (Widget) this.items.elementAt(index);
                        this.listForm.remove(item);
                }

                this.items = new Vector();
                if(this.topHeaderItem != null) {
                        this.listForm.remove(this.topHeaderItem);
                        this.topHeaderItem = null;
                }

                if(this.bottomHeaderItem != null) {
                        this.listForm.remove(this.bottomHeaderItem);
                        this.bottomHeaderItem = null;
                }

        }

        /**
         * Builds a row's menu. In mode 0 it also sets the store's current index from the row's
         * tag, so the command chosen afterwards in commandAction acts on that message.
         */
        public final Command[] getCommands(Widget widget) {
                if(this.mode == 0) {
                        int index = -1;
                        String tag;
                        if(!StringUtil.isEmpty(tag = widget.getText())) {
                                index = Integer.parseInt(tag);
                        }

                        // Untagged widgets such as the headers, and tags outside the store, set
                        // the current index to -1.
                        if(index < 0 || index >= this.messageStore.size()) {
                                this.messageStore.setCurrentIndex(-1);
                        } else {
                                this.messageStore.setCurrentIndex(index);
                        }
                }

                // Prompt pages (mode 1, 2 or 3) get no per-row commands.
                if(this.mode != 0) {
                        return null;
                }

                Vector commands = new Vector();
                String text = widget.getText();
                int index = -1;
                if(!StringUtil.isEmpty(text)) {
                        index = Integer.parseInt(text);
                }

                // Reply is offered for message rows unless the mailbox sets replyDisabled.
                if(index > -1 && !this.mailbox.replyDisabled) {
                        commands.addElement(this.replyCommand);
                }

                // Header rows get the form's select command, which commandAction treats as a
                // request to load more.
                if(this.bottomHeaderItem == widget) {
                        commands.addElement(CanvasForm.selectCommand);
                } else if(this.topHeaderItem == widget) {
                        commands.addElement(CanvasForm.selectCommand);
                }

                this.messageStore.getSelectedIds();
                if(index > -1) {
                        // The batch command appears only while some message is selected.
                        if(this.messageStore.hasSelection) {
                                commands.addElement(this.batchSelectCommand);
                        }

                        // A selected row offers only deselect, and an unselected one offers both
                        // start-select and select.
                        if(this.messageStore.selected[index]) {
                                commands.addElement(this.deselectCommand);
                        } else {
                                commands.addElement(this.startSelectCommand);
                                commands.addElement(this.selectCommand);
                        }
                }

                // Only without multi-line rows: an expanded row offers markReadCommand, which
                // collapses it, and a collapsed row offers markUnreadCommand, which expands it.
                if(MailStore.getSetting((short) 3) == 0 && index > -1 && widget instanceof FormItem) {
                        if(((FormItem) widget).isExpanded()) {
                                commands.addElement(this.markReadCommand);
                        } else {
                                commands.addElement(this.markUnreadCommand);
                        }
                }

                // Copies the collected commands into an array of exactly their count.
                Command[] result = new Command[commands.size()];
                commands.copyInto(result);
                return result;
        }

        // mode==0：邮件列表，mode==1：切换帐户后的连接确认，mode==2：当前邮件操作确认，mode==3：所选邮件操作确认
        public final void commandAction(Command command, Widget widget, CanvasForm form) {
                // 等待持有该锁的操作结束
                synchronized(MailAccount.LOCK) {
                }

                // Mode 1 answers the connect prompt from handleItemChange. Yes marks the requested
                // mailbox confirmed and starts a connection with message 206 naming the newly
                // chosen account; no clears the flag and goes on to the checks below.
                if(this.mode == 1) {
                        MailboxList message;
                        Mailbox current = (message = ((MailAccount) this.context).getMessage()).getRequest();
                        if(command == CanvasForm.yesCommand) {
                                String name = message.getAccountNames()[(short) message.getCurrentIndex()];
                                current.connectionConfirmed = true;
                                this.navigator.startConnection(this.context, Strings.getMessageWithArgs(206, new String[]{name}));
                                return;
                        }

                        if(command == CanvasForm.noCommand) {
                                current.connectionConfirmed = false;
                        }
                } else if(this.mode == 2 || this.mode == 3) {
                        // Any answer on a select prompt first disables the chooser that
                        // showItemsPage enabled.
                        this.pageSelector.setEnabled(false);
                        // A checked footer saves setting 2 as 1, so later start-select and batch
                        // commands skip this prompt.
                        if(this.footerItem != null && this.footerItem.getSelectedIndex() >= 0) {
                                MailStore.setSetting((short) 2, 1);
                                MailStore.saveSettings();
                        }

                        // Yes syncs a remote mailbox, passing true for the current message (mode
                        // 2) and false for the selected set (mode 3); a local mailbox starts a
                        // download instead.
                        if(command == CanvasForm.yesCommand) {
                                if(this.mailbox.remote) {
                                        this.navigator.startSync(this.mode == 2, false);
                                        return;
                                }

                                this.navigator.startDownload(this.context, null);
                                return;
                        }

                        // Any other answer redraws the list, and reloadMailbox also sets mode back
                        // to 0.
                        Mailbox mailbox = this.mailbox;
                        this.mailbox.getStore().size();
                        this.reloadMailbox(mailbox);
                        this.show();
                        return;
                }

                // Home shows the main screen and leaves this form as it is.
                if(command == homeCommand) {
                        ScreenManager.instance.show(ScreenManager.getMainScreen());
                        return;
                }

                if(command == this.settingsCommand) {
                        this.navigator.showSettings(this.context);
                        return;
                }

                if(command == this.helpCommand) {
                        this.navigator.showHelp(this.context);
                        return;
                }

                // Select on a header row loads more messages, true for the bottom row and false
                // for the top one, then shows status message 211.
                if(command == CanvasForm.selectCommand && widget != null) {
                        if(widget == this.bottomHeaderItem) {
                                this.messageStore.loadMore(true);
                                ScreenManager.instance.show(ScreenManager.createStatusScreen(Strings.getMessage(211)));
                                return;
                        }

                        if(widget == this.topHeaderItem) {
                                this.messageStore.loadMore(false);
                                ScreenManager.instance.show(ScreenManager.createStatusScreen(Strings.getMessage(211)));
                                return;
                        }
                } else {
                        if(command == this.exitCommand) {
                                this.navigator.exit(this.context);
                        }

                        // Clear calls the store's clear with (false, true) and shows status
                        // message 210.
                        if(command == this.clearCommand) {
                                this.messageStore.clear(false, true);
                                ScreenManager.instance.show(ScreenManager.createStatusScreen(Strings.getMessage(210)));
                                return;
                        }

                        // Properties builds and refreshes a new ConfigForm; no reference to it is
                        // kept here.
                        if(command == this.propertiesCommand) {
                                this.navigator.prepareProperties();
                                ConfigForm configForm;
                                (configForm = new ConfigForm(this.navigator, this.context, true, Strings.getMessage(Strings.propertiesLabel))).refresh();
                                return;
                        }

                        // Compose builds an editor through a new MailScreenController and shows it
                        // through the navigator.
                        if(command == this.composeCommand) {
                                this.navigator.prepareCompose();
                                MailScreenController controller = new MailScreenController(this.navigator);
                                this.navigator.show(controller.buildValueEditor(controller, this.context, true));
                                return;
                        }

                        if(command == this.linkCommand) {
                                this.navigator.openLink(this.accountName, 10);
                                return;
                        }

                        if(command == this.searchCommand) {
                                ScreenManager.instance.show(ScreenManager.createScreen((short) 4097, null, ScreenManager.createStatusScreen(null), false));
                                return;
                        }

                        // The current index was set by getCommands for the row whose menu was
                        // opened, and it can be -1.
                        int current = this.messageStore.currentIndex;
                        // Reply on a remote mailbox opens child screen 0 over a status screen; on
                        // a local one it opens screen 4101 with the current screen as its parent.
                        if(command == this.replyCommand) {
                                if(this.mailbox.remote) {
                                        ScreenManager.instance.show(ScreenManager.createChildScreen((short) 0, ScreenManager.createStatusScreen(null)));
                                        return;
                                }

                                ScreenManager.instance.show(ScreenManager.createScreen((short) 4101, null, ScreenManager.getCurrentScreen(), true));
                                return;
                        }

                        // With setting 2 equal to 1, start-select acts at once on the current
                        // message (sync with true). Otherwise it enters mode 2 and shows a prompt
                        // with text 47 and option 43.
                        if(command == this.startSelectCommand) {
                                if(MailStore.getSetting((short) 2) == 1) {
                                        if(this.mailbox.remote) {
                                                this.navigator.startSync(true, false);
                                                return;
                                        }

                                        this.navigator.startDownload(this.context, null);
                                        return;
                                }

                                this.mode = 2;
                                this.showItemsPage(CanvasForm.yesCommand, CanvasForm.cancelCommand, Strings.getMessage(47), (short) 43, false);
                                return;
                        }

                        // Same as start-select but for the whole selection (sync with false); the
                        // prompt text 46 gets the number of selected ids, so three selected
                        // messages insert "3".
                        if(command == this.batchSelectCommand) {
                                if(MailStore.getSetting((short) 2) == 1) {
                                        if(this.mailbox.remote) {
                                                this.navigator.startSync(false, false);
                                                return;
                                        }

                                        this.navigator.startDownload(this.context, null);
                                        return;
                                }

                                String[] selectedIds = this.messageStore.getSelectedIds();
                                this.mode = 3;
                                this.showItemsPage(CanvasForm.yesCommand, CanvasForm.cancelCommand, Strings.getMessageWithArgs(46, new String[]{Integer.toString(selectedIds.length)}), (short) 43, false);
                                return;
                        }

                        // Flips the selection of the current message and keeps hasSelection in
                        // step with the selected array.
                        if(command == this.selectCommand || command == this.deselectCommand) {
                                MessageStore store = this.messageStore;
                                boolean select = !this.messageStore.selected[current];
                                toggle: {
                                        try {
                                                // checkIndex throwing IndexOutOfBoundsException
                                                // skips the toggle, but the list is still reloaded.
                                                store.checkIndex(current);
                                        } catch (IndexOutOfBoundsException e) {
                                                break toggle;
                                        }

                                        store.selected[current] = select;
                                        if(select) {
                                                store.hasSelection = true;
                                        } else {
                                                // Scans for any remaining selection; with count 3
                                                // and only index 1 selected, clearing it lets the
                                                // loop reach 3, so hasSelection becomes false.
                                                int index;
                                                for(index = 0; index < store.count && !store.selected[index]; ++index) {
                                                }

                                                if(index == store.count) {
                                                        store.hasSelection = false;
                                                }
                                        }
                                }

                                // A full reload is needed because hasSelection changes how many
                                // icons every row has.
                                Mailbox mailbox = this.mailbox;
                                this.mailbox.getStore().size();
                                this.reloadMailbox(mailbox);
                                this.show();
                                return;
                        }

                        // Expands or collapses one row without rebuilding the list;
                        // synchronized(this) shares the lock with reloadMailbox and clearItems.
                        if(command == this.markReadCommand || command == this.markUnreadCommand) {
                                synchronized(this) {
                                        // Flips the message's expanded flag through setFlag, which
                                        // getCommands reads on the row's next menu.
                                        this.messageStore.setFlag(this.messageStore.expanded, current, !this.messageStore.expanded[current]);
                                        Widget focused;
                                        if((focused = this.listForm.getSelectedItem()) != null && focused instanceof FormItem) {
                                                FormItem item = (FormItem) focused;
                                                // Expanding recomputes the details each time, with
                                                // message 198 in place of an empty secondary text.
                                                if(command == this.markUnreadCommand) {
                                                        String detail;
                                                        if(StringUtil.isEmpty(detail = this.getPreviewText(false, current))) {
                                                                detail = Strings.getMessage(198);
                                                        }

                                                        item.setDetails(new String[]{detail, this.messageStore.details[current]});
                                                        item.setExpanded(true);
                                                } else {
                                                        item.setExpanded(false);
                                                }

                                                // show is called again so the changed row is
                                                // redrawn.
                                                this.show();
                                        }
                                }

                                return;
                        }
                }
        }

        /**
         * Reacts only to the account chooser: it moves the account list to the chosen entry, then
         * either redraws at once, waits for a reconnect, or asks whether to connect.
         */
        public final void handleItemChange(Widget widget) {
                if(widget == this.pageSelector) {
                        short selected = this.pageSelector.getSelectedIndex();
                        MailboxList message = ((MailAccount) this.context).getMessage();
                        // Choosing the account already shown does nothing.
                        if(selected - message.getCurrentIndex() == 0) {
                                return;
                        }

                        // setIndex is given the difference, not the new index; moving from account
                        // 1 to 3 passes 2.
                        message.setIndex(selected - message.getCurrentIndex());
                        Mailbox current;
                        if((current = message.getRequest()) != null) {
                                MessageStore store;
                                // A loaded store is redrawn at once unless its status is 4 or -23
                                // and the account reports that it needs to reconnect.
                                if((store = current.getStore()) != null && store.isLoaded()) {
                                        if(current.status != 4 && current.status != -23 || !((MailAccount) this.context).needsReconnect()) {
                                                // Holding LOCK during the rebuild makes
                                                // commandAction, which first waits on the same lock,
                                                // handle no command until the new list is in place.
                                                synchronized(MailAccount.LOCK) {
                                                        store.size();
                                                        this.reloadMailbox(current);
                                                        this.show();
                                                }

                                                return;
                                        }

                                        ((MailAccount) this.context).switchPending = true;
                                        ((MailAccount) this.context).reconnectPending = true;
                                        // The reconnect path sets both pending flags, registers
                                        // this screen as the one to return to, and shows progress
                                        // message 206 naming the account.
                                        String name = message.getAccountNames()[(short) message.getCurrentIndex()];
                                        String progressText = Strings.getMessageWithArgs(206, new String[]{name});
                                        this.navigator.setPendingScreen(this);
                                        this.navigator.showStatus(progressText, -1, false, false);
                                        return;
                                }

                                // A missing or unloaded store asks whether to connect, with
                                // message 50, yes on the left and the home command on the right,
                                // no option line and a compact page.
                                String name = message.getAccountNames()[(short) message.getCurrentIndex()];
                                this.showItemsPage(CanvasForm.yesCommand, homeCommand, Strings.getMessageWithArgs(50, new String[]{name}), (short) -1, true);
                                // mode is set after the page is built, so the mode check at the
                                // end of showItemsPage still sees the earlier mode.
                                this.mode = 1;
                        }
                }
        }

        /**
         * Turns the form into a modal message page: loadMailbox rebuilds it with only the chooser,
         * and then the optional image, the message lines, an optional check option and the soft
         * keys are added. A non-compact page also clears the menu and adds the image.
         */
        public final void showItemsPage(Command leftCommand, Command rightCommand, String message, short optionTextId, boolean compact) {
                this.loadMailbox(this.mailbox);
                if(!compact) {
                        this.listForm.clearMenu();
                }

                this.listForm.setModal(true);
                FormItem icon = null;
                if(!compact) {
                        icon = FormItem.createImage(this.listForm, 1114673, null, true);
                        this.items.addElement(icon);
                        this.listForm.append(icon);
                }

                // The message text is split into widgets by createItems before they are aligned
                // and added.
                Widget[] lines = FormItem.createItems(this.listForm, message, false, false, -1, false, 0, false);

                for(int index = 0; index < lines.length; ++index) {
                        lines[index].setAlignment((short) 3);
                }

                this.listForm.addItems(lines, true);

                // The lines are tracked in items so the next clearItems removes them.
                for(int index = 0; index < lines.length; ++index) {
                        this.items.addElement(lines[index]);
                }

                // A negative optionTextId adds no footer; loadMailbox already set footerItem to
                // null, so focus below then receives null.
                if(optionTextId >= 0) {
                        int[] checkIcons = {1117248, 1117249};
                        this.footerItem = FormItem.createChoice(this.listForm, null, 2, new String[]{Strings.getMessage(optionTextId)}, checkIcons);
                        this.listForm.append(this.footerItem);
                        this.items.addElement(this.footerItem);
                }

                if(icon != null) {
                        this.listForm.ensureVisible(icon);
                }

                // Only whether leftCommand is null matters. The left key is always set to
                // CanvasForm.yesCommand.
                if(leftCommand != null) {
                        this.listForm.setLeftCommand(CanvasForm.yesCommand);
                }

                // A null right command removes the right soft key.
                if(rightCommand != null) {
                        this.listForm.setRightCommand(rightCommand);
                } else {
                        this.listForm.setRightCommand((Command) null);
                }

                this.listForm.focus(this.footerItem);
                // Select prompts (modes 2 and 3) leave the chooser enabled; commandAction disables
                // it again when the prompt is answered.
                if(this.mode == 2 || this.mode == 3) {
                        this.pageSelector.setEnabled(true);
                }

                this.show();
        }
}
