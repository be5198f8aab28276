/*
 * Runs a compose screen built on a CanvasForm, with address, subject and option items, plus two
 * extra text fields when kind is 0. The class is the form's command listener. commandAction routes
 * domain-list picks to update the address suffix and passes other commands to handleCommand.
 * handleCommand checks the input, compares it with the stored record's values, and then shows a
 * dialog, reopens the stored message or calls service.send. openAddressPicker either shows the
 * form again or, for actions 1, 4 and 7 while no suffix is chosen, shows a domain list first.
 * State shared across calls includes cc, placeholderCleared, suppressed, sendPending and
 * pendingArgs.
 */
package emailapp.compose;

import emailapp.store.MailStore;
import emailapp.screen.ScreenManager;
import emailapp.lang.Strings;
import emailapp.util.StringUtil;
import emailapp.mailbox.AppContext;
import emailapp.widget.CommandListener;
import emailapp.widget.CanvasForm;
import emailapp.widget.FormItem;
import emailapp.widget.Widget;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public final class ComposeForm implements CommandListener {

    /**
     * service shows alerts, opens stored messages and sends. extra is passed unchanged to
     * service.send.
     */
    private AppContext service; private Object extra;
    /**
     * kind is 1 from the first public constructor and 0 from the second; kind 0 adds ccField and
     * bodyField. A messageId of -1 means there is no stored record, so handleCommand skips the
     * record reads.
     */
    private short kind = -1; private int messageId;
    private int action; private int width; private int height;

    /**
     * hasPlaceholder is true while the current domain list ends with the placeholder entry, which
     * happens for actions 1 and 4.
     */
    private boolean hasPlaceholder = false;
    /**
     * placeholderCleared is set once the placeholder entry is picked. It then makes
     * openAddressPicker show the form instead of the list, and it is passed to
     * MailStore.keepsDomain.
     */
    private boolean placeholderCleared = false;

    /**
     * placeholder is static, so every instance shares this label. The constructor parameter of the
     * same name hides it inside the constructor.
     */
    private static String placeholder = Strings.getMessage(171);

    private CanvasForm form; private FormItem toField;
    private FormItem ccField; private FormItem subjectField;
    private BusyItem actionsItem;
    /**
     * toValue, ccValue and subject are the baseline that handleCommand compares the fields against
     * to detect edits. They are reloaded from the stored record whenever messageId is not -1.
     */
    private String subject; private String toValue; private String ccValue;
    private FormItem bodyField;

    private String savedTo; private String savedCc; private String savedSubject;

    private int subjectFlags; private FormItem optionField;

    /**
     * checked is the starting state of the option box, and a differing box state makes the form
     * dirty. Once suppressed is true, the option confirmation dialog is not shown again.
     */
    private boolean checked; private boolean suppressed = false;
    /**
     * locked is only meaningful for kind 1, where it turns off the reply/forward To layout. The
     * save branch tests locked together with discardable.
     */
    private boolean locked; private boolean discardable;

    /**
     * cc holds the chosen domain suffix. It is shown after the To field and appended to the To
     * text when detecting changes and sending.
     */
    private String cc; private Command optionCommand;

    private Command saveCommand; private Command doneCommand;
    /**
     * sendPending is set right after a send, so that the next openAddressPicker call lifts the
     * subject constraint.
     */
    private boolean sendPending = false;

    /**
     * focusField is the field that failed the send check; openAddressPicker focuses it once and
     * then clears it.
     */
    private FormItem focusField;
    /**
     * sending is set by setActive. While it is true, a changed address on a draft record goes on
     * to send instead of reopening the message.
     */
    private boolean sending = false;
    private Object[] pendingArgs = null;

    /**
     * These dialogs are compared by identity in commandAction and handleCommand to tell which
     * screen raised a command.
     */
    private CanvasForm selectionList; private CanvasForm confirmDialog;
    private CanvasForm retryDialog;

    /**
     * Builds a kind 1 form with an empty placeholder and body and discardable false. The image,
     * text, args and the remaining flag parameters are not passed on.
     */
    public ComposeForm(int action, Image image, String to,
                       String subject, String unusedText, String cc, boolean checked,
                       boolean locked, boolean unusedFlag1, boolean unusedFlag2, int messageId,
                       Object extra, Object[] args, AppContext service,
                       boolean autoOpen, boolean unusedFlag3) {
        this((short) 1, action, "", to, subject, cc, "", checked, locked, false, messageId, extra, null, service, autoOpen);
    }

    /**
     * Builds a kind 0 form that carries the placeholder and body texts; locked and discardable are
     * false.
     */
    public ComposeForm(int action, Image image, String placeholder,
                       String to, String subject, String unused, String cc, String body,
                       boolean checked, boolean unusedFlag1, boolean unusedFlag2, boolean unusedFlag3,
                       int messageId, Object extra, Object[] args, AppContext service,
                       boolean autoOpen, boolean unusedFlag4) {
        this((short) 0, action, placeholder, to, subject, cc, body, checked, false, false, messageId, extra, null, service, autoOpen);
    }

    private ComposeForm(short kind, int action, String placeholder,
                        String to, String subject, String cc, String body,
                        boolean checked, boolean locked, boolean discardable, int messageId,
                        Object extra, Object[] args, AppContext service,
                        boolean autoOpen) {

        this.service = service; this.extra = extra;
        this.kind = kind; this.messageId = messageId;
        this.action = action; this.locked = locked;
        this.discardable = discardable; this.cc = cc;

        savedTo = null; savedCc = null;
        savedSubject = null;
        // With autoOpen false, suppressed starts as true, so the option confirmation dialog is
        // never shown for this form.
        if (!autoOpen) { suppressed = true; }

        // For actions with an input mode, mode 2 is set and then replaced by the per-action mode;
        // other actions get mode 0.
        if (MailStore.hasInputMode(action)) {
            CanvasForm.setInputMode((short) 2);
            CanvasForm.setInputMode(MailStore.inputModeFor("" + action));
        } else { CanvasForm.setInputMode((short) 0); }

        // Settings entries 10 and 11 become the width and height used by the fields. If there are
        // no settings, both stay 0; a non-numeric entry makes parseInt throw
        // NumberFormatException.
        String[] fields = MailStore.getSettings(this.action);
        if (fields != null) {
            width = Integer.parseInt(fields[10]);
            height = Integer.parseInt(fields[11]);
        }

        form = new CanvasForm(this);

        // Runs after CanvasForm is built. For actions with an input mode, this replaces the per-action
        // mode set above with mode 2.
        if (MailStore.hasInputMode(action)) {
            CanvasForm.setInputMode((short) 2);
        } else {
            CanvasForm.setInputMode((short) 0);
        }

        // The form is reset before any commands or items are added, so everything below starts
        // from an empty form.
        form.reset();
        form.setScrollable(false);

        doneCommand = form.addCommand(Strings.getMessage(182));
        // Kind 1 labels the send command with SUBMIT_LABEL. Kind 0 first appends a label item and
        // uses a different caption.
        if (kind == 1) {
            optionCommand = form.addCommand(Strings.getMessage(Strings.SUBMIT_LABEL));
        } else {
            form.append(FormItem.createLabel(form, Strings.getMessage(142), 1));
            optionCommand = form.addCommand(Strings.getMessage(189));
        }

        String saveLabel;
        // Mode 2 is set again before the save command is created.
        if (MailStore.hasInputMode(action)) {
            CanvasForm.setInputMode((short) 2);
        }
        saveLabel = Strings.getMessage(174);
        saveCommand = form.createCommand(saveLabel);
        // The save command doubles as the back command, so going back runs the save branch of
        // handleCommand.
        form.setBackCommand(saveCommand);

        // Empty or null inputs become "", so the equality checks in handleCommand never run on
        // null.
        if (StringUtil.isEmpty(to)) { toValue = ""; } else { toValue = to; }
        if (StringUtil.isEmpty(cc)) { ccValue = ""; } else { ccValue = cc; }

        int toFlags;
        boolean isReplyToForward;
        // For kind 0 or a locked form, the To field gets the 0x2000001 flags and focus later goes
        // elsewhere. Otherwise the field is marked reply/forward and gets focus.
        if (kind == 0 || locked) {
            isReplyToForward = false;
            toFlags = 0x2000001;
        } else {
            isReplyToForward = true;
            toFlags = 0x1;
        }
        toField = FormItem.createTextField(form, Strings.getMessage(Strings.TO_LABEL),
                toValue, toFlags, width, isReplyToForward);
        // The chosen suffix, if any, is displayed after the To text.
        if (!StringUtil.isEmpty(this.cc)) { toField.setSuffix(this.cc); }

        if (StringUtil.isEmpty(subject)) {
            this.subject = "";
        } else {
            this.subject = subject;
        }

        // Action 2 picks a different flag set for the subject box. The input flags gain 0x00080000
        // unless setting 13 is "1".
        boolean subjectImmutable = (this.action == 2);
        int inputFlags = 0x00010000;
        String keepQuotes = MailStore.getSetting(action, (short) 13);
        if ("1".equals(keepQuotes) == false) { inputFlags |= 0x00080000; }
        subjectFlags = subjectImmutable ? 0xffffffFE : 0x00110E00;
        subjectField = FormItem.createTextBox(form, Strings.getMessage(111), subjectFlags, this.subject, inputFlags, height);
        // For kind 0 this constraint stays on until openAddressPicker clears it after a send.
        if (kind != 1) {
            subjectField.setConstraint(0x00080000, true);
        }

        // ccField shows the placeholder argument, and bodyField holds the body text; handleCommand
        // reads both when it sends.
        if (kind == 0) {
            String toDisplay;
            if (StringUtil.isEmpty(placeholder)) { toDisplay = ""; } else { toDisplay = placeholder; }
            ccField = FormItem.createField(form, Strings.getMessage(110), toDisplay, 0, width);
            String bodyValue;
            if (StringUtil.isEmpty(body)) { bodyValue = ""; } else { bodyValue = body; }
            bodyField = FormItem.createField(form, Strings.getMessage(112), bodyValue, 2, width);
        }

        boolean immutableOptions = "1".equals(MailStore.getSetting(action, (short) 7));
        int[] flagValues = new int[]{0x00110C40, 0x00110C41};
        String [] flagLabels = new String[] { Strings.getMessage(Strings.OPTION_LABEL) };

        // The choice item has one label and two flag values.
        optionField = FormItem.createChoice(form, null, 2, flagLabels, flagValues);

        // Items are appended in this order: busy item, ccField (kind 0 only), To, subject, option.
        actionsItem = BusyItem.create(form);
        form.append(actionsItem);
        if (kind == 0) { form.append(ccField); }
        form.append(toField);
        form.append(subjectField);
        if (optionField != null) { form.append(optionField); }

        this.checked = checked;

        // The box starts at checked, which is the baseline for the dirty check in handleCommand.
        if (optionField != null) { optionField.setSelectedIndex(0, this.checked); }

        // The initial focus is ccField for kind 0, To for an unlocked kind 1 form, and the subject
        // box otherwise.
        if (kind == 0) {
            form.focus(ccField);
        } else if (isReplyToForward) {
            form.focus(toField);
        } else {
            form.focus(subjectField);
        }
    }

    /**
     * setActive(true) replays the last command kept in pendingArgs, so handleCommand must have run
     * at least once before it is called. setActive(false) only shows the form again through
     * openAddressPicker.
     */
    public final void setActive(boolean active) {
        sending = active;
        if (active) {
            handleCommand((Command) pendingArgs[0],
                    (Widget) pendingArgs[1],
                    (CanvasForm) pendingArgs[2]);
        } else {
            openAddressPicker();
        }
    }

    private void handleCommand(Command command, Widget widget, CanvasForm sourceForm) {
        // kept so that setActive(true) can replay this command
        pendingArgs = new Object[3];
        pendingArgs[0] = command;
        pendingArgs[1] = widget;
        pendingArgs[2] = sourceForm;
        String[] row = null;
        // With a stored record, the baseline comes from record fields 5 and 17 and from
        // MailStore.getSubject. The row is kept for the flag update further down.
        if (messageId != -1) {
            row = MailStore.getRecord(messageId);
            toValue = row[5];
            subject = MailStore.getSubject(row);
            ccValue = row[17];
        }
        // For an unlocked kind 1 form, unless the action is 27, the To text is split at '@'. With
        // no suffix and keepsDomain true, "ann@host" leaves cc as "@host". When keepsDomain is
        // false, the To text becomes "ann", cut at the last '@' when cc is empty and at the first
        // '@' otherwise.
        boolean isToForward = (kind == 1) && (locked == false);
        if (isToForward && !(action == 27)) {
            if (StringUtil.isEmpty(cc)) {
                String trimmed = toField.getText().trim(); int atPos;
                if (!StringUtil.isEmpty(trimmed) && ((atPos = trimmed.lastIndexOf('@')) != -1)) {
                    if (MailStore.keepsDomain(action, placeholderCleared)) {
                        cc = trimmed.substring(atPos, trimmed.length());
                    } else { toField.setText(trimmed.substring(0, atPos)); }
                }
            } else {
                String trimmed; int nopos;
                boolean considerReplySuffix = MailStore.keepsDomain(action, placeholderCleared);
                if (!considerReplySuffix) {
                    if (!StringUtil.isEmpty(trimmed = toField.getText().trim()) && (nopos = trimmed.indexOf('@')) != -1) { toField.setText(trimmed.substring(0, nopos)); }
                }
            }
        }

        // Address change is detected by joining To and cc. For example, To "ann" with cc "@x"
        // matches the baseline toValue "ann" with ccValue "@x", so nothing changed.
        String currentAddrs = new StringBuffer().append(toField.getText()).append((StringUtil.isEmpty(cc) ? "" : cc)).toString();
        String previousAddrs = new StringBuffer().append(toValue).append(StringUtil.isEmpty(ccValue) ? "" : ccValue).toString();
        boolean addrsChanged = (currentAddrs.equals(previousAddrs) == false);
        String previousTo = toValue;

        boolean subjectChanged = (subjectField.getText().equals(subject) == false);

        // The send path runs for the option command, or for OK on the option confirmation dialog
        // after the user has confirmed.
        if (command == optionCommand || (sourceForm == confirmDialog && command == CanvasForm.okCommand)) {
            String errorMsg = null;
            // Only kind 1 forms check required fields: To first, then subject. The first missing
            // field is remembered so the form refocuses it when shown again.
            if (kind != 0) {
                if (StringUtil.isEmpty(toField.getText())) {
                    focusField = toField;
                    errorMsg = Strings.getMessage(Strings.TO_REQUIRED);
                } else if (StringUtil.isEmpty(subjectField.getText())) {
                    focusField = subjectField;
                    errorMsg = Strings.getMessage(100);
                }
            }
            boolean proceed;
            CanvasForm errorAlert; 
            if (errorMsg != null) {
                proceed = false;
                errorAlert = MailScreenController.openForm(1114674, errorMsg, service, null);
                service.show(errorAlert);
            } else { proceed = true; }
            if (proceed) {
                // The baselines take the current values, so a later command compares against what
                // was just submitted.
                toValue = toField.getText(); ccValue = cc;
                subject = subjectField.getText();
                if (addrsChanged) {
                    // Changed addresses on a stored record clear the 2 bit of field 14; for
                    // example, 7 becomes 5. If the old To was non-empty and record field 3 is 1,
                    // the message is reopened instead of sent, unless setActive(true) is
                    // replaying.
                    if (messageId != -1) {
                        String storedFlags = row[14];
                        int status = MailStore.parseInt(storedFlags, 0);
                        int newFlags = status & ~2;
                        MailStore.setField(messageId, 14, String.valueOf(newFlags), true);
                        if (!StringUtil.isEmpty(previousTo)) {
                            boolean draft = 1 == Integer.parseInt(row[3]);
                            if (draft && !sending ) {
                                int id = Integer.parseInt(row[0]);
                                service.openMessage(id, true);
                                return;
                            }
                        }
                    }
                }

                // Kind 0 is always dirty. Kind 1 is dirty on an address change, on a subject edit
                // while checked, or when the box differs from its starting state.
                boolean formDirty = (kind == 0) || addrsChanged
                        || (subjectChanged && checked)
                        || (checked != (optionField != null ? optionField.isSelected(0) : false));

                // A clean form still asks for option confirmation first. Otherwise it sends with
                // null cc and body texts and spaces removed from the To text.
                if (!formDirty) {
                    if (!suppressed && optionField.isSelected(0)
                            && (("1".equals(MailStore.getSetting(action, (short) 7)) == true))) {
                        suppressed = true;
                        confirmDialog = MailScreenController.openForm(
                                1114674, Strings.getMessage(Strings.OPTION_CONFIRM), this, null);
                        ScreenManager.instance.show(confirmDialog); return;
                    }
                    String toStr = StringUtil.removeChar(' ', toField.getText());
                    boolean isChecked = optionField == null ? false : optionField.isSelected(0);
                    service.send(messageId, null, null, toStr, cc, subjectField.getText(),
                            isChecked, extra,action, true, true); sendPending = true;
                    sending = false;
                } else if (!suppressed && optionField.isSelected(0) && ("1".equals(MailStore.getSetting(
                        action, (short) 7)) == true)) {
                    suppressed = true;
                    confirmDialog = MailScreenController.openForm(1114674,
                            Strings.getMessage(Strings.OPTION_CONFIRM), this, null);
                    ScreenManager.instance.show(confirmDialog);
                } else if ((kind == 0) && (MailStore.isDuplicate(ccField.getText(), action, messageId))) {
                    retryDialog = MailScreenController.openForm(1114674,
                            Strings.getMessage(77), this, null);
                    ScreenManager.instance.show(retryDialog);
                } else {
                    String toStr = StringUtil.removeChar(' ', toField.getText());
                    boolean isChecked = optionField == null ? false : optionField.isSelected(0);
                    String ccdText = kind == 0 ? ccField.getText() : null;
                    String bodyText = kind == 0 ? bodyField.getText() : null;
                    service.send(messageId, ccdText, bodyText, toStr, cc,
                            subjectField.getText(), isChecked, extra, action, true, true);
                    sendPending = true;
                    sending = false;
                }
            }
        } else if (command == saveCommand) {
            // The form is closed and the main screen shown unless the form is both locked and
            // discardable, in which case a status screen is shown and the form stays open. The
            // field timers are stopped before the form closes.
            if (!locked || !discardable) {
                toField.stopTimer(false);
                subjectField.stopTimer(false);
                form.close();
                ScreenManager.instance.show(ScreenManager.getMainScreen());
            } else { ScreenManager.instance.show(ScreenManager.createStatusScreen(null)); }
        } else if (command == doneCommand) {
            // The done command yields the thread and then commits the form.
            Thread.yield(); form.commit(true);
        }
    }

    public final void openAddressPicker() {
        // The form is shown directly for actions other than 1, 4 and 7, once a suffix exists, or
        // after the placeholder was picked. Otherwise the domain list opens.
        if (!((action == 1) || (action == 4) || (action == 7))
                || !StringUtil.isEmpty(cc) || placeholderCleared) {
            if (!(form == null) && !(focusField == null)) {
                form.focus(focusField);
                focusField = null;
            }
            // After a send, the subject constraint added in the constructor is lifted once.
            if (sendPending) {
                sendPending = false;
                subjectField.setConstraint(0x00080000, false);
            }
            ScreenManager.instance.show(form);
        } else {
            String currentValue = "";
            ComposeForm self = this;
            // A stored record's field 17 preselects the current domain in the list.
            if (!(self.messageId == -1)) {
                currentValue = MailStore.getField(self.messageId, 17);
            }
            String[] options = null;

            // Action 4 lists extraDomains and action 1 lists domains, each followed by the
            // placeholder entry. Action 7 lists fixedDomains with no placeholder.
            if (self.action == 4) {
                options = new String[MailStore.extraDomains.length + 1];
                System.arraycopy(MailStore.extraDomains, 0, options, 0, MailStore.extraDomains.length);
                options[options.length - 1] = placeholder; this.hasPlaceholder = true;
            } else if (self.action == 7) {
                options = new String[MailStore.fixedDomains.length];
                System.arraycopy(MailStore.fixedDomains, 0, options, 0, MailStore.fixedDomains.length);
                this.hasPlaceholder = false;
            } else if (self.action == 1) {
                options = new String[MailStore.domains.length + 1];
                System.arraycopy(MailStore.domains, 0, options, 0, MailStore.domains.length);
                options[options.length - 1] = placeholder; this.hasPlaceholder = true;
            } else {
                options = MailStore.domains;
            } self.selectionList =
                    MailScreenController.buildSelectionForm(
                            Strings.getMessage(131), options, currentValue, self);
            AppContext.instance.show(self.selectionList);
        }
    }

    /**
     * Picks from the domain list update the suffix. OK on the error or retry dialogs returns to
     * the form, and every other command goes to handleCommand.
     */
    public final void commandAction(Command command, Widget widget, CanvasForm sourceForm) {
        if (sourceForm == selectionList) {
            if (command == CanvasForm.selectCommand) {
                FormItem selectedField = (FormItem) sourceForm.getSelectedItem();
                cc = selectedField.getText();
                // Picking the placeholder entry, only the first time, empties cc and sets
                // placeholderCleared. The next openAddressPicker call therefore shows the form
                // instead of the list.
                if ((hasPlaceholder && !placeholderCleared) && (cc.compareTo(placeholder) == 0)) { cc = ""; placeholderCleared = true; }
                if (!(toField == null) && !StringUtil.isEmpty(cc) && ((action == 1) || (action == 4) || (action == 7))) { toField.setSuffix(cc); }
                service.refresh();
                // With a non-empty cc or placeholderCleared set, this call shows the form instead
                // of the list again.
                openAddressPicker();
            } else if (command == CanvasForm.cancelCommand) {
                ScreenManager.instance.show(ScreenManager.getMainScreen());
            }
        } else {
            // OK on the confirmation dialog is not treated here; it reaches handleCommand and
            // triggers the send path.
            if (command == CanvasForm.okCommand && !(sourceForm == confirmDialog)) {
                if (sourceForm == retryDialog) { form.focus(ccField); } openAddressPicker();
            } else {
                handleCommand(command, widget, sourceForm);
            }
        }
    }

    /**
     * Text items and the busy item offer the done command, the option item offers the send
     * command, and any other widget gets no commands.
     */
    public final Command[] getCommands(Widget widget) {
        boolean isTextField = widget == toField || widget == actionsItem
                || widget == ccField || widget == subjectField;
        boolean isOptionField = widget == optionField;
        Command[] commands;
        if (isTextField) {
            commands = new Command[]{doneCommand};
        } else if (isOptionField) {
            commands = new Command[]{optionCommand};
        } else {
            commands = new Command[0];
        }
        return commands;
    }

    /**
     * The first time the box is ticked while setting 7 is "1", a confirmation dialog opens. It is
     * not stored in confirmDialog, so its OK reaches openAddressPicker rather than the send path.
     */
    public final void handleItemChange(Widget widget) {
        if (widget == optionField && !suppressed && optionField.isSelected(0)) {
            if ("1".equals(MailStore.getSetting(action, (short) 7))) {
                suppressed = true;
                CanvasForm dialog =
                        MailScreenController.openForm(1114674,
                                Strings.getMessage(Strings.OPTION_CONFIRM), this, null);
                ScreenManager.instance.show(dialog);
            }
        }
    }

}
