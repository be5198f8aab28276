package emailapp;

import emailapp.app.MailApp;
import emailapp.lang.Strings;
import emailapp.mailbox.AppContext;
import emailapp.store.MessageStore;
import emailapp.widget.CanvasForm;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import stubs.p007.MailSyncServer;
import testkit.Emulator;

/**
 * Starts the client against a mail sync server on a free loopback port and drives its forms. In
 * the test JVM the MIDlet runs on the system class loader, where the client's own lookup of
 * /email.lng finds nothing, so the strings file is handed to Strings before the start.
 */
final class MailTestSupport {

    static MailSyncServer server;
    /** The server's latest version: the client's own (2.1) unless a test wants an upgrade offer. */
    static String latest = "2.1";
    private static int port;

    private MailTestSupport() {
    }

    static void startApp() throws Exception {
        if (server == null) {
            Field stream = Strings.class.getDeclaredField("resourceStream");
            stream.setAccessible(true);
            stream.set(null, new DataInputStream(new ByteArrayInputStream(
                    Files.readAllBytes(Paths.get("target/classes/email.lng")))));
            server = new MailSyncServer(0, latest);
            port = server.start();
        }
        Emulator.start(MailApp.class, "Mail-Server: http://127.0.0.1:" + port + "/sync");
    }

    /** Starts the client again on the record stores it left. */
    static void restartApp() throws Exception {
        Emulator.restart(MailApp.class, "Mail-Server: http://127.0.0.1:" + port + "/sync");
    }

    static String screen() {
        return Emulator.screenText();
    }

    static boolean waitScreen(final String text) {
        return Emulator.waitFor(() -> screen().contains(text));
    }

    static void fire() {
        Emulator.key(Emulator.gameKey(Canvas.FIRE));
    }

    static void down(int times) {
        for (int i = 0; i < times; i++) {
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
        }
    }

    static void right() {
        Emulator.key(CanvasForm.SOFT_RIGHT);
    }

    /** The form shown: the outer instance of the canvas on the display. */
    static CanvasForm form() throws Exception {
        Field outer = Emulator.current().getClass().getDeclaredField("this$0");
        outer.setAccessible(true);
        return (CanvasForm) outer.get(Emulator.current());
    }

    /** Types into the focused field, as the device's editor does on OK. */
    static void type(String text) throws Exception {
        form().getSelectedItem().setText(text);
        Emulator.settle();
    }

    /** Opens the left soft key's menu and picks the command with that label. */
    static void menu(String label) throws Exception {
        Vector menu = form().getMenu();
        Emulator.key(CanvasForm.SOFT_LEFT);
        if (!screen().endsWith("Select\nCancel\n")) {
            return;
        }
        for (int i = 0; i < menu.size(); i++) {
            if (CanvasForm.labelOf((Command) menu.elementAt(i)).equals(label)) {
                down(i);
                fire();
                return;
            }
        }
        throw new AssertionError("no " + label + " in " + screen());
    }

    /** Signs in a new MailExample account from the provider list and waits for its inbox. */
    /** Goes from home to the provider list, unless it is shown already. */
    static void providers() throws Exception {
        if (!screen().startsWith("Choose provider")) {
            menu("Add account");
        }
    }

    static void signIn(String user, String password, boolean remember) throws Exception {
        providers();
        fire();
        down(1);
        type(user);
        down(1);
        type(password);
        if (!remember) {
            down(1);
            fire();
        }
        menu("OK");
        if (remember) {
            right();
        }
    }

    /** The messages of the mailbox shown. */
    static MessageStore inbox() {
        return AppContext.instance.router.account.getCurrentMailbox().getStore();
    }

    /** Moves the focus to the list row of the message at index, as the arrow keys do. */
    static void focusRow(int index) throws Exception {
        CanvasForm form = form();
        for (int i = 0; i < form.size(); i++) {
            if (String.valueOf(index).equals(form.get(i).getText())) {
                form.focus(form.get(i));
                Emulator.settle();
                return;
            }
        }
        throw new AssertionError("no row " + index + " in " + screen());
    }
}
