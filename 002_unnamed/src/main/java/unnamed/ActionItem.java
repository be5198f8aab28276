package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A menu entry that runs an action when it is picked: ScreenManager only calls onShow on a screen
 * that is not focusable, and that runs the action.
 */
public abstract class ActionItem extends RemixScreen {
    public ActionItem(GameMenuCanvas owner, String label) {
        super(label);
    }

    public abstract void run();

    public boolean isFocusable() {
        return false;
    }

    public void onShow() {
        run();
    }

    public void paint(Graphics g) {
    }
}
