package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.p004.BankServer;

/**
 * The jobs of a client that is already registered: each test starts the MIDlet again on the
 * stored client and logs in.
 */
public class RegisteredClientTest {
    private static final String PIN = "246801";

    @BeforeClass
    public static void register() throws Exception {
        Bank.server = new BankServer(0);
        Bank.register(PIN);
        Bank.expect("New Payments");
    }

    @AfterClass
    public static void stopBank() {
        Bank.server.stop();
    }

    private static void open(String... titles) throws Exception {
        for (String title : titles) {
            Bank.fire();
            Bank.expect(title);
        }
    }

    @Test(timeout = 60000)
    public void balancesHistoryAndTransferWithinTheLimits() throws Exception {
        Bank.login(PIN);
        Bank.select("First Bank");
        Bank.expect("First Bank");
        Bank.select("View Information");
        Bank.select("Account Balances");
        Bank.expect("Balances");
        String before = checking();
        Bank.select("Checking");
        Bank.expect("Checking");
        Bank.leftSoft();
        Bank.expect("Balances");
        Bank.leftSoft();
        Bank.leftSoft();
        Bank.expect("First Bank");
        Bank.select("Make Transactions");
        Bank.select("Transfer to Account");
        Bank.expect("Transfer");
        // From: Checking; To: the next account, Savings
        Bank.down();
        Bank.fire();
        Bank.down();
        Bank.fire();
        Bank.down();
        Bank.type("3000");
        Bank.submit();
        assertTrue(Bank.shown(), Bank.shows("exceeds the maximum transfer limit of $2,500.00"));
        Bank.submit();
        Bank.expect("Transfer");
        Bank.down();
        Bank.fire();
        Bank.down();
        Bank.fire();
        Bank.down();
        Bank.type("100");
        Bank.submit();
        Bank.expect("Confirmation");
        Bank.submit();
        Bank.expect("Balances");
        assertEquals(cents(before) - 10000, cents(checking()));
    }

    /** The balance the Balances screen shows for Checking. */
    private static String checking() throws Exception {
        String shown = Bank.shown();
        int at = shown.indexOf("Checking\n");
        assertTrue(shown, at > 0);
        return shown.substring(at + 9, shown.indexOf('\n', at + 9));
    }

    private static long cents(String money) {
        return Long.parseLong(money.replaceAll("[^0-9]", ""));
    }

    @Test(timeout = 60000)
    public void eBillAndBillerPaymentsAreConfirmed() throws Exception {
        Bank.login(PIN);
        Bank.select("First Bank");
        Bank.expect("First Bank");
        Bank.select("Make Transactions");
        Bank.select("Pay eBills");
        Bank.expect("eBills");
        assertTrue(Bank.shown().indexOf("Power Co") > 0);
        open("Pay eBill");
        assertTrue(Bank.shown(), Bank.shows("82"));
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
    }

    @Test(timeout = 60000)
    public void offlineTransferWaitsInTheOutboxUntilSendAll() throws Exception {
        Bank.login(PIN);
        Bank.operator("/offline");
        Bank.select("First Bank");
        Bank.expect("First Bank");
        Bank.select("Make Transactions");
        Bank.select("Transfer");
        Bank.expect("Transfer");
        Bank.down();
        Bank.fire();
        Bank.down();
        Bank.fire();
        Bank.down();
        Bank.type("50");
        Bank.submit();
        Bank.expect("Confirmation");
        assertTrue(Bank.shown(), Bank.shows("placed in the Outbox"));
        Bank.operator("/online");
        Bank.leftSoft();
        Bank.expect("Outbox");
        assertTrue(Bank.shown(), Bank.shows("Transfer - "));
        Bank.menu(0);
        Bank.expect("Confirmation");
        Bank.submit();
        assertTrue(Bank.shown(), Bank.shows("processed successfully"));
        Bank.submit();
        Bank.mainMenu();
        Bank.select("Mobile History");
        Bank.expect("Mobile History");
        assertTrue(Bank.shown(), Bank.shows("Transfer - Savings"));
    }

    @Test(timeout = 60000)
    public void settingsSynchronizeTimeZoneAndAddProvider() throws Exception {
        Bank.login(PIN);
        Bank.menu(1);
        Bank.expect("Settings");
        Bank.down();
        Bank.down();
        Bank.down();
        open("Time Zone");
        Bank.fire();
        Bank.down();
        Bank.fire();
        Bank.submit();
        Bank.expect("Settings");
        Bank.fire();
        assertTrue(Bank.shown(), Bank.shows("Synchronization complete."));
        Bank.submit();
        Bank.expect("Settings");
        Bank.leftSoft();
        Bank.mainMenu();
        Bank.menu(0);
        Bank.expect("Add Provider");
        Bank.type(BankServer.ACTIVATION_CODE);
        Bank.submit();
        Bank.expect("Confirmation");
        Bank.submit();
        assertTrue(Bank.shown(), Bank.showing("Second Bank"));
    }
}
