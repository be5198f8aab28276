/*
 * Drives the banking MIDlet from a fresh or restarted client through registration, PIN locking,
 * reset, remote wipe and release checks. It presses keys through the Bank helper and checks what
 * each screen shows. A single BankServer serves the whole class and is started once before all
 * tests. Tests that change the server's mode, or swap in another server, set it back in a finally
 * block so the tests that follow see the default.
 */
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
        // Built with port 0. The JAD lines take their URL from server.port(), so the port the
        // server is given is read back rather than fixed here.
        Bank.server = new BankServer(0);
    }

    @AfterClass
    public static void stopBank() {
        Bank.server.stop();
    }

    /** From a fresh install to the main menu of a registered client with PIN 135790. */
    private static FtapMidlet registered() throws Exception {
        // Registration ends on the New Payments notice, which the left soft key dismisses before
        // the menu.
        FtapMidlet midlet = Bank.register("135790");
        Bank.expect("New Payments");
        Bank.leftSoft();
        Bank.mainMenu();
        return midlet;
    }

    private static void open(String... titles) throws Exception {
        for (String title : titles) {
            Bank.fire();
            Bank.expect(title);
        }
    }

    @Test(timeout = 60000)
    public void launchShowsWelcomeAndTheProvidersOfTheServer() throws Exception {
        Bank.start();
        Bank.welcome();
        // Select, the right soft key, opens the focused provider
        Bank.rightSoft();
        Bank.expect("Provider");
        assertTrue(Bank.shown(), Bank.shows("Banking with First Bank"));
    }

    /**
     * Goes through three tries. A 6 digit phone number is refused on the phone's side, and the
     * code 999 is refused as not valid. Only the server's INIT_CODE with a 10 digit number reaches
     * Create PIN.
     */
    @Test(timeout = 60000)
    public void initializationChecksThePhoneNumberAndTheCode() throws Exception {
        Bank.start();
        Bank.welcome();
        Bank.fire();
        Bank.expect("Provider");
        Bank.submit();
        Bank.expect("Initialization");
        Bank.type(BankServer.INIT_CODE);
        Bank.down();
        Bank.type("555123");
        Bank.submit();
        assertTrue(Bank.shows("10 digit phone number"));
        // Dismisses the error and comes back to the form.
        Bank.submit();
        Bank.expect("Initialization");
        Bank.type("999");
        Bank.down();
        Bank.type("5551234567");
        Bank.submit();
        assertTrue(Bank.shown(), Bank.shows("The initialization code is not valid."));
        Bank.submit();
        Bank.expect("Initialization");
        Bank.type(BankServer.INIT_CODE);
        Bank.down();
        Bank.type("5551234567");
        Bank.submit();
        Bank.expect("Create PIN");
    }

    @Test(timeout = 60000)
    public void pinIsCheckedOfflineAndLocksAfterThreeFailuresUntilTheServerUnlocks() throws Exception {
        // 123456 is refused as sequential, so the flow stays at Create PIN until 135790 is entered
        // twice.
        FtapMidlet midlet = Bank.register("123456");
        assertTrue(Bank.shows("The PIN cannot be sequential"));
        Bank.submit();
        Bank.expect("Create PIN");
        Bank.type("135790");
        Bank.down();
        Bank.type("135790");
        Bank.submit();
        Bank.expect("New Payments");

        // the idle timer goes back to the PIN screen
        Bank.main(midlet).controller.timeoutMillis = 300;
        // With 300 ms of allowed idleness and a 500 ms poll, the timer sends the client back to
        // Login within about a second.
        Bank.expect("Login");
        Bank.type("135790");
        Bank.submit();
        Bank.mainMenu();

        // A restart keeps the stored client, so the next screen is Login rather than
        // Initialization.
        Bank.restart();
        Bank.expect("Login");
        // The first two wrong PINs (i is 0 and 1) each show a Message that is dismissed back to
        // Login. The third shows the lock.
        for (int i = 0; i < 3; i++) {
            Bank.type("111222");
            Bank.submit();
            assertTrue(Bank.shown(), Bank.showing(i < 2 ? "Message" : "Client Locked Out"));
            if (i < 2) {
                Bank.submit();
                Bank.expect("Login");
            }
        }
        // Support lists the banks under the MIDlet's name; right after the lock it is the stored
        // list, names with their icons but without numbers, and no row offers Call
        Bank.rightSoft();
        Bank.expect("Test");
        assertTrue(Bank.shown(), Bank.shows("First Bank"));
        assertEquals(0, ((Object[]) Bank.field(Bank.screen().contentPane.selectedItem, "items")).length);
        assertTrue(Bank.field(Bank.screen().contentPane.selectedItem, "topImage") != null);
        // The lock outlives a restart of the MIDlet.
        Bank.restart();
        Bank.expect("Client Locked Out");
        // with the bank's answer it lists the support numbers: Call dials one and comes back to the
        // list, and Back returns
        Bank.rightSoft();
        assertTrue(Bank.shown(), Bank.shows("First Bank\n8005550100"));
        Bank.fire();
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Emulator.platformRequests.contains("tel:+18005550100");
            }
        }));
        Bank.expect("Test");
        Bank.leftSoft();
        Bank.expect("Client Locked Out");
        // Only the server's unlock lets the stored PIN open the client again after a restart.
        Bank.operator("/unlock");
        Bank.restart();
        Bank.expect("Login");
        Bank.type("135790");
        Bank.submit();
        Bank.mainMenu();
    }

    @Test(timeout = 60000)
    public void resetWhenTheServerForgetsTheClientThenSmsWipe() throws Exception {
        registered();
        // a bank that does not know the client answers 608: the client is reset
        BankServer first = Bank.server;
        Bank.server = new BankServer(0);
        try {
            Bank.restart();
            Bank.expect("Login");
            Bank.type("135790");
            Bank.submit();
            Bank.expect("Reset");
            // Reset asks for the server's RESET_CODE and the phone number, then a new PIN.
            Bank.type(BankServer.RESET_CODE);
            Bank.down();
            Bank.type("5551234567");
            Bank.submit();
            Bank.expect("Create PIN");
            Bank.type("135790");
            Bank.down();
            Bank.type("135790");
            Bank.submit();
            Bank.mainMenu();
        } finally {
            Bank.server.stop();
            Bank.server = first;
        }
        FtapMidlet midlet = Bank.restart();
        Bank.expect("Login");
        // The remote wipe message is "terminate-" followed by the Base64 HMAC-SHA1 of "terminate",
        // keyed with the client's stored salt. The test builds that proof from the same salt.
        byte[] salt = (byte[]) Bank.field(Bank.field(Bank.main(midlet).params, "cryptoManager"), "salt");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(salt, "HmacSHA1"));
        String proof = java.util.Base64.getEncoder().encodeToString(mac.doFinal("terminate".getBytes()));
        org.microemu.cldc.sms.Connection.deliver("20400", "terminate-" + proof);
        // The wipe is done once the ftap_rs record store holds no records.
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() throws Exception {
                return javax.microedition.rms.RecordStore.openRecordStore("ftap_rs", true).getNumRecords() == 0;
            }
        }));
        // the client has to be initialized again
        Bank.restart();
        Bank.expect("Initialization");
    }

    @Test(timeout = 60000)
    public void theBankCanRequireAnUpdateAndDisableTheClient() throws Exception {
        registered();
        try {
            // Until the finally block, the server's release is a required 1.0.1, while the JAD
            // says 1.0.0.
            Bank.operator("/release?version=1.0.1&required");
            Bank.restart();
            Bank.expect("Login");
            Bank.type("135790");
            Bank.submit();
            assertTrue(Bank.shown(), Bank.shows("A new version of the application is required."));
            // Drops the required release, so the next login fails only because the client is
            // disabled.
            Bank.operator("/release?version=1.0.0");
            Bank.operator("/disable");
            Bank.restart();
            Bank.expect("Login");
            Bank.type("135790");
            Bank.submit();
            Bank.expect("Client Disabled");
        } finally {
            // Puts the server back to release 1.0.0 and enabled, even if an assertion failed.
            Bank.operator("/release?version=1.0.0");
            Bank.operator("/enable");
        }
    }
}
