/*
 * Static factories for the app's screens. Each one starts from a titled Screen laid out by
 * ItemLayout, adds text, images, rows and entry widgets through the private helpers, and ends by
 * setting the soft keys. Entry fields and choices are registered on the submit ViewNode with
 * putAttribute, so firing that command hands their values on under the field keys. The number of a
 * ViewNode picks the request the app runs. Many factories share the name build and differ only in
 * parameter types, so the argument types decide which screen is made.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * Builds every form and dialog the Controller shows. A form's submit command carries its fields
 * under the field keys BankingClient reads back: 3000 PIN, 3001 reset code, 3002 initialization
 * code, 3003/3004 new PIN and its confirmation, 3005-3007 current, new and confirmed PIN, 3009
 * activation code, 3010 from account, 3011 to account, 3012 dollars, 3013 cents, 3014 biller
 * (or Pay Anyone payee), 3016 time zone, 3017 phone number. Each screen stacks its items with
 * ItemLayout; the left soft key is the back or cancel command, the right one the screen's commands
 * or the focused item's.
 */
public final class DialogBuilder {

    /**
     * Private, so the class is used only through its static methods.
     */
    private DialogBuilder() {
    }

    // ---- helpers

    private static Screen screen(String title) {
        // Every screen is made here: a null title becomes empty text, and ItemLayout mode 5 is set
        // on each one.
        Screen screen = new Screen();
        screen.setTitle(title == null ? "" : title);
        ItemLayout painter = new ItemLayout();
        painter.mode = 5;
        screen.painter = painter;
        return screen;
    }

    private static void text(Screen screen, String text) {
        // Null or empty text adds no widget, so optional messages such as the as-of text can be
        // passed straight through.
        if (text != null && text.length() > 0) {
            screen.addWidget(new WrappedText(text));
        }
    }

    private static void image(Screen screen, Image image) {
        // A null image, such as a missing footer, adds nothing.
        if (image != null) {
            screen.addWidget(new ImageItem(image));
        }
    }

    private static void row(Screen screen, Command command) {
        // Null commands are skipped, which lets callers pass optional rows.
        if (command != null) {
            screen.addWidget(new OptionDialog(command));
        }
    }

    private static void rows(Screen screen, Vector commands) {
        // Unlike the array form, this form needs a non-null Vector.
        for (int i = 0; i < commands.size(); i++) {
            row(screen, (Command) commands.elementAt(i));
        }
    }

    private static void rows(Screen screen, Command[] commands) {
        // The null check in the loop condition makes a null array add nothing.
        for (int i = 0; commands != null && i < commands.length; i++) {
            row(screen, commands[i]);
        }
    }

    /** A label and a value on one row. */
    private static void pair(Screen screen, String label, Object value) {
        screen.addWidget(new OptionDialog(label, value == null ? "" : value.toString(), 2));
    }

    /** A numeric entry field under its label, handed on by submit under key. */
    private static NumberField field(Screen screen, String label, String value, int maxLength, boolean masked,
        ViewNode submit, int key) {
        // The label is a separate TextItem placed above the field.
        screen.addWidget(new TextItem(label));
        NumberField field = new NumberField();
        field.maxLength = maxLength;
        field.masked = masked;
        field.bordered = true;
        // A null value leaves the field empty, as on the PIN forms.
        if (value != null) {
            field.setText(value);
        }
        screen.addWidget(field);
        // Registers the field on the submit command under the key, so its value is read back when
        // that command runs.
        submit.putAttribute(field, key);
        return field;
    }

    /** A choice among items under its label, handed on by submit under key. */
    private static DropDown choice(Screen screen, String label, Vector items, String selected, ViewNode submit, int key) {
        screen.addWidget(new TextItem(label));
        DropDown choice = new DropDown(items);
        // The preselected item is used only if it is in the list. Otherwise the first item is
        // chosen, and an empty list leaves nothing selected. For example, with the list [A, B], a
        // selection of B selects B and a selection of C selects A.
        if (selected != null && items.indexOf(selected) >= 0) {
            choice.setSelectedItem(selected);
        } else if (!items.isEmpty()) {
            choice.setSelectedIndex(0);
        }
        screen.addWidget(choice);
        submit.putAttribute(choice, key);
        return choice;
    }

