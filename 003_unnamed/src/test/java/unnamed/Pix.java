package unnamed;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import app.MobilePixApp;
import stubs.p003.PixServer;
import testkit.Emulator;

/** Starts the stand-in server on a free port and the MIDlet with the part's JAD pointed at it. */
final class Pix {
    static PixServer server;

    static void start(String... extra) throws Exception {
        if (server != null) {
            server.stop();
        }
        server = new PixServer(0);
        startAt("http://127.0.0.1:" + server.port(), extra);
        shows("Animals");
    }

    static void startAt(String url, String... extra) throws Exception {
        // A request of an earlier test may still be running in the shared controller.
        DownloadController.instance = new DownloadController();
        MobilePixApp.serverUrl = null;
        List<String> props = new ArrayList<String>();
        BufferedReader jad = new BufferedReader(new FileReader("src/main/jad/app.jad"));
        String replaced = "MIDlet-|server-url:";
        for (String e : extra) {
            props.add(e);
            replaced += "|" + e.substring(0, e.indexOf(':') + 1);
        }
        for (String line; (line = jad.readLine()) != null;) {
            if (!line.matches("(" + replaced.replace("|", ".*|") + ".*)")) {
                props.add(line);
            }
        }
        jad.close();
        props.add("server-url: " + url);
        Emulator.start(MobilePixApp.class, props.toArray(new String[0]));
        // The properties of an earlier start stay cached in the static store: they are dropped.
        AppUtil.properties.clear();
    }

    /** Sends a request to the stand-in as another device would; returns the reply. */
    static String ask(String query) throws Exception {
        java.io.InputStream in = new java.net.URL("http://127.0.0.1:" + server.port() + "/?" + query).openStream();
        String reply = new String(AppUtil.readAll(in), "ISO-8859-1");
        in.close();
        return reply;
    }

    /** Waits until the screen shows the text. */
    static void shows(final String text) {
        if (!Emulator.waitFor(() -> Emulator.screenText().contains(text))) {
            throw new AssertionError("no \"" + text + "\" in:\n" + Emulator.screenText());
        }
    }

    static Object top() {
        return Display.screens().lastElement();
    }

    static void type(String text) {
        for (char c : text.toCharArray()) {
            Emulator.key(c);
        }
    }

    static void keys(int... codes) {
        for (int code : codes) {
            Emulator.key(code);
        }
    }

    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    static final int SEARCH = 4, INBOX = 5, MY_PICTURES = 6;

    /** Opens the home menu entry at index: 0 is log in or out, 1 to 3 the categories. */
    static void home(int index) {
        if (!Emulator.waitFor(() -> Display.screens().size() == 1)) {
            throw new AssertionError("not home:\n" + Emulator.screenText());
        }
        final ScrollList list = ((FormScreen) Display.screens().elementAt(0)).list;
        while (list.selectedIndex != index) {
            final int at = list.selectedIndex;
            Emulator.key(at < index ? DOWN : UP);
            Emulator.waitFor(() -> list.selectedIndex != at);
        }
        Emulator.key(FIRE);
    }

    /** Runs the named command: the left soft key, then its entry when the options popup opens. */
    static void command(String label) {
        final Object before = top();
        Emulator.key(LEFT_SOFT);
        if (!Emulator.waitFor(() -> top() != before) || !(top() instanceof OptionsPopup)) {
            return;
        }
        final ScrollList list = (ScrollList) ((ScrollPanel) ((OptionsPopup) top()).focused).content;
        for (int i = 0; !list.getSelectedItem().toString().equals(label); i++) {
            if (i > 9) {
                throw new AssertionError("no command " + label + " in:\n" + Emulator.screenText());
            }
            final int index = list.selectedIndex;
            Emulator.key(DOWN);
            Emulator.waitFor(() -> list.selectedIndex != index);
        }
        Emulator.key(FIRE);
    }

    /** Waits until the screen on top is of the given class. */
    static void on(final Class<?> screen) {
        if (!Emulator.waitFor(() -> top().getClass() == screen)) {
            throw new AssertionError(top() + " instead of " + screen + " with:\n" + Emulator.screenText());
        }
    }

    /** Opens the first category and its first picture to rate. */
    static void rateAnimals() {
        home(1);
        on(ChoiceScreen.class);
        command("Rate");
        on(ItemScreen.class);
        shows("Sleeping cat");
    }

    /** Starts, logs bob in, opens the first picture to rate and rates it by that key. */
    static void ratedByBob(char key) throws Exception {
        start("qwerty: true");
        loggedIn("bob", "secret2");
        rateAnimals();
        Emulator.key(key);
        shows("Your rating");
    }

    /** Logs the device in at the stand-in directly, as reply 53 would mark it; for other jobs' tests. */
    static void loggedIn(String name, String password) throws Exception {
        AppController app = (AppController) AppBase.instance;
        if (!ask("requestid=53&subscriberid=" + app.selection.name + "&name=" + name + "&pswd=" + password).startsWith("0|")) {
            throw new AssertionError("login refused");
        }
        app.selection.setDirty(true);
    }

    static void login(String name, String password) {
        home(0);
        shows("Password");
        type(name);
        Emulator.key(DOWN);
        type(password);
        command(AppUtil.getPropertyById(170));
        shows("Welcome " + name);
        Emulator.key(FIRE);
    }
}
