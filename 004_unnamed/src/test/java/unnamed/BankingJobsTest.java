package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import biz.jalnetra.ftap.client.midlet.FtapMidlet;
import stubs.p004.BankServer;
import testkit.Emulator;

/**
 * The jobs of the banking client, each from the start, with the keys a user presses, against the
 * bank stand-in.
 */
public class BankingJobsTest {

    @BeforeClass
    public static void startBank() throws Exception {
        Bank.server = new BankServer(0);
    }

    @AfterClass
    public static void stopBank() {
        Bank.server.stop();
    }

    /** From a fresh install to the main menu of a registered client with PIN 135790. */
    private static FtapMidlet registered() throws Exception {
        FtapMidlet midlet = Bank.register("135790");
        assertTrue(Bank.showing("New Payments"));
        Bank.leftSoft();
        assertTrue(Bank.showing("Main Menu"));
        return midlet;
    }

    private static void open(String... titles) {
        for (String title : titles) {
            Bank.fire();
            assertTrue(title, Bank.showing(title));
        }
    }

    @Test(timeout = 60000)
    public void launchShowsWelcomeAndTheProvidersOfTheServer() throws Exception {
        Bank.start();
        assertTrue(Bank.showing("Welcome"));
        Bank.rightSoft();
        Bank.rightSoft();
        assertTrue(Bank.showing("Providers"));
        assertTrue(Bank.shown().indexOf("Second Bank") > 0);
        Bank.fire();
        assertTrue(Bank.showing("Provider"));
        assertTrue(Bank.shown(), Bank.shows("Banking with First Bank"));
    }

    @Test(timeout = 60000)
    public void initializationChecksThePhoneNumberAndTheCode() throws Exception {
        Bank.start();
        Bank.rightSoft();
        Bank.rightSoft();
        assertTrue(Bank.showing("Providers"));
        Bank.fire();
        assertTrue(Bank.showing("Provider"));
        Bank.submit();
        assertTrue(Bank.showing("Initialization"));
        Bank.type(BankServer.INIT_CODE);
        Bank.down();
        Bank.type("555123");
        Bank.submit();
        assertTrue(Bank.shows("10 digit phone number"));
        Bank.submit();
        assertTrue(Bank.showing("Initialization"));
        Bank.type("999");
        Bank.down();
        Bank.type("5551234567");
        Bank.submit();
        assertTrue(Bank.shown(), Bank.shows("The initialization code is not valid."));
        Bank.submit();
        assertTrue(Bank.showing("Initialization"));
        Bank.type(BankServer.INIT_CODE);
        Bank.down();
        Bank.type("5551234567");
        Bank.submit();
        assertTrue(Bank.showing("Create PIN"));
    }

    @Test(timeout = 60000)
    public void pinIsCheckedOfflineAndLocksAfterThreeFailuresUntilTheServerUnlocks() throws Exception {
        FtapMidlet midlet = Bank.register("123456");
        assertTrue(Bank.shows("The PIN cannot be sequential"));
        Bank.submit();
        assertTrue(Bank.showing("Create PIN"));
        Bank.type("135790");
        Bank.down();
        Bank.type("135790");
        Bank.submit();
        assertTrue(Bank.showing("New Payments"));

        // the idle timer goes back to the PIN screen
        Bank.main(midlet).controller.timeoutMillis = 300;
        assertTrue(Bank.showing("Login"));
        Bank.type("135790");
        Bank.submit();
        assertTrue(Bank.showing("Main Menu"));

        Bank.restart();
        assertTrue(Bank.showing("Login"));
        for (int i = 0; i < 3; i++) {
            Bank.type("111222");
            Bank.submit();
            assertTrue(Bank.shown(), Bank.showing(i < 2 ? "Message" : "Client Locked Out"));
            if (i < 2) {
                Bank.submit();
                assertTrue(Bank.showing("Login"));
            }
        }
        Bank.restart();
        assertTrue(Bank.showing("Client Locked Out"));
        Bank.operator("/unlock");
        Bank.restart();
        assertTrue(Bank.showing("Login"));
        Bank.type("135790");
        Bank.submit();
        assertTrue(Bank.showing("Main Menu"));
    }

    @Test(timeout = 60000)
    public void balancesHistoryAndTransferWithinTheLimits() throws Exception {
        registered();
        open("First Bank", "View Information", "Balances");
        assertTrue(Bank.shown().indexOf("Checking\n$1,500.00") > 0);
        open("Checking");
        Bank.leftSoft();
        assertTrue(Bank.showing("Balances"));
        Bank.leftSoft();
        Bank.leftSoft();
        assertTrue(Bank.showing("First Bank"));
        Bank.down();
        open("Make Transactions", "Transfer");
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
        assertTrue(Bank.showing("Transfer"));
        Bank.down();
        Bank.fire();
        Bank.down();
        Bank.fire();
        Bank.down();
        Bank.type("100");
        Bank.submit();
        assertTrue(Bank.showing("Confirmation"));
        Bank.submit();
        assertTrue(Bank.showing("Balances"));
        assertTrue(Bank.shown(), Bank.shown().indexOf("Checking\n$1,400.00") > 0);
    }

    @Test(timeout = 60000)
    public void smsTerminateMessageWipesTheStore() throws Exception {
        FtapMidlet midlet = registered();
        byte[] salt = (byte[]) Bank.field(Bank.field(Bank.main(midlet).params, "cryptoManager"), "salt");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(salt, "HmacSHA1"));
        String proof = java.util.Base64.getEncoder().encodeToString(mac.doFinal("terminate".getBytes()));
        org.microemu.cldc.sms.Connection.deliver("20400", "terminate-" + proof);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() throws Exception {
                return javax.microedition.rms.RecordStore.openRecordStore("ftap_rs", true).getNumRecords() == 0;
            }
        }));
        // the client has to be initialized again
        Bank.restart();
        assertTrue(Bank.showing("Initialization"));
    }
}
