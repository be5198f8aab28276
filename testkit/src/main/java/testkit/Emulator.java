package testkit;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * MicroEmulator's default device, headless, in the test's own JVM: starts a part's MIDlet with the
 * given JAD properties, presses its keys and reads what its current screen draws. Record stores
 * live in memory; {@link #restart} keeps them, {@link #start} begins with none.
 */
public final class Emulator {

    /** URLs that the MIDlet handed to platformRequest, in order. */
    public static final List<String> platformRequests = new ArrayList<String>();

    private static RecordStoreManager records;

    private Emulator() {
    }

    /** Starts midletClass with "Key: value" JAD properties and empty record stores. */
    public static MIDlet start(Class<? extends MIDlet> midletClass, String... properties) throws IOException {
        records = null;
        return restart(midletClass, properties);
    }

    /** Starts midletClass again, keeping the record stores of the previous start. */
    public static MIDlet restart(Class<? extends MIDlet> midletClass, String... properties) throws IOException {
        System.setProperty("java.awt.headless", "true");
        platformRequests.clear();
        File jad = File.createTempFile("test", ".jad");
        jad.deleteOnExit();
        Writer out = new FileWriter(jad);
        try {
            out.write("MIDlet-1: Test,," + midletClass.getName() + "\nMIDlet-Name: Test\n"
                    + "MIDlet-Vendor: Test\nMIDlet-Version: 1.0\n");
            for (String p : properties) {
                out.write(p + "\n");
            }
        } finally {
            out.close();
        }
        Common common = new Common(new HeadlessContext());
        List<String> args = new ArrayList<String>(Arrays.asList("--rms", "memory", "--appclassloader", "system",
                midletClass.getName(), "--propertiesjad", jad.getAbsolutePath()));
        common.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml",
                true, false), J2SEDevice.class);
        if (records != null) {
            common.setRecordStoreManager(records);
        }
        records = common.getRecordStoreManager();
        common.initMIDlet(true);
        settle();
        return MIDletBridge.getCurrentMIDlet();
    }

    /** The running MIDlet's display, or null once it has ended. */
    public static DisplayAccess display() {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        return access == null ? null : access.getDisplayAccess();
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    /** Presses and releases a key (a key code such as '5' or Canvas.KEY_NUM5, or a game key code). */
    public static void key(int keyCode) {
        display().keyPressed(keyCode);
        DisplayAccess after = display();
        // the key may have ended the MIDlet
        if (after != null) {
            after.keyReleased(keyCode);
        }
        settle();
    }

    /** The key code of a game action (Canvas.UP, Canvas.FIRE, ...) on this device. */
    public static int gameKey(int gameAction) {
        return ((Canvas) current()).getKeyCode(gameAction);
    }

    /**
     * Paints the current screen and returns the text it drew, one string a line. It paints on the
     * MIDlet's event thread, as the device does, so that no paint runs alongside the MIDlet's own;
     * if that thread stays busy for five seconds, it paints here.
     */
    public static String screenText() {
        settle();
        Image image = Image.createImage(240, 320);
        final TextRecorder recorder = new TextRecorder(image.getGraphics());
        final DisplayAccess display = display();
        final RuntimeException[] failure = new RuntimeException[1];
        final boolean[] painted = new boolean[1];
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
            public void run() {
                synchronized (painted) {
                    try {
                        display.paint(recorder);
                    } catch (RuntimeException e) {
                        failure[0] = e;
                    }
                    painted[0] = true;
                    painted.notifyAll();
                }
            }
        });
        synchronized (painted) {
            long end = System.currentTimeMillis() + 5000;
            while (!painted[0] && System.currentTimeMillis() < end) {
                try {
                    painted.wait(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            if (!painted[0]) {
                display.paint(recorder);
            } else if (failure[0] != null) {
                throw failure[0];
            }
        }
        return recorder.text();
    }

    /** Waits until the value is true, up to ten seconds; returns the last value seen. */
    public static boolean waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try {
                if (condition.holds()) {
                    return true;
                }
            } catch (Exception e) {
                // not there yet
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            pause(50);
        }
    }

    /** The screen as the display shows it, pixel by pixel (240 x 320, row after row). */
    public static int[] pixels() {
        Image image = Image.createImage(240, 320);
        display().paint(image.getGraphics());
        int[] rgb = new int[240 * 320];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Lets the MIDlet's event and paint work run before the test looks. */
    public static void settle() {
        pause(100);
        DisplayAccess display = display();
        if (display != null) {
            display.serviceRepaints();
        }
    }

    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static final class HeadlessContext implements EmulatorContext {
        private final DisplayComponent displayComponent = new NoUiDisplayComponent();
        private final InputMethod inputMethod = new J2SEInputMethod();
        private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
        private final FontManager fontManager = new J2SEFontManager();

        public DisplayComponent getDisplayComponent() {
            return displayComponent;
        }

        public InputMethod getDeviceInputMethod() {
            return inputMethod;
        }

        public DeviceDisplay getDeviceDisplay() {
            return deviceDisplay;
        }

        public FontManager getDeviceFontManager() {
            return fontManager;
        }

        public InputStream getResourceAsStream(String name) {
            return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
        }

        public boolean platformRequest(String url) {
            platformRequests.add(url);
            return false;
        }
    }
}
