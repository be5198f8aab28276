package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The editable text that MultiTapInput types into: the cursor, the length and the edits.
 */
public abstract class InputHost extends Item {
    public int cursorPos;
    public int length;
    public boolean cursorVisible;

    /** The name of the property that lists the letters of each key. */
    public abstract String getName();

    public abstract int maxLength();

    public abstract void insert(char[] chars, int offset, int count, int position);

    /** Replaces the characters from start to end with count characters of chars, or none. */
    public abstract void replace(char[] chars, int offset, int count, int start, int end);

    public abstract boolean moveCursor(int key);

    public abstract void paint(Graphics g, boolean focused);
}
