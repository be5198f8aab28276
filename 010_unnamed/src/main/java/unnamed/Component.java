package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A laid-out element of a screen: bounds, focus, painting and keys.
 */
public class Component extends FormField {
    public boolean focused;

    public boolean isFocused() {
        return focused;
    }

    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void layoutAt(int x, int y, int width, int height) {
        setBounds(x, y, width, height);
    }

    /** A shown element also counts as selected, as the forms read it. */
    public void setVisible(boolean visible) {
        this.visible = visible;
        this.selected = visible;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void paint(Graphics g) {
    }

    public boolean handleKey(int keyCode) {
        return false;
    }

    /** The text this element shows, for screens that list their elements as lines. */
    public String text() {
        return "";
    }
}
