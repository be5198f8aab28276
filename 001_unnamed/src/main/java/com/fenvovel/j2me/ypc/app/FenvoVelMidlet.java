package com.fenvovel.j2me.ypc.app;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.CommandScreen;
import unnamed.BaseScreenFactory;
import unnamed.ResourceCache;
import unnamed.AppServices;
import unnamed.SplashCanvas;
import unnamed.StartupTask;
import unnamed.StoreCache;
import unnamed.Screen;

/**
 * Application entry point. startApp runs the full setup only on the first start; later calls only
 * cycle the current screen.
 */
public class FenvoVelMidlet extends MIDlet {

    public static FenvoVelMidlet instance;

    private boolean setupDone;

    /**
     * Invoked when the MIDlet is started by the container.
     */
    public void startApp() {
        try {
            // Once setup has completed, a non-null current displayable is paused and resumed if it
            // is a Screen, and setup is skipped.
            if (setupDone && Display.getDisplay(this).getCurrent() != null) {
                if (Display.getDisplay(this).getCurrent() instanceof Screen) {
                    Screen screen = (Screen) Display.getDisplay(this).getCurrent();
                    screen.hide();
                    screen.show();
                }

                return;
            }

            // exit() reaches this MIDlet through this field, so it must be set before exit is
            // called.
            instance = this;

            // Setting the splash makes getCurrent non-null, so once setup completes every later
            // startApp takes the resume branch above.
            SplashCanvas splash = new SplashCanvas();
            splash.setFullScreenMode(true);
            Display.getDisplay(this).setCurrent(splash);

            CommandScreen.setScreenStack(AppServices.getScreenStack());

            BaseScreenFactory.init(AppServices.getMainController());

            AppServices.getScreenStack();

            StartupTask startupTask = new StartupTask(10);
            ResourceCache.getIcon(6).enqueue(startupTask,
                                  false);
            setupDone = true;
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Invoked when the MIDlet has been paused.
     */
    protected void pauseApp() {
    }

    /**
     * Invoked to indicate that the MIDlet has entered the
     * Destroyed state.
     * @param cond - if true, cleanup as much as possible.
     */
    protected void destroyApp(boolean cond) {
        // Records are flushed and icons cleared whatever the value of cond.
        StoreCache.flushAll();
        ResourceCache.clearIcons();
    }

    /**
     * Exit
     */
    public static void exit() {
        // exit calls destroyApp itself because notifyDestroyed does not invoke it.
        try {
            FenvoVelMidlet midlet = instance;
            midlet.destroyApp(true);
            midlet.notifyDestroyed();
        } catch (Exception exp) {
        }
    }
}
