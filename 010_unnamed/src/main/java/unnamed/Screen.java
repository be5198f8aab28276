package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * A full-screen canvas of the program.
 */
public abstract class Screen extends Canvas {
    /** Its own soft keys (-6, -7) reach it only in full-screen mode. */
    protected Screen() {
        setFullScreenMode(true);
    }

    /** An option row was chosen: it acts as the option's command. */
    public abstract void selectOption(int index);
}