    /** Left soft key: back, cancel or exit. Right soft key: the screen's own commands. */
    private static Screen commands(Screen screen, Command left, Command right) {
        // Either command may be null and is then left unset, so a dialog can have a single soft
        // key.
        if (left != null) {
            screen.setLeftCommand(left);
        }
        if (right != null) {
            screen.addRightCommand(right);
        }
        return screen;
    }

    private static Screen icons(Screen screen, Image header, Image footer) {
        // The header goes to the title bar, and the footer is added as the last widget, so this
        // helper must run after the content is added.
        screen.headerIcon = header;
        image(screen, footer);
        return screen;
    }

    private static Vector names(Vector objects) {
        Vector names = new Vector();
        for (int i = 0; i < objects.size(); i++) {
            // Turns each object into its display string and keeps the order of the input.
            names.addElement(objects.elementAt(i).toString());
        }
        return names;
    }

    // ---- messages

    /** A message with a title; the command, if any, is the left soft key's. */
    public static Screen build(String title, String message, Command command) {
        Screen screen = screen(title);
        // with nothing to focus, the select key runs the first command on the right
        screen.hasBackCommand = true;
        // The message is the only widget; when command is null, no left soft key is set.
        text(screen, message);
        return commands(screen, command, null);
    }

    /**
     * Makes the same screen as the three-argument build, under another name.
     */
    public static Screen create(String title, String message, Command command) {
        return build(title, message, command);
    }

    public static Screen build(String title, String message, Command command, Image footer) {
        Screen screen = build(title, message, command);
        // The footer follows the message as an image widget.
        image(screen, footer);
        return screen;
    }

    /** An error or notice with its OK command. */
    public static Screen build(String message, ViewNode okCommand) {
        // Sets no left key, and the OK command becomes the right soft key under the title Message.
        return commands(build("Message", message, null), null, okCommand);
    }

    public static Screen messageDialog(String message, ViewNode okCommand) {
        return build(message, okCommand);
    }

    /** Exit confirmation: No on the left, Yes on the right. */
    public static Screen build(Command noCommand, Command yesCommand) {
        // Built on the message screen: No is its left command, and Yes is added on the right.
        return commands(build("Exit", "Are you sure you want to exit?", noCommand), null, yesCommand);
    }

    public static Screen buildSimple(ViewNode updateCommand, ViewNode exitCommand) {
        // A required update: the left key exits and the right key runs the update.
        return commands(build("Update", "A new version of the application is required. Select Update to download it.",
            exitCommand), null, updateCommand);
    }

    public static Screen buildUpdate(ViewNode updateCommand, ViewNode backCommand) {
        // An optional update: the left key goes back instead of exiting.
        return commands(build("Update", "A new version of the application is available. Select Update to download it.",
            backCommand), null, updateCommand);
    }

    // ---- menus

    public static Screen build(Vector commands, ViewNode backCommand, Command[] extra, String title) {
        Screen screen = screen(title);
        // Adds the command rows first and then the extra ones; the back command is the only soft
        // key set.
        rows(screen, commands);
        rows(screen, extra);
        return commands(screen, backCommand, null);
    }

    public static Screen build(Vector commands, ViewNode backCommand, Command[] extra, String title, Image footer) {
        Screen screen = build(commands, backCommand, extra, title);
        image(screen, footer);
        return screen;
    }

    /** A list of commands, each with its icon. */
    public static Screen build(Vector commands, Image[] icons, ViewNode backCommand, Command[] extra, String title, Image footer) {
        Screen screen = screen(title);
        for (int i = 0; i < commands.size(); i++) {
            OptionDialog row = new OptionDialog((Command) commands.elementAt(i));
            // Icons pair with commands by index, and a null or short icon array leaves a row
            // without an image; for example, two icons for three commands leave the third row
            // plain.
            row.topImage = icons != null && i < icons.length ? icons[i] : null;
            screen.addWidget(row);
        }
        rows(screen, extra);
        image(screen, footer);
        return commands(screen, backCommand, null);
    }

