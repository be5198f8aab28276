/*
 * Exercises a client that is registered once, before all tests, against a BankServer kept for the
 * class. Each test starts the MIDlet again on the stored records and logs in with pin. A test that
 * changes the PIN updates that field, so later logins use the new value. Tests that put the server
 * offline or publish a release bring it back online, or back to 1.0.0, before they end.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import biz.jalnetra.ftap.client.midlet.FtapMidlet;
import stubs.p004.BankServer;
import testkit.Emulator;

/**
 * The jobs of a client that is already registered: each test starts the MIDlet again on the
 * stored client and logs in.
 */
public class RegisteredClientTest {
    /** The PIN in force: a test may change it. */
    private static String pin = "246801";

    @BeforeClass
    public static void register() throws Exception {
        Bank.server = new BankServer(0);
        // Registers a single time. Each test then reuses the stored client through Bank.login
        // rather than registering again.
        Bank.register(pin);
        // Waits for the first notice after registration, so the stored client is in place before
        // any test restarts it.
        Bank.expect("New Payments");
    }

    @AfterClass
    public static void stopBank() {
        Bank.server.stop();
    }

    /** The balance the Balances screen shows for Checking. */
    private static long checking() throws Exception {
        // The value sits on the line after the "Checking" row.
        String shown = Bank.shown();
        int at = shown.indexOf("Checking\n");
        // The title takes the first line, so a real row lies past index 0. A result of -1 fails,
        // with the screen text as the message.
        assertTrue(shown, at > 0);
        // The offset 9 is the length of "Checking\n". Removing every non-digit turns "$1,500.00"
        // into 150000, so the result is in cents.
        return Long.parseLong(shown.substring(at + 9, shown.indexOf('\n', at + 9)).replaceAll("[^0-9]", ""));
    }

    /**
     * The form takes a from choice, a to choice and an amount, in that order of focus, moving down
     * between them.
     */
    private static void transferForm(String dollars) throws Exception {
        Bank.expect("Transfer");
        Bank.choose("Checking");
        Bank.down();
        Bank.choose("Savings");
        Bank.down();
        Bank.type(dollars);
        Bank.submit();
    }

    @Test(timeout = 60000)
    public void balancesHistoryTransferLimitsAndTheOfflineOutbox() throws Exception {
        Bank.login(pin);
        Bank.select("First Bank");
        Bank.expect("First Bank");
        Bank.select("View Information");
        Bank.select("Account Balances");
        Bank.expect("Balances");
        long before = checking();
        Bank.select("Checking");
        Bank.expect("Checking");
        Bank.select("Opening deposit");
        Bank.expect("Statement");
        assertTrue(Bank.shown(), Bank.shows("$1,500.00"));
        Bank.leftSoft();
        Bank.expect("Checking");
        Bank.leftSoft();
        Bank.expect("Balances");
        Bank.leftSoft();
        Bank.expect("View Information");
        Bank.leftSoft();
        Bank.expect("First Bank");
        Bank.select("Make Transactions");
        Bank.select("Transfer to Account");
        // An amount of 3000 is over the limit of 2500, so an error shows instead of Confirmation.
        transferForm("3000");
        assertTrue(Bank.shown(), Bank.shows("exceeds the maximum transfer limit of $2,500.00"));
        Bank.submit();
        transferForm("100");
        Bank.expect("Confirmation");
        Bank.submit();
        Bank.expect("Balances");
        // $100.00 in cents is 10000, so Checking drops by that much.
        assertEquals(before - 10000, checking());

        // offline, a transfer waits in the outbox until Send All
        Bank.operator("/offline");
        // Backs out to View Information and then First Bank, to open a new transfer.
        Bank.leftSoft();
        Bank.expect("View Information");
        Bank.leftSoft();
        Bank.expect("First Bank");
        Bank.select("Make Transactions");
        Bank.select("Transfer to Account");
        transferForm("50");
        Bank.expect("Confirmation");
        // With the server offline, the confirmation says the transfer was queued.
        assertTrue(Bank.shown(), Bank.shows("placed in the Outbox"));
        Bank.leftSoft();
        Bank.expect("Outbox");
        // edited in the outbox, it stays queued with the new amount
        Bank.select("Transfer - Savings");
        Bank.expect("Payments Outbox");
        // Entry 0 of the item's menu opens it again in the Transfer form.
        Bank.menu(0);
        Bank.expect("Transfer");
        // The two downs reach the amount field. Each -8, the DELETE code from the JAD, removes one
        // digit of 50 before 60 is typed.
        Bank.down();
        Bank.down();
        Emulator.key(-8);
        Emulator.key(-8);
        Bank.type("60");
        Bank.submit();
        Bank.expect("Confirmation");
        // Back online; the edited item stays queued until it is sent.
        Bank.operator("/online");
        Bank.leftSoft();
        Bank.expect("Outbox");
        Bank.select("Transfer - Savings");
        assertTrue(Bank.shown(), Bank.shows("$60.00"));
        Bank.leftSoft();
        Bank.expect("Outbox");
        // Entry 0 of the Outbox menu sends what is queued.
        Bank.menu(0);
        Bank.expect("Confirmation");
        Bank.submit();
        assertTrue(Bank.shown(), Bank.shows("processed successfully"));
        Bank.submit();
        Bank.mainMenu();
        Bank.select("Mobile History");
        Bank.expect("Mobile History");
        // Sent items show up in Mobile History.
        assertTrue(Bank.shown(), Bank.shows("Transfer - Savings"));

        // a queued item can be deleted
        Bank.operator("/offline");
        // The server is offline again, so the next transfer also queues.
        Bank.leftSoft();
        Bank.mainMenu();
        Bank.select("First Bank");
        Bank.select("Make Transactions");
        Bank.select("Transfer to Account");
        transferForm("10");
        Bank.expect("Confirmation");
        Bank.leftSoft();
        Bank.expect("Outbox");
        Bank.select("Transfer - Savings");
        Bank.expect("Payments Outbox");
        // Entry 1 deletes the item. It was the only queued one, so the Outbox is empty.
        Bank.menu(1);
        assertTrue(Bank.shown(), Bank.shows("Your Outbox is empty."));
        // Back online for the tests that follow.
        Bank.operator("/online");
    }

