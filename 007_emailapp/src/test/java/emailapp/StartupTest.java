/*
 * Runs the mail app in the emulator while a newer version, the value of latest, is offered, and
 * checks both answers to the notice. Upgrading opens the descriptor address as a platform request.
 * Declining shows a reminder and then the provider list. Either way the setting read with key 10
 * holds the offered version afterwards.
 */
package emailapp;

import static emailapp.MailTestSupport.*;
import static org.junit.Assert.*;

import emailapp.store.MailStore;
import emailapp.sync.SyncSession;
import emailapp.widget.CanvasForm;

import org.junit.Test;

import testkit.Emulator;

public class StartupTest {

    @Test(timeout = 60000)
    public void startOffersTheServersNewerVersionAndUpgradeOpensItsAddress() throws Exception {
        latest = "2.2";
        // Set before startApp so startup takes the session as already initialized.
        SyncSession.initialized = true;
        startApp();
        assertTrue(screen(), waitScreen("Version 2.2 is available."));
        // The left soft key accepts the notice; the next line waits for the platform request it
        // triggers.
        Emulator.display().keyPressed(CanvasForm.SOFT_LEFT);
        assertTrue(Emulator.waitFor(() -> Emulator.platformRequests.contains("http://127.0.0.1/mail.jad")));
        assertEquals("2.2", MailStore.getAlertSetting((short) 10));
    }

    @Test(timeout = 60000)
    public void laterClosesTheNoticeAndGoesOnToTheProviders() throws Exception {
        latest = "2.2";
        SyncSession.initialized = true;
        startApp();
        assertTrue(screen(), waitScreen("Version 2.2 is available."));
        right();
        assertTrue(screen(), waitScreen("You can upgrade later from\nSettings"));
        right();
        assertTrue(screen(), waitScreen("Choose provider"));
        // Waits for the emulator to settle, so that the prefix check sees the first provider
        // directly under the title.
        Emulator.settle();
        assertTrue(screen(), screen().startsWith("Choose provider\nMailExample"));
        assertEquals("2.2", MailStore.getAlertSetting((short) 10));
    }
}
