/*
 * Builds and drives the compose form for new messages, replies, reply-all, forwards and their
 * saved drafts, then passes the entered fields to the AppContext navigator. The constructor reads
 * the sender address from the account settings and, for drafts, the stored message row. It then
 * builds the CanvasForm through buildForm and pre-fills the recipients, subject and body from the
 * MessageStore. Fields are addressed by small integer ids (1 to, 2 cc, 3 subject, 4 body, 5 bcc, 6
 * reply-to) in getFieldText, setFieldText, setFieldShown and focusField. CanvasForm calls
 * getCommands to build each item's menu and commandAction when an entry is picked; many commands
 * end in scheduleAction, whose runNextAction redisplays the form, opens the message options or
 * shows a recipient preview. The static fields plainTextMode, hasFlaggedMessage and
 * lastFocusedField are shared by every instance.
 */
package emailapp.compose;

import emailapp.lang.Strings;
import emailapp.store.Mailbox;
import emailapp.store.MailboxList;
import emailapp.store.MailStore;
import emailapp.store.MessageEntry;
import emailapp.store.MessageStore;
import emailapp.mailbox.AppContext;
import emailapp.sync.MailAccount;
import emailapp.screen.ScreenManager;
import emailapp.util.StringUtil;
import emailapp.widget.CommandListener;
import emailapp.widget.CanvasForm;
import emailapp.widget.FormItem;
import emailapp.widget.TextLink;
import emailapp.widget.Widget;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

/**
 * This is the compose screen of the mail client.  This is
 * where the user can enter their message and select recipients.
 *
 * Send types: 0 new, 1 reply, 2 reply all, 3 forward, 4 draft,
 * 5 draft reply, 6 draft reply all, 7 draft forward.
 */
public class ComposeScreen implements CommandListener {

  /**
   * Arguments passed to ScreenManager.show when the user leaves the form without sending; taken
   * from refId[3].
   */
  private Object[] screenArgs;
  private Mailbox mailbox;
  private MessageStore messageStore;
  private String messageId;
  /**
   * Send type code as listed in the class comment; for a draft loaded by id it is 4 plus the
   * stored kind, so it lies between 4 and 7.
   */
  protected short sendType;
  /**
   * Form items are held as Object and cast to FormItem at each use; toField is built only for
   * reply-all and for replies in view mode 1, and stays null in every other layout.
   */
  protected Object toField = null;
  protected Object ccField = null;
  protected Object subjectField = null;
  protected Object bodyField = null;
  /**
   * Created by buildForm but added to the form only through setFieldShown(5, true).
   */
  protected Object bccField = null;
  protected Object replyToField = null;
  /**
   * Shared by all instances; the constructor sets it from the account format, a draft's stored
   * flag can override it, and buildForm uses it as the starting state of the HTML checkbox.
   */
  public static boolean plainTextMode = false;
  /**
   * Starting state of the read-receipt checkbox; the constructor clears it, then loads it from a
   * draft's stored flag.
   */
  private static boolean hasFlaggedMessage = false;
  private int sendAttempts;
  /**
   * Item whose menu getCommands built most recently; it is static, so it carries over from one
   * compose instance to the next until reset or a lookup clears it.
   */
  private static Widget lastFocusedField;
  Command okCommand;
  private Command sendCommand;
  Command addBccCommand;
  Command clearBccCommand;
  private Command clearBccCancelCommand;
  private Command clearCcCancelCommand;
  private Command clearBccConfirmCommand;
  Command lookupCommand;
  Command addCcCommand;
  Command clearCcCommand;
  private Command clearCcConfirmCommand;
  Command lookupToCommand;
  Command lookupBccCommand;
  Command lookupReplyToCommand;
  private Command confirmYesCommand;
  private Command confirmNoCommand;
  /**
   * Recipient preview, rebuilt from scratch each time runNextAction runs action 2.
   */
  private CanvasForm previewForm;
  Command attachCommand;
  private Command formBackCommand;
  Command contactsCommand;
  Object session = null;
  protected Object form = null;
  /**
   * Sender address taken from the account settings; removeAddress strips it from recipient lists,
   * and runNextAction compares it with toAddress.
   */
  private String selfAddress = "";
  /**
   * Address a reply goes to, taken from the original message; for a draft loaded by id it is the
   * stored To list joined with commas.
   */
  protected String toAddress = "";
  /**
   * Stored cc list of a draft, filled only when the constructor loads a draft row;
   * getRecipientLists and the preview use it for draft reply-all.
   */
  private String[] ccAddresses = null;
  private String[] bccAddresses = null;
  protected AppContext navigator = null;
  /**
   * Field that appendRecipients writes into and that getFocusedIndex reports; set by getCommands
   * and by the commands that open address lookups.
   */
  private Object focusedField = null;
  private String pendingText = null;
  protected boolean hasAttachments;
  protected Object htmlCheckbox;
  protected Object readReceiptCheckbox;
  /**
   * Subject length cap from MailStore.maxLength; buildForm sets it and the constructor uses it to
   * truncate prefixed subjects.
   */
  protected int maxLength = 0;
  private static String ellipsis = "...";
  /**
   * Lets getCommands request focus at most once for each instance.
   */
  private boolean warned = false;
  /**
   * Action code that runNextAction executes; see scheduleAction.
   */
  private short nextAction;

  /**
   * Delimiter set shared by splitAddresses, findSeparator, skipSeparators and appendRecipients.
   */
  private static String separators = new String(" ,;><&'\"");