    @Test(timeout = 60000)
    public void paymentsSettingsAndAddProvider() throws Exception {
        Bank.login(pin);
        Bank.select("First Bank");
        Bank.expect("First Bank");
        Bank.select("View Information");
        Bank.select("Inbox");
        Bank.expect("Inbox");
        // The Inbox comes from the server's data at login.
        assertTrue(Bank.shown(), Bank.shows("Pay Anyone - Alice Smith"));
        Bank.leftSoft();
        Bank.expect("View Information");
        Bank.leftSoft();
        Bank.expect("First Bank");
        Bank.select("Make Transactions");
        Bank.select("Pay eBills");
        Bank.expect("eBills");
        Bank.select("Power Co");
        Bank.expect("Pay eBill");
        // The eBill form opens filled in, so a submit goes straight to Confirmation.
        Bank.submit();
        Bank.expect("Confirmation");
        assertTrue(Bank.shown(), Bank.shows("Pay Bill of $82.50."));
        Bank.submit();
        Bank.expect("Make Transactions");
        Bank.select("Pay Biller");
        Bank.expect("Pay Biller");
        Bank.down();
        Bank.type("25");
        Bank.submit();
        Bank.expect("Confirmation");
        assertTrue(Bank.shown(), Bank.shows("Pay Biller of $25.00."));

        // Restarts in the middle of the test, so the settings below start from a fresh login.
        Bank.restart();
        Bank.expect("Login");
        Bank.type(pin);
        Bank.submit();
        Bank.mainMenu();
        // Entry 1 of the main menu's right soft key menu is Settings, and entry 0 is Add Provider.
        Bank.menu(1);
        Bank.expect("Settings");
        Bank.select("Change Time Zone");
        Bank.expect("Time Zone");
        Bank.choose("PST");
        Bank.submit();
        Bank.expect("Settings");
        Bank.select("Synchronize");
        assertTrue(Bank.shown(), Bank.shows("Synchronization complete."));
        Bank.submit();
        Bank.expect("Settings");
        Bank.leftSoft();
        Bank.mainMenu();
        Bank.menu(0);
        Bank.expect("Add Provider");
        // The server's ACTIVATION_CODE adds the second provider, whose balances list its own
        // account.
        Bank.type(BankServer.ACTIVATION_CODE);
        Bank.submit();
        Bank.expect("Confirmation");
        Bank.submit();
        Bank.expect("Second Bank");
        Bank.select("View Information");
        Bank.select("Account Balances");
        Bank.expect("Balances");
        assertTrue(Bank.shown(), Bank.shows("Everyday"));
    }

