package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import unnamed.ImageFont;
import unnamed.PurchaseScreen;
import unnamed.ResourceBank;

/**
 * The game's start: it runs behind the licence gate, and the gate calls startGame with the mode
 * it granted (1 full, 0 demo), which is all this short form of the game shows.
 */
public class MonkeyApp extends MIDlet {

    /** Resource id of the font drawn in /res/157.png; glyph n stands for the character 33 + n. */
    private static final int FONT_ID = 1;

    private static final String[] MODE_NAMES = {"DEMO", "FULL"};

    protected void startApp() {
        PurchaseScreen.start(this, this);
    }

    public void startGame(final int mode, final boolean resumed) {
        final ImageFont font = ImageFont.loadFont(new ResourceBank(), FONT_ID, 1);
        Display.getDisplay(this).setCurrent(new Canvas() {
            protected void paint(Graphics g) {
                g.setColor(0x000000);
                g.fillRect(0, 0, getWidth(), getHeight());
                byte[] text = glyphs(MODE_NAMES[mode] + (resumed ? "-RESUMED" : ""));
                font.drawText(g, text, 0, text.length, getWidth() / 2, getHeight() / 2,
                        ImageFont.DRAW_HCENTER | ImageFont.DRAW_VCENTER);
            }
        });
    }

    /** Both modes are in the game; the gate decides which one runs. */
    public boolean isModeAvailable(int mode) {
        return mode == 0 || mode == 1;
    }

    public void exit() {
        destroyApp(true);
        notifyDestroyed();
    }

    private static byte[] glyphs(String s) {
        byte[] text = new byte[s.length()];
        for (int i = 0; i < text.length; i++) {
            text[i] = (byte) (s.charAt(i) - 33);
        }
        return text;
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
