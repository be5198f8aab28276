/*
 * Holds a plain mutable rectangle whose public fields the getters return unchanged.
 */
package unnamed;

/**
 * A rectangle: a saved clip of ClipCanvas.
 */
public final class Rect {
    public int x, y, width, height;

    public Rect() {
    }

    /**
     * The four values are stored exactly as given.
     */
    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