  /**
   * refId needs a Short at index 0, a recipient String at index 1 unless that code is 4101, and
   * screen arguments at index 3; session must be a MailAccount, since it is cast right away.
   */
  public ComposeScreen(Object[] refId, Mailbox mailbox, String messageId,
                       short sendType, String title, Object session,
                       AppContext navigator, boolean hasAttachments) {
    this.session = session;
    this.navigator = navigator;
    nextAction = 0;
    this.hasAttachments = hasAttachments;
    warned = false;
    // A plain draft must have a mailbox because its store is read below; replies and forwards are
    // checked once the final send type is known.
    if (mailbox == null && sendType == 4) {
      throw new RuntimeException("Invalid mailbox or messageID for this " +
                                 "DRAFT send operation");
    }
    // A stored format of 0 for the current account starts the form with plainTextMode set.
    plainTextMode = MailStore.getFormat(((MailAccount)this.session).
                                        getKey()) == 0;
    hasFlaggedMessage = false;
    String[] settings;
    String sendTo = null;
    // refId[3] is read on every path, so every caller must supply at least four elements.
    screenArgs = (Object[]) refId[3];

    if (((Short)refId[0]).shortValue() != 4101) {
      sendTo = (String) refId[1];
    }
    this.mailbox = mailbox;
    messageStore = this.mailbox == null ? null : this.mailbox.getStore();
    this.messageId = messageId;
    // Sender address: settings entry 20, otherwise entry 9.
    if ( ( (settings = MailStore.getSettings(MailStore.getCurrentKey())) != null)
        && (settings[20].length() > 0)) {
      selfAddress = settings[20];
    }
    else if (settings != null && settings[9].length() > 0) {
      selfAddress = settings[9];
    }
    // For a draft with an id, the stored row sets the real send type: a stored kind of 2 turns 4
    // into 6 (draft reply all). The row also supplies the saved To, cc and bcc lists and the
    // format and receipt flags. A draft without an id stays type 4.
    if (sendType == 4) {
      this.sendType = 4;
      if (!StringUtil.isEmpty(this.messageId)) {
        int index = messageStore.indexOf(this.messageId);
        // An index or number error stops loading early; values already read are kept and the rest
        // keep their defaults.
        try {
          messageStore.load(index);
          this.sendType = (short)
                               (4 +
                                messageStore.kinds[index]);
          this.toAddress = StringUtil.join(MailStore.toArray(messageStore.toAddresses[index]), ',', false);
          this.ccAddresses = MailStore.parseList(messageStore.ccAddresses[index]);
          this.bccAddresses = MailStore.parseList(messageStore.bccAddresses[index]);
          plainTextMode = Integer.parseInt(messageStore.htmlFlags[index])
                          == 1;
          hasFlaggedMessage = Integer.parseInt(messageStore.receiptFlags[index])
                          == 1;
        }
        catch (IndexOutOfBoundsException x) {
          // Ignore.
        }
        catch (NumberFormatException p) {
          // Ignore.
        }
      }
    }
    else {
      this.sendType = sendType;
    }
    // Replies and forwards need the original message; toAddress falls back to getFallbackTo when
    // the original gives an empty To value.
    if (this.sendType == 1 || this.sendType == 2 ||
        this.sendType == 3) {
      if (mailbox == null || StringUtil.isEmpty(messageId)) {
        throw new RuntimeException("Invalid mailbox or messageID for this " +
                                   "send operation");
      }
      this.toAddress = messageStore.getTo(this.messageId);
      if (StringUtil.isEmpty(toAddress)) {
        toAddress = messageStore.getFallbackTo(this.messageId);
      }
    }
    Strings.getMessage(Strings.COMPOSE_TITLE);
    switch (this.sendType) {
      case 1:
        Strings.getMessage(163);
        break;
      case 2:
        Strings.getMessage(164);
        break;
      case 3:
        Strings.getMessage(158);
        break;
      case 4:
      case 5:
      case 6:
      case 7:
        Strings.getMessage(155);
        break;
    }
    // The form must exist before any command is made, because createCommand delegates to it.
    createForm();
    // commandAction and getCommands tell commands apart by reference, not by label, so each field
    // below must keep the object made here.
    sendCommand = createCommand(Strings.getMessage(253));
    okCommand  = createCommand(Strings.getMessage(153));

    // Lookup commands.
    lookupToCommand = createIndexedCommand(Strings.getMessage(149),
                                           2);
    lookupBccCommand = createIndexedCommand(Strings.getMessage(149),
                                            3);
    lookupReplyToCommand = createIndexedCommand(Strings.getMessage(149), 4);

    // Set the attach command.
    attachCommand = createPriorityCommand(Strings.getMessage(194), 5);

    // Set the back command.
    formBackCommand  = CanvasForm.backCommand;

    // Additional commands.
    addBccCommand = createPriorityCommand(Strings.getMessage(147), 7);
    clearBccCommand = createCommand(Strings.getMessage(150));
    addCcCommand = createIndexedCommand(Strings.getMessage(148), 7);
    clearCcCommand = createCommand(Strings.getMessage(151));
    lookupCommand = createIndexedCommand(Strings.getMessage(152),
                                         6);

    // Contacts menu item.
    contactsCommand = createPriorityCommand(Strings.getMessage(42), 8);

    // Draft replies and forwards replace the given title.
    if (this.sendType == 5 || this.sendType == 6) {
      title = Strings.getMessage(130);
    }
    else if (this.sendType == 7) {
      title = Strings.getMessage(120);
    }

    // Add fields to the form.
    buildForm(title, settings);

    // buildForm, just above, clears and refills the form, so this command and every setFieldText
    // and setFieldShown call below must come after it; they cast fields that it creates.
    addCommand(sendCommand);

    // Pre-filling needs a source message, so new messages and drafts without an id skip this
    // block.
    if (this.mailbox != null && !StringUtil.isEmpty(this.messageId)) {

      // This text will be prepended to the subject line for
      // REPLY, REPLY_ALL and FORWARD messages.
      String prefix = null;
      // Get the default values for the fields.
      String toText = null;
      String subject = null;
      switch (this.sendType) {
        case 1:
          prefix = Strings.getMessage(Strings.REPLY_PREFIX);
          if (StringUtil.isEmpty(prefix)) {
            prefix = "";
          }
          subject =
          this.messageStore.getSubject(this.messageId);
          // With maxLength 20 and a 4-character prefix, a 30-character subject gives 34 > 20, so
          // it keeps 20 - 4 - 3 = 13 characters plus the ellipsis, exactly 20 in total.
          if (!StringUtil.isEmpty(subject) &&
              subject.length() + prefix.length() > this.maxLength) {
            subject = prefix + subject.substring(0,
                                                 this.maxLength -
                                                 prefix.length() -
                                                 ellipsis.length()) +
                      ellipsis;
          }
          else {
            subject = prefix + subject;
          }
          setFieldText(3, subject);
          // In view mode 1 the reply address already sits in the toField that buildForm made, so
          // only the other modes put it into field 2.
          if (MailStore.getViewMode() != 1) {
            toText =
            this.messageStore.getTo(this.messageId);
            if (StringUtil.isEmpty(toText)) {
              toText =
              this.messageStore.getFallbackTo(this.messageId);
            }
            setFieldText(2, toText);
          }
          break;
        // buildForm has already placed the reply-all recipients in toField, so this case only sets
        // the subject.
        case 2:
          prefix = Strings.getMessage(Strings.REPLY_PREFIX);
          if (StringUtil.isEmpty(prefix)) {
            prefix = "";
          }
          subject = this.messageStore.getSubject(this.messageId);
          if (!StringUtil.isEmpty(subject) &&
              subject.length() + prefix.length() > this.maxLength) {
            subject = prefix + subject.substring(0,
                                                 this.maxLength -
                                                 prefix.length() -
                                                 ellipsis.length()) +
                      ellipsis;
          }
          else {
            subject = prefix + subject;
          }
          setFieldText(3, subject);
          break;
        case 3:
          prefix = Strings.getMessage(Strings.FORWARD_PREFIX);
          if (StringUtil.isEmpty(prefix)) {
            prefix = "";
          }
          subject = this.messageStore.getSubject(this.messageId);
          if (!StringUtil.isEmpty(subject) &&
              subject.length() + prefix.length() > this.maxLength) {
            subject = prefix + subject.substring(0,
                this.maxLength - prefix.length() - ellipsis.length()) +
                      ellipsis;
          }
          else {
            subject = prefix + subject;
          }
          setFieldText(3, subject);
          break;
        case 4:
        case 5:
        case 6:
        case 7:
          // Drafts restore every stored part. The stored cc list goes into field 5 and the bcc
          // list into field 6, and fields 5 and 6 are always shown together. The join flag is true
          // for every draft variant except type 4.
          MessageEntry entry;
          // Get the addresses for the "To" field.
          Vector v = this.messageStore.getToList(this.messageId);
          if (v != null && v.size() > 0) {
            setFieldText(2, StringUtil.join(MailStore.toArray(v), ',',
                                   this.sendType != 4));
            setFieldShown(2, true);
          }
          // Get the subject.
          setFieldText(3, this.messageStore.getSubject(this.messageId));

          // Get the message.
          entry = this.messageStore.getEntry(this.messageId);
          if (entry != null) {
            setFieldText(4, entry.text);
          }
          // Get the CC field.
          v = this.messageStore.getCcList(this.messageId);
          if (v != null && v.size() > 0) {
            setFieldShown(5, true);
            setFieldShown(6, true);
            setFieldText(5, StringUtil.join(MailStore.toArray(v), ',',
                                   this.sendType != 4));
          }
          // Get the BCC field.
          v = this.messageStore.getBccList(this.messageId);
          if (v != null && v.size() > 0) {
            if (!isFieldShown(5)) {
              setFieldShown(5, true);
              setFieldShown(6, true);
            }
            setFieldText(6, StringUtil.join(MailStore.toArray(v), ',',
                                   this.sendType != 4));
          }
          break;
      }
    }
    // A preset recipient from refId[1] fills only a brand-new message.
    if (this.sendType == 0 && sendTo != null) {
      setFieldText(2, sendTo);
    }
    // Plain and draft replies and reply-alls start with the body focused.
    if (this.sendType == 2 || this.sendType == 6 ||
        this.sendType == 1 || this.sendType == 5) {
      focusedField = bodyField;
      focusField(4);
    }
  }

