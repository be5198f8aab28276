/*
 * Covers signing in. A wrong password leaves no stored account. An account saved without Remember
 * asks for its password on the next start. A provider with several domains asks for the domain
 * before the user name. Server terms must be accepted before the account is stored. signIn with
 * remember false toggles the Remember box off before OK.
 */
package emailapp;

import static emailapp.MailTestSupport.*;
import static org.junit.Assert.*;

import emailapp.store.MailStore;

import org.junit.Test;

public class SignInTest {

    @Test(timeout = 60000)
    public void wrongPasswordIsRefusedAndNoAccountIsKept() throws Exception {
        startApp();
        // With remember false, signIn does not press right() after OK, so the refusal stays on
        // screen, and nothing is written to MailStore.
        signIn("alice@mail.example", "wrong", false);
        assertTrue(screen(), waitScreen("Not authorized"));
        assertEquals(0, MailStore.getFolderCount());
    }

    @Test(timeout = 60000)
    public void storedAccountAsksForPasswordThenSignsInAndSurvivesRestart() throws Exception {
        startApp();
        signIn("alice@mail.example", "secret", false);
        assertTrue(screen(), waitScreen("< Inbox >"));
        assertEquals("0", MailStore.getField(0, 7));
        assertEquals("", MailStore.getField(0, 6));

        // After the restart, the stored account is listed on home. Trying to sign in before a
        // password is typed brings up a prompt, which right() closes before the password goes into
        // the next field.
        restartApp();
        assertTrue(screen(), waitScreen("Add account"));
        assertEquals("alice@mail.example", MailStore.getField(0, 2));
        menu("Open account");
        assertTrue(screen(), waitScreen("Password"));
        menu("Sign in");
        assertTrue(screen(), waitScreen("Enter your password"));
        right();
        down(1);
        type("secret");
        menu("Sign in");
        assertTrue(screen(), waitScreen("< Inbox >"));
    }

    @Test(timeout = 60000)
    public void providerWithDomainsPicksTheDomainFirst() throws Exception {
        startApp();
        providers();
        // The second provider offers domains. FIRE picks the first domain, so only the local part
        // is typed, and the stored address combines the local part with that domain.
        down(1);
        fire();
        assertTrue(screen(), waitScreen("Choose domain"));
        fire();
        assertTrue(screen(), waitScreen("@mail.example"));
        down(1);
        type("alice");
        down(1);
        type("secret");
        menu("OK");
        // With Remember on, a prompt follows OK, and right() closes it, just as signIn does.
        right();
        assertTrue(screen(), waitScreen("< Inbox >"));
        assertEquals("alice@mail.example", MailStore.getField(0, 2));
    }

    @Test(timeout = 60000)
    public void termsAreShownAndAcceptingSetsTheAccountUp() throws Exception {
        startApp();
        // Terms queued for this user appear after OK. The account record is written only after
        // Accept, so the count goes from 0 to 1.
        server.terms("bob@mail.example", "Be kind to the server.");
        signIn("bob@mail.example", "secret2", true);
        assertTrue(screen(), waitScreen("Be kind to the server."));
        assertEquals(0, MailStore.getFolderCount());
        menu("Accept");
        assertTrue(screen(), waitScreen("< Inbox >"));
        assertEquals(1, MailStore.getFolderCount());
    }
}