    @Test(timeout = 60000)
    public void payAnyoneAndPayBillerWaitInTheOutboxWhileOfflineUntilSendAll() throws Exception {
        Bank.login(pin);
        // Offline, both payments below queue in the Outbox.
        Bank.operator("/offline");
        Bank.select("First Bank");
        Bank.select("Make Transactions");
        Bank.select("Pay Anyone");
        Bank.expect("Pay Anyone");
        Bank.down();
        Bank.type("7");
        Bank.submit();
        Bank.expect("Confirmation");
        assertTrue(Bank.shown(), Bank.shows("placed in the Outbox"));
        Bank.leftSoft();
        Bank.expect("Outbox");
        assertTrue(Bank.shown(), Bank.shows("Pay Anyone - Bob Jones"));
        Bank.leftSoft();
        Bank.mainMenu();
        Bank.select("First Bank");
        Bank.select("Make Transactions");
        Bank.select("Pay Biller");
        Bank.expect("Pay Biller");
        Bank.down();
        Bank.type("9");
        Bank.submit();
        Bank.expect("Confirmation");
        Bank.leftSoft();
        Bank.expect("Outbox");
        // Items are listed in the order they were queued, Pay Anyone before BillPay.
        assertTrue(Bank.shown(), Bank.shows("Pay Anyone - Bob Jones\n\nBillPay - "));
        Bank.operator("/online");
        // Sending confirms each queued item in that order, then reports success.
        Bank.menu(0);
        Bank.expect("Confirmation");
        assertTrue(Bank.shown(), Bank.shows("Pay Anyone of $7.00."));
        Bank.submit();
        assertTrue(Bank.shown(), Bank.shows("Pay Biller of $9.00."));
        Bank.submit();
        assertTrue(Bank.shown(), Bank.shows("processed successfully"));
    }

    @Test(timeout = 60000)
    public void anIncomingPaymentAcceptedOfflineIsSentFromTheOutboxAndLeavesTheInbox() throws Exception {
        Bank.login(pin);
        Bank.operator("/offline");
        Bank.select("First Bank");
        Bank.select("View Information");
        Bank.select("Inbox");
        Bank.select("Pay Anyone - Carol White");
        // Accepting the incoming payment while offline queues a Credit item.
        Bank.expect("Incoming Payment");
        assertTrue(Bank.shown(), Bank.shows("$12.00"));
        Bank.submit();
        Bank.expect("Confirmation");
        Bank.leftSoft();
        Bank.expect("Outbox");
        assertTrue(Bank.shown(), Bank.shows("Credit - Checking"));
        Bank.operator("/online");
        Bank.menu(0);
        Bank.expect("Confirmation");
        assertTrue(Bank.shown(), Bank.shows("Pay Anyone Credit of $12.00."));
        Bank.submit();
        assertTrue(Bank.shown(), Bank.shows("processed successfully"));
        Bank.submit();
        Bank.mainMenu();
        Bank.select("First Bank");
        Bank.select("View Information");
        Bank.select("Inbox");
        Bank.expect("Inbox");
        // Once the credit is sent, only the other payment stays in the Inbox.
        assertTrue(Bank.shown(), Bank.shown().indexOf("Carol White") < 0 && Bank.shown().indexOf("Alice Smith") > 0);
    }

    /** Transfers to the accounts, oldest first, kept in the client's store as a confirmation keeps them. */
    private static void transfers(FtapMidlet midlet, String... accounts) throws Exception {
        // Writes to the client's record store directly, with no screens involved.
        RecordStoreManager store = (RecordStoreManager) Bank.field(Bank.main(midlet).params, "dataCache");
        long now = System.currentTimeMillis();
        for (int i = 0; i < accounts.length; i++) {
            TransactionDetail entry = new TransactionDetail();
            entry.transactionType = "Transfer";
            entry.toAccountNickname = accounts[i];
            // now + i gives each entry a later time than the one before, so the first account is
            // the oldest.
            entry.createdDate = now + i;
            store.addCategory(entry);
        }
    }

    /** What Mobile History shows, opened from the main menu and left again. */
    private static String history() throws Exception {
        // Opens Mobile History from the main menu, reads it and goes back, so the next call starts
        // from the main menu again.
        Bank.select("Mobile History");
        Bank.expect("Mobile History");
        String shown = Bank.shown();
        Bank.leftSoft();
        Bank.mainMenu();
        return shown;
    }