  /**
   * Resets the compose screen.
   */
  public void reset() {
    // Drops every reference so the instance holds no form, commands or store; after this, no
    // method that touches fields may run. Because plainTextMode and lastFocusedField are static,
    // this also clears them for any other instance.
    mailbox = null;
    messageStore = null;
    messageId = null;
    sendType = 0;
    toField = null;
    ccField = null;
    subjectField = null;
    bodyField = null;
    bccField = null;
    replyToField = null;
    okCommand = null;
    sendCommand = null;
    addBccCommand = null;
    clearBccCommand = null;
    clearBccCancelCommand = null;
    clearCcCancelCommand = null;
    clearBccConfirmCommand = null;
    lookupCommand = null;
    addCcCommand = null;
    clearCcCommand = null;
    clearCcConfirmCommand = null;
    lookupToCommand = null;
    lookupBccCommand = null;
    lookupReplyToCommand = null;
    confirmYesCommand = null;
    confirmNoCommand = null;
    attachCommand = null;
    formBackCommand = null;
    contactsCommand = null;
    plainTextMode = false;
    sendAttempts = 0;
    lastFocusedField = null;
    previewForm = null;
    session = null;
    form = null;
    selfAddress = null;
    toAddress = null;
    ccAddresses = null;
    bccAddresses = null;
    navigator = null;
    focusedField = null;
    pendingText = null;
    hasAttachments = false;
    htmlCheckbox = null;
    readReceiptCheckbox = null;
    nextAction = 0;
  }

  /**
   * Gets the index of the field that currently has focus.
   * @return an integer index that can be passed to getFieldText
   */
  public final int getFocusedIndex() {
    // Returns -1 when nothing has focus and 0 when the focused item is not one of the six fields.
    if (focusedField != null) {
      return fieldIndexOf(focusedField);
    }
    return -1;
  }

  /**
   * Creates this application's form.
   */
  protected void createForm() {
    // Creates the form once; later calls, such as the one in buildForm, leave the existing form in
    // place.
    if (form == null) {
      form = new CanvasForm(this);
    }
  }

  /**
  * Builds the application form.
  * @param title text shown below the fields
  * @param fields the account settings
  */
  protected void buildForm(String title, String[] fields) {
    String[] selected = null;
    // maxLength must be set before the subject field is created, since that field is given it.
    maxLength = MailStore.maxLength(fields);
    // The form normally already exists here; clear empties it so every call rebuilds the whole
    // layout.
    createForm();
    ((CanvasForm)form).clear();
    ((CanvasForm)form).setCyclic(false);
    ((CanvasForm)form).setLayout((short) 0);

    // Message Fields
    if (MailStore.getViewMode() == 1 && (sendType == 1 ||
                                         sendType == 5)) {
      // View-mode-1 reply: the original address sits alone in toField, sized to that address, and
      // ccField is built but stays off the form until setFieldShown adds it.
      toField = FormItem.createField((CanvasForm)form, Strings.getMessage(137),
                                     this.toAddress, 41943040, this.toAddress.length());
      ccField = FormItem.createField((CanvasForm)form, "", "", 8388610, 300);
      ((FormItem)ccField).setMinWidth(CanvasForm.font.stringWidth(Strings.getMessage(137)));
      ((CanvasForm)form).append((FormItem)toField);
      focusedField = toField;
    }
    else if (sendType == 2 || sendType == 6) {
      // Reply-all puts the reply address and both recipient groups in toField. Example: toAddress
      // a@x, To list {b@x}, cc list {c@x} gives "a@x,b@x,c@x"; getRecipientLists has already
      // removed the self address from the two groups.
      String list = this.toAddress;
      String[][] recipients = getRecipientLists();
      if (recipients[0].length > 0) {
        list += "," + StringUtil.join(recipients[0], ',', false);
      }
      if (recipients[1].length > 0) {
        list += "," + StringUtil.join(recipients[1], ',', false);
      }
      toField = FormItem.createField((CanvasForm)form, Strings.getMessage(137),
                                     list, 41943040, list.length());
      ((CanvasForm)form).append((FormItem)toField);
      ccField = FormItem.createField((CanvasForm)form, "", "", 8388610, 300);
      ((FormItem)ccField).setMinWidth(CanvasForm.font.stringWidth(Strings.getMessage(137)));
      focusedField = toField;
    }
    else {
      // Every other type uses ccField as the first, editable address field and leaves toField
      // null.
      ccField =
        FormItem.createField((CanvasForm)form, Strings.getMessage(137), "",
                             8388610, 300);
      ((CanvasForm)form).append((FormItem)ccField);
      focusedField = ccField;
    }
    // Subject and body share the base flags; the subject adds one extra bit and receives maxLength
    // as its size argument.
    int flags = 4194304;
    subjectField = FormItem.createField((CanvasForm)form, Strings.getMessage(117), "",
                                        flags | 0x800000, maxLength);
    bodyField =
      FormItem.createTextArea((CanvasForm)form, Strings.getMessage(122), "",
                              flags, 1000, 5);
    // Bcc and reply-to are built here but not appended; setFieldShown inserts them before the
    // subject when needed.
    bccField = FormItem.createField((CanvasForm)form, Strings.getMessage(115), "",
                                    8388610, 300);
    replyToField = FormItem.createField((CanvasForm)form, Strings.getMessage(114), "",
                                        8388610, 300);
    ((CanvasForm)form).append((FormItem)subjectField);
    ((CanvasForm)form).append((FormItem)bodyField);
    // isHtmlChecked reads index 0 of this checkbox; its starting state mirrors plainTextMode.
    selected = new String[]{Strings.getMessage(121)};
    htmlCheckbox = FormItem.createChoice((CanvasForm)form, null,
                                         2, selected,
                                         new int[]{1117248, 1117249});
    ((CanvasForm)form).append((FormItem)htmlCheckbox);
    ((FormItem)htmlCheckbox).setSelectedIndex(0, plainTextMode);
    if (!StringUtil.isEmpty(title)) {
      Widget[] items = FormItem.createItems((CanvasForm)form, title, false, true, -1, false, 0, false);
      for (int i = 0; i < items.length; i++) {
        ((CanvasForm)form).append(items[i]);
      }
    }
    // The receipt checkbox exists only when hasAttachments is true, so isReceiptChecked may only
    // be called in that case.
    if (hasAttachments) {
      selected = new String[]{Strings.getMessage(166)};
      readReceiptCheckbox = FormItem.createChoice((CanvasForm)form, null, 2, selected, new int[]{1117248, 1117249});
      ((CanvasForm)form).append((FormItem)readReceiptCheckbox);
      ((FormItem)readReceiptCheckbox).setSelectedIndex(0, hasFlaggedMessage);
    }
  }

