/*
 * Keeps the text in a fixed char buffer, with the inherited length and cursorPos marking the used
 * part and the cursor. Edits go through insert and replace, which clip to the free room, move the
 * cursor and call relayout. layoutChildren then rewraps the text and sets the height. Keys go to
 * MultiTapInput, while commands from the renderer report taller text to the parent or ask for
 * focus.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A framed, wrapped text entry typed with MultiTapInput, up to its maximum length. Any format but
 * 0 makes it required: validate then names an empty field (text 131).
 */
public final class TextField extends InputHost {
    private char[] text;
    private int format;
    private int maxLength;
    private WrappedText renderer;
    private MultiTapInput input;

    public TextField(String value, int format, int maxLength) {
        this.format = format;
        this.maxLength = maxLength;
        // The buffer never grows, so maxLength is a hard limit on the text.
        text = new char[maxLength];
        renderer = new WrappedText(Resources.getFont("Font.small"), new Rect(), 0, 0);
        renderer.listener = this;
        // Starts 40 pixels wide and one small-font line plus 4 high, until layout rewraps it.
        bounds.set(0, 0, 40, Resources.getFont("Font.small").getHeight() + 4);
        input = new MultiTapInput(this);
        setText(value);
    }

    public TextField(String value, int unused, int kind, int flags, int format, int maxLength) {
        this(value, format, maxLength);
    }

    public final String getText() {
        return new String(text, 0, length);
    }

    public final void setText(String value) {
        // Emptying first makes setText replace the text instead of appending to it, and a null
        // value leaves the field empty.
        length = 0;
        cursorPos = 0;
        if (value != null) {
            char[] chars = AppUtil.toCharArray(value);
            // A longer value is cut, so "abcdef" with maxLength 4 keeps "abcd".
            insert(chars, 0, Math.min(chars.length, maxLength), 0);
        }
    }

    public final String validate() {
        if (length == 0 && format != 0) {
            return AppUtil.getPropertyById(131);
        }
        return null;
    }

    public final String getError() {
        return validate();
    }

    public final String getName() {
        return renderer.getText();
    }

    public final int maxLength() {
        return maxLength;
    }

    public final void insert(char[] chars, int offset, int count, int position) {
        // Clipped to the free room: on a full buffer count becomes 0, and only the cursor moves to
        // position.
        count = Math.min(count, maxLength - length);
        // The tail shifts right first to open a gap. Inserting "X" at 1 into "abc" moves "bc" to 2
        // and 3, which gives "aXbc" with the cursor at 2.
        System.arraycopy(text, position, text, position + count, length - position);
        System.arraycopy(chars, offset, text, position, count);
        length += count;
        cursorPos = position + count;
        relayout();
    }

    public final void replace(char[] chars, int offset, int count, int start, int end) {
        // Removes start to end by shifting the tail left, and null chars makes this a plain delete
        // with the cursor at start.
        System.arraycopy(text, end, text, start, length - end);
        length -= end - start;
        if (chars != null) {
            insert(chars, offset, count, start);
        } else {
            cursorPos = start;
            relayout();
        }
    }

    public final boolean moveCursor(int key) {
        int old = cursorPos;
        cursorPos = renderer.measureChars(text, length, key, cursorPos);
        return cursorPos != old;
    }

    public final void resize(int dWidth, int dHeight) {
        // Only the width follows the delta, because the height comes from the rewrapped text.
        bounds.width += dWidth;
        relayout();
    }

    public final void layoutChildren() {
        // Wraps to the width less 2 pixels of padding on each side, and adds the same padding to
        // the height.
        renderer.measureLine(text, length, bounds.width - 4, cursorPos);
        bounds.height = renderer.bounds.height + 4;
    }

    /** Keys go to the typing; 65561 (taller text) and 65560 (cursor moved) come from the renderer. */
    public final boolean handleCommand(int id, Object args) {
        if (id == 65561) {
            if (parent != null) {
                parent.onChildChanged(this);
            }
            return true;
        }
        if (id == 65560) {
            return requestFocus(this);
        }
        return input.handleEvent(id, args);
    }

    public final void onFocus() {
        super.onFocus();
        input.onShow();
    }

    public final void onBlur() {
        input.reset();
    }

    public final void paint(Graphics g) {
        input.paint(g);
    }

    public final void paint(Graphics g, boolean focused) {
        g.setColor(Resources.getColor(focused ? 6 : 9).rgb);
        g.drawRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
        renderer.setPosition(bounds.x + 2, bounds.y + 2);
        renderer.paint(g, text, focused && cursorVisible, false);
    }
}
