/*
 * Looks up device key codes through a blank Canvas. Each getter passes a fixed MIDP game-action
 * constant to Canvas.getKeyCode, which returns the key the handset binds to that action.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class KeyMap {
    public Canvas canvas = new BlankCanvas();

    public final int getLeftSoftKey() {
        return this.canvas.getKeyCode(8);
    }

    public final int getRightSoftKey() {
        return this.canvas.getKeyCode(1);
    }

    public final int getFireKey() {
        return this.canvas.getKeyCode(6);
    }

    public final int getUpKey() {
        return this.canvas.getKeyCode(2);
    }

    public final int getDownKey() {
        return this.canvas.getKeyCode(5);
    }
}
