/*
 * Builds every screen the midlet shows and carries out the user's actions between them. Most
 * methods read input or a domain object, check it, call app.params to read or change stored
 * accounts, bills, payments and transfers, and return a Screen from DialogBuilder. The Screen's
 * ViewNode commands carry numeric codes that pick the next step. State that spans several screens
 * lives in the DeviceSettings passed in: eBillPaymentScreen stores the bill that
 * processEBillPayment later reads, and transferScreen fills currentTransfer and buttonStyles,
 * which processTransfer then uses. Static helpers format amounts, dates and times and check PINs
 * and amounts; validatePin reports success as "no errors", validateAmount as an empty string.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * This class is the broker-mediator between the UI and the business logic.
 * It is also concerned with flow (global state)
 */
public final class Controller {
  /**
   * The midlet whose params, session and screen factories the screen methods use; each constructor
   * sets it.
   */
  private MainMidlet app;

  /**
   * Only the midlet reference is stored.
   */
  public Controller(MainMidlet app) {
    this.app = app;
  }

  /**
   * Static accessor for a given controller's midlet; a null controller throws
   * NullPointerException.
   */
  public static MainMidlet appOf(Controller controller) {
    return controller.app;
  }

  /**
   * Starts a new eBill payment with no queued payment to edit and flag false, so Cancel gets code
   * 5008 rather than 1030.
   */
  public Screen eBillPayment(Bill bill, DeviceSettings settings) {
    return eBillPaymentScreen(bill, null, settings, false);
  }

  /**
   * Same message and code that login shows when unlockWithPin fails.
   */
  public Screen invalidPinScreen() {
    return app.createMessageScreen("Invalid PIN", 1057, true);
  }