  /**
   * Gets the "to" and "cc" recipients from the current message
   * excluding the self address.
   * @return the recipient list
   */
  protected final String[][] getRecipientLists() {
    // Row 0 and row 1 hold the two recipient groups with the self address removed. Draft reply-all
    // (type 6) reads the lists loaded from the draft row; every other type reads the current
    // message's To and cc lists, which needs messageStore and messageId.
    String[][] recipients = new String[2][];
    if (sendType == 6) {
      recipients[0] = removeAddress(ccAddresses, selfAddress);
      recipients[1] = removeAddress(bccAddresses, selfAddress);
    }
    else {
      recipients[0] = removeAddress(MailStore.toArray(messageStore.getToList
                                    (messageId)), selfAddress);
      recipients[1] = removeAddress(MailStore.toArray(messageStore.getCcList
                                    (messageId)), selfAddress);
    }
    return recipients;
  }

  /**
   * Creates a new Command.
   * @param label the command text.
   */
  protected Command createCommand(String label) {
    // Commands come from the form, so createForm must have run first.
    return ((CanvasForm)form).createCommand(label);
  }

  /**
   * Creates a new command; the index is ignored.
   * @param label the command text.
   * @param index the command index
   */
  protected Command createIndexedCommand(String label, int index) {
    Command command = createCommand(label);
    return command;
  }

  /**
   * Creates a new command; the priority is ignored.
   * @param label the command text.
   * @param priority the command priority
   */
  protected Command createPriorityCommand(String label, int priority) {
    Command command = createCommand(label);
    return command;
  }

  /**
  * Adds a command to the form.
  * @param command a Command object.
  *
  */
  protected Command addCommand(Command command) {
    return ((CanvasForm)form).addCommand(command);
  }

  /**
  * Gets the value of the given field.
  * @param id the field identifier
  * @return the text of that field, or null for an unknown identifier
   */
  protected String getFieldText(int id) {
    // Any id outside 1 to 6 gives null; id 1 needs toField, which exists only in the reply-all and
    // view-mode-1 reply layouts.
    String text = null;
    switch (id) {
      case 1:
        text = ((FormItem)toField).getText();
        break;
      case 2:
        text = ((FormItem)ccField).getText();
        break;
      case 3:
        text = ((FormItem)subjectField).getText();
        break;
      case 4:
        text = ((FormItem)bodyField).getText();
        break;
      case 5:
        text = ((FormItem)bccField).getText();
        break;
      case 6:
        text = ((FormItem)replyToField).getText();
        break;
    }
    return text;
  }

  /**
   * Determines if the html (plain text) checkbox is checked.
   * @return if the checkbox is selected
   */
  protected boolean isHtmlChecked() {
    return ((FormItem)htmlCheckbox).isSelected(0);
  }

  /**
   * Determines if the read receipt checkbox is checked.
   * @return if the checkbox is selected
   */
  protected boolean isReceiptChecked() {
    // Needs readReceiptCheckbox, which is created only when there are attachments.
    return ((FormItem)readReceiptCheckbox).isSelected(0);
  }

  /**
  * Sets the value of the given field.
  * @param id the field identifier
  * @param value the new text values
   */
  protected void setFieldText(int id, String value) {
    // Unknown ids are ignored; setting text does not make a hidden field visible, which is the job
    // of setFieldShown.
    switch (id) {
      case 1:
        ((FormItem)toField).setText(value);
        break;
      case 2:
        ((FormItem)ccField).setText(value);
        break;
      case 3:
        ((FormItem)subjectField).setText(value);
        break;
      case 4:
        ((FormItem)bodyField).setText(value);
        break;
      case 5:
        ((FormItem)bccField).setText(value);
        break;
      case 6:
        ((FormItem)replyToField).setText(value);
        break;
    }
  }

  /**
  * Sets the visibility of the field.
  * @param id the field identifier
  * @param show true if the field should show
   */
  protected void setFieldShown(int id, boolean show) {
    // Showing an item already on the form, or hiding one that is absent, does nothing, and ids
    // other than 2, 5 and 6 are ignored. Cc goes before bcc when bcc is shown and otherwise before
    // the subject; bcc and reply-to each go straight before the subject. So showing 5 then 6 gives
    // bcc, reply-to, subject.
    switch (id) {
      case 2:
        if (show && !((CanvasForm)form).contains((FormItem)ccField)) {
          if (((CanvasForm)form).contains((FormItem)bccField)) {
            ((CanvasForm)form).insertBefore((FormItem)ccField, (FormItem)bccField);
          }
          else {
            ((CanvasForm)form).insertBefore((FormItem)ccField, (FormItem)subjectField);
          }
        }
        else {
          if (!show && ((CanvasForm)form).contains((FormItem)ccField)) {
            ((CanvasForm)form).remove((FormItem)ccField);
          }
        }
        break;
      case 5:
        if (show && !((CanvasForm)form).contains((FormItem)bccField)) {
          ((CanvasForm)form).insertBefore((FormItem)bccField, (FormItem)subjectField);
        }
        else {
          if (!show && ((CanvasForm)form).contains((FormItem)bccField)) {
            ((CanvasForm)form).remove((FormItem)bccField);
          }
        }
        break;
      case 6:
        if (show && !((CanvasForm)form).contains((FormItem)replyToField)) {
          ((CanvasForm)form).insertBefore((FormItem)replyToField, (FormItem)subjectField);
        }
        else {
          if (!show && ((CanvasForm)form).contains((FormItem)replyToField)) {
            ((CanvasForm)form).remove((FormItem)replyToField);
          }
        }
        break;
    }
  }

  /**
  * Returns true if the field is showing.
  * @param id the field identifier
  * @return true if the field is visible
   */
  protected boolean isFieldShown(int id) {
    // Ids 3 and 4, and any unknown id, report true.
    boolean shown = true;
    switch (id) {
      case 1:
        shown = ((CanvasForm)form).contains((FormItem)toField);
        break;
      case 2:
        shown = ((CanvasForm)form).contains((FormItem)ccField);
        break;
      case 5:
        shown = ((CanvasForm)form).contains((FormItem)bccField);
        break;
      case 6:
        shown = ((CanvasForm)form).contains((FormItem)replyToField);
        break;
    }
    return shown;
  }

  /**
   * Moves the focus to the given field.
   * @param id the field identifier
   */
  protected void focusField(int id) {
    // The starting item matters only for an id outside 1 to 6: it is subjectField in the reply-all
    // and view-mode-1 reply layouts and ccField otherwise.
    FormItem item = (FormItem)ccField;
    if ((MailStore.getViewMode() == 1) &&
        (sendType == 1 || sendType == 5) ||
        sendType == 2 || sendType == 6) {
      item = (FormItem)subjectField;
    }
    switch (id) {
      case 1:
        item = (FormItem)toField;
        break;
      case 2:
        item = (FormItem)ccField;
        break;
      case 3:
        item = (FormItem)subjectField;
        break;
      case 4:
        item = (FormItem)bodyField;
        break;
      case 5:
        item = (FormItem)bccField;
        break;
      case 6:
        item = (FormItem)replyToField;
        break;
    }
    ((CanvasForm)form).focus(item);
  }

  /**
   * Gets the index of the given field.
   * @param item the field item
   */
  private int fieldIndexOf(Object item) {
    // Matches by reference; 0 means null or an item that is not one of the six fields.
    if (item == null) {
      return 0;
    }
    int id = 0;
    if (item == toField) {
      id = 1;
    }
    else if (item == ccField) {
      id = 2;
    }
    else if (item == subjectField) {
      id = 3;
    }
    else if (item == bodyField) {
      id = 4;
    }
    else if (item == bccField) {
      id = 5;
    }
    else if (item == replyToField) {
      id = 6;
    }
    return id;
  }

