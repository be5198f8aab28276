package unnamed;

import javax.microedition.lcdui.Display;

/**
 * The device display that the screen stack shows its views on.
 */
public final class DisplayWrapper {
    public final Display lcdDisplay;

    public DisplayWrapper(Display lcdDisplay) {
        this.lcdDisplay = lcdDisplay;
    }

    /** The view on display, or null when the display shows something that is not a view. */
    public View getCurrent() {
        Object current = lcdDisplay.getCurrent();
        return current instanceof View ? (View) current : null;
    }
}