    /** Help topics. */
    public static Screen billPaymentDialog(MainMidlet app, Features features) {
        Vector topics = new Vector();
        topics.addElement(new ViewNode(1085, app, "Overview"));
        topics.addElement(new ViewNode(1086, app, "Accounts"));
        // With features null, every topic is offered. Otherwise Bills needs eBills or billPay,
        // Transfers needs transfer and Payments needs payAnyone, while the other five topics are
        // always added.
        if (features == null || features.eBills || features.billPay) {
            topics.addElement(new ViewNode(1087, app, "Bills"));
        }
        if (features == null || features.transfer) {
            topics.addElement(new ViewNode(1088, app, "Transfers"));
        }
        if (features == null || features.payAnyone) {
            topics.addElement(new ViewNode(1089, app, "Payments"));
        }
        topics.addElement(new ViewNode(1090, app, "Alerts"));
        topics.addElement(new ViewNode(1091, app, "Security"));
        topics.addElement(new ViewNode(1092, app, "Contact Us"));
        return build(topics, new ViewNode(1067, app, "Back"), null, "Help");
    }

    private static Screen help(MainMidlet app, String title, String text) {
        // Each help page is a message whose left key goes back through request 1049.
        return build(title, text, new ViewNode(1049, app, "Back"));
    }

    public static Screen helpOverviewDialog(MainMidlet app) {
        return help(app, "Overview", "Mobile banking shows your accounts at each of your banks. Choose a bank on the main menu to view "
            + "information or make transactions. Use the right soft key for the options of a screen.");
    }

    public static Screen helpAccountsDialog(MainMidlet app) {
        return help(app, "Accounts", "View Information shows the balances of your accounts. Select an account to see its recent "
            + "history. Settings lets you organize the order of your accounts.");
    }

    public static Screen helpBillsDialog(MainMidlet app) {
        return help(app, "Bills", "Pay eBills lists the bills your billers sent. Pay Biller pays any biller you set up with your bank.");
    }

    public static Screen helpTransfersDialog(MainMidlet app) {
        return help(app, "Transfers", "Transfer to Account moves money between your accounts within the limits of your bank.");
    }

    public static Screen helpPaymentsDialog(MainMidlet app) {
        return help(app, "Payments", "Payments made while the application is offline wait in the Outbox and are sent when you "
            + "select Send All. Payments you receive appear in the Inbox.");
    }

    public static Screen helpAlertsDialog(MainMidlet app) {
        return help(app, "Alerts", "The application tells you when new payments wait in your Inbox or items wait in your Outbox.");
    }

    public static Screen helpSecurityDialog(MainMidlet app) {
        return help(app, "Security", "Your data is kept encrypted with your 6-digit PIN. After three wrong PINs the application "
            + "locks. The application returns to the PIN screen after a time without use.");
    }

    public static Screen helpContactDialog(MainMidlet app) {
        Screen screen = help(app, "Contact Us", "Select your bank to see its support number.");
        // Adds a Banks command on the right, which runs request 1072.
        screen.addRightCommand(new ViewNode(1072, app, "Banks"));
        return screen;
    }

    // ---- start, welcome, providers

    /** The PIN screen: the PIN goes to request 1002 under key 3000. */
    public static Screen build(ViewNode exitCommand, MainMidlet app, Image image) {
        Screen screen = screen("Login");
        image(screen, image);
        ViewNode login = new ViewNode(1002, app, "Login");
        // A masked field of at most 6 characters, registered on the Login command, which is also
        // the right soft key.
        field(screen, "Enter your 6-digit PIN", null, 6, true, login, 3000);
        return commands(screen, exitCommand, login);
    }

    public static Screen build(ViewNode continueCommand, ViewNode exitCommand, Image welcome, Command extra) {
        Screen screen = screen("Welcome");
        image(screen, welcome);
        text(screen, "Welcome to mobile banking. Select Continue to choose your bank.");
        // The optional extra row is wrapped in an array, so the null-tolerant rows form handles
        // it.
        rows(screen, extra == null ? null : new Command[] { extra });
        return commands(screen, exitCommand, continueCommand);
    }

    /** The intro with the logos of the supported banks; missing logos are left out. */
    public static Screen build(ViewNode continueCommand, ViewNode exitCommand, String[] logos) {
        Screen screen = screen("Welcome");
        for (int i = 0; i < logos.length; i++) {
            // Each logo is loaded on its own, so a failed load drops only that image.
            try {
                image(screen, biz.jalnetra.ftap.client.midlet.FtapMidlet.loadImage(logos[i]));
            } catch (Exception e) {
                // a missing logo shows nothing
            }
        }
        text(screen, "Mobile banking for the customers of these banks.");
        return commands(screen, exitCommand, continueCommand);
    }