    @Test(timeout = 60000)
    public void mobileHistoryKeepsNewestFirstAfterARestartAndDropsTheOldest() throws Exception {
        // The entries are written while a login is running. The second login reads them back from
        // the store after a restart.
        transfers(Bank.login(pin), "A", "B", "C", "D", "E");
        FtapMidlet midlet = Bank.login(pin);
        // Newest first, with each entry followed by a blank line.
        assertEquals("Mobile History\nTransfer - E\n\nTransfer - D\n\nTransfer - C\n\nTransfer - B\n\nTransfer - A\n\n", history());
        transfers(midlet, "F");
        // The list holds five here. Adding F pushes out A, the oldest.
        assertEquals("Mobile History\nTransfer - F\n\nTransfer - E\n\nTransfer - D\n\nTransfer - C\n\nTransfer - B\n\n", history());
    }

    @Test(timeout = 60000)
    public void changePinOrganizeHelpExitAndTheUpdatePrompt() throws Exception {
        Bank.login(pin);
        Bank.menu(1);
        Bank.expect("Settings");
        // The form takes the current PIN, then the new one twice.
        Bank.select("Change PIN");
        Bank.expect("Change PIN");
        Bank.type(pin);
        Bank.down();
        Bank.type("975310");
        Bank.down();
        Bank.type("975310");
        Bank.submit();
        assertTrue(Bank.shown(), Bank.shows("PIN changed successfully."));
        String old = pin;
        // From here on, every later login in the class uses the new PIN.
        pin = "975310";
        Bank.submit();
        Bank.expect("Settings");
        Bank.select("Organize Accounts");
        Bank.expect("Organize Accounts");
        // Savings is listed above Checking before the move.
        assertTrue(Bank.shown(), Bank.shows("Savings\n\nChecking"));
        // Move Down, the first of the row's commands
        Bank.select("Savings");
        Bank.fire();
        assertTrue(Bank.shown(), Bank.shows("Checking\n\nSavings"));
        Bank.leftSoft();
        Bank.expect("Settings");
        Bank.leftSoft();
        Bank.mainMenu();
        // Entry 2 of the main menu's soft key menu is Help.
        Bank.menu(2);
        Bank.expect("Help");
        Bank.select("Security");
        assertTrue(Bank.shown(), Bank.shows("6-digit PIN"));
        Bank.leftSoft();
        Bank.expect("Help");
        Bank.leftSoft();
        Bank.mainMenu();
        // The left soft key on the main menu asks whether to exit, and a submit confirms.
        Bank.leftSoft();
        Bank.expect("Exit");
        Bank.submit();
        // Exit is done once the current display is no longer a Canvas.
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return !(Emulator.current() instanceof javax.microedition.lcdui.Canvas);
            }
        }));

        // the old PIN no longer opens the client; a new release is offered once logged in
        Bank.operator("/release?version=1.0.1");
        // The finally block puts the release back to 1.0.0 whatever happens.
        try {
            Bank.restart();
            Bank.expect("Login");
            Bank.type(old);
            Bank.submit();
            // After the change, the old PIN is refused. Dismissing the error returns to Login.
            assertTrue(Bank.shown(), Bank.shows("Invalid PIN"));
            Bank.submit();
            Bank.expect("Login");
            Bank.type(pin);
            Bank.submit();
            // the synchronization after login learns of the release and shows the main menu again
            Bank.expect("Update");
            // Back goes on to the main menu; Synchronize learns of the release again
            Bank.leftSoft();
            Bank.mainMenu();
            Bank.menu(1);
            Bank.select("Synchronize");
            assertTrue(Bank.shown(), Bank.shows("Synchronization complete."));
            Bank.submit();
            Bank.expect("Settings");
            Bank.leftSoft();
            Bank.expect("Update");
            // Update hands the download to the platform and exits, before the key is released
            Emulator.display().keyPressed(-7);
            assertTrue(Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    // Waits until a single platform request has been made.
                    return Emulator.platformRequests.size() == 1;
                }
            }));
            // The request points at the download of the offered release.
            assertTrue(Emulator.platformRequests.get(0).endsWith("/download/1.0.1"));
        } finally {
            Bank.operator("/release?version=1.0.0");
        }
    }
}
