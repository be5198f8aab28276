package emailapp.screen;

import emailapp.app.MailApp;
import emailapp.mailbox.AppContext;
import emailapp.widget.FormItem;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Puts screens on the display. A screen is a Displayable, or a descriptor that the application
 * controller turns into one: {Short code, String notice, Short direction or Boolean, Object parent, -,
 * the screen after a sign-in}.
 * Codes: 0 the mailbox list, 1 home, 2 the message view, 4097 new mail, 4098 forward,
 * 4099 reply to all, 4100 reply, 4101 open a local message, 4103 the sign-in form,
 * 4115 settings.
 */
public final class ScreenManager {

    public static final short LIST = 0;
    public static final short HOME = 1;
    public static final short MESSAGE = 2;

    public static ScreenManager instance;

    public final Display display;
    private Displayable dialog;
    /** The screen set last: the display shows it only some time after the call that sets it. */
    private Displayable shown;

    public ScreenManager(Display display) {
        this.display = display;
        instance = this;
    }

    /** Shows a Displayable, or the screen a descriptor names. */
    public void show(Object screen) {
        if (screen instanceof emailapp.widget.CanvasForm) {
            setCurrent(((emailapp.widget.CanvasForm) screen).view);
        } else if (screen instanceof Displayable) {
            setCurrent((Displayable) screen);
        } else if (screen instanceof Object[]) {
            AppContext.instance.restoreScreen((Object[]) screen);
        }
    }

    public boolean isShown(emailapp.widget.CanvasForm form) {
        return current() == form.view;
    }

    public void setCurrent(Displayable screen) {
        shown = screen;
        display.setCurrent(screen);
    }

    /** The screen shown, or about to be. */
    public Displayable current() {
        return shown != null ? shown : display.getCurrent();
    }

    public static Object[] getMainScreen() {
        return new Object[]{new Short(HOME), null, null, null, null, null};
    }

    /** The mailbox list, with a notice on top when text is given. */
    public static Object[] createStatusScreen(String text) {
        return new Object[]{new Short(LIST), text, null, null, null, null};
    }

    /** The message view of the current message; direction 1 loads more of its text. */
    public static Object[] createChildScreen(short direction, Object parent) {
        return new Object[]{new Short(MESSAGE), null, new Short(direction), parent, null, null};
    }

    public static Object[] createScreen(short code, String text, Object parent, boolean flag) {
        return new Object[]{new Short(code), text, new Boolean(flag), parent, null, null};
    }

    public static Object[] createMessageScreen(short code, Object parent) {
        return createScreen(code, null, parent, false);
    }

    public static Object[] getCurrentScreen() {
        return AppContext.instance.getCurrent();
    }

    public static boolean hasDialog() {
        return instance.dialog != null && instance.display.getCurrent() == instance.dialog;
    }

    public void dismissDialog() {
        dialog = null;
    }

    /** Opens a web address or a phone number (link type 10 web, 11 phone) on the device. */
    public void openLink(String target, int type) {
        try {
            MailApp.midlet.platformRequest(type == 10 && !target.startsWith("http") ? "http://" + target : target);
        } catch (Exception e) {
        }
    }

    /** Opens the device's text editor on a field; OK puts the text back into it. */
    public void edit(final FormItem field, String title, String text, int maxLength, int flags) {
        final Displayable back = current();
        final TextBox box = new TextBox(title == null ? "" : title, text, Math.max(maxLength, text.length() + 1),
                (flags & 0x10000) != 0 ? TextField.PASSWORD : TextField.ANY);
        final Command ok = new Command("OK", Command.OK, 1);
        box.addCommand(ok);
        box.addCommand(new Command("Cancel", Command.CANCEL, 1));
        box.setCommandListener(new CommandListener() {
            public void commandAction(Command c, Displayable d) {
                if (c == ok) {
                    field.setText(box.getString());
                }
                dialog = null;
                setCurrent(back);
            }
        });
        dialog = box;
        setCurrent(box);
    }
}