    /** The providers, each opening its detail (1077). */
    public static Screen build(ViewNode backCommand, ContentProviderInfo[] providers, MainMidlet app) {
        Screen screen = screen("Providers");
        for (int i = 0; i < providers.length; i++) {
            // Each row carries its ContentProviderInfo as the node's data for request 1077.
            row(screen, new ViewNode(1077, app, providers[i].name, providers[i]));
        }
        return commands(screen, backCommand, null);
    }

    public static Screen build(ViewNode backCommand, ViewNode continueCommand, ViewNode callCommand, String description, Image logo) {
        Screen screen = screen("Provider");
        // Adds the logo, the description and the optional call row, then puts back on the left and
        // continue on the right.
        image(screen, logo);
        text(screen, description);
        rows(screen, callCommand == null ? null : new Command[] { callCommand });
        return commands(screen, backCommand, continueCommand);
    }

    /** Support of the locked-out client: the support numbers of the banks, as Contact Us shows them. */
    public static Screen institutionListDialog(FinancialInstitution[] institutions, Image[] images, ViewNode exitCommand,
        ViewNode backCommand, String title, MainMidlet app) {
        // Reuses the Contact Us screen, passing the exit command in as its extra right command and
        // taking calling from the UI handler's support, then replaces the title.
        Screen screen = build(institutions, images, exitCommand, backCommand, UiManager.getHandler().isSupported(), app);
        screen.setTitle(title);
        return screen;
    }

    // ---- registration and PIN forms

    /** Initialization: the code (3002) and the phone number (3017) go to request 1020. */
    public static Screen build(ViewNode exitCommand, String phoneNumber, MainMidlet app) {
        Screen screen = screen("Initialization");
        ViewNode submit = new ViewNode(1020, app, "OK");
        // The code allows up to 16 characters and the phone number up to 10, and a known phone
        // number is prefilled.
        field(screen, "Initialization code", null, 16, false, submit, 3002);
        field(screen, "Phone number", phoneNumber, 10, false, submit, 3017);
        return commands(screen, exitCommand, submit);
    }

    /** Reset: the reset code (3001) and the phone number (3017) go to request 1020. */
    public static Screen buildSimple(ViewNode exitCommand, String phoneNumber, MainMidlet app) {
        Screen screen = screen("Reset");
        text(screen, "This client has been reset. Enter the reset code you were given.");
        ViewNode submit = new ViewNode(1020, app, "OK");
        field(screen, "Reset code", null, 16, false, submit, 3001);
        field(screen, "Phone number", phoneNumber, 10, false, submit, 3017);
        return commands(screen, exitCommand, submit);
    }

    /** Create PIN: the PIN (3003) and its confirmation (3004) go to request 1021. */
    public static Screen build(ViewNode exitCommand, MainMidlet app) {
        Screen screen = screen("Create PIN");
        ViewNode submit = new ViewNode(1021, app, "OK");
        // Both PIN fields are masked and limited to 6 characters.
        field(screen, "New 6-digit PIN", null, 6, true, submit, 3003);
        field(screen, "Confirm PIN", null, 6, true, submit, 3004);
        return commands(screen, exitCommand, submit);
    }

    /** Change PIN: current (3005), new (3006) and confirmed (3007) PIN go to request 1041. */
    public static Screen buildSimple(ViewNode backCommand, MainMidlet app) {
        Screen screen = screen("Change PIN");
        ViewNode submit = new ViewNode(1041, app, "OK");
        // All three fields are masked, hold at most 6 characters and are registered on the same OK
        // command.
        field(screen, "Current PIN", null, 6, true, submit, 3005);
        field(screen, "New PIN", null, 6, true, submit, 3006);
        field(screen, "Confirm new PIN", null, 6, true, submit, 3007);
        return commands(screen, backCommand, submit);
    }

    /** Add Provider: the 8-digit activation code (3009) goes with the continue command. */
    public static Screen build(ViewNode backCommand, ViewNode continueCommand) {
        Screen screen = screen("Add Provider");
        // The field is registered on the continue command, which is also the right soft key, so no
        // separate submit node is made.
        field(screen, "Activation code", null, 8, false, continueCommand, 3009);
        return commands(screen, backCommand, continueCommand);
    }

