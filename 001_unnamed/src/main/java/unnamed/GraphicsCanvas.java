/*
 * Declares the drawing operations callers work through: rectangle drawing and filling, clipping,
 * translation and origin, colour, font and alpha state with save and restore, anchored text and
 * image drawing, an intersection test, and reading pixels into an int array.
 */
package unnamed;

/**
 * Vector drawing context abstraction.
 */
public interface GraphicsCanvas {
    void setFont(TextLayoutSource font);
    void drawRect(int x, int y, int w, int h);
    void clipRect(int x, int y, int w, int h);
    void setClip(int x, int y, int w, int h);
    void translate(int x, int y);
    void setColor(int argb);
    TextLayoutSource getFont();
    void reset();
    int getColor();
    void save();
    void setOrigin(int x, int y);
    void drawObject(Object obj);
    boolean intersects(int x, int y, int w, int h);
    void setAlpha(int dummy, int layerHash, int opacity);
    void restore();
    void readPixels(int[] dest, int y);
    void fillRect(int x, int y, int w, int h);
    void drawString(String str, int x, int y, int anchor);
    void drawImage(RouteHost bmp, int x, int y, int anchor);
}
