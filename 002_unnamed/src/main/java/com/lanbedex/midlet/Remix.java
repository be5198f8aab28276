package com.lanbedex.midlet;

import com.lanbedex.util.PersistentHashTable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AppProperties;
import unnamed.AppRuntimeException;
import unnamed.AudioThread;
import unnamed.DataSourceFactory;
import unnamed.DownloadThread;
import unnamed.GameMenuCanvas;
import unnamed.StartupThread;
import unnamed.UiThread;

/**
 * The entry point for the J2ME application.
 */
public final class Remix extends MIDlet {

    /**
     * The directory in which Remix files are stored
     */
    public static final String REMIX_DIRECTORY = "mspot/remix/";

    /**
     * The directory underneath REMIX_DIRECTORY in which songs are cached.
     */
    public static final String MUSIC_DIRECTORY = "music/";

    /**
     * The only instance of Remix.
     */
    private static Remix instance;

    /**
     * Application configuration.
     */
    public final PersistentHashTable config
            = new PersistentHashTable();

    /**
     * Initialization status.
     */
    private boolean started = false;

    /**
     * Indicates whether assertions are checked.
     */
    public static boolean assertionsEnabled() {
        // Always returns true, so remixAssert(boolean, String) throws on every false condition and
        // every fail call throws.
        return true;
    }

    /**
     * Asserts that b is true.
     *
     * @param b a boolean value to test.
     */
    public static void remixAssert(boolean b, String ctx, String msg,
            String arg) {
        // The message is concatenated only when the check fails, so callers pass its parts rather
        // than one prebuilt string and passing checks build nothing.
        if (!b) {
            fail(ctx + msg + ", " + arg);
        }
    }

    public static void remixAssert(boolean b, String ctx, String msg,
            int arg) {
        if (!b) {
            fail(ctx + msg + ", " + arg);
        }
    }

    public static void remixAssert(boolean b, String s, String msg) {
        if (!b) {
            fail(s + msg);
        }
    }

    public static void remixAssert(boolean b, String s, int arg,
            int arg2) {
        if (!b) {
            fail(s + arg + ", " + arg2);
        }
    }

    public static void remixAssert(boolean b, String s, int action) {
        if (!b) {
            fail(s + action);
        }
    }

    /**
     * Only this overload throws. The others build their message and reach it through fail, which
     * passes false.
     */
    public static void remixAssert(boolean b, String msg) {
        if (assertionsEnabled()) {
            if (!b) {
                throw new AppRuntimeException(msg);
            }
            return;
        }
    }

    /**
     * Asserts that a situation has never happened.
     *
     * @param msg a description of the situation.
     */
    public static void fail(String msg) {
        remixAssert(false, msg);
    }

    /**
     * Fetches the current Remix instance.
     *
     * @return the application instance.
     */
    public static Remix getInstance() {
        return instance;
    }

    /**
     * Constructs a new application instance.
     */
    public Remix() {
        // The check runs before instance is overwritten, so a second construction throws and the
        // first instance stays registered.
        remixAssert(instance == null, "Remix<init>: "
                + "instance of this MIDlet already exists");
        instance = this;
        // AppProperties lookups throw until this runs. Classes that read descriptor properties in
        // static initializers, such as MediaParser, must not load before construction.
        AppProperties.setMidlet(this);
    }

    /**
     * Starts the application; this method is called when the
     * Application Management Software (AMS) has called the application's
     * constructor.
     */
    public final void startApp() {
        // The AMS calls startApp again after a pause. This guard keeps menus from being rebuilt
        // and threads from being started twice.
        if (started) {
            return;
        }
        // Connection limits are set before any of the threads below is started.
        DataSourceFactory.getInstance().setMaxConnections(0, 1);
        DataSourceFactory.getInstance().setMaxConnections(1, 3);

        // Menus are built before the threads start and before the canvas becomes current.
        GameMenuCanvas.getInstance().buildMenus();
        startThread(UiThread.getInstance());
        startThread(AudioThread.getInstance());
        startThread(DownloadThread.getInstance());
        startThread(StartupThread.getInstance());
        
        Display.getDisplay(this).setCurrent(GameMenuCanvas.getInstance());

        // if we've gotten this far, then all of the threads have been started.
        started = true;
    }

    /**
     * Does nothing when the application is paused.
     */
    public final void pauseApp() {
    }

    /**
     * Calls destroyApp with unconditional set to true and then notifies the AMS
     * that the MIDlet has been destroyed.
     */
    public final void quitApp() {
        // The AMS does not call destroyApp after notifyDestroyed, so cleanup has to run here
        // first.
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * Shuts down the application by stopping the UI thread.
     *
     * @param unconditional ignored.
     */
    public final void destroyApp(boolean unconditional) {
        // Only the UI thread is asked to stop. The argument has no effect, and this never throws
        // MIDletStateChangeException.
        UiThread.getInstance().requestStop();
    }

    /**
     * Retrieves the application configuration.
     *
     * @return the configuration.
     */
    public final PersistentHashTable getConfig() {
        return config;
    }

    /**
     * Starts a thread and, if invoking thread.start() throws an exception,
     * raises a more helpful error message.
     *
     * @param thread a thread to start
     */
    private static void startThread(Thread thread) {
        try {
            // A live thread is skipped. A thread that has already finished is not alive, so start
            // is attempted and throws IllegalThreadStateException, which is wrapped below.
            if (!thread.isAlive()) {
                thread.start();
            }
        } catch (Exception e) {
            // Rethrown with the thread name, so the failure shows which of the startup threads
            // could not start.
            throw new IllegalStateException("Failed to start thread "
                    + thread.getName()
                    + ": " + e);
        }
    }
}