    /** Time zones: the chosen name (3016) goes to request 1054. */
    public static Screen build(ViewNode backCommand, Vector zones, int selected, MainMidlet app) {
        Screen screen = screen("Time Zone");
        ViewNode submit = new ViewNode(1054, app, "OK");
        // An index outside the list passes null, so choice falls back to the first zone; for
        // example, a selection of -1 with three zones picks the first one.
        choice(screen, "Time zone", zones, selected >= 0 && selected < zones.size() ? (String) zones.elementAt(selected) : null,
            submit, 3016);
        return commands(screen, backCommand, submit);
    }

    // ---- main menu and accounts

    /** One row per institution of the accounts, each opening that institution's menu (1011). */
    public static Screen build(ViewNode exitCommand, Account[] accounts, String[] names, Image[] icons, boolean[] history,
        boolean[] transfer, Display display, Command[] historyCommands, Command[] optionCommands, MainMidlet app) {
        Screen screen = screen("Main Menu");
        // Remembers the institution ids already listed. put returns null only the first time an id
        // is added, so only the first account of each institution gets a row.
        Hashtable shown = new Hashtable();
        for (int i = 0; i < accounts.length; i++) {
            Long institution = new Long(accounts[i].financialInstitutionId);
            if (shown.put(institution, institution) == null) {
                // names and icons are read at the same index as accounts, so both arrays must be
                // at least as long as accounts.
                OptionDialog row = new OptionDialog(new ViewNode(1011, app, names[i], accounts[i]));
                row.topImage = icons[i];
                screen.addWidget(row);
            }
        }
        rows(screen, historyCommands);
        // The shared tail puts exit on the left and each option command on the right.
        return build(screen, exitCommand, optionCommands);
    }

    private static Screen build(Screen screen, ViewNode exitCommand, Command[] optionCommands) {
        screen.setLeftCommand(exitCommand);
        // optionCommands must not be null here, unlike the arrays given to the null-tolerant rows
        // helper.
        for (int i = 0; i < optionCommands.length; i++) {
            screen.addRightCommand(optionCommands[i]);
        }
        return screen;
    }

    public static Screen build(ViewNode exitCommand, Command[] historyCommands, Command[] optionCommands, boolean started) {
        Screen screen = screen("Main Menu");
        // started chooses between the prompt to add a bank and a plain notice.
        text(screen, started ? "No accounts are available yet. Select Add Provider to add your bank."
            : "No accounts are available.");
        rows(screen, historyCommands);
        return build(screen, exitCommand, optionCommands);
    }

    /** Balances: each account with its balance, opening its history when offered. */
    public static Screen build(Vector otherAccounts, Vector creditAccounts, boolean history, ViewNode backCommand,
        ViewNode refreshCommand, ExitCommand historyCommand, String asOf, Image footer, Image header, Display display,
        MainMidlet app) {
        Screen screen = screen("Balances");
        text(screen, asOf);
        // Non-credit accounts come first, and credit accounts follow under a Credit heading only
        // when there are some.
        balances(screen, otherAccounts, history, app);
        if (!creditAccounts.isEmpty()) {
            text(screen, "Credit");
            balances(screen, creditAccounts, history, app);
        }
        commands(screen, backCommand, refreshCommand);
        return icons(screen, header, footer);
    }

    private static void balances(Screen screen, Vector accounts, boolean history, MainMidlet app) {
        for (int i = 0; i < accounts.size(); i++) {
            Account account = (Account) accounts.elementAt(i);
            // With history offered, each account is a row that opens request 5005 with the account
            // as data; otherwise it is a plain pair of name and balance.
            if (history) {
                screen.addWidget(new OptionDialog(new ViewNode(5005, app, account.name, account), account.name,
                    account.balance.toString(), "History", 2));
            } else {
                pair(screen, account.name, account.balance);
            }
        }
    }

    public static Screen build(Image header, Image footer, MainMidlet app) {
        // Like the three notices below, this one goes through offline, which sets the header icon
        // and puts an OK key on the right that returns through request 1003.
        return offline("Balances", "The application is currently offline. Balances cannot be refreshed.", 1003, header, app);
    }