  /**
   * Displays the screen.
   */
  protected void showScreen() {
    ScreenManager.instance.show((CanvasForm)form);
  }

  /**
   * Validates the field values and shows an alert if they are not usable.
   * @param doSend true when saving, false when sending
   * @return true if ok
   */
  private boolean validateSend(boolean doSend) {
    boolean valid = true;
    // With doSend true, a type other than reply-all is refused only when fields 2 to 6 are all
    // empty.
    if (doSend && sendType != 2 && sendType != 6) {
      // Must have an address, a subject or a body.
      if (StringUtil.isEmpty(getFieldText(2)) && StringUtil.isEmpty
          (getFieldText(3)) && StringUtil.isEmpty(getFieldText(4)) &&
          StringUtil.isEmpty(getFieldText(5)) && StringUtil.isEmpty
          (getFieldText(6))) {
        CanvasForm dialog = MailScreenController.openForm(1114674,
          Strings.getMessage(101), this, null);
        ScreenManager.instance.show(dialog);
        valid = false;
      }
    }
    else if (StringUtil.isEmpty(getFieldText(2)) && !doSend &&
             sendType != 2 && sendType != 6 &&
             (MailStore.getViewMode() != 1 ||
              sendType != 1 && sendType != 5)) {
      // Reached only when doSend is false, field 2 is empty and the type is neither reply-all nor
      // a view-mode-1 reply, whose address lives in toField; a reply-all never gets an alert from
      // this method.
      CanvasForm dialog = MailScreenController.openForm(1114674,
        Strings.getMessage(97), this, null);
      ScreenManager.instance.show(dialog);
      valid = false;
    }
    return valid;
  }

  /**
   * Called when the command has been selected.
   * @param c the Command object
   * @param item the focused item
   * @param form the CanvasForm object where the command was selected
   */
  public final void commandAction(Command c, Widget item, CanvasForm form) {
    // Branches that return skip the final scheduleAction; every other branch ends by redisplaying
    // the form.
    if (c == lookupCommand) {
      lastFocusedField = null;

      // Check the mailbox size.
      if (sendType >= 0 && sendType <= 3 &&
          ((MailAccount)session).getCurrentMailbox().getStore().size() >= 10) {
        // Only types 0 to 3 are limited: when the current mailbox's store holds 10 or more
        // entries, this alert shows and nothing is sent.
        CanvasForm dialog = MailScreenController.openForm(1114674, Strings.getMessage(83),
                                                     this, null);
        ScreenManager.instance.show(dialog);
        return;
      }

      String[] message = null;
      String[] ccArray = null;
      String[] bccArray = null;
      // For replies and forwards the eight slots carry id, account, folder, owner, reply address,
      // an empty extra, and the HTML and receipt checkbox states as "1" or "0". The original's To
      // list is passed as ccArray and its cc list as bccArray.
      if ((sendType == 1 || sendType == 2 || sendType == 3) &&
          mailbox != null &&
          !StringUtil.isEmpty(messageId)) {
        message = new String[8];
        message[0] = messageId;
        message[1] = messageStore.getAccount(messageId);
        message[2] = mailbox.folder;
        message[3] = mailbox.getOwner();
        message[4] = toAddress;
        message[5] = "";
        message[6] = String.valueOf(isHtmlChecked() ? 1 : 0);
        message[7] = "0";
        if (hasAttachments) {
          message[7] = String.valueOf(isReceiptChecked() ? 1 : 0);
        }
        ccArray = MailStore.toArray(messageStore.getToList(messageId));
        bccArray = MailStore.toArray(messageStore.getCcList(messageId));
      }
      else if (sendType >= 4 && sendType <= 7 &&
          mailbox != null &&
          !StringUtil.isEmpty(messageId)) {
        // For drafts the same eight slots come from the stored row, including its extra value, and
        // the two arrays come from its stored lists; if the id is not found, message and both
        // arrays stay null.
        int index = -1;
        try {
          index = messageStore.indexOf(messageId);
        }
        catch (Exception e) {
          // Not found.
        }
        if (index > -1) {
          message = new String[8];
          message[0] = messageStore.ids[index];
          message[1] = messageStore.accounts[index];
          message[2] = messageStore.mailboxes[index];
          message[3] = messageStore.addresses[index];
          message[4] = StringUtil.join(MailStore.toArray(messageStore.toAddresses[index]), ',', false);
          message[5] = messageStore.extras[index];
          message[6] = String.valueOf(isHtmlChecked() ? 1 : 0);
          message[7] = "0";
          if (hasAttachments) {
            message[7] = String.valueOf(isReceiptChecked() ? 1 : 0);
          }

          ccArray = MailStore.parseList(messageStore.ccAddresses[index]);
          bccArray = MailStore.parseList(messageStore.bccAddresses[index]);
        }
      }
      String body = getFieldText(4);
      // The draft flag and base type are split from sendType: a draft reply-all (6) with an id is
      // passed as draft true and type 2, and a forward (3) as draft false and type 3.
      if (validateSend(true)) {
        navigator.sendMessage(
          splitAddresses(getFieldText(2)),
          getFieldText(3),
          body,
          splitAddresses(getFieldText(5)),
          splitAddresses(getFieldText(6)),
          session,
          sendType >= 4 ? !StringUtil.isEmpty(messageId) : false,
          sendType >= 4 ? sendType - 4 : (int) sendType,
          message, ccArray, bccArray, false);
      }
      return;
    }
    else if (c == okCommand) {
      // ok first requires field 2, then send checks the address syntax before dispatching.
      if (validateSend(false)) {
        send();
      }
      return;
    }
    else if (c == sendCommand) {
      // With nothing entered the form is left without asking; otherwise a yes/no dialog opens,
      // whose buttons are handled by confirmYesCommand and confirmNoCommand further down.
      if (ScreenManager.hasDialog()) {
        ScreenManager.instance.dismissDialog();
      }
      String bodyText = getFieldText(4);
      boolean bodyEmpty = StringUtil.isEmpty(bodyText) || bodyText.equals(null);
      if (StringUtil.isEmpty(getFieldText(2)) &&
          StringUtil.isEmpty(getFieldText(3)) &&
          bodyEmpty &&
          StringUtil.isEmpty(getFieldText(5)) &&
          StringUtil.isEmpty(getFieldText(6))) {
        ScreenManager.instance.show(screenArgs);
        return;
      }
      else {
        // Each press creates fresh commands, and the branches below match them by reference.
        confirmYesCommand = new Command(Strings.getMessage(187), 1, 1);
        confirmNoCommand = new Command(Strings.getMessage(174), 1, 1);
        CanvasForm dialog = MailScreenController.createCommandForm(Strings.getMessage(49),
          confirmYesCommand,
          confirmNoCommand, this, 1114673, false, true, false);
        dialog.setLayout((short) 0);
        navigator.show(dialog);
        return;
      }
    }
    else if (c == addCcCommand) {
      // After cc is shown, control falls through to scheduleAction(0), which redisplays the form
      // with cc focused.
      sendAttempts++;
      focusedField = ccField;
      setFieldShown(2, true);
      focusField(2);
    }
    else {
      if (c == CanvasForm.backCommand) {
        // Back only redisplays the form.
      }
      else if (c == clearCcCommand || c == clearCcConfirmCommand) {
        // A first press on a non-blank cc asks for confirmation and returns; the confirm command
        // re-enters this branch and skips the dialog, as does a first press on a blank field.
        if (c == clearCcCommand &&
            getFieldText(2).trim().length() > 0) {
          clearCcConfirmCommand = new Command(Strings.getMessage(187),
                                              1, 1);
          clearCcCancelCommand = new Command(Strings.getMessage(174),
                                             1, 1);
          CanvasForm dialog = MailScreenController.createCommandForm(Strings.getMessage(53),
            clearCcConfirmCommand,
            clearCcCancelCommand, this, 1114673, false, true, false);
          navigator.show(dialog);
          return;
        }
        // When the current display is not an LCDUI Form, the navigator shows the session screen
        // before the field is cleared.
        if (!(AppContext.instance.display.getCurrent() instanceof Form)) {
          navigator.show(session);
        }
        // Focus is moved to the body because cc is about to leave the form.
        focusedField = bodyField;
        setFieldText(2, "");
        setFieldShown(2, false);
      }
      else if (c == clearCcCancelCommand) {
        navigator.show(session);
      }
      else if (c == addBccCommand) {
        focusedField = bccField;
        setFieldShown(5, true);
        setFieldShown(6, true);
        focusField(5);
      }
      else if (c == clearBccCommand || c == clearBccConfirmCommand) {
        // Same two-step pattern as cc, judged on fields 5 and 6 together; the pair is always
        // cleared and hidden at once.
        if (c == clearBccCommand &&
            ((getFieldText(5).trim().length() > 0) ||
             (getFieldText(6).trim().length() > 0))) {
          clearBccConfirmCommand = new Command(Strings.getMessage(187),
                                               1, 1);
          clearBccCancelCommand = new Command(Strings.getMessage(174),
                                              1, 1);
          CanvasForm dialog = MailScreenController.createCommandForm(Strings.getMessage(53),
            clearBccConfirmCommand, clearBccCancelCommand,
            this, 1114673, false, true, false);
          navigator.show(dialog);
          return;
        }
        // Only the confirmed path may switch to the session screen first.
        if (c == clearBccConfirmCommand) {
          if (!(AppContext.instance.display.getCurrent() instanceof Form)) {
            navigator.show(session);
          }
        }
        focusedField = bodyField;
        setFieldText(5, "");
        setFieldText(6, "");
        setFieldShown(5, false);
        setFieldShown(6, false);
      }
      else if (c == clearBccCancelCommand) {
        navigator.show(session);
      }
      else if (c == confirmYesCommand) {
        ScreenManager.instance.show(screenArgs);
        return;
      }
      else if (c == confirmNoCommand) {
        navigator.show(session);
        return;
      }
      else if (c == lookupReplyToCommand || c == lookupBccCommand ||
               c == lookupToCommand) {
        // Prepares the selected message list for an address lookup and records which field will
        // receive the chosen addresses through appendRecipients.
        MailboxList mailMessage =
          ( (MailAccount) session).getMessage();
        MailboxList target =
          ( (MailAccount) session).getMessage();
        int folderType = target.getEntry().type;

        // For folder types other than -23, 4 and 3 a single header carries the store uid; for
        // those three, every To address of every stored message is gathered.
        if (folderType != -23 && folderType != 4 && folderType != 3) {
          mailMessage.setHeader(
            Strings.getMessage(197),
            target.getEntry().getStore().uid);
        }
        else {
          MessageStore store = target.getEntry().getStore();
          Vector[] rcpts = store.toAddresses;
          int index = 0;
          int len = 0;
          // Two passes: the first counts so the array is sized exactly, and the second fills it.
          // Example: rows with 2, null and 1 recipients give an array of 3.
          for (int i = 0; i < store.count; i++) {
            if (rcpts[i] != null) {
              len += rcpts[i].size();
            }
          }
          String [] addresses = new String[len];
          for (int i = 0; i < store.count; i++) {
            if (rcpts[i] != null) {
              int scan = rcpts[i].size();
              for (int j = 0; j < scan; j++) {
                addresses[index++] = (String) rcpts[i].elementAt(j);
              }
            }
          }
          mailMessage.setHeaders(
            Strings.getMessage(197), addresses);
        }
        mailMessage.setHeader(Strings.getMessage(Strings.ADDRESS_HEADER),
                              (((MailAccount) session).getAddress()));
        mailMessage.setFlag(Strings.getMessage(197));
        if (c == lookupReplyToCommand) {
          focusedField = replyToField;
        }
        else if (c == lookupBccCommand) {
          focusedField = bccField;
        }
        else {
          focusedField = ccField;
        }
        // Action 1 dismisses any dialog and opens the message options screen.
        scheduleAction((short) 1);
        return;
      }
      else if (c == attachCommand) {
        scheduleAction((short) 2);
        return;
      }
      else if (c == contactsCommand) {
        // History is cleared before the contacts editor is shown.
        navigator.clearHistory();
        MailScreenController contactsScreen = new
          MailScreenController(navigator);
        navigator.show(contactsScreen.
                         buildValueEditor(
                           contactsScreen, session, true));
        return;
      }
    }
    // Reached by add and clear of cc and bcc, back and the two clear-cancel commands; action 0
    // shows the compose form again.
    scheduleAction((short) 0);
  }

