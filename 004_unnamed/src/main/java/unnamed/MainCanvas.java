/*
 * A full-screen canvas that sends each key press to UiManager's current handler and all painting
 * to UiManager. Key releases and repeats are ignored, and a size change asks the current screen
 * for a new layout and then refreshes.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas {

    public MainCanvas() {
        setFullScreenMode(true);
    }

    public void keyReleased(int keycode) {
    }

    public void keyPressed(final int keyCode) {
        UiManager.getHandler().handleKey(keyCode);
    }

    public void keyRepeated(final int keyCode) {
    }

    public void paint(Graphics g) {
        if (this.isShown()) { UiManager.paint(this, g); }
        // Resets the translation and the clip to the whole canvas, so the next paint starts from
        // the canvas origin.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, getWidth(), getHeight());
    }

    public void sizeChanged(int w, int h) {
        UiManager.getScreen().requestLayout();
        UiManager.refresh();
    }
}