    public static Screen buildSimple(Image header, Image footer, MainMidlet app) {
        return offline("History", "The application is currently offline. History cannot be retrieved.", 1003, header, app);
    }

    public static Screen build(Image header, MainMidlet app) {
        return offline("History", "History is not available for this account.", 1003, header, app);
    }

    public static Screen buildSimple(Image header, MainMidlet app) {
        return offline("History", "There is no history for this account.", 1003, header, app);
    }

    private static Screen offline(String title, String message, int back, Image header, MainMidlet app) {
        // Builds a message with no left key and an OK right key for the given request.
        Screen screen = commands(build(title, message, null), null, new ViewNode(back, app, "OK"));
        screen.headerIcon = header;
        return screen;
    }

    /** History: each entry opens its statement (5004). */
    public static Screen build(ViewNode backCommand, ViewNode refreshCommand, String asOf, Image header, Image footer,
        String accountName, String balance, AccountHistoryItem[] entries, MainMidlet app) {
        Screen screen = screen(accountName);
        // The balance comes first, then the as-of text, then one row per entry.
        pair(screen, "Balance", balance);
        text(screen, asOf);
        for (int i = 0; i < entries.length; i++) {
            // Each row opens request 5004 with its entry as data, and its text joins amount and
            // description; for example, amount 12.50 and description Fee give 12.50 Fee.
            screen.addWidget(new OptionDialog(new ViewNode(5004, app, entries[i].description, entries[i]), entries[i].date,
                entries[i].amount + " " + entries[i].description, "Select", 1));
        }
        commands(screen, backCommand, refreshCommand);
        return icons(screen, header, footer);
    }

    public static Screen build(ViewNode backCommand, String date, String amount, String description, Image header, Image footer) {
        Screen screen = screen("Statement");
        // Three label and value rows, where a null value shows as empty.
        pair(screen, "Date", date);
        pair(screen, "Amount", amount);
        pair(screen, "Description", description);
        commands(screen, backCommand, null);
        return icons(screen, header, footer);
    }

    /** Labels and values of one item. */
    public static Screen build(String title, ViewNode backCommand, Vector labels, Vector values, Image header, Image footer) {
        Screen screen = screen(title);
        // labels and values pair by index, so values must be at least as long as labels.
        for (int i = 0; i < labels.size(); i++) {
            pair(screen, (String) labels.elementAt(i), values.elementAt(i));
        }
        commands(screen, backCommand, null);
        return icons(screen, header, footer);
    }

    /** Organize Accounts: each account moves up (5030) or down (5029). */
    public static Screen build(Account[] accounts, Image[] icons, MainMidlet app) {
        Screen screen = screen("Organize Accounts");
        for (int i = 0; i < accounts.length; i++) {
            // Each row holds two commands with the account as data, labelled Move Down (5030) and
            // Move Up (5029), and icons pair with accounts by index.
            OptionDialog row = new OptionDialog(new Command[] { new ViewNode(5030, app, "Move Down", accounts[i]),
                new ViewNode(5029, app, "Move Up", accounts[i]) }, accounts[i].name, "", "Move", 1, true);
            row.topImage = icons[i];
            screen.addWidget(row);
        }
        // Back returns through request 1023.
        return commands(screen, new ViewNode(1023, app, "Back"), null);
    }

    /**
     * Support numbers of the banks, each with its icon; with calls possible each known one can be
     * dialled (5032). The stored list keeps no numbers, so its rows show the names alone.
     */
    public static Screen build(FinancialInstitution[] institutions, Image[] icons, Command extra, ViewNode backCommand,
        boolean canCall, MainMidlet app) {
        Screen screen = screen("Contact Us");
        for (int i = 0; i < institutions.length; i++) {
            // A null support number shows as empty, which also rules out the call row.
            String number = institutions[i].supportNumber == null ? "" : institutions[i].supportNumber.toString();
            // A Call row needs both calling support and a number, and it opens request 5032 with
            // the number as data; otherwise the row is a plain pair.
            OptionDialog row = canCall && number.length() > 0
                ? new OptionDialog(new ViewNode(5032, app, "Call", number), institutions[i].displayName, number, "Call", 1)
                : new OptionDialog(institutions[i].displayName, number, 2);
            row.topImage = icons[i];
            screen.addWidget(row);
        }
        return commands(screen, backCommand, extra);
    }