  /**
   * Schedules the next action and runs it: 0 shows the form,
   * 1 opens the message options, 2 shows the recipient preview.
   */
  public final void scheduleAction(short action) {
    // nextAction is kept after it runs, so a later direct runNextAction call repeats the same
    // action.
    nextAction = action;
    runNextAction();
  }

  /**
   * Parse a delimited list of e-mail addresses.  Delimiters are
   * spaces, commas, semicolons, greater than, less than, ampersand,
   * apostrophe and quotation characters.
   * @param addresses a delimited list
   * @return an array of email addresses
   */
  private static String[] splitAddresses(String addresses) {
    String[] result = null;
    if (StringUtil.isEmpty(addresses)) {
      result = new String[0];
    }
    else {
      Vector list = new Vector();
      int[] limits;
      int start = skipSeparators(addresses, 0);
      limits = findSeparator(addresses, start);
      // The loop ends when findSeparator reports -1, which happens once start reaches or passes
      // the end of the text.
      while (limits[0] > -1) {
        String address =
          addresses.substring(start, limits[0]);
        list.addElement(address);
        start = limits[1];
        limits = findSeparator(addresses, start);
      }
      result = new String[list.size()];
      for (int i = 0; i < list.size(); i++) {
        // trim also removes control characters below space that are not in separators.
        result[i] = ( (String) list.elementAt(i)).trim();
      }
    }
    return result;
  }

  /**
   * Finds the end of the delimited field in the given text starting
   * at the given offset.
   * @param text the text to search
   * @param start the position to start search in the text
   * @return an integer array of the form { end, next } where end
   * is the index of the first separator (or the text length), or -1
   * if the text is empty or start is out of range, and next is the
   * index just after the following separators.
   */
  private static final int[] findSeparator(String text, int start) {
    if (StringUtil.isEmpty(text)) {
      return new int[] {
        -1, -1};
    }
    if (start >= text.length() || start < 0) {
      return new int[] {
        -1, -1};
    }
    int len = text.length();
    int pos = len;
    for (int i = 0; i < separators.length(); i++) {
      int index = text.indexOf(separators.charAt(i), start);
      if (index < pos && index > -1) {
        pos = index;
      }
    }
    // When the field ends the text, next is one past the length, and the following call returns
    // -1.
    int nextPos = skipSeparators(text, pos + 1);
    int[] result = new int[] {
      pos, nextPos};
    return result;
  }

