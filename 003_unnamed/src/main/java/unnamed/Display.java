/*
 * Screens are kept in one static Vector whose last element is the top; show moves a screen there,
 * close removes it, and both update current.screen. Every repaint request redraws the whole
 * canvas. Paint lays out each screen, then draws from the last full-height one upward. Key presses
 * become command codes and go only to the top screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The one Canvas and its stack of screens. The top screen gets the keys, mapped to command codes:
 * 65537 for the left soft key, 65543 for the right one (back, or first a delete in a text), 65536
 * for clear, 65538 to 65541 for up, down, left and right, 65542 for select, 65544 for '*'
 * (symbols); other keys keep their character code.
 */
public final class Display extends Canvas implements EventHandler {
    /**
     * Both fields point at the most recently constructed Display, which the static calls use.
     */
    public static Display canvas;
    public static Display current;
    public static javax.microedition.lcdui.Display display;
    public static javax.microedition.lcdui.Display dispatcher;
    private static Vector screens = new Vector();

    public Rect bounds;
    public Component root;
    public Component screen;

    public Display(javax.microedition.lcdui.Display lcdui) {
        setFullScreenMode(true);
        canvas = current = this;
        // A new canvas starts with an empty stack, dropping any screens from an earlier one.
        screens.removeAllElements();
        display = dispatcher = lcdui;
        bounds = new Rect(0, 0, getWidth(), getHeight());
        root = new Panel(bounds.width, bounds.height);
        lcdui.setCurrent(this);
    }

    public static void show(Component next) {
        // Removing the screen first keeps it on the stack at most once: showing A on [A, B] gives
        // [B, A].
        screens.removeElement(next);
        screens.addElement(next);
        next.visible = true;
        current.screen = next;
        repaint(next);
    }

    public static void push(Component next) {
        show(next);
    }

    /** Takes the screen off the stack wherever it is; the one below becomes the top. */
    public static void close(Component gone) {
        screens.removeElement(gone);
        gone.visible = false;
        // With an empty stack the canvas has no screen and paints only the eraser.
        current.screen = screens.isEmpty() ? null : (Component) screens.lastElement();
        repaint(gone);
    }

    public static void close(Component gone, boolean now) {
        close(gone);
    }

    public static void dismiss(Component gone) {
        close(gone);
    }

    public static void back(Component gone) {
        close(gone);
    }

    public static void pop(Component gone, boolean now) {
        close(gone);
    }

    public static void replace(Component gone, boolean now) {
        close(gone);
    }

    public static void refresh(Component screen) {
        close(screen);
    }

    public static void setBusy(Component screen, boolean busy) {
        repaint(screen);
    }

    public static boolean isShown(Component component) {
        // A component counts as shown when its topmost ancestor is anywhere on the stack, even
        // under another screen.
        while (component.parent != null) {
            component = component.parent;
        }
        return screens.contains(component);
    }

    public static void repaint(Component screen) {
        // The argument is not used; the whole canvas is redrawn.
        redraw();
    }

    public static void redraw() {
        if (canvas != null) {
            canvas.repaint();
        }
    }

    /** The screens as a stack, bottom first. */
    public static Vector screens() {
        return screens;
    }

    public final boolean handleEvent(int id, Object data) {
        redraw();
        return true;
    }

    protected final void paint(Graphics g) {
        GraphicsUtil.setClip(g, bounds);
        Painter eraser = (Painter) Resources.get("Window.eraser");
        eraser.paint(g, bounds);
        // Painting works from a snapshot of the stack.
        Object[] stack = new Object[screens.size()];
        screens.copyInto(stack);
        int first = 0;
        // Layout runs for every screen, hidden ones too, before heights are compared. For [A full,
        // B full, C popup], first ends at 1, so B and then C are painted.
        for (int i = 0; i < stack.length; i++) {
            ((Component) stack[i]).layoutChildren();
            // Screens under a full-screen one are hidden; popups let the screen below show.
            if (((Component) stack[i]).bounds.height >= bounds.height) {
                first = i;
            }
        }
        for (int i = first; i < stack.length; i++) {
            // The clip goes back to the whole canvas before each screen, so one screen's clip does
            // not cut the next.
            GraphicsUtil.setClip(g, bounds);
            ((Component) stack[i]).paint(g);
        }
    }

    protected final void keyPressed(int keyCode) {
        int command = toCommand(keyCode);
        // Keys do nothing when there is no screen.
        if (screens.isEmpty()) {
            return;
        }
        Component top = (Component) screens.lastElement();
        // Screens with a command bar take the key through handleKeyEvent; others get it as a
        // command with no argument.
        if (top instanceof ScreenWithCommandBar) {
            ((ScreenWithCommandBar) top).handleKeyEvent(command);
        } else {
            top.handleCommand(command, null);
        }
        repaint();
    }

    protected final void keyRepeated(int keyCode) {
        // A held key repeats as a series of presses.
        keyPressed(keyCode);
    }

    private int toCommand(int keyCode) {
        switch (keyCode) {
            case -6:
                return 65537;
            case -7:
                return 65543;
            case -8:
                return 65536;
            case '*':
                return 65544;
        }
        // Codes from 32 up, such as digits and '#', pass on as their characters with no game
        // action lookup; '*' is caught above.
        if (keyCode >= 32) {
            return keyCode;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return 65538;
            case DOWN:
                return 65539;
            case LEFT:
                return 65540;
            case RIGHT:
                return 65541;
            case FIRE:
                return 65542;
        }
        // Codes with no mapping keep their value.
        return keyCode;
    }
}