    // ---- transactions

    /** Transfer: from (3010), to (3011), dollars (3012) and cents (3013) go with the transfer command. */
    public static Screen build(ViewNode cancelCommand, ViewNode transferCommand, Vector fromNames, Vector toNames, String fromName,
        String toName, String dollars, int maxDigits, String cents, Image header, Image footer) {
        Screen screen = screen("Transfer");
        // Each choice falls back to the first name in its list when the given name is not in it.
        choice(screen, "From", fromNames, fromName, transferCommand, 3010);
        choice(screen, "To", toNames, toName, transferCommand, 3011);
        // Dollars are limited to maxDigits characters and cents to 2.
        amount(screen, dollars, maxDigits, cents, transferCommand);
        commands(screen, cancelCommand, transferCommand);
        return icons(screen, header, footer);
    }

    private static void amount(Screen screen, String dollars, int maxDigits, String cents, ViewNode submit) {
        // Both amount fields are registered on the same submit node, under 3012 and 3013.
        field(screen, "Amount: dollars", dollars, maxDigits, false, submit, 3012);
        field(screen, "Amount: cents", cents, 2, false, submit, 3013);
    }

    /** Pay Biller: biller (3014), amount (3012, 3013) and, when offered, the account (3010) go to 5010. */
    public static Screen build(ViewNode cancelCommand, ViewNode payCommand, Vector billers, String selectedBiller, String dollars,
        String cents, Vector payees, String selectedPayee, Image header, Image footer) {
        // Pay Biller and Pay Anyone share payment and differ only in the arguments they pass, the
        // title and label among them.
        return payment("Pay Biller", "Biller", cancelCommand, payCommand, billers, selectedBiller, dollars, cents, payees, selectedPayee,
            header, footer);
    }

    /** Pay Anyone: as Pay Biller, with a payee of the bank (3014) in place of the biller; it goes to 5019. */
    public static Screen payAnyoneDialog(ViewNode cancelCommand, ViewNode payCommand, Vector payees, Vector accounts, String account,
        Image header, Image footer) {
        // Pay Anyone passes no preselected payee and leaves both amount fields empty, and its
        // account list goes into the slot Pay Biller uses for payees.
        return payment("Pay Anyone", "Pay to", cancelCommand, payCommand, payees, null, null, null, accounts, account, header, footer);
    }

    private static Screen payment(String title, String label, ViewNode cancelCommand, ViewNode payCommand, Vector billers,
        String selectedBiller, String dollars, String cents, Vector payees, String selectedPayee, Image header, Image footer) {
        Screen screen = screen(title);
        choice(screen, label, billers, selectedBiller, payCommand, 3014);
        // Payments allow up to 7 digits of dollars.
        amount(screen, dollars, 7, cents, payCommand);
        // The account choice is added only for a non-empty list.
        if (payees != null && !payees.isEmpty()) {
            choice(screen, "From account", payees, selectedPayee, payCommand, 3010);
        }
        commands(screen, cancelCommand, payCommand);
        return icons(screen, header, footer);
    }

    /** Pay eBill: the bill's biller, due date and amount, then amount (3012, 3013) and account (3010). */
    public static Screen build(ViewNode cancelCommand, ViewNode payCommand, String billerName, String dueDate, String dollars,
        String cents, Vector payees, String selectedPayee, Image header, Image footer) {
        Screen screen = screen("Pay eBill");
        pair(screen, "Biller", billerName);
        pair(screen, "Due", dueDate);
        // The due amount joins the strings with a dot, so dollars 12 and cents 05 give 12.05, and
        // the same strings prefill the entry fields.
        pair(screen, "Amount due", dollars + "." + cents);
        amount(screen, dollars, 7, cents, payCommand);
        if (payees != null && !payees.isEmpty()) {
            choice(screen, "From account", payees, selectedPayee, payCommand, 3010);
        }
        commands(screen, cancelCommand, payCommand);
        return icons(screen, header, footer);
    }

