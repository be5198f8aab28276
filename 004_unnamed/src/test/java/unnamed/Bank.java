package unnamed;

import java.lang.reflect.Field;
import java.util.Enumeration;

import biz.jalnetra.ftap.client.midlet.FtapMidlet;
import stubs.p004.BankServer;
import testkit.Emulator;

/**
 * Test helper: starts the banking MIDlet against a bank stand-in on a free loopback port, and
 * reads what the current screen shows (its title and the text of its items).
 */
final class Bank {
    static BankServer server;
    private static boolean started;

    static String[] jad() {
        return new String[] { "Jalnetra-ServerURL: http://127.0.0.1:" + server.port() + "/mobileclient", "Jalnetra-Theme: Default",
            "MIDlet-Version: 1.0.0", "KeyCode-LSB: -6", "KeyCode-RSB: -7", "KeyCode-DELETE: -8" };
    }

    static FtapMidlet start() throws Exception {
        fresh();
        return (FtapMidlet) Emulator.start(FtapMidlet.class, jad());
    }

    /** Starts the MIDlet again on the same record stores, as a new run of the phone's VM would. */
    static FtapMidlet restart() throws Exception {
        fresh();
        return (FtapMidlet) Emulator.restart(FtapMidlet.class, jad());
    }

    /** The class-level state and the threads of the last run, which a new VM would start without. */
    private static void fresh() throws Exception {
        synchronizations();
        set(MainMidlet.class, "state", new DeviceSettings());
        if (started) {
            set(UiManager.class, "instance", null);
        }
        started = true;
        Object sms = field(MainMidlet.class, "smsConnection");
        if (sms != null) {
            ((javax.microedition.io.Connection) sms).close();
            set(MainMidlet.class, "smsConnection", null);
        }
    }