  /**
   * Skips past the separator characters.
   * @param text the text to scan
   * @param index the index of the position in the text to begin the scan
   * @return the index of the next non separator character
   */
  private static final int skipSeparators(String text, int index) {
    // Returns text.length() when only separators remain.
    while (index < text.length() &&
           separators.indexOf(text.charAt(index)) > -1) {
      index++;
    }
    return index;
  }

  /**
   * Appends an array of e-mail addresses to the address field
   * currently being edited.
   * @param addresses an array of e-mail addresses.
   * @param removeSeparators true to append the addresses without
   * ';' separators.
   * @return true if the recipients were added
   */
  public final boolean appendRecipients(String[] addresses,
                                        boolean removeSeparators) {
    boolean valid = true;
    // A null list counts as success with nothing added.
    if (addresses == null) {
      return true;
    }
    // focusedField must be one of the six fields, since id 0 makes getFieldText return null.
    int index = fieldIndexOf(focusedField);
    String current = getFieldText(index);
    String prefix = "";
    // A ";" goes in front of the new addresses only when the current text is non-empty and does
    // not already end in a separator.
    if (current.length() != 0) {
      boolean hasSeparator = false;
      char lastChar = current.charAt(current.length() - 1);
      for (int i = 0; i < separators.length(); i++) {
        if (lastChar == separators.charAt(i)) {
          hasSeparator = true;
          break;
        }
      }
      if (!hasSeparator && !removeSeparators) {
        prefix += ";";
      }
    }
    int currentLength = current.length();
    for (int i = 0; i < addresses.length; i++) {
      currentLength += addresses[i].length();
      if (currentLength < 300) {
        prefix = prefix + addresses[i];
        if (!removeSeparators) {
          prefix += ";";
        }
      }
      else {
        valid = false;
        break;
      }
    }
    if (valid) {
      index = fieldIndexOf(focusedField);
      FormItem field = null;
      switch (index) {
        case 1:
          field = (FormItem)toField;
          break;
        case 2:
          field = (FormItem)ccField;
          break;
        case 5:
          field = (FormItem)bccField;
          break;
        case 6:
          field = (FormItem)replyToField;
          break;
      }
      if (field != null) {
        // Inserting at the current size appends; with subject or body focused, field stays null,
        // so nothing is inserted but focus still moves.
        field.insert(prefix, field.size());
      }
      focusField(index);
    }
    else {
      CanvasForm dialog = MailScreenController.openForm(1114674,
        Strings.getMessage(90), this, null);
      ScreenManager.instance.show(dialog);
    }
    return valid;
  }

  /**
   * Gets the type of send associated with this instance.
   * @return the send type code
   */
  public final short getSendType() {
    return this.sendType;
  }

  /**
   * Runs the scheduled action.
   */
  public final void runNextAction() {
    MailboxList selectedMessage;
    MailScreenController messageOptionsScreen;
    switch (nextAction) {
      case 0:
        showScreen();
        return;
      case 1:
        // Actions 1 and 2 both close any open dialog first.
        if (ScreenManager.hasDialog()) {
          ScreenManager.instance.dismissDialog();
        }
        selectedMessage = ((MailAccount)session).getMessage();
        // With no selected message, the options screen does not open.
        if (selectedMessage != null) {
          messageOptionsScreen = new MailScreenController(navigator);
          messageOptionsScreen.showMainOptions(session);
        }
        return;
      case 2:
        if (ScreenManager.hasDialog()) {
          ScreenManager.instance.dismissDialog();
        }
        previewForm = new CanvasForm(this);
        previewForm.setCyclic(false);
        String[] sendTo = null;
        String[] sendBcc = null;
        // A view-mode-1 reply previews only the reply address. Draft reply-all (6) lists the reply
        // address and stored cc as To and the stored bcc as the second group. Every other type
        // except plain replies outside view mode 1 reads the original's To and cc lists, which
        // needs messageStore and messageId. Those plain replies leave sendTo null.
        switch (sendType) {
          case 1:
          case 5:
            if (MailStore.getViewMode() == 1) {
              // There really is just one address.
              sendTo = new String[1];
              sendTo[0] = toAddress;
            }
            break;
          case 6:
            sendTo = new String[ccAddresses.length + 1];
            sendTo[0] = toAddress;
            System.arraycopy(ccAddresses, 0, sendTo, 1,
                             ccAddresses.length);
            sendBcc = bccAddresses;
            break;
          default:
            String[] recipients = MailStore.toArray(
              messageStore.getToList(messageId));
            sendTo = new String[recipients.length + 1];
            sendTo[0] = toAddress;
            System.arraycopy(recipients, 0, sendTo, 1, recipients.length);
            sendBcc = MailStore.toArray(messageStore.getCcList(messageId));
            break;
        }

        // removeAddress also drops a reply address equal to the sender, so the block below puts it
        // back at the front. Example: self "me@x", toAddress "me@x", list {me@x, b@x} becomes
        // {b@x}, then {me@x, b@x}.
        if (sendTo != null) {
          sendTo = removeAddress(sendTo, selfAddress);
        }

        // If sending to myself, ensure that I am within the list.
        if (selfAddress.equals(toAddress)) {
          String[] old = sendTo;
          sendTo = new String[sendTo.length + 1];
          sendTo[0] = toAddress;
          System.arraycopy(old, 0, sendTo, 1, old.length);
        }

        if (sendBcc != null) {
          sendBcc = removeAddress(sendBcc, selfAddress);
        }
        TextLink link = FormItem.createLink(previewForm,
                               Strings.getMessage(137), false, true);
        previewForm.append(link);
        // Every entry except the last gets a trailing comma, and each is added as its own text
        // items after the heading link.
        int len = sendTo.length;
        if (sendTo != null && len > 0) {
          for (int i = 0; i < len; i++) {
            if (i < len - 1) {
              sendTo[i] = sendTo[i] + ",";
            }
            previewForm.addItems(FormItem.createItems(previewForm, sendTo[i], false, false, 0, false, 0, false), true);
          }
        }

        // The second group, when present, follows a blank spacer link and its own heading link.
        if (sendBcc != null && sendBcc.length > 0) {
          previewForm.append(FormItem.createLink(
            previewForm, " ", false, true));
          TextLink bccLink = FormItem.createLink(previewForm,
                                    Strings.getMessage(115), false, true);
          previewForm.append(bccLink);
          len = sendBcc.length;
          for (int j = 0; j < len; j++) {
            if (j < len - 1) {
              sendBcc[j] = sendBcc[j] + ",";
            }
            previewForm.addItems(FormItem.createItems(previewForm, sendBcc[j], false, false, 0, false, 0, false), true);
          }
        }
        // The preview offers only back; that press reaches commandAction as CanvasForm.backCommand
        // and redisplays the compose form.
        previewForm.setLeftCommand((Command)null);
        previewForm.addCommand(formBackCommand);
        ScreenManager.instance.show(previewForm);
        break;
    }
  }