    /** An incoming payment of the Inbox: sender, amount and date; the account (3011) goes with accept. */
    public static Screen inboxItemDialog(ViewNode backCommand, ViewNode acceptCommand, P2pPaymentCredit credit, Vector accounts,
        Image header, Image footer) {
        Screen screen = screen("Incoming Payment");
        // Values go through toString, so credit.amount shows as its own text.
        pair(screen, "From", credit.fromName);
        pair(screen, "Amount", credit.amount);
        pair(screen, "Sent", credit.paymentCreatedDate);
        // No account is preselected, so the first one is chosen.
        choice(screen, "To account", accounts, null, acceptCommand, 3011);
        commands(screen, backCommand, acceptCommand);
        return icons(screen, header, footer);
    }

    // ---- autopay screens of the default bill payment

    private static Screen autoPay(MainMidlet app, String title, String text, int next) {
        Screen screen = build(title, text, new ViewNode(1049, app, "Back"));
        // Each AutoPay page has Back (1049) on the left, and a next value of 0 means no Next key,
        // as on the history and help pages.
        return commands(screen, null, next == 0 ? null : new ViewNode(next, app, "Next"));
    }

    public static Screen billDetailDialog(MainMidlet app, long billId, long creationDate) {
        // The date is built from the creation time in milliseconds and formatted by
        // Controller.formatDate.
        return autoPay(app, "Bill", "Bill " + billId + " of " + Controller.formatDate(new java.util.Date(creationDate)) + ".", 2072);
    }

    public static Screen billerDetailDialog(MainMidlet app, long billerId, long creationDate, Money amount) {
        return autoPay(app, "Biller", "Biller " + billerId + ", " + amount + " since "
            + Controller.formatDate(new java.util.Date(creationDate)) + ".", 2073);
    }

    public static Screen autoSetupDialog(MainMidlet app) {
        return autoPay(app, "AutoPay", "AutoPay pays this biller for you each time a bill arrives.", 2074);
    }

    public static Screen autoPayIntroDialog(MainMidlet app) {
        return autoPay(app, "AutoPay", "Choose the account, the amount limit and the day of payment.", 2075);
    }

    public static Screen autoPayTermsDialog(MainMidlet app) {
        return autoPay(app, "AutoPay Terms", "Payments are made on the chosen day and can be cancelled at any time.", 2076);
    }

    public static Screen autoPayEnrollDialog(MainMidlet app, boolean enrolling) {
        // enrolling picks both the text and the next request: 2077 when enrolling, else 2084.
        return autoPay(app, "AutoPay", enrolling ? "Enroll this biller in AutoPay." : "This biller is enrolled in AutoPay.",
            enrolling ? 2077 : 2084);
    }

    public static Screen autoPayAccountDialog(MainMidlet app) {
        return autoPay(app, "AutoPay Account", "Payments are taken from your primary account.", 2078);
    }

    public static Screen autoPayAmountDialog(MainMidlet app) {
        return autoPay(app, "AutoPay Amount", "Each bill is paid in full up to your limit.", 2083);
    }

    public static Screen autoPayLimitDialog(MainMidlet app, String reference) {
        return autoPay(app, "AutoPay Limit", "Limit for " + reference + ".", 2080);
    }

    public static Screen autoPayDateDialog(MainMidlet app) {
        return autoPay(app, "AutoPay Date", "Bills are paid on their due date.", 2081);
    }

    public static Screen autoPayConfirmDialog(MainMidlet app) {
        return autoPay(app, "AutoPay", "AutoPay is set up.", 2079);
    }

    public static Screen addBillerAutopayDialog(MainMidlet app) {
        return autoPay(app, "AutoPay", "Add a biller to AutoPay.", 2073);
    }

    public static Screen autoPayStatusDialog(MainMidlet app) {
        return autoPay(app, "AutoPay Status", "AutoPay is active.", 2085);
    }

    public static Screen autoPayCancelDialog(MainMidlet app) {
        return autoPay(app, "AutoPay", "AutoPay is cancelled for this biller.", 2088);
    }

    public static Screen autoPayHistoryDialog(MainMidlet app) {
        return autoPay(app, "AutoPay History", "No AutoPay payments have been made yet.", 0);
    }

    public static Screen autoPayHelpDialog(MainMidlet app) {
        return autoPay(app, "AutoPay Help", "AutoPay pays your bills on their due date from the account you choose.", 0);
    }

    public static Screen goHomeDialog(MainMidlet app) {
        // Sets only an OK key on the right, which runs request 1067.
        return commands(build("AutoPay", "Return to the main menu.", null), null, new ViewNode(1067, app, "OK"));
    }
}