  /**
   * Uses the device's default time zone, unlike formatDateInZone. Calendar months count from 0,
   * hence the +1, and nothing is zero padded, so the fifth day of month index 2 prints as "3/5/"
   * followed by the year.
   */
  public static String formatDate(Date date) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    StringBuffer sb = new StringBuffer();
    sb.append(cal.get(Calendar.MONTH) + 1);
    sb.append("/");
    sb.append(cal.get(Calendar.DAY_OF_MONTH));
    sb.append("/");
    sb.append(cal.get(Calendar.YEAR));
    return sb.toString();
  }

  /**
   * Starts a new BackgroundWorker thread on each call; createPin and login call it once a PIN is
   * set or accepted.
   */
  public void startWorker(DeviceSettings settings) {
    new BackgroundWorker(this, settings).start();
  }

  /**
   * Checks run in a fixed order and only the first failure is reported: missing input, length
   * other than 6, all digits equal, a run of consecutive digits, then a mismatch with the
   * confirmation. A PIN that passes every check yields "no errors", the string createPin and
   * changePin compare against.
   */
  public static String validatePin(char[] pin, char[] pinConfirm) {
    String result = new String();
    if (pin == null || pinConfirm == null || pin.length == 0 || pinConfirm.length == 0)
      result += "Please enter and confirm a PIN.";
    else if (pin.length != 6)
      result += "PIN must be 6 digits.";
    else if (pin[0] == pin[1] && pin[1] == pin[2] && pin[2] == pin[3] && pin[3] == pin[4] && pin[4] == pin[5])
      result += "The PIN cannot be all of the same digit.  Please enter a different PIN.";
    else {
      // Character.digit gives -1 for a character that is not a decimal digit, and the sequence
      // tests below use that value as is.
      int[] num = new int[6];
      num[0] = Character.digit(pin[0], 10);
      num[1] = Character.digit(pin[1], 10);
      num[2] = Character.digit(pin[2], 10);
      num[3] = Character.digit(pin[3], 10);
      num[4] = Character.digit(pin[4], 10);
      num[5] = Character.digit(pin[5], 10);
      // Kept so the ascending test's change of the last digit can be undone before the descending
      // test runs.
      int numLast = num[5];
      // a trailing 0 counts as 10 when ascending, a leading 0 counts as 10 when descending
      if (num[5] == 0)
        num[5] = 10;
      boolean sequence;
      // The ascending pass runs only when the first two digits step up by one. For "567890" the
      // last 0 becomes 10, giving 5,6,7,8,9,10, so it counts as sequential; "123456" matches the
      // same way.
      if (num[0] + 1 == num[1]) {
        sequence = true;
        for (int i = 0; i < 5; i++) {
          if (num[i + 1] != num[i] + 1) {
            sequence = false;
            break;
          }
        }
      } else {
        // The last digit is restored so a trailing 0 is not read as 10 here. A leading 0 becomes
        // 10 instead, so "098765" reads as 10,9,8,7,6,5 and is sequential, as is "654321". Only
        // the num copy changes, never pin.
        num[5] = numLast;
        if (num[0] == 0)
          num[0] = 10;
        if (num[0] - 1 == num[1]) {
          sequence = true;
          for (int i = 0; i < 5; i++) {
            if (num[i + 1] != num[i] - 1) {
              sequence = false;
              break;
            }
          }
        } else {
          sequence = false;
        }
      }

      // The sequence test comes before the match test, so two identical sequential PINs get the
      // sequence message.
      if (sequence)
        result += "The PIN cannot be sequential. Please enter a different PIN.";
      else if (!P2pPaymentCredit.equalChars(pin, pinConfirm))
        result += "PINs don't match.";
    }

    // An empty result becomes the "no errors" sentinel that callers test for.
    if ("".equals(result))
      result = "no errors";
    return result;
  }

  /**
   * When dialPhone returns true, the app exits if the handler reports isSupported. Either way null
   * is returned. When dialPhone returns false, control is dispatched back to the list chosen by
   * backlightOn. Any Throwable, including one from dialPhone, shows a manual-dial message whose OK
   * returns to that same list.
   */
  public Screen callProvider(String number, DeviceSettings settings) {
    // 1072 by default, 1081 when settings.backlightOn is set. This one code serves both the
    // dispatch and the error screen's OK.
    int timeout = 1072;
    if (settings.backlightOn)
      timeout = 1081;
    try {
      if (UiManager.getHandler().dialPhone(number, app.midlet)) {
        if (UiManager.getHandler().isSupported()) {
          app.exit();
          return null;
        } else {
          return null;
        }
      } else {
        // back to the list the call was made from: Contact Us (1072), or Support of the locked-out
        // client (1081)
        MainMidlet.dispatchFor(app, timeout, null);
        return null;
      }
    } catch (Throwable ex) {
      ex.printStackTrace();
      return app.createMessageScreen("Click to call is not supported for this device.  Please dial the number manually.", timeout, true);
    }
  }

  /**
   * The amount comes from formatAmount and is checked by validateAmount. On success an existing
   * payment is edited (non-null id) or a new one is created, then it is paid or queued by payBill
   * and a confirmation is shown. On failure the chosen biller name is kept in
   * settings.languageCode, which billPaymentScreen passes back to its form as the selection.
   */
  public Screen processBillerPayment(String selectedItemName, Long id, String dollars, String cents, String payeeAccountName, DeviceSettings settings) {
    Settings clientTxResult = null;
    String amount = formatAmount(dollars, cents);
    BillPayment billPayment = null;
    // The biller is looked up before validation but is dereferenced only on the success path.
    Biller biller = app.params.getPayAnyoneBiller(app.getCurrentInstitutionId(), selectedItemName);
    String errors = new String();
    errors += validateAmount(amount);
    // Errors are concatenated: an empty amount with the placeholder biller yields "Please enter an
    // amount.\n" followed by the biller message.
    if ("Choose Biller".equals(selectedItemName))
      errors += "Please choose a biller from the list.";
    if ("".equals(errors))
      errors = "no errors";
    if ("no errors".equals(errors)) {
      // A non-null id edits the stored payment in place: only its biller and amount are replaced
      // before the account is set.
      if (id != null) {
        billPayment = app.params.getBillPaymentById(id.longValue());
        billPayment.billerId = biller.id;
        billPayment.amount = new Money(amount);
      } else {
        billPayment = new BillPayment(app.getCurrentInstitutionId(), biller.id, new Money(amount));
      }
      setPayeeAccount(billPayment, payeeAccountName);
      clientTxResult = app.params.payBill(billPayment);
      // Both selections are cleared only after a successful submit, so the next Pay Biller form
      // starts empty.
      settings.currentAddress = null; //currentBill
      settings.languageCode = null; //currentBillerSel
      return paymentConfirmation(clientTxResult);
    } else {
      settings.languageCode = selectedItemName; //currentBillerSel
      Screen errorScreen = DialogBuilder.build("Error", errors, null);
      // OK returns with code 1016, the code of transactionsMenu's Pay Biller entry.
      errorScreen.setRightCommand(new ViewNode(1016, app, "OK"));
      errorScreen.headerIcon = app.params.getLogoImageById(2);
      return errorScreen;
    }
  }

  /**
   * Returns "" for a valid amount. Any character other than a digit or '.' returns "Please enter a
   * valid amount." at once, and at least one nonzero digit is required. So "12.50" passes, "1,00"
   * is invalid, and null, "" and "0.00" all get "Please enter an amount.\n". The dots are not
   * counted.
   */
  private static String validateAmount(String amount) {
    if (amount != null && !amount.equals("")) {
      int amountLen = amount.length();
      boolean failed = true;
      for (int i = 0; i < amountLen; i++) {
        char amountChar = amount.charAt(i);
        if (!Character.isDigit(amountChar)) {
          if (amountChar == '.')
            continue;
          return "Please enter a valid amount.";
        }
        // failed stays true until a nonzero digit is seen, which is how an all-zero amount counts
        // as no amount.
        if (amountChar != '0') {
          failed = false;
        }
      }
      if (!failed) {
        return "";
      }
    }
    return "Please enter an amount.\n";
  }

  /**
   * settings.currentAddress non-null means an existing queued payment is being edited; that payment's bill
   * is read from settings.secondaryFont. Otherwise a new payment is built from
   * settings.primaryFont. eBillPaymentScreen sets both to the same bill.
   */
  public Screen processEBillPayment(String dollars, String cents, String payeeAccountName, DeviceSettings settings) {
    Settings clientTxResult = null;
    String amount = formatAmount(dollars, cents);
    BillPayment billPayment;
    // loggedIn works as a three-way flag: null when unset, true for a fresh entry, false for a
    // retry of a queued payment (retryBillPayment). It is forced to true here if unset and reset
    // to null on a validation error.
    if (settings.loggedIn == null)
      settings.loggedIn = new Boolean(true);
    String errors = new String();
    errors += validateAmount(amount);
    if ("".equals(errors))
      errors = "no errors";
    if ("no errors".equals(errors)) {
      // Editing path: the queued payment is found by the edited item's clientTransactionId, and
      // its amount, biller and bill are replaced from the bill in secondaryFont.
      if (settings.currentAddress != null) {
        Bill selectedBillItem = settings.secondaryFont;
        long id = settings.currentAddress.clientTransactionId;
        billPayment = app.params.getBillPaymentById(id);
        billPayment.amount = new Money(amount);
        billPayment.billerId = selectedBillItem.billerId;
        billPayment.billId = selectedBillItem.id;
      } else {
        // New-payment path: the bill stored in primaryFont supplies bill id and biller id.
        Bill selectedBillItem = settings.primaryFont;
        billPayment = new BillPayment(app.getCurrentInstitutionId(), selectedBillItem.id, selectedBillItem.billerId, new Money(amount));
      }
      setPayeeAccount(billPayment, payeeAccountName);

      // The edit marker and bill are cleared before payBill runs, so they are already gone whether
      // the payment is sent or queued.
      settings.currentAddress = null; //currentBill
      settings.secondaryFont = null; // currentBillSel
      clientTxResult = app.params.payBill(billPayment);
      return paymentConfirmation(clientTxResult);
    } else {
      settings.loggedIn = null;
      Screen errorScreen = DialogBuilder.build("Error", errors, null);
      // OK returns with code 5012 so the amount can be entered again.
      errorScreen.setRightCommand(new ViewNode(5012, app, "OK"));
      errorScreen.headerIcon = app.params.getLogoImageById(2);
      return errorScreen;
    }
  }

  /**
   * Returns null when the primary features have account selection off; callers test for null
   * before preselecting an account. Otherwise it returns the names of the current institution's
   * accounts, sorted ascending by sortStrings, e.g. Savings, Checking becomes Checking, Savings.
   */
  private Vector payeeNames() {
    if (app.params.getPrimaryLogo().accountSelect) {
      Vector payers = app.params.getAccountsWithKind(app.getCurrentInstitutionId());
      Vector names = new Vector();
      int max = payers.size();
      for (int i = 0; i < max; i++) {
        names.addElement(((Account) payers.elementAt(i)).name);
      }
      // The names are copied to an array because sortStrings sorts an array in place, then copied
      // back into a fresh Vector.
      String sortedNames[] = new String[names.size()];
      int indx = 0;
      for (Enumeration e = names.elements(); e.hasMoreElements();) {
        sortedNames[indx] = (String) e.nextElement();
        indx++;
      }
      // With no accounts, right is -1 and sortStrings returns at once.
      sortStrings(sortedNames, 0, sortedNames.length - 1);
      Vector result = new Vector();
      for (int i = 0; i < sortedNames.length; i++)
        result.addElement(sortedNames[i]);
      return result;
    } else
      return null;
  }

  /**
   * flag true gives Cancel code 1030, as retryBillPayment uses it; otherwise 5008. The bill goes
   * into both primaryFont and secondaryFont so processEBillPayment finds it on either of its
   * paths. With no currentBillPayment, settings.currentAddress is left as it was.
   */
  public Screen eBillPaymentScreen(Bill bill, BillPayment currentBillPayment, DeviceSettings settings, boolean flag) {
    int backKey = flag ? 1030 : 5008;
    ViewNode command = new ViewNode(backKey, app, "Cancel");
    ViewNode command2 = new ViewNode(5007, app, "Pay");
    Image headerIcon = app.params.getLogoImageById(2);
    Image footerIcon = app.params.getLogoImageById(1);
    settings.primaryFont = bill; // currentBillSel
    String billerName = bill.billerName;
    String cycleDate = bill.dueDate;
    String amountSymbol = bill.getAmountSymbol();
    String amountText = bill.getAmountText();
    settings.secondaryFont = bill; // currentBillSel
    Vector payees = payeeNames();
    String selectedPayee = null;
    // The default account is preselected only when an account list is shown and loggedIn is true,
    // i.e. not on a retry.
    if (payees != null && payees.isEmpty() == false) {
      if (settings.loggedIn != null) {
        if (settings.loggedIn.booleanValue() == true) {
          Account account = app.params.getSecondaryAccount(app.params.getCurrentInstitution().financialInstitutionId);
          if (account != null)
            selectedPayee = account.name;
        }
      }
    }
    // An edited payment is recorded in currentAddress, which processEBillPayment and
    // eBillsOrOutbox read. Its own from-account overrides the default, even when account selection
    // is off.
    if (currentBillPayment != null) {
      settings.currentAddress = currentBillPayment;
      Account account = app.params.getAccountById(currentBillPayment.fromAccountId);
      if (account != null)
        selectedPayee = account.name;
    }

    return DialogBuilder.build(command, command2, billerName, cycleDate, amountSymbol, amountText, payees, selectedPayee, headerIcon, footerIcon);
  }

  /**
   * Returns "" when both parts are null or both empty. An empty dollar part becomes "0". A
   * non-numeric dollar part throws NumberFormatException from parseInt. Cents are padded as a
   * number of hundredths: ("12","5") gives "12.05", ("","50") gives "0.50", ("7","") gives "7.00",
   * ("3","0") gives "3.00". Cents longer than two characters throw IllegalArgumentException.
   */
  public static String formatAmount(String dollars, String cents) {
    if ((dollars == null && cents == null) || (dollars.equals("") && cents.equals("")))
      return "";
    String amount = new String();
    if (!dollars.equals(""))
      Integer.parseInt(dollars); // rejects a non-numeric dollar part
    else
      dollars = "0";
    if (cents == null || cents.equals(""))
      amount = dollars + ".00";
    else if (cents.length() <= 2) {
      if (cents.equals("00"))
        amount = dollars + ".00";
      else if (Integer.parseInt(cents) < 10)
        amount = dollars + ".0" + Integer.parseInt(cents);
      else
        amount = dollars + "." + cents;
    } else
      throw new IllegalArgumentException("cents must be 2 digits or less");
    return amount;
  }

  /**
   * loggedIn false tells the payment screens to prefill amount and account from the queued
   * payment. A nonzero billId routes to the eBill form, otherwise to the biller form. Both get
   * flag true, so Cancel leads back with code 1030.
   */
  public Screen retryBillPayment(BillPayment payment, DeviceSettings settings) {
    settings.loggedIn = new Boolean(false);
    app.selectInstrument(payment, true);
    if (payment.billId != 0) {
      Bill bill = app.params.getBillById(payment.billId);
      return app.listScreens.eBillPaymentScreen(bill, payment, settings, true);
    } else
      return app.listScreens.billPaymentScreen(payment, settings, true);
  }

  /**
   * Account names are resolved to ids through settings.buttonStyles, which transferScreen fills
   * with the institution's accounts; an unknown name gives -1. All errors are collected into one
   * message. The transfer in settings.currentTransfer receives the amount only when it is valid,
   * and the account ids only when both are chosen and differ.
   */
  public Screen processTransfer(String fromAccount, String toAccount, String dollarAmount, String centAmount, DeviceSettings settings) {
    Money amount = new Money(formatAmount(dollarAmount, centAmount));
    Long created = new Long(findAccountId(fromAccount, settings.buttonStyles));
    Long toAccountId = new Long(findAccountId(toAccount, settings.buttonStyles));
    Money maxTransfer = app.params.getPrimaryLogo().maxTransfer;
    Money minTransfer = app.params.getPrimaryLogo().minTransfer;
    Transfer transfer = settings.currentTransfer;
    String error = new String();
    // The amount is checked as Money formats it, then against the configured minimum and maximum;
    // compareTo returning -1 or 1 means below or above.
    String amountError = validateAmount(amount.format());
    if (amountError.length() > 0)
      error += amountError;
    else if (amount.compareTo(minTransfer) == -1)
      error += "The transfer cannot be processed. The amount is less than the minimum transfer limit of " + minTransfer.toString() + ".";
    else if (amount.compareTo(maxTransfer) == 1)
      error += "The transfer cannot be processed. The amount exceeds the maximum transfer limit of " + maxTransfer.toString() + ".";
    else
      transfer.amount = amount;
    long fromId = created.longValue();
    long toId = toAccountId.longValue();
    boolean hadErrors = false;
    // Missing accounts each add a line, so choosing neither gives both the "from" and "to"
    // messages.
    if (fromId == -1) {
      hadErrors = true;
      error += "Please choose an account to transfer from.\n";
    }
    if (toId == -1) {
      error += "Please choose an account to transfer to.\n";
      hadErrors = true;
    }
    // The sameness test needs a chosen account, since two unchosen sides are both -1.
    if (fromId == toId && fromId != -1) {
      hadErrors = true;
      error += "Please choose a \"from\" and \"to\" account that are not the same.";
    }
    if (!hadErrors) {
      transfer.fromAccountId = fromId;
      transfer.toAccountId = toId;
    }

    if ("".equals(error))
      error = "no errors";
    if ("no errors".equals(error)) {
      // modified is true only while transferFunds runs; errorScreen reads it to send OK to code
      // 1005. currentTransfer is dropped afterwards so the next transfer starts fresh.
      settings.modified = true;
      Settings settings1 = app.params.transferFunds(settings.currentTransfer);
      settings.modified = false;
      settings.currentTransfer = null;
      Screen screen = transferConfirmation(settings1);
      settings.currentTransfer = null;
      return screen;
    } else {
      // OK goes to 1005, the code of the Transfer to Account entry. currentTransfer is kept, so
      // transferFromAccounts reopens it with the values already stored.
      Screen errorScreen = DialogBuilder.build(error, new ViewNode(1005, app, "OK"));
      errorScreen.headerIcon = app.params.getLogoImageById(2);
      return errorScreen;
    }
  }

  /**
   * fromAccountId becomes -1 when no name is given or no account of the current institution has
   * that name.
   */
  private void setPayeeAccount(BillPayment pmt, String payeeAccountName) {
    if (payeeAccountName != null) {
      Account account = app.params.findAccountByName(app.getCurrentInstitutionId(), payeeAccountName);
      if (account != null) {
        pmt.fromAccountId = account.id;
      } else {
        pmt.fromAccountId = -1L;
      }
    } else {
      pmt.fromAccountId = -1L;
    }
  }

  public Screen statementScreen(AccountHistoryItem item) {
    final ViewNode statementBack = new ViewNode(5002, app, "Back");
    return DialogBuilder.build(statementBack, item.date, item.amount.toString(), item.description, app.params.getLogoImageById(2), app.params.getLogoImageById(1));
  }

  /**
   * An empty history gets a message screen with the same Back code. Each entry gets its
   * institution's icon, and a title only for the five transaction types tested below, built from
   * the type and the payee or account of that type.
   */
  public Screen mobileHistoryScreen() {
    TransactionDetail history[] = app.params.getP2pCredits();
    if (history.length == 0)
      return DialogBuilder.build("Mobile History", "There is no mobile history for this mobile client.", new ViewNode(1067, app, "Back"));
    final ViewNode back = new ViewNode(1067, app, "Back");
    Vector actionTitles = new Vector();
    Image[] icons = new Image[history.length];
    for (int i = 0; i < history.length; i++) {
      icons[i] = app.params.getImageFor(history[i].financialInstitutionId, 2);
      if (history[i].transactionType.compareTo("Transfer") == 0)
        actionTitles.addElement(mobileHistoryCommand(history[i], "Transfer - " + history[i].toAccountNickname));
      else if (history[i].transactionType.compareTo("Pay Anyone") == 0)
        actionTitles.addElement(mobileHistoryCommand(history[i], "Pay Anyone - " + history[i].payAnyonePayee));
      else if (history[i].transactionType.compareTo("Pay Anyone Credit") == 0)
        actionTitles.addElement(mobileHistoryCommand(history[i], "Pay Anyone Credit - " + history[i].payAnyonePayee));
      else if (history[i].transactionType.compareTo("Pay Bill") == 0)
        actionTitles.addElement(mobileHistoryCommand(history[i], "Pay eBill - " + history[i].billPayPayeeName));
      else if (history[i].transactionType.compareTo("Pay Biller") == 0)
        actionTitles.addElement(mobileHistoryCommand(history[i], "Pay Biller - " + history[i].billPayPayeeName));
    }
    // No extra actions are offered on this list.
    Command actions[] = new Command[0];
    final Screen mobileHistorySummaryMenuDialog = DialogBuilder.build(actionTitles, icons, back, actions, "Mobile History", null);
    return mobileHistorySummaryMenuDialog;
  }

  /**
   * getSessionState is used as an index into TimeZones.names and is passed to both formatters. The
   * labels and values vectors are filled in step so each label sits next to its value. The source
   * and target rows depend on the type: for "Pay Anyone Credit" the payee is shown as From and the
   * account as To.
   */
  public Screen mobileHistoryDetail(TransactionDetail history) {
    app.selectInstrument(history, true);
    final ViewNode back = new ViewNode(1051, app, "Back");
    int tz = app.params.getSessionState();
    String date = formatDateInZone(history.createdDate, tz, app.params.isDstEnabled());
    StringBuffer time = new StringBuffer(formatTime(history.createdDate, tz, app.params.isDstEnabled()));
    time.append(" " + TimeZones.names[tz]);
    Vector labels = new Vector();
    Vector values = new Vector();
    if (history.transactionType.compareTo("Transfer") == 0) {
      labels.addElement("From");
      values.addElement(history.fromAccountNickname);
      labels.addElement("To");
      values.addElement(history.toAccountNickname);
    } else if (history.transactionType.compareTo("Pay Anyone") == 0) {
      labels.addElement("From");
      values.addElement(history.fromAccountNickname);
      labels.addElement("To");
      values.addElement(history.payAnyonePayee);
    } else if (history.transactionType.compareTo("Pay Anyone Credit") == 0) {
      labels.addElement("From");
      values.addElement(history.payAnyonePayee);
      labels.addElement("To");
      values.addElement(history.toAccountNickname);
    } else if (history.transactionType.compareTo("Pay Bill") == 0 || history.transactionType.compareTo("Pay Biller") == 0) {
      labels.addElement("Biller");
      values.addElement(history.billPayPayeeName);
      // For bill payments the account row appears only with account selection on and a known
      // source account.
      if (app.params.getPrimaryLogo().accountSelect)
        if (history.fromAccountNickname != null) {
          labels.addElement("Account");
          values.addElement(history.fromAccountNickname);
        }
    }
    labels.addElement("Amount");
    values.addElement(history.amount);
    labels.addElement("Date");
    values.addElement(date);
    labels.addElement("Time");
    values.addElement(time);
    // A confirmation number row is added only for transfers and the two bill payment types.
    if (history.transactionType.compareTo("Transfer") == 0 || history.transactionType.compareTo("Pay Bill") == 0 || history.transactionType.compareTo("Pay Biller") == 0) {
      labels.addElement("Conf.");
      values.addElement(history.confirmationNumber);
    }
    Image logoImage = app.params.getLogoImageById(2);
    Image footerImage = app.params.getLogoImageById(1);
    Screen mobileHistoryDetailDialog = DialogBuilder.build("Mobile History", back, labels, values, logoImage, footerImage);
    return mobileHistoryDetailDialog;
  }

  /**
   * A new Transfer is created only when none is pending, so returning here after an error keeps
   * the values already entered. The optional accounts preselect its two sides.
   */
  public Screen transferFromAccounts(Account depositAccount, Account fromAccount, DeviceSettings settings) {
    if (settings.currentTransfer == null) {
      settings.lastResult = new Boolean(true);
      Transfer transaction = new Transfer();
      transaction.financialInstitutionId = app.getCurrentInstitutionId();
      settings.currentTransfer = transaction;
      if (depositAccount != null)
        transaction.toAccountId = depositAccount.id;
      if (fromAccount != null)
        transaction.fromAccountId = fromAccount.id;
    }
    return transferScreen(settings.currentTransfer, settings);
  }

  /**
   * Linear search; the first account whose name matches wins. No match gives -1, which
   * processTransfer reports as an unchosen account.
   */
  private static long findAccountId(String name, Account[] accounts) {
    for (int i = 0; i < accounts.length; i++) {
      if (name.equals(accounts[i].name))
        return accounts[i].id;
    }
    return -1L;
  }

  public Screen deleteOutboxItem(long id, DeviceSettings settings) {
    // The item is removed before the outbox list is rebuilt, so it no longer appears.
    app.params.discardPendingItem(id);
    return outboxScreen(settings);
  }

  public Screen saveBillPayment(BillPayment bp, DeviceSettings settings) {
    // Moves the payment's bill by its client transaction id and bill id, then shows the outbox
    // again.
    app.params.moveBillToAccount(bp.clientTransactionId, bp.billId);
    return outboxScreen(settings);
  }

  public final Screen activateScreen() {
    final ViewNode continueCommand = new ViewNode(1068, app, "Activate");
    return DialogBuilder.build(
        new ViewNode(1067, app, "Back"),
        continueCommand);
  }

  /**
   * In-place quicksort of a[left..right], ascending by String.compareTo. Two-element ranges swap
   * only when the left string is greater. For c,a,b: pivot "a" is swapped to the end (c,b,a). The
   * left index stops at "c" while the right index runs down to it, and "c" and the pivot then
   * trade places, giving a,b,c.
   */
  private static void sortStrings(String[] a, int left, int right) {
    if (left >= right) {
      return;
    } else if (left == right - 1) {
      if (a[left].compareTo(a[right]) >= 1) {
        String tempStr = a[left];
        a[left] = a[right];
        a[right] = tempStr;
      }
      return;
    }

    int leftInd = left;
    // The middle element is the pivot and is parked at the right end during partitioning.
    String pivotStr = a[(left + right) / 2];
    a[(left + right) / 2] = a[right];
    a[right] = pivotStr;
    int rightInd = right;
    while (leftInd < rightInd) {
      // The left index advances past strings not greater than the pivot, the right index retreats
      // past strings not less than it, and stray pairs are swapped until the indices meet.
      while ((a[leftInd].compareTo(pivotStr) <= 0) && (leftInd < rightInd)) {
        leftInd++;
      }
      while ((pivotStr.compareTo(a[rightInd]) <= 0) && (leftInd < rightInd)) {
        rightInd--;
      }
      if (leftInd < rightInd) {
        String tempString = a[leftInd];
        a[leftInd] = a[rightInd];
        a[rightInd] = tempString;
      }
    }

    // The string at the meeting point goes to the right end and the pivot takes its place, then
    // both sides are sorted recursively.
    a[right] = a[rightInd];
    a[rightInd] = pivotStr;
    sortStrings(a, left, leftInd - 1);
    sortStrings(a, rightInd + 1, right);
  }

  /**
   * Summarises a pass over queued offline items. settings.closeOnExit is passed to params as
   * "outboxIsProcessing". When it is set, a single item's result is shown. When it is clear, a
   * summary is shown, chosen by settings.compactMode.
   */
  public Screen offlineResult(DeviceSettings settings) {
    ViewNode nextTask;
    Screen resultScreen;
    Hashtable retVec = new Hashtable();
    // settings.screenWidth is passed as the position of the queued item to report on.
    retVec = app.params.getQueuedItemResults(settings.screenWidth);
    retVec.put("outboxIsProcessing", new Boolean(settings.closeOnExit));

    // An error index reported by params is written back into screenWidth, so the next call starts
    // from that item.
    Integer errVal = (Integer) retVec.get("queuedItemErrorIndex");
    if (errVal != null) {
      settings.screenWidth = errVal.intValue();
    }
    if (settings.closeOnExit) {
      Integer resultView = (Integer) retVec.get("resultView");
      // A generic error returns at once with the server's message if present, before any item is
      // selected.
      if (retVec.get("showGenericError") != null) {
        String errorMsg = "An error occurred processing your request.";
        if (retVec.get("serverErrorMessage") != null)
          errorMsg = (String) retVec.get("serverErrorMessage");
        return app.createMessageScreen(errorMsg, 1044, false);
      }
      Transaction queItem = (Transaction) retVec.get("queuedItem");
      app.selectInstrument(queItem, true);
      Settings clienTxResult = (Settings) retVec.get("clientTransactionResult");
      resultScreen = null;
      // Payments (2003, Pay Anyone 2005 and accepted incoming payments 2010) and transfers (2009)
      // have result screens. Any other view leaves resultScreen null, and null is returned.
      switch (resultView.intValue()) {
        case 2003:
        case 2005:
        case 2010:
          resultScreen = app.listScreens.paymentConfirmation(clienTxResult);
          break;

        case 2009:
          resultScreen = app.formScreens.transferConfirmation(clienTxResult);
          break;

        default:
          break;
      }

      if (resultScreen != null) {
        // OK uses 1044, the same code as outboxScreen's Send All command.
        resultScreen.setRightCommand(new ViewNode(1044, app, "OK"));
        return resultScreen;
      }
    } else {
      // compactMode true gives 0, which selects the "not processed to completion" text and an
      // Outbox command; false gives the success text and no extra command.
      int resultMessages = !settings.compactMode ? 1 : 0;
      nextTask = null;
      String addendum;
      if (resultMessages == 0) {
        addendum = "Some items were not processed to completion.  See Outbox for details.";
        nextTask = new ViewNode(1030, app, "Outbox");
      } else {
        addendum = "Offline transactions were processed successfully.";
      }
      ViewNode okCommand = new ViewNode(1067, app, "OK");
      Screen summaryScreen = DialogBuilder.build("Offline transactions", addendum, nextTask);
      summaryScreen.setRightCommand(okCommand);
      resultScreen = summaryScreen;
      // Both fields are reset so the next summary starts at position 0 with compactMode cleared.
      settings.screenWidth = 0;
      settings.compactMode = false;
    }
    return resultScreen;
  }

  /**
   * A non-null userPhone makes this a reset: userPhone replaces modelName, and errors use code
   * 1060 and the noun "Reset". Otherwise it is an initialization with code 1058. The security code
   * must parse as a long and be exactly 10 characters. For example, "1234567891" passes, while
   * "123-456-7891" fails parsing and "12345" fails on length.
   */
  public Screen registerDevice(String modelName, String userPhone, String securityCode) {
    int errorScreen = 1058;
    boolean isReset = true;
    String msgNoun;
    if (userPhone != null) {
      modelName = userPhone;
      errorScreen = 1060;
      msgNoun = "Reset";
    } else {
      isReset = false;
      msgNoun = "Initialization";
    }
    if (modelName != null) {
      String error = new String();
      boolean badPhone = false;
      try {
        Long.parseLong(securityCode);
      } catch (NumberFormatException nfe) {
        badPhone = true;
      }
      if (securityCode.length() != 10)
        badPhone = true;
      if (badPhone)
        error += "Please enter a 10 digit phone number formatted as 1234567891.\n";
      if (error.equals(""))
        error = "no errors";
      if (!error.equals("no errors")) {
        Screen errorScreen2 = DialogBuilder.build(error, new ViewNode(errorScreen, app, "OK"));
        return errorScreen2;
      }
    }
    boolean act;
    // ConnectionException marks the session offline. A ProcessingException with code 10 shows its
    // own message, and any other code is rethrown to the caller. A false result means the code was
    // refused.
    try {
      app.openSmsPort();
      act = app.params.initializeClient(modelName, securityCode);
    } catch (ConnectionException ce) {
      app.session.markOffline();
      Screen errorScreen2 = reportError("Application is currently offline. " + msgNoun + " cannot be performed.", isReset);
      return errorScreen2;
    } catch (ProcessingException pe) {
      if (pe.code == 10) {
        Screen errorScreen2 = reportError(pe.getMessage(), isReset);
        return errorScreen2;
      }
      throw pe;
    }
    if (!act) {
      Screen errorScreen2 = reportError(msgNoun + " code invalid.", isReset);
      return errorScreen2;
    }
    // 120000 ms, two minutes, goes into app.controller's timeoutMillis; createPin later sets
    // 600000.
    app.controller.timeoutMillis = 120000L;
    app.session.markOnline();
    return exitScreen();
  }

  /**
   * getSessionState is later read as an index into TimeZones.names, and each index whose name
   * matches is passed to setDstOffset. With duplicate names the last call wins; an unknown name
   * changes nothing.
   */
  public Screen changeTimeZoneScreen(String zoneName, DeviceSettings settings) {
    for (int i = 0; i < TimeZones.names.length; i++)
      if (zoneName.compareTo(TimeZones.names[i]) == 0)
        app.params.setDstOffset(i);
    return settingsMenu(settings);
  }

  public Screen updateScreen() {
    final ViewNode backCommand = new ViewNode(1028, app, "Update");
    return DialogBuilder.buildSimple(backCommand, new ViewNode(1045, app, "Exit"));
  }

  public Screen syncScreen(String message) {
    // OK goes to code 1023, the same code as mainMenu's Settings entry.
    Screen outboxScreen = DialogBuilder.build("Synchronization", message, null);
    outboxScreen.setRightCommand(new ViewNode(1023, app, "OK"));
    return outboxScreen;
  }

  /**
   * isReset chooses code 1060 over 1058, matching the codes registerDevice uses for its own input
   * errors.
   */
  public Screen reportError(String message, boolean isReset) {
    if (!isReset) {
      return DialogBuilder.build(message, new ViewNode(1058, app, "OK"));
    }
    return DialogBuilder.build(message, new ViewNode(1060, app, "OK"));
  }

  public Screen settingsMenu(DeviceSettings settings) {
    // Each menu writes its own code into displayVersion: 1023 here, 1042 in informationMenu, 1011
    // in optionsMenu, i.e. the code other screens use to reach it.
    settings.displayVersion = 1023;
    Vector options = new Vector();
    options.addElement(new ViewNode(1019, app, "Synchronize"));
    options.addElement(new ViewNode(1083, app, "Organize Accounts"));
    options.addElement(new ViewNode(1055, app, "Change PIN"));
    options.addElement(new ViewNode(1056, app, "Change Time Zone"));
    final ViewNode backCommand = new ViewNode(1067, app, "Back");
    final Screen dialog = DialogBuilder.build(options, backCommand, null, "Settings");
    return dialog;
  }

  public Screen exitScreen() {
    final ViewNode okCommand = new ViewNode(1001, app, "Exit");
    return DialogBuilder.build(okCommand, app);
  }

  /**
   * Keeps only the last 10 characters of a longer number, so "12345678901" shows as "2345678901".
   * A null number is passed through unchanged.
   */
  public Screen phoneNumberScreen() {
    final ViewNode okCommand = new ViewNode(1001, app, "Exit");
    String rawNumber = app.params.getMsisdn();
    String phoneNum = rawNumber;
    if (phoneNum != null)
      if (phoneNum.length() > 10)
        phoneNum = phoneNum.substring(phoneNum.length() - 10);
    Screen scr = DialogBuilder.build(okCommand, phoneNum, app);
    return scr;
  }

  /**
   * Same trimming as phoneNumberScreen, but on the simpler dialog used for a reset.
   */
  public Screen resetPhoneNumberScreen() {
    final ViewNode okCommand = new ViewNode(1001, app, "Exit");
    String phoneNum = app.params.getMsisdn();
    if (phoneNum != null)
      if (phoneNum.length() > 10)
        phoneNum = phoneNum.substring(phoneNum.length() - 10);
    return DialogBuilder.buildSimple(okCommand, phoneNum, app);
  }

  public Controller(MainMidlet app, boolean paymentLessThanCurrentBalance, boolean paymentLessThanStatementBalance, boolean paymentMoreThanCurrentBalance, boolean paymentMoreThanStatementBalance, boolean paymentLessThanMinimumPayment) {
    this.app = app;
  }

  public Controller(MainMidlet app, boolean paymentLessThanCurrentBalance, boolean paymentLessThanStatementBalance, boolean paymentMoreThanCurrentBalance, boolean paymentMoreThanStatementBalance) {
    this.app = app;
  }

  public Controller(MainMidlet app, boolean paymentsLessThanCurrentBalance) {
    this.app = app;
  }

  public Controller(MainMidlet app, boolean paymentLessThanCurrentBalance, boolean paymentLessThanStatementBalance) {
    this.app = app;
  }

  public Controller(MainMidlet app, boolean first, boolean second, boolean third) {
    this.app = app;
  }

  /**
   * Hashtable rejects null values, which is why the biller name falls back to "" and the account
   * is stored only when found. Missing accounts show as "N/A", and the Account row appears only
   * with account selection on. Edit (5017) and Delete (5018) both carry the payment as
   * backingObject, so the handler knows which item to act on.
   */
  public Screen billPaymentDetail(BillPayment pmt) {
    app.selectInstrument(pmt, true);
    Hashtable values = new Hashtable();
    values.put("midletBillPayment", pmt);
    Biller biller = app.params.getBillPayPayeeById(pmt.billerId);
    if (biller == null)
      values.put("billerName", "");
    else
      values.put("billerName", biller.name);
    values.put("creationDate", Controller.formatDate(new Date(pmt.creationDate)));
    Account fromAccount = app.params.getAccountById(pmt.fromAccountId);
    if (fromAccount != null) {
      values.put("fromAccountName", fromAccount);
    }

    ViewNode backCommand = new ViewNode(1030, app, "Back");
    BillPayment bp = (BillPayment) values.get("midletBillPayment");
    Account tempAcct = (Account) values.get("fromAccountName");
    String accountString = "N/A";
    if (tempAcct != null)
      accountString = tempAcct.name;
    Vector labels = new Vector();
    Vector vals = new Vector();
    labels.addElement("Bill Pay");
    vals.addElement("");
    labels.addElement("To");
    vals.addElement(values.get("billerName"));
    labels.addElement("Amount");
    vals.addElement(bp.amount);
    if (app.params.getPrimaryLogo().accountSelect) {
      labels.addElement("Account");
      vals.addElement(accountString);
    }
    labels.addElement("Date");
    vals.addElement(values.get("creationDate"));
    Screen billPaymentDetailDialog = DialogBuilder.build("Payments Outbox", backCommand, labels, vals, app.params.getLogoImageById(2), app.params.getLogoImageById(1));
    ViewNode command = new ViewNode(5017, app, "Edit");
    ViewNode command2 = new ViewNode(5018, app, "Delete");
    command.backingObject = bp;
    command2.backingObject = bp;
    Vector cmds = new Vector();
    cmds.addElement(command);
    cmds.addElement(command2);
    billPaymentDetailDialog.setRightCommands(cmds);
    return billPaymentDetailDialog;
  }

  /**
   * Swaps the account with the one after it in the stored order, e.g. A,B,C with B gives A,C,B.
   * The last account, or an id not in the list, leaves the order as it was, and the order is saved
   * either way.
   */
  public Screen moveAccountUp(Account acct) {
    long[] orderArray = app.params.getAccountIds();
    for (int i = 0; i < orderArray.length - 1; i++) {
      if (orderArray[i] == acct.id) {
        long tempLong = orderArray[i + 1];
        orderArray[i + 1] = orderArray[i];
        orderArray[i] = tempLong;
        break;
      }
    }
    app.params.setAccountOrder(orderArray);
    return accountListScreen();
  }

  /**
   * Swaps the account with the one before it, e.g. A,B,C with B gives B,A,C. The first account, or
   * an unknown id, leaves the order unchanged.
   */
  public Screen moveAccountDown(Account acct) {
    long[] orderArray = app.params.getAccountIds();
    for (int i = 1; i < orderArray.length; i++) {
      if (orderArray[i] == acct.id) {
        long tempLong = orderArray[i - 1];
        orderArray[i - 1] = orderArray[i];
        orderArray[i] = tempLong;
        break;
      }
    }
    app.params.setAccountOrder(orderArray);
    return accountListScreen();
  }

  /**
   * Zones 0 to 3 subtract a fixed 5, 6, 7 or 8 hours (18000000 ms per 5 h), other indexes none,
   * and dst adds one hour back. The Calendar is then read as GMT, so the shift alone sets the
   * shown date. A time of 03:00 GMT in zone 0 without dst becomes 22:00 and prints the previous
   * day's date.
   */
  public static String formatDateInZone(long dateMillis, int timezone, boolean dst) {
    switch (timezone) {
      case 0:
        dateMillis -= 18000000L;
        break;

      case 1:
        dateMillis -= 21600000L;
        break;

      case 2:
        dateMillis -= 25200000L;
        break;

      case 3:
        dateMillis -= 28800000L;
        break;

      default:
        break;
    }
    if (dst)
      dateMillis += 3600000L;
    Date d = new Date(dateMillis);
    Calendar c = Calendar.getInstance();
    c.setTimeZone(TimeZone.getTimeZone("GMT"));
    c.setTime(d);
    StringBuffer buf = new StringBuffer();
    buf.append(c.get(Calendar.MONTH) + 1);
    buf.append("/");
    buf.append(c.get(Calendar.DAY_OF_MONTH));
    buf.append("/");
    buf.append(c.get(Calendar.YEAR));
    return buf.toString();
  }

  /**
   * Same zone shift as formatDateInZone. Calendar.HOUR runs 0 to 11, and 0 is shown as 12. Minutes
   * are padded to two digits: 13:05 GMT in an unshifted zone prints "1:05 PM", 00:07 prints "12:07
   * AM".
   */
  public static String formatTime(long dateMillis, int timezone, boolean dst) {
    switch (timezone) {
      case 0:
        dateMillis -= 18000000L;
        break;

      case 1:
        dateMillis -= 21600000L;
        break;

      case 2:
        dateMillis -= 25200000L;
        break;

      case 3:
        dateMillis -= 28800000L;
        break;

      default:
        break;
    }
    if (dst)
      dateMillis += 3600000L;
    Date d = new Date(dateMillis);
    Calendar c = Calendar.getInstance();
    c.setTimeZone(TimeZone.getTimeZone("GMT"));
    c.setTime(d);
    StringBuffer buf = new StringBuffer();
    int hour = c.get(Calendar.HOUR);
    if (hour == 0)
      hour = 12;
    buf.append(hour);
    buf.append(":");
    if (c.get(Calendar.MINUTE) < 10)
      buf.append("0");
    buf.append(c.get(Calendar.MINUTE));
    buf.append(" ");
    if (c.get(Calendar.AM_PM) == Calendar.AM)
      buf.append("AM");
    else
      buf.append("PM");
    return buf.toString();
  }

  /**
   * A result without success means the payment was queued, so the offline text is shown and an
   * Outbox command is added on the left; otherwise the result's own message is shown. OK goes to
   * code 1066. Bill, eBill, Pay Anyone, accepted payments and offlineResult all use this screen.
   */
  public Screen paymentConfirmation(Settings settings) {
    String messageStr = null;
    final ViewNode backCommand = new ViewNode(1066, app, "OK");
    ViewNode transaction = null;
    if (!settings.success) {
      messageStr = "Due to the application being offline, we are unable to process the bill payment. The item has been placed in the Outbox. Select Outbox to view more information.";
      transaction = new ViewNode(1030, app, "Outbox");
    } else {
      messageStr = settings.message();
    }
    Screen transactionsConfirmationScreen = DialogBuilder.build("Confirmation", messageStr, null, app.params.getLogoImageById(1));
    transactionsConfirmationScreen.setRightCommand(backCommand);
    if (transaction != null)
      transactionsConfirmationScreen.setLeftCommand(transaction);
    transactionsConfirmationScreen.headerIcon = app.params.getLogoImageById(2);
    return transactionsConfirmationScreen;
  }

  /**
   * A queued item being edited (settings.currentAddress set) returns to the outbox instead of the menu.
   */
  public Screen transferOrOutbox(DeviceSettings settings) {
    if (settings.currentAddress == null)
      return app.menuScreens.transactionsMenu();
    else {
      return app.menuScreens.outboxScreen(settings);
    }
  }

  /**
   * Same rule as transferOrOutbox: an item being edited returns to the outbox, otherwise to the
   * eBills list.
   */
  public Screen eBillsOrOutbox(DeviceSettings settings) {
    if (settings.currentAddress == null)
      return eBillsScreen();
    return app.menuScreens.outboxScreen(settings);
  }

  /**
   * Mirrors paymentConfirmation for transfers, with OK going to code 1065.
   */
  public Screen transferConfirmation(Settings result) {
    String message = "";
    ViewNode outbox = null;
    if (!result.success) {
      message = "Due to the application being offline, we are unable to process the transfer. The item has been placed in the Outbox. Select Outbox to view more information.";
      outbox = new ViewNode(1030, app, "Outbox");
    } else {
      message = result.message();
    }
    Screen screen = DialogBuilder.build("Confirmation", message, null, app.params.getLogoImageById(1));
    screen.setRightCommand(new ViewNode(1065, app, "OK"));
    screen.headerIcon = app.params.getLogoImageById(2);
    if (outbox != null) {
      screen.setLeftCommand(outbox);
    }
    return screen;
  }

  public Screen informationMenu(DeviceSettings settings) {
    settings.displayVersion = 1042;
    final Vector verbs = new Vector();
    final Features features = app.params.getPrimaryLogo();
    // Entries are added only for enabled features, so with none enabled the menu is empty apart
    // from Back.
    if (features.balances) {
      final ViewNode balacesNode = new ViewNode(1003, app, "Account Balances");
      verbs.addElement(balacesNode);
    }

    if (features.eBills) {
      final ViewNode eBillsNode = new ViewNode(1013, app, "View eBills");
      verbs.addElement(eBillsNode);
    }

    if (features.payAnyone) {
      final ViewNode inboxNode = new ViewNode(1025, app, "Inbox");
      verbs.addElement(inboxNode);
    }
    final ViewNode backCommand = new ViewNode(1011, app, "Back");

    // Compact UIs get the shorter title.
    final String name = UiManager.isCompact() ? "View Info" : "View Information";
    final Screen optionsMenu = DialogBuilder.build(verbs, backCommand, null, name, app.params.getLogoImageById(1));
    optionsMenu.headerIcon = app.params.getLogoImageById(2);
    return optionsMenu;
  }

  public final Screen welcomeScreen() {
    // The session is ended before the welcome screen is built.
    app.endSession();
    ViewNode command = new ViewNode(1001, app, "Exit");
    return DialogBuilder.build(new ViewNode(1078, app, "Continue"), command, app.params.getLogoImage(), null);
  }

  public Screen transactionsMenu() {
    Features features = app.params.getPrimaryLogo();
    final Vector verbs = new Vector();
    // Each transaction type appears only when its feature flag is set; eBills shares code 1013
    // with informationMenu's View eBills entry.
    if (features.transfer) {
      final ViewNode transfer = new ViewNode(1005, app, "Transfer to Account");
      verbs.addElement(transfer);
    }

    if (features.eBills) {
      ViewNode paymentNode = new ViewNode(1013, app, "Pay eBills");
      verbs.addElement(paymentNode);
    }

    if (features.billPay) {
      ViewNode paymentNode1 = new ViewNode(1016, app, "Pay Biller");
      verbs.addElement(paymentNode1);
    }

    if (features.payAnyone) {
      final ViewNode fromViewNode = new ViewNode(1017, app, "Pay Anyone");
      verbs.addElement(fromViewNode);
    }
    final ViewNode backCommand = new ViewNode(1011, app, "Back");
    final String name = UiManager.isCompact() ? "Transactions" : "Make Transactions";
    final Screen dialog = DialogBuilder.build(verbs, backCommand, null, name, app.params.getLogoImageById(1));
    dialog.headerIcon = app.params.getLogoImageById(2);

    return dialog;
  }

  public final Screen providersScreen(DeviceSettings settings) {
    // defaultTimeout 1075 is the same code introScreen's Continue and notConnectedScreen's
    // fallback use.
    settings.defaultTimeout = 1075;
    app.endSession();
    ContentProviderInfo[] providers = app.params.getContentProviders();
    if (providers != null && providers.length != 0) {
      // Before the store is initialized there is nothing to go back to, so the left command is
      // Exit; afterwards Back goes to code 1057.
      ViewNode back = !app.params.isStoreInitialized() ? new ViewNode(1001, app, "Exit") : new ViewNode(1057, app, "Back");
      return DialogBuilder.build(back, providers, app);
    }
    // With no providers, the message's OK code depends on settings.vibrateEnabled: 1057 when set,
    // otherwise 1058.
    int messageType = settings.vibrateEnabled ? 1057 : 1058;
    return app.createMessageScreen("There are no available providers at this time.", messageType, true);
  }

  /**
   * Works like callProvider, except that a failed dial returns to the providers list and an
   * exception's message returns with code 1077.
   */
  public Screen clickToCall(ContentProviderDetail detail, DeviceSettings settings) {
    String number = detail.phoneNumber.number;
    try {
      if (UiManager.getHandler().dialPhone(number, app.midlet)) {
        if (UiManager.getHandler().isSupported()) {
          app.exit();
          return null;
        }
        return null;
      }
      return app.profileScreens.providersScreen(settings);
    } catch (Throwable ex) {
      ex.printStackTrace();
      return app.createMessageScreen("Click to call is not supported for this device.  Please dial the number manually.", 1077, true);
    }
  }

  public Screen eBillsScreen() {
    Vector displayNames = new Vector();
    final ViewNode backCommand = new ViewNode(1062, app, "Back");
    final ViewNode eBillsOkCommand = new ViewNode(1062, app, "OK");
    // Each bill becomes an entry with code 5011 carrying the bill id as a Long; an empty list gets
    // a message whose OK goes to code 1062.
    Bill[] bills = app.params.getBillsFor(app.getCurrentInstitutionId());
    int length = bills.length;

    if (length != 0) {
      for (int i = 0; i < length; i++) {
        String name = bills[i].billerName;
        final ViewNode viewNode = new ViewNode(5011, app, name, new Long(bills[i].id));
        displayNames.addElement(viewNode);
      }
      final Screen dialog = DialogBuilder.build(displayNames, backCommand, null, "eBills", app.params.getLogoImageById(1));
      dialog.headerIcon = app.params.getLogoImageById(2);
      return dialog;
    } else {
      new Screen();
      Screen screen = DialogBuilder.build("eBills", "You do not have any eBills due at this time.", null);
      screen.setRightCommand(eBillsOkCommand);
      screen.headerIcon = app.params.getLogoImageById(2);
      return screen;
    }
  }

  public Screen balancesScreen(DeviceSettings settings) {
    Image headerIcon = app.params.getLogoImageById(2);
    Image footerIcon = app.params.getLogoImageById(1);
    // settings.allowRotation is passed as a refresh request. When it is set and params reports
    // stale accounts, the flag is cleared and a separate screen is returned instead of the list.
    // In every other case the list or the no-accounts message is shown.
    Account[] accounts = app.params.getAccountsByInstitution(app.params.getCurrentInstitution().financialInstitutionId, settings.allowRotation);
    boolean refresh = settings.allowRotation;
    boolean offline = !app.params.isAccountsFresh();
    if (!(refresh & offline)) {
      if (accounts.length != 0) {
        StringBuffer buffer = new StringBuffer("As of ");
        // A cache version of 0 shows "N/A"; otherwise the version is formatted as a date and time
        // in the session's zone.
        Long refreshed = app.params.getCacheVersion();
        if (refreshed.longValue() != 0L) {
          int tz = app.params.getSessionState();
          buffer.append(formatDateInZone(refreshed.longValue(), tz, app.params.isDstEnabled()));
          buffer.append("\n");
          buffer.append(formatTime(refreshed.longValue(), tz, app.params.isDstEnabled()));
          buffer.append(" " + TimeZones.names[tz]);
        } else {
          buffer.append("N/A");
        }
        Vector creditAccounts = new Vector();
        Vector otherAccounts = new Vector();
        // Credit accounts are handed to the dialog separately from the others.
        for (int i = 0; i < accounts.length; i++) {
          if (accounts[i].isCredit) {
            creditAccounts.addElement(accounts[i]);
          } else {
            otherAccounts.addElement(accounts[i]);
          }
        }
        ViewNode refreshCommand = new ViewNode(1004, app, "Refresh");
        ViewNode backCommand = new ViewNode(1042, app, "Back");
        boolean history = app.params.getPrimaryLogo().history;
        ExitCommand historyCommand = null;
        // A History command is added only when the history feature is on.
        if (history) {
          historyCommand = new ExitCommand(this, 5005, app, "History");
        }
        return DialogBuilder.build(otherAccounts, creditAccounts, history, backCommand, refreshCommand, historyCommand, buffer.toString(), footerIcon, headerIcon, app.display, app);
      }
      Screen screen = DialogBuilder.build("Balances", "No Accounts Available", null, footerIcon);
      screen.setRightCommand(new ViewNode(1042, app, "OK"));
      screen.headerIcon = headerIcon;
      return screen;
    }
    settings.allowRotation = false;
    return DialogBuilder.build(headerIcon, footerIcon, app);
  }

  public Screen accountHistoryScreen(Account account, boolean refresh, DeviceSettings settings) {
    // A refresh re-reads state before the history is fetched.
    if (refresh) {
      app.params.refreshState();
    }
    AccountHistory history = app.params.getAccountHistory(account.id);
    Image headerIcon = app.params.getLogoImageById(2);
    Image footerIcon = app.params.getLogoImageById(1);
    // Status is checked in a fixed order: not loaded, "notSupported", "error", "empty", then an
    // empty entry list. Each of these returns its own screen before the account is recorded.
    if (!app.params.isHistoryLoaded()) {
      return DialogBuilder.buildSimple(headerIcon, footerIcon, app);
    }
    if (history.status.compareTo("notSupported") == 0) {
      return DialogBuilder.build(headerIcon, app);
    }
    if (history.status.compareTo("error") == 0) {
      return DialogBuilder.build("There was an error processing your request.", new ViewNode(1003, app, "OK"));
    }
    if (history.status.compareTo("empty") == 0) {
      return DialogBuilder.buildSimple(headerIcon, app);
    }
    if (history.entries.length == 0) {
      return DialogBuilder.buildSimple(headerIcon, app);
    }
    // The account is stored in settings.activeButton only when its history list is shown.
    settings.activeButton = account;
    ViewNode backCommand = new ViewNode(5006, app, "Back");
    ViewNode refreshCommand = new ViewNode(5003, app, "Refresh");
    int tz = app.params.getSessionState();
    return DialogBuilder.build(backCommand, refreshCommand,
        "As of " + formatDateInZone(history.timestamp, tz, app.params.isDstEnabled()) + "\n"
            + formatTime(history.timestamp, tz, app.params.isDstEnabled()) + " " + TimeZones.names[tz],
        headerIcon, footerIcon, history.accountName, history.balance.toString(), history.entries, app);
  }

  /**
   * Accounts that can receive form the "to" list, and accounts with at least one transfer target
   * form the "from" list. A transfer is offered only when both lists are non-empty and are not the
   * same single account. settings.buttonStyles gets all of the institution's accounts, which
   * processTransfer searches by name.
   */
  public Screen transferScreen(Transfer transfer, DeviceSettings settings) {
    settings.currentTransfer = transfer;
    Image headerIcon = app.params.getLogoImageById(2);
    Image footerIcon = app.params.getLogoImageById(1);
    Account[] accounts = app.params.getAccountsByInstitution(transfer.financialInstitutionId, false);
    Vector toAccounts = new Vector();
    for (int i = 0; i < accounts.length; i++) {
      if (accounts[i].canReceive) {
        toAccounts.addElement(accounts[i]);
      }
    }
    Vector fromAccounts = new Vector();
    for (int i = 0; i < accounts.length; i++) {
      if (accounts[i].transferTargets.length > 0) {
        fromAccounts.addElement(accounts[i]);
      }
    }
    // The amount field's width comes from the length of the configured maximum transfer.
    int maxDigits = MainMidlet.labelLength(app.params.getPrimaryLogo().maxTransfer);
    boolean available;
    if (!toAccounts.isEmpty() && !fromAccounts.isEmpty()) {
      // a single account that is both source and target leaves nothing to transfer between
      available = !(toAccounts.size() == 1 && fromAccounts.size() == 1 && toAccounts.elementAt(0).equals(fromAccounts.elementAt(0)));
    } else {
      available = false;
    }
    if (available) {
      settings.buttonStyles = accounts;
      ViewNode cancelCommand = new ViewNode(1063, app, "Cancel");
      ViewNode transferCommand = new ViewNode(5001, app, "Transfer");
      Vector fromNames = new Vector(fromAccounts.size());
      Enumeration fromEnum = fromAccounts.elements();
      while (fromEnum.hasMoreElements()) {
        fromNames.addElement(((Account) fromEnum.nextElement()).name);
      }
      Vector toNames = new Vector(toAccounts.size());
      Enumeration toEnum = toAccounts.elements();
      while (toEnum.hasMoreElements()) {
        toNames.addElement(((Account) toEnum.nextElement()).name);
      }
      String toName = null;
      String fromName = null;
      // The pending transfer's ids select the preset names; an id not in the list leaves that side
      // unselected.
      Enumeration fromSearch = fromAccounts.elements();
      while (fromSearch.hasMoreElements()) {
        Account account = (Account) fromSearch.nextElement();
        if (transfer.fromAccountId == account.id) {
          fromName = account.name;
        }
      }
      Enumeration toSearch = toAccounts.elements();
      while (toSearch.hasMoreElements()) {
        Account account = (Account) toSearch.nextElement();
        if (transfer.toAccountId == account.id) {
          toName = account.name;
        }
      }
      for (int i = 0; i < accounts.length; i++) {
        toAccounts.addElement(accounts[i]);
      }
      return DialogBuilder.build(cancelCommand, transferCommand, fromNames, toNames, fromName, toName, transfer.getAmountFormatted(), maxDigits, transfer.getAmountRaw(), headerIcon, footerIcon);
    }
    // modified is cleared so errorScreen keeps the passed code 1067 instead of switching to 1005.
    settings.modified = false;
    return app.menuScreens.errorScreen("There are no accounts available to perform a transfer.", 1067, true, settings);
  }

  /**
   * flag true gives Cancel code 1030 instead of 1064. payment, possibly null for a new payment,
   * goes into settings.currentAddress. settings.languageCode reselects a biller kept by
   * processBillerPayment after an error.
   */
  public Screen billPaymentScreen(BillPayment payment, DeviceSettings settings, boolean flag) {
    int backKey = 1064;
    if (flag) {
      backKey = 1030;
    }
    if (settings.loggedIn == null) {
      settings.loggedIn = new Boolean(true);
    }
    settings.currentAddress = payment;
    String[] billers = app.params.getPayeeNames(app.getCurrentInstitutionId());
    if (billers.length != 0) {
      Vector billerList = new Vector();
      for (int i = 0; i < billers.length; i++) {
        billerList.addElement(billers[i]);
      }
      ViewNode cancelCommand = new ViewNode(backKey, app, "Cancel");
      String cents = null;
      ViewNode payCommand = new ViewNode(5010, app, "Pay");
      String dollars = null;
      // Amount fields are prefilled only on a retry (loggedIn false), from the queued payment.
      if (!settings.loggedIn.booleanValue()) {
        dollars = payment.getAmountText();
        cents = payment.getAmountSymbol();
      }
      Vector payees = payeeNames();
      String selectedPayee = null;
      // A fresh entry preselects the default account, while a retry preselects the payment's own
      // account; with account selection off nothing is preselected.
      if (payees != null && !payees.isEmpty()) {
        if (settings.loggedIn.booleanValue()) {
          Account account = app.params.getSecondaryAccount(app.params.getCurrentInstitution().financialInstitutionId);
          if (account != null) {
            selectedPayee = account.name;
          }
        } else {
          Account account = app.params.getAccountById(payment.fromAccountId);
          if (account != null) {
            selectedPayee = account.name;
          }
        }
      }
      return DialogBuilder.build(cancelCommand, payCommand, billerList, settings.languageCode, dollars, cents, payees, selectedPayee, app.params.getLogoImageById(2), app.params.getLogoImageById(1));
    }
    ViewNode okCommand = new ViewNode(1062, app, "OK");
    new Screen();
    Screen screen = DialogBuilder.build("Pay Biller", "There are no billers to pay.", null);
    screen.setRightCommand(okCommand);
    screen.headerIcon = app.params.getLogoImageById(2);
    return screen;
  }

  public Screen mainMenu(DeviceSettings settings, boolean firstEntry) {
    try {
      // Three one-shot flags are checked in order and each is cleared once its screen is built.
      // networkAvailable gives an update prompt. secureMode, set by login when payments are
      // queued, gives the outbox message with defaultTimeout 1094. logEnabled gives the new
      // payments screen.
      settings.defaultTimeout = 1067;
      if (settings.networkAvailable) {
        Screen screen = DialogBuilder.buildUpdate(new ViewNode(1028, app, "Update"), new ViewNode(1067, app, "Back"));
        settings.networkAvailable = false;
        return screen;
      }
      if (settings.secureMode) {
        settings.defaultTimeout = 1094;
        ViewNode continueCommand;
        if (0 == 0) {
          continueCommand = new ViewNode(1067, app, "Continue");
        } else {
          continueCommand = new ViewNode(1023, app, "Continue");
        }
        Screen screen = app.menuScreens.outboxMessageScreen(continueCommand);
        settings.secureMode = false;
        return screen;
      }
      if (settings.logEnabled) {
        Screen screen = app.menuScreens.newPaymentsScreen();
        settings.logEnabled = false;
        return screen;
      }
      Command[] historyCommands = new Command[2];
      historyCommands[0] = new ViewNode(1051, app, "Mobile History");
      historyCommands[1] = new ViewNode(1030, app, "Outbox");
      Command[] optionCommands = new Command[3];
      optionCommands[0] = new ViewNode(1069, app, "Add Provider");
      optionCommands[1] = new ViewNode(1023, app, "Settings");
      optionCommands[2] = new ViewNode(1049, app, "Help");
      ViewNode exitCommand = new ViewNode(1001, app, "Exit");
      // Each account gets its institution's display name, icon and feature flags, in arrays filled
      // in step with the accounts array.
      Account[] accounts = app.params.getAccountsList();
      if (accounts.length != 0) {
        String[] names = new String[accounts.length];
        Image[] icons = new Image[accounts.length];
        boolean[] historyEnabled = new boolean[accounts.length];
        boolean[] transferEnabled = new boolean[accounts.length];
        for (int i = 0; i < accounts.length; i++) {
          Account account = accounts[i];
          names[i] = app.params.getInstitutionById(account.financialInstitutionId).displayName;
          icons[i] = app.params.getImageFor(account.financialInstitutionId, 2);
          Features features = app.params.getModuleConfig(account.financialInstitutionId);
          historyEnabled[i] = features.history;
          transferEnabled[i] = features.transfer;
        }
        return DialogBuilder.build(exitCommand, accounts, names, icons, historyEnabled, transferEnabled, app.display, historyCommands, optionCommands, app);
      }
      boolean started;
      // On first entry the session counts as started; later calls read UiManager's flag.
      if (!firstEntry) {
        started = UiManager.getInstance().sessionStarted;
      } else {
        started = true;
      }
      return DialogBuilder.build(exitCommand, historyCommands, optionCommands, started);
    } catch (Exception e) {
      return app.buildMessageScreen("There was an error processing the request. Please try again.", 1067, true, true);
    }
  }

  public Screen transferDetail(Transfer transfer) {
    app.selectInstrument(transfer, true);
    // Missing accounts are stored as "" because Hashtable rejects null values. Edit (5015) and
    // Delete (5016) carry the transfer as backingObject.
    Hashtable values = new Hashtable();
    values.put("midletTransfer", transfer);
    Account fromAccount = app.params.getAccountById(transfer.fromAccountId);
    if (fromAccount != null) {
      values.put("fromAccountName", fromAccount.name);
    } else {
      values.put("fromAccountName", "");
    }
    Account toAccount = app.params.getAccountById(transfer.toAccountId);
    if (toAccount == null) {
      values.put("toAccountName", "");
    } else {
      values.put("toAccountName", toAccount.name);
    }
    values.put("creationDate", formatDate(new Date(transfer.creationDate)));
    ViewNode backCommand = new ViewNode(1030, app, "Back");
    Transfer tr = (Transfer) values.get("midletTransfer");
    Vector labels = new Vector();
    Vector vals = new Vector();
    labels.addElement("Transfer");
    vals.addElement("");
    labels.addElement("To");
    vals.addElement(values.get("toAccountName"));
    labels.addElement("From");
    vals.addElement(values.get("fromAccountName"));
    labels.addElement("Amount");
    vals.addElement(tr.amount.toString());
    labels.addElement("Date");
    vals.addElement(values.get("creationDate"));
    Screen transferDetailDialog = DialogBuilder.build("Payments Outbox", backCommand, labels, vals, app.params.getLogoImageById(2), app.params.getLogoImageById(1));
    ViewNode command = new ViewNode(5015, app, "Edit");
    ViewNode command2 = new ViewNode(5016, app, "Delete");
    command.backingObject = tr;
    command2.backingObject = tr;
    Vector cmds = new Vector();
    cmds.addElement(command);
    cmds.addElement(command2);
    transferDetailDialog.setRightCommands(cmds);
    return transferDetailDialog;
  }

  public Screen outboxScreen(DeviceSettings settings) {
    Transaction[] items = app.params.getQueuedPayments();
    // Showing the outbox ends any edit in progress, so transferOrOutbox and eBillsOrOutbox fall
    // back to their menus afterwards.
    settings.currentAddress = null; //currentBill
    Hashtable names = new Hashtable();
    // First pass: maps each item's client id to a display name. Transfers use the target account,
    // bill payments the biller, payments of type 1 the contact's first and last name, type 2 the
    // payee phone number, and credits the receiving account. Unknown names are left out of the
    // map.
    for (int i = 0; i < items.length; i++) {
      Transaction item = items[i];
      if (item instanceof Transfer) {
        Transfer transfer = (Transfer) item;
        Account account = app.params.getAccountById(transfer.toAccountId);
        if (account != null) {
          // Long keys compare by value in a Hashtable, so the fresh Long built in the second pass
          // finds this entry.
          names.put(new Long(transfer.clientTransactionId), account.name);
        }
      } else if (item instanceof BillPayment) {
        BillPayment payment = (BillPayment) item;
        Biller biller = app.params.getBillPayPayeeById(payment.billerId);
        if (biller != null) {
          names.put(new Long(payment.clientTransactionId), biller.name);
        }
      } else if (item instanceof P2pPayment) {
        P2pPayment p2pPayment = (P2pPayment) item;
        if (p2pPayment.getPaymentType() == 1) {
          Alert contact = app.params.getBillPresentment(p2pPayment.p2pPayeeId);
          if (contact != null) {
            names.put(new Long(p2pPayment.clientTransactionId), contact.firstName + " " + contact.lastName);
          }
        } else if (p2pPayment.getPaymentType() == 2) {
          names.put(new Long(p2pPayment.clientTransactionId), p2pPayment.payeePhoneNumber.toString());
        }
      } else if (item instanceof P2pPaymentCredit) {
        P2pPaymentCredit credit = (P2pPaymentCredit) item;
        Account account = app.params.getAccountById(credit.toAccountId);
        if (account != null) {
          names.put(new Long(credit.clientTransactionId), account.name);
        }
      }
    }
    Vector commands = new Vector();
    Image[] icons = new Image[items.length];
    if (items.length != 0) {
      int i = 0;
      while (i < items.length) {
        Transaction item = items[i];
        // Second pass: title is the type prefix plus the mapped name or "" when none, e.g.
        // "BillPay - " followed by the biller name. Each entry's 5014 command carries its item.
        icons[i] = app.params.getImageFor(item.financialInstitutionId, 2);
        String prefix = new String();
        Long id = new Long(0L);
        if (item instanceof Transfer) {
          prefix = "Transfer - ";
          id = new Long(item.clientTransactionId);
        } else if (item instanceof BillPayment) {
          prefix = "BillPay - ";
          id = new Long(item.clientTransactionId);
        } else if (item instanceof P2pPayment) {
          id = new Long(item.clientTransactionId);
          prefix = "Pay Anyone - ";
        } else if (item instanceof P2pPaymentCredit) {
          id = new Long(item.clientTransactionId);
          prefix = "Credit - ";
        }
        i++;
        String title = prefix + (names.get(id) == null ? "" : (String) names.get(id));
        commands.addElement(new ViewNode(5014, app, title, item));
      }
      Screen screen = DialogBuilder.build(commands, icons, new ViewNode(1067, app, "Back"), null, "Outbox", null);
      // Send All is offered only while settings.closeOnExit is clear; offlineResult reports that
      // flag as outboxIsProcessing.
      if (!settings.closeOnExit && items.length > 0) {
        screen.addRightCommand(new ViewNode(1044, app, "Send All"));
      }
      return screen;
    }
    // An empty outbox reads "Your Outbox is empty." with OK going to code 1067.
    return emptyScreen("Outbox", 1067);
  }

  public Screen inboxScreen() {
    P2pPaymentCredit[] credits = app.params.getP2pCreditList(app.getCurrentInstitutionId());
    Vector commands = new Vector();
    if (credits.length != 0) {
      for (int i = 0; i < credits.length; i++) {
        // Each credit is listed by its sender's name and carries itself in a 5013 command.
        String title = "Pay Anyone - " + credits[i].fromName;
        commands.addElement(new ViewNode(5013, app, title, credits[i]));
      }
      Screen screen = DialogBuilder.build(commands, new ViewNode(1042, app, "Back"), null, "Inbox", app.params.getLogoImageById(1));
      screen.headerIcon = app.params.getLogoImageById(2);
      return screen;
    }
    return emptyScreen("Inbox", 1062);
  }

  /**
   * An incoming payment of the Inbox, to accept (5020) into one of the accounts it may go to.
   */
  public Screen inboxItemScreen(P2pPaymentCredit credit) {
    Vector accounts = new Vector();
    // Ids with no known account are skipped, so the list can be shorter than validToAccountIds.
    for (int i = 0; i < credit.validToAccountIds.length; i++) {
      Account account = app.params.getAccountById(credit.validToAccountIds[i]);
      if (account != null) {
        accounts.addElement(account.name);
      }
    }
    return DialogBuilder.inboxItemDialog(new ViewNode(1025, app, "Back"), new ViewNode(5020, app, "Accept", credit), credit, accounts, app.params.getLogoImageById(2), app.params.getLogoImageById(1));
  }

  public Screen acceptPayment(P2pPaymentCredit credit, String accountName) {
    // The account is found by name within the credit's own institution, not the current one.
    credit.toAccountId = app.params.findAccountByName(credit.financialInstitutionId, accountName).id;
    return paymentConfirmation(app.params.acceptPayment(credit));
  }

  /**
   * Pay Anyone: a payee of the bank, an amount and, when account selection is on, the account to
   * pay from (5019), the savings account preselected as on Pay Biller.
   */
  public Screen payAnyoneScreen() {
    Vector payees = app.params.getP2pPayees(app.getCurrentInstitutionId());
    if (payees.isEmpty()) {
      return emptyScreen("Pay Anyone", 1024);
    }
    // payeeNames may return null, which leaves account choice out of the form; the default account
    // name is only a preselection.
    Account account = app.params.getSecondaryAccount(app.getCurrentInstitutionId());
    return DialogBuilder.payAnyoneDialog(new ViewNode(1024, app, "Cancel"), new ViewNode(5019, app, "Pay"), payees, payeeNames(), account == null ? null : account.name, app.params.getLogoImageById(2), app.params.getLogoImageById(1));
  }

  /**
   * An invalid amount returns to the form. A valid payment is sent, or queued in the Outbox while
   * offline. Without a chosen account, -1 lets the bank pick it.
   */
  public Screen processPayAnyone(Alert payee, String dollars, String cents, String accountName) {
    String amount = formatAmount(dollars, cents);
    // Here the empty string from validateAmount is tested directly. Empty dollars and cents give
    // "" from formatAmount and so "Please enter an amount.\n". OK returns with code 1017, the Pay
    // Anyone entry's code.
    String errors = validateAmount(amount);
    if (!"".equals(errors)) {
      Screen errorScreen = DialogBuilder.build("Error", errors, null);
      errorScreen.setRightCommand(new ViewNode(1017, app, "OK"));
      return errorScreen;
    }
    Account account = accountName == null ? null : app.params.findAccountByName(app.getCurrentInstitutionId(), accountName);
    P2pPayment payment = new P2pPayment(app.getCurrentInstitutionId(), account == null ? -1L : account.id, payee, new Money(amount));
    return paymentConfirmation(app.params.payAnyone(payment));
  }

  public Screen optionsMenu(DeviceSettings settings) {
    settings.displayVersion = 1011;
    Vector verbs = new Vector();
    Features features = app.params.getPrimaryLogo();
    // Missing features fall back to a new Features object so the menu can still be built.
    if (features == null) {
      features = new Features();
    }
    // View Information appears when balances or eBills are on; Make Transactions appears when any
    // of the four transaction features is on.
    if (features.balances || features.eBills) {
      verbs.addElement(new ViewNode(1042, app, "View Information"));
    }
    if (features.eBills || features.billPay || features.payAnyone || features.transfer) {
      verbs.addElement(new ViewNode(1024, app, "Make Transactions"));
    }
    Screen screen = DialogBuilder.build(verbs, new ViewNode(1067, app, "Back"), null, app.params.getInstitutionById(app.getCurrentInstitutionId()).displayName, app.params.getLogoImageById(1));
    screen.headerIcon = app.params.getLogoImageById(2);
    return screen;
  }

  public Screen timeZoneScreen() {
    Vector zones = new Vector();
    for (int i = 0; i < TimeZones.names.length; i++) {
      zones.addElement(TimeZones.names[i]);
    }
    // The zone list preselects the entry at the stored session index.
    return DialogBuilder.build(new ViewNode(1023, app, "Back"), zones, app.params.getSessionState(), app);
  }

  public Screen supportScreen() {
    // Each institution is listed with its icon, and isSupported is passed to the dialog.
    FinancialInstitution[] contacts = app.params.getInstitutionList();
    Image[] icons = new Image[contacts.length];
    for (int i = 0; i < contacts.length; i++) {
      icons[i] = app.params.getImageFor(contacts[i].financialInstitutionId, 2);
    }
    ViewNode backCommand = new ViewNode(1049, app, "Back");
    new ViewNode(1072, app);
    return DialogBuilder.build(contacts, icons, null, backCommand, UiManager.getHandler().isSupported(), app);
  }

  public Screen accountListScreen() {
    Account[] accounts = app.params.getAccountsList();
    Image[] icons = new Image[accounts.length];
    for (int i = 0; i < accounts.length; i++) {
      icons[i] = app.params.getImageFor(accounts[i].financialInstitutionId, 2);
    }
    // Shown after each reorder so the new order is visible at once.
    return DialogBuilder.build(accounts, icons, app);
  }

  public Screen messageScreen(String message) {
    return DialogBuilder.build(message, new ViewNode(1067, app, "OK"));
  }

  public Screen changePin(String currentPin, String newPin, String confirmPin) {
    char[] current = currentPin.toCharArray();
    // 0 = accepted, 1 = wrong PIN, 2 = rejected by the server, 3 = offline
    int status;
    // The current PIN is checked first. A false checkConnection and a wrong PIN both end up as
    // "Invalid PIN.", while a ConnectionException also marks the session offline.
    if (!app.params.unlockWithPin(current)) {
      status = 1;
    } else {
      try {
        if (!app.params.checkConnection()) {
          status = 2;
        } else {
          status = 0;
        }
      } catch (ConnectionException ce) {
        app.session.markOffline();
        status = 3;
      }
    }
    if (status == 0) {
      // The new PIN is validated only after the current one is accepted. Errors return with code
      // 1055, the Change PIN entry's code; success returns with code 1023 to the settings menu.
      String errors = validatePin(newPin.toCharArray(), confirmPin.toCharArray());
      if ("no errors".equals(errors)) {
        app.params.changePin(newPin.toCharArray());
        Screen screen = DialogBuilder.build("Change PIN", "PIN changed successfully.", null);
        screen.setRightCommand(new ViewNode(1023, app, "OK"));
        return screen;
      }
      return DialogBuilder.build(errors, new ViewNode(1055, app, "OK"));
    }
    String message = null;
    if (status == 1 || status == 2) {
      message = "Invalid PIN.";
    } else if (status == 3) {
      message = "PIN could not be changed because the application is offline.";
    }
    return DialogBuilder.build(message, new ViewNode(1055, app, "OK"));
  }

  public final Screen activate(String code, DeviceSettings settings) {
    String error;
    // Any non-empty 8-character code is sent; its characters are not checked here.
    if (!P2pPaymentCredit.isNullOrEmpty(code) && code.length() == 8) {
      error = null;
    } else {
      error = "Error, invalid code.";
    }
    // lastActiveTime is reset first and then holds what activateContent returns, where 0 means the
    // code was refused.
    settings.lastActiveTime = 0L;
    if (error == null) {
      try {
        settings.lastActiveTime = app.params.activateContent(code);
        if (settings.lastActiveTime == 0L) {
          error = "Error, invalid code.";
        }
      } catch (ConnectionException ce) {
        error = "Application is currently offline. Activation cannot be peformed.";
        app.session.markOffline();
      }
    }
    if (error == null) {
      Screen screen = DialogBuilder.build("Confirmation",
          "The activation code was accepted. Please select OK to retrieve account data.", null);
      // OK uses 1019, the Synchronize code, to fetch account data; errors return with code 1069,
      // the Add Provider code.
      screen.setRightCommand(new ViewNode(1019, app, "OK"));
      return screen;
    }
    return app.createMessageScreen(error, 1069, true);
  }

  public final Screen providerDetailScreen(ContentProviderInfo provider) {
    if (provider != null) {
      ContentProviderDetail detail = app.params.getContentProviderDetail(provider.id);
      Image logo;
      // A logo that fails to decode for any reason, including missing data, leaves logo null and
      // the screen is still shown.
      try {
        byte[] data = detail.logoData;
        logo = Image.createImage(data, 0, data.length);
      } catch (Exception e) {
        logo = null;
      }
      ViewNode backCommand = new ViewNode(1075, app, "Back");
      // Continue's code comes from MainMidlet.getStatusCode(), and Call is added only when the
      // handler reports isSupported.
      ViewNode continueCommand = new ViewNode(MainMidlet.getStatusCode(), app, "Continue");
      ViewNode callCommand = null;
      if (UiManager.getHandler().isSupported()) {
        callCommand = new ViewNode(5031, app, "Call", detail);
      }
      return DialogBuilder.build(backCommand, continueCommand, callCommand, detail.informationText, logo);
    }
    // A null provider falls back to the not-connected screen with code 1075 as its Back target.
    return notConnectedScreen(1075);
  }

  public Screen versionScreen() {
    return DialogBuilder.buildSimple(new ViewNode(1023, app, "Back"), app);
  }

  public Screen splashScreen(DeviceSettings settings) {
    ViewNode exitCommand = new ViewNode(1001, app, "Exit");
    Image image = app.params.getImageFor(0L, 4);
    // The screen is built even when settings.backlightOn is set, but null is returned in that
    // case.
    Screen screen = DialogBuilder.build(exitCommand, app, image);
    if (settings.backlightOn) {
      return null;
    }
    return screen;
  }

  public final Screen exitConfirmScreen() {
    // No goes to code 1067 and Yes to 1045, the same code other screens give their Exit commands.
    ViewNode yesCommand = new ViewNode(1045, app, "Yes");
    return DialogBuilder.build((Command) new ViewNode(1067, app, "No"), (Command) yesCommand);
  }

  public final Screen introScreen(DeviceSettings settings) {
    // Without content providers, an intro screen with bundled images and Continue code 1075 is
    // shown; otherwise the providers list.
    if (!app.params.hasContentProviders()) {
      ViewNode exitCommand = new ViewNode(1001, app, "Exit");
      return DialogBuilder.build(new ViewNode(1075, app, "Continue"), exitCommand,
          new String[]{"/wachovia.png", "/suntrust.png", "/synovus.png", "/bcs.png"});
    }
    return providersScreen(settings);
  }

  public final Screen notConnectedScreen(int backScreen) {
    Screen screen = DialogBuilder.build("Not Connected",
        "The mobile device is unable to make a connection. Please confirm you can access MEdia Net.  If not, contact customer service at *611.  For more on mobile banking and a list of supported providers, visit www.carrier.example/mobilebanking.",
        new ViewNode(1045, app, "Exit"));
    // The Back target matches providersScreen: the passed code before the store is initialized,
    // 1057 afterwards.
    if (!app.params.isStoreInitialized()) {
      screen.addRightCommand(new ViewNode(backScreen, app, "Back"));
      return screen;
    }
    screen.addRightCommand(new ViewNode(1057, app, "Back"));
    return screen;
  }

  private Screen emptyScreen(String name, int screenId) {
    // The name fills both title and message, e.g. "Your Inbox is empty."
    String message = "Your " + name + " is empty.";
    ViewNode okCommand = new ViewNode(screenId, app, "OK");
    Screen screen = DialogBuilder.build(name, message, null);
    screen.setRightCommand(okCommand);
    return screen;
  }

  public Screen lockedOutScreen() {
    // The state flag is set before the screen is shown; Support leads to code 1081, the same code
    // callProvider uses for this case.
    MainMidlet.setStateFlag(true);
    Screen screen = DialogBuilder.build("Client Locked Out",
        "The application is locked out. Please log into your Internet Banking site or contact Support to unlock your device.",
        null);
    screen.setLeftCommand(new ViewNode(1045, app, "Exit"));
    screen.setRightCommand(new ViewNode(1081, app, "Support"));
    return screen;
  }

  public Screen disabledScreen() {
    // This screen writes 1093 into the state from MainMidlet.getState() rather than into a passed
    // DeviceSettings.
    MainMidlet.getState().defaultTimeout = 1093;
    Screen screen = DialogBuilder.build("Client Disabled", "This client has been disabled.", null);
    screen.setRightCommand(new ViewNode(1045, app, "Exit"));
    return screen;
  }

  public Screen outboxMessageScreen(Command nextCommand) {
    ViewNode outboxCommand = new ViewNode(1030, app, "Outbox");
    // nextCommand, passed by mainMenu, goes on the left, and Outbox goes on the right.
    Screen screen = DialogBuilder.build("Outbox Message",
        "You have payments waiting in your Outbox. Select \"Outbox\" to review and send your payments.", nextCommand);
    screen.setRightCommand(outboxCommand);
    return screen;
  }

  public Screen newPaymentsScreen() {
    ViewNode continueCommand = new ViewNode(1067, app, "Continue");
    ViewNode inboxCommand = new ViewNode(1025, app, "Inbox");
    // the inbox and the logo are those of a bank: without one chosen, the first bank's
    if (app.params.getCurrentInstitution() == null) {
      app.params.setInstitutionId(app.params.getInstitutionList()[0].financialInstitutionId);
    }
    Screen screen = DialogBuilder.build("New Payments", "You have payments waiting in your inbox.", continueCommand);
    screen.setRightCommand(inboxCommand);
    screen.headerIcon = app.params.getLogoImageById(2);
    return screen;
  }

  /**
   * A valid new PIN is stored and sound is enabled. app.controller's timeoutMillis is set to
   * 600000, ten minutes, the worker is started, and the main menu opens as a first entry. On
   * failure, defaultTimeout becomes 2021 and OK returns with code 1059.
   */
  public Screen createPin(String pin, String confirmPin, DeviceSettings settings) {
    String errors = validatePin(pin.toCharArray(), confirmPin.toCharArray());
    if ("no errors".equals(errors)) {
      app.params.changePin(pin.toCharArray());
      settings.soundEnabled = true;
      app.controller.timeoutMillis = 600000L;
      startWorker(settings);
      return mainMenu(settings, true);
    }
    settings.defaultTimeout = 2021;
    return DialogBuilder.build(errors, new ViewNode(1059, app, "OK"));
  }

  public Screen login(String pin, DeviceSettings settings) {
    if (app.params.unlockWithPin(pin.toCharArray())) {
      settings.soundEnabled = true;
      app.session.markOnline();
      // In debug mode with a stored retry code other than 0 or 1002, control is dispatched
      // straight to that code with the cached properties and null is returned. debugMode is
      // cleared first, so this happens once.
      if (settings.debugMode && settings.retryCount != 0 && settings.retryCount != 1002) {
        settings.debugMode = false;
        MainMidlet.dispatchFor(app, settings.retryCount, settings.cachedProperties);
        return null;
      }
      // The SMS port is opened only when getPendingCount returns 0 or 2.
      if (app.params.getPendingCount() == 0 || app.params.getPendingCount() == 2) {
        app.openSmsPort();
      }
      // Queued payments set secureMode, so mainMenu shows the outbox message first.
      if (app.params.getQueuedPayments().length > 0) {
        settings.secureMode = true;
      }
      startWorker(settings);
      settings.fullScreen = false;
      UiManager.getInstance().sessionStarted = true;
      return mainMenu(settings, true);
    }
    // A wrong PIN clears soundEnabled and returns the same message and code as invalidPinScreen.
    settings.soundEnabled = false;
    return app.createMessageScreen("Invalid PIN", 1057, true);
  }

  public Screen errorScreen(String message, int screenId, boolean contactSupport, DeviceSettings settings) {
    StringBuffer buffer = new StringBuffer();
    // An empty or null message falls back to a generic text. The contact sentence is added only
    // when asked for and an institution code exists, built as the code followed by " at " and the
    // institution name.
    if (P2pPaymentCredit.isNullOrEmpty(message)) {
      buffer.append("There was an error processing the request.");
    } else {
      buffer.append(message);
    }
    if (contactSupport && app.params.getInstitutionCode() != null) {
      buffer.append(" Please contact ");
      buffer.append(app.params.getInstitutionCode());
      buffer.append(" at ");
      buffer.append(app.params.getInstitutionName());
      buffer.append(" for assistance with this request.");
    }
    // While processTransfer has modified set, OK is forced to code 1005 whatever code was passed.
    if (settings.modified) {
      screenId = 1005;
    }
    ViewNode okCommand = new ViewNode(screenId, app, "OK");
    return DialogBuilder.build(buffer.toString(), okCommand);
  }

  private ViewNode mobileHistoryCommand(TransactionDetail detail, String title) {
    // Code 5023 carries the history entry, so selecting a row can open its detail.
    return new ViewNode(5023, app, title, detail);
  }
}
