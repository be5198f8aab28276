package emailapp.app;

import emailapp.lang.Strings;
import emailapp.mailbox.AppContext;
import emailapp.protocol.MessageListener;
import emailapp.protocol.Response;
import emailapp.screen.ScreenManager;

import javax.microedition.midlet.MIDlet;

/** The e-mail client's MIDlet: loads the strings and starts the application controller. */
public final class MailApp extends MIDlet {

    public static MailApp midlet;
    /** The application controller, which restores the screens that descriptors name. */
    public static AppContext screens;
    /** Shows a request's progress on the status screen. */
    public static final MessageListener defaultPolicy = new MessageListener() {
        public void report(String text, int progress, Response response, Object context) {
            if (text != null && screens != null) {
                screens.showStatus(text, progress, false);
            }
        }
    };

    public MailApp() {
        midlet = this;
    }

    protected void startApp() {
        if (screens == null || screens.midlet != this) {
            Strings.init();
            screens = new AppContext(this);
            screens.start();
        } else {
            screens.paused = false;
            screens.resume();
        }
    }

    protected void pauseApp() {
        screens.paused = true;
    }

    protected void destroyApp(boolean unconditional) {
    }

    /** The mailbox list with a notice. */
    public static Object[] buildArgs(String notice) {
        return ScreenManager.createStatusScreen(notice);
    }

    /** Home with the message of the given id (-1: none). */
    public static Object[] buildErrorArgs(int messageId) {
        Object[] args = ScreenManager.getMainScreen();
        args[1] = messageId < 0 ? null : Strings.getMessage(messageId);
        return args;
    }

    public static Object[] getArgs() {
        return screens.getCurrent();
    }

    public static Object[] getMenuArgs() {
        return ScreenManager.getMainScreen();
    }

    /** The menu to go back to from the current screen: home. */
    public static Object[] buildMenu(Object[] current, Object[] menu) {
        return menu;
    }

    /** The message view in place of the list that args names. */
    public static Object[] withPrefix(short direction, Object[] args) {
        return ScreenManager.createChildScreen(direction, args);
    }
}