    private static void set(Class type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static Object field(Class type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static MainMidlet main(FtapMidlet midlet) throws Exception {
        return (MainMidlet) field(midlet, "controller");
    }

    /**
     * The screen that keys reach. UiManager makes a screen current first and hands it to its key
     * handler last, so a key sent as soon as the screen is current may still go to the one before.
     */
    static Screen screen() {
        try {
            return (Screen) field(UiManager.getHandler(), "screen");
        } catch (Exception e) {
            return null;
        }
    }

    /** The title and every text of the current screen's items, one a line. */
    static String shown() throws Exception {
        Screen screen = screen();
        StringBuffer text = new StringBuffer(String.valueOf(screen)).append('\n');
        for (Enumeration e = screen.contentPane.enumerateChildren(); e.hasMoreElements();) {
            append(text, e.nextElement());
        }
        return text.toString();
    }

    private static void append(StringBuffer text, Object widget) throws Exception {
        if (widget instanceof WrappedText || widget instanceof TextItem || widget instanceof NumberField) {
            text.append(field(widget, "text")).append('\n');
        } else if (widget instanceof OptionDialog) {
            append(text, field(widget, "topText"));
            append(text, field(widget, "bottomText"));
        }
    }

    /** Waits until the current screen has the title, else fails showing what it shows. */
    static void expect(String title) throws Exception {
        org.junit.Assert.assertTrue(shown(), showing(title));
    }

    /** Waits until the current screen has the title. */
    static boolean showing(final String title) {
        return Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return screen() != null && title.equals(screen().toString());
            }
        });
    }

    static Object field(Object owner, String name) throws Exception {
        Class type = owner.getClass();
        while (true) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
            }
        }
    }

    /** Types digits into the focused field. */
    static void type(String digits) {
        for (int i = 0; i < digits.length(); i++) {
            Emulator.key(digits.charAt(i));
        }
    }

    /** Runs the screen's right soft key command, choosing the first entry when it opens a menu. */
    static void submit() {
        rightSoft();
        if (screen().popup != null) {
            Emulator.key(Emulator.gameKey(javax.microedition.lcdui.Canvas.FIRE));
        }
    }

    static void fire() {
        Emulator.key(Emulator.gameKey(javax.microedition.lcdui.Canvas.FIRE));
    }

    static void down() {
        Emulator.key(Emulator.gameKey(javax.microedition.lcdui.Canvas.DOWN));
    }

    /** From a fresh start: provider list, First Bank, initialization and a new PIN, to the main menu. */
    static FtapMidlet register(String pin) throws Exception {
        FtapMidlet midlet = start();
        welcome();
        fire();
        expect("Provider");
        submit();
        expect("Initialization");
        type(BankServer.INIT_CODE);
        down();
        type("5551234567");
        submit();
        expect("Create PIN");
        type(pin);
        down();
        type(pin);
        submit();
        return midlet;
    }

    /** Continue on each of the two Welcome pages once it takes keys, up to the provider list. */
    static void welcome() throws Exception {
        expect("Welcome");
        final Screen first = screen();
        rightSoft();
        org.junit.Assert.assertTrue(shown(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return screen() != first && "Welcome".equals(String.valueOf(screen()));
            }
        }));
        rightSoft();
        providers();
    }

    /** Waits for the provider list, filled from the server. */
    static void providers() throws Exception {
        expect("Providers");
        org.junit.Assert.assertTrue(shown(), shows("Second Bank"));
    }

    /** Operator switches of the bank stand-in: /offline, /online, /unlock. */
    static void operator(String path) throws Exception {
        java.io.InputStream in = new java.net.URL("http://127.0.0.1:" + server.port() + path).openStream();
        in.close();
    }

    /** Waits until the current screen shows the text. */
    static boolean shows(final String text) {
        return Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() throws Exception {
                return shown().indexOf(text) >= 0;
            }
        });
    }

    /** Moves the focus down to the item that shows the label and selects it. */
    static void select(String label) throws Exception {
        for (int i = 0; i < 15; i++) {
            StringBuffer text = new StringBuffer();
            append(text, screen().contentPane.selectedItem);
            if (text.toString().indexOf(label) >= 0) {
                fire();
                return;
            }
            down();
        }
        org.junit.Assert.fail("no item " + label + " in " + shown());
    }

    /** Sets the focused choice to the entry with the label, through its popup list. */
    static void choose(String label) {
        fire();
        ScrollableList list = (ScrollableList) screen().contentPane.popup;
        int target = 0;
        while (!((Command) list.items.elementAt(target)).getLabel().equals(label)) {
            target++;
        }
        while (list.selectedIndex > target) {
            Emulator.key(Emulator.gameKey(javax.microedition.lcdui.Canvas.UP));
        }
        while (list.selectedIndex < target) {
            down();
        }
        fire();
    }

    /** Picks entry index of the right soft key's menu. */
    static void menu(int index) {
        rightSoft();
        for (int i = 0; i < index; i++) {
            down();
        }
        fire();
    }

    /** Starts again on the stored client and logs in with the PIN, up to the main menu. */
    static FtapMidlet login(String pin) throws Exception {
        FtapMidlet midlet = restart();
        showing("Login");
        type(pin);
        submit();
        mainMenu();
        // the synchronization that the login starts may show its notices over the menu when it ends
        synchronizations();
        mainMenu();
        return midlet;
    }

    /** Waits until no synchronization runs in the background. */
    private static void synchronizations() {
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                for (Thread thread : Thread.getAllStackTraces().keySet()) {
                    if (thread instanceof BackgroundWorker && thread.isAlive()) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /** Waits for the main menu, passing the notices of new payments and waiting outbox items. */
    static void mainMenu() throws Exception {
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                String title = String.valueOf(screen());
                if (title.equals("New Payments") || title.equals("Outbox Message")) {
                    leftSoft();
                }
                return title.equals("Main Menu");
            }
        });
        expect("Main Menu");
    }

    static void leftSoft() {
        Emulator.key(-6);
    }

    static void rightSoft() {
        Emulator.key(-7);
    }
}