  /**
   * Validates an array of e-mail addresses.
   * @param addresses the list of e-mail addresses
   * @return the index of the first invalid address or -1 if all
   * the addresses are valid
   */
  private static final int findInvalidAddress(String[] addresses) {
    for (int i = 0; i < addresses.length; i++) {
      if (addresses[i].indexOf(" ") != -1) {
        return i;
      }
      int index = addresses[i].indexOf("@");
      int dotIndex = addresses[i].indexOf(".", index);
      int last = addresses[i].length();
      if (index <= 0 || dotIndex <= index + 1 || dotIndex >= last - 1) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Sends the message through the navigator instance.
   * @see AppContext
   */
  private void send() {
    // Fields 2, 5 and 6 are checked in that order; the first with a bad address takes focus, an
    // alert shows and nothing is sent. After all three pass, the account is given field 2's
    // addresses.
    int invalid = findInvalidAddress(splitAddresses(getFieldText(2)));
    if (invalid != -1) {
      focusField(2);
      CanvasForm dialog = MailScreenController.openForm(1114674,
        Strings.getMessage(104), this, null);
      ScreenManager.instance.show(dialog);
      return;
    }
    invalid = findInvalidAddress(splitAddresses(getFieldText(5)));
    if (invalid != -1) {
      focusField(5);
      CanvasForm dialog = MailScreenController.openForm(1114674,
        Strings.getMessage(104), this, null);
      ScreenManager.instance.show(dialog);
      return;
    }
    invalid = findInvalidAddress(splitAddresses(getFieldText(6)));
    if (invalid != -1) {
      focusField(6);
      CanvasForm dialog = MailScreenController.openForm(1114674,
        Strings.getMessage(104), this, null);
      ScreenManager.instance.show(dialog);
      return;
    }
    ( (MailAccount) session).setRecipient(splitAddresses(getFieldText(2)));
    String mailboxName = (mailbox == null ? "" : mailbox.folder);
    String messageId = this.messageId;
    String uid = "";
    // Draft replies and forwards are sent against the original's folder, id and stored extra value
    // from the row, while this.messageId, the draft's own id, travels as a separate argument. If
    // the row is missing, the mailbox folder and the draft id stay.
    if (sendType >= 5 && sendType <= 7 &&
        !StringUtil.isEmpty(this.messageId)) {
      int idx = messageStore.indexOf(this.messageId);
      try {
        messageStore.load(idx);
        mailboxName = messageStore.mailboxes[idx];
        messageId = messageStore.ids[idx];
        uid = messageStore.extras[idx];
      }
      catch (IndexOutOfBoundsException e) {
        ;
      }
    }
    // The receipt flag is read only when the checkbox exists.
    boolean checked = hasAttachments && readReceiptCheckbox != null ?
                      isReceiptChecked() : false;
    String body = getFieldText(4);

    // When the HTML checkbox is selected, the account signature follows the body after a blank
    // line.
    if (isHtmlChecked()) {
      body = body + "\n\n" + MailStore.getSignature(((MailAccount)session).getKey());
    }
    // Each plain type shares a call with its draft variant; only the draft variant passes
    // this.messageId, otherwise an empty string goes in that position.
    switch (sendType) {
      case 0:
      case 4:
        navigator.compose(splitAddresses(getFieldText(2)),
          getFieldText(3),
          body,
          splitAddresses(getFieldText(5)),
          splitAddresses(getFieldText(6)),
          (sendType == 4 ? this.messageId : ""),
          checked);
        return;
      case 1:
      case 5:
        navigator.composeDetailed(splitAddresses(getFieldText(2)),
          splitAddresses(getFieldText(5)),
          splitAddresses(getFieldText(6)),
          getFieldText(3),
          body,
          mailboxName,
          messageId,
          (sendType == 5) ? this.messageId : "",
          uid,
          checked);
        return;
      case 2:
      case 6: {
        String[] toAddresses = splitAddresses(getFieldText(2));
        String[] ccAddresses = splitAddresses(getFieldText(5));
        navigator.composeLists(toAddresses, ccAddresses,
          splitAddresses(getFieldText(6)),
          getFieldText(3),
          body,
          mailboxName,
          messageId,
          (sendType == 6 ? this.messageId : ""),
          uid,
          checked);
        return;
      }
      case 3:
      case 7:
        navigator.forwardMessage(splitAddresses(getFieldText(2)),
          splitAddresses(getFieldText(5)),
          splitAddresses(getFieldText(6)),
          getFieldText(3),
          body,
          mailboxName,
          messageId,
          null,
          null,
          (sendType == 7) ? this.messageId : "",
          uid,
          checked);
        break;
    }
  }

  /**
   * Gets the commands for the menu of the given item.
   * @return a list of commands
   */
  public final Command[] getCommands(Widget item) {
    // Recording the item lets appendRecipients and getFocusedIndex work on the field whose menu is
    // open.
    if (focusedField != item) {
      focusedField = item;
    }
    Vector command = new Vector(1);
    // In the reply-all and view-mode-1 reply layouts, the toField menu starts with attach; warned
    // lets the first move from another item request focus once.
    if (item == toField && (sendType == 2 ||
                            (sendType == 1 && MailStore.getViewMode() == 1))) {
      command.addElement(attachCommand);
      if (!warned && lastFocusedField != item && lastFocusedField != null) {
        ((FormItem)item).requestFocus();
        warned = true;
      }
    }
    // ok is always offered, and each address field adds its own lookup command.
    command.addElement(okCommand);
    if (item == ccField) {
      if (!warned && lastFocusedField != item && lastFocusedField != null &&
          sendType == 1) {
        ( (FormItem) item).requestFocus();
        warned = true;
      }
      command.addElement(lookupToCommand);
    }
    else if (item == bccField) {
      command.addElement(lookupBccCommand);
    }
    else if (item == replyToField) {
      command.addElement(lookupReplyToCommand);
    }
    lastFocusedField = item;
    boolean addLookupCommand = true;
    // For types 0 to 3 the general lookup is offered only when the account has a current mailbox;
    // draft types always get it.
    if (sendType >= 0 && sendType <= 3) {
      Mailbox request = ((MailAccount)session).getCurrentMailbox();
      if (request != null) {
        addLookupCommand = true;
      }
      else {
        addLookupCommand = false;
      }
    }
    if (addLookupCommand) {
      command.addElement(lookupCommand);
    }
    // Cc can be added or cleared only in the layouts where ccField starts off the form.
    if (sendType == 2 || sendType == 6 ||
        ( (sendType == 1 || sendType == 5) &&
         MailStore.getViewMode() == 1)) {
      if (!isFieldShown(2)) {
        command.addElement(addCcCommand);
      }
      else {
        command.addElement(clearCcCommand);
      }
    }
    // Bcc and reply-to act as a pair: add while both are hidden, clear once either is shown.
    if (!isFieldShown(5) && !isFieldShown(6)) {
      command.addElement(addBccCommand);
    }
    else {
      command.addElement(clearBccCommand);
    }
    command.addElement(contactsCommand);
    Command[] result = new Command[command.size()];
    command.copyInto(result);
    return result;
  }

  /**
   * @param item the field that received focus
   */
  public final void handleItemChange(Widget item) {
  }

  /**
   * Ensures that the given e-mail address is not in the set of
   * addresses.
   * @param addresses a list of addresses
   * @param selfAddress an address
   * @return an array of addresses that does not include the
   * given address
   */
  private static String[] removeAddress(String[] addresses, String selfAddress) {
    // The comparison is exact after trimming both sides, so an address that differs only in case
    // is kept, and kept entries keep their own spacing. Neither the array nor its elements may be
    // null. Example: {" me@x", "b@x"} with "me@x" gives {"b@x"}.
    selfAddress = selfAddress.trim();
    Vector list = new Vector(1);
    // Ensure that I am not in the recipient list.
    for (int i = 0; i < addresses.length; i++) {
      if (addresses[i].trim().compareTo(selfAddress) != 0) {
        list.addElement(addresses[i]);
      }
    }
    addresses = new String[list.size()];
    list.copyInto(addresses);
    return addresses;
  }
}
