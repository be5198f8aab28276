package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * An image from the program's resources (by id) or from reply bytes, drawn whole or by region.
 */
public final class GlyphSheet {
    public Image image;

    private GlyphSheet(Image image) {
        this.image = image;
    }

    /** The image named by resource id n (property "r" + n). */
    public static GlyphSheet load(int id) {
        try {
            return new GlyphSheet(Image.createImage("/" + AppUtil.getResourceString(id)));
        } catch (java.io.IOException e) {
            throw new IllegalArgumentException(e.toString());
        }
    }

    public static GlyphSheet forId(int id) {
        return load(id);
    }

    public static GlyphSheet get(int id) {
        return load(id);
    }

    public static GlyphSheet load(byte[] data, int offset, int length) {
        return new GlyphSheet(Image.createImage(data, offset, length));
    }

    public final int getWidth() {
        return image.getWidth();
    }

    public final int getHeight() {
        return image.getHeight();
    }

    public final int width() {
        return getWidth();
    }

    public final int height() {
        return getHeight();
    }

    /** Draws the width by height region at (srcX, srcY) of the image at (x, y). */
    public final void drawRegion(Graphics g, int srcX, int srcY, int x, int y, int width, int height, Rect clip) {
        g.drawRegion(image, srcX, srcY, width, height, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
