package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * A full-screen canvas of the program.
 */
public abstract class Screen extends Canvas {
    /** An option row was chosen: it acts as the option's command. */
    public abstract void selectOption(int index);
}
