/*
 * Double-buffers drawing: painting goes through the inherited graphics field into a 240x320
 * off-screen image, and save copies that image onto the Graphics last passed to drawObject, which
 * must therefore come first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BufferedCanvas extends CanvasPainter {

    private Graphics target;
    private Image buffer;

    public BufferedCanvas()
    {
        buffer = Image.createImage(240, 320);
        graphics = buffer.getGraphics();
    }

    public final void drawObject(Object obj)
    {
        target = (Graphics)obj;
    }

    public final void save()
    {
        super.save();
        // copy the off-screen buffer to the target, anchored top-left
        target.drawImage(buffer, 0, 0, 20);
    }
}
