/*
 * Holds a mutable rectangle as left, top, width and height, and its setters all come down to set,
 * moveTo or translate. getX and getY return the centre, not the x and y fields, and intersect,
 * inset and union derive new extents.
 */
package unnamed;

/**
 * A rectangle in screen pixels. getX and getY give its centre.
 */
public final class Rect {
    public int x;
    public int y;
    public int width;
    public int height;

    public Rect() {
    }

    public Rect(int x, int y, int width, int height) {
        set(x, y, width, height);
    }

    public Rect(Rect other) {
        set(other);
    }

    public final void set(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public final void set(Rect other) {
        set(other.x, other.y, other.width, other.height);
    }

    public final void setRect(int x, int y, int width, int height) {
        set(x, y, width, height);
    }

    public final void setBounds(int x, int y, int width, int height) {
        set(x, y, width, height);
    }

    public final void moveTo(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void setPosition(int x, int y) {
        moveTo(x, y);
    }

    public final void setLocation(int x, int y) {
        moveTo(x, y);
    }

    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final void translate(int dx, int dy) {
        x += dx;
        y += dy;
    }

    public final void offset(int dx, int dy) {
        translate(dx, dy);
    }

    /** Takes dx off the left and right sides and dy off the top and bottom. */
    public final void inset(int dx, int dy) {
        set(x + dx, y + dy, width - 2 * dx, height - 2 * dy);
    }

    /**
     * Grows each side by the amounts: inflate(1, 2) on (5, 5, 10, 10) gives (4, 3, 12, 14).
     */
    public final void inflate(int dx, int dy) {
        inset(-dx, -dy);
    }

    public final int centerX() {
        // Integer division rounds down, so x 0 and width 5 give 2.
        return x + width / 2;
    }

    public final int centerY() {
        return y + height / 2;
    }

    public final int getX() {
        // Returns the centre, so code that needs the left edge must read x.
        return centerX();
    }

    public final int getY() {
        return centerY();
    }

    public final boolean isEmpty() {
        // Zero or negative sizes, such as those left by a large inset, count as empty.
        return width <= 0 || height <= 0;
    }

    public final boolean intersects(Rect other) {
        // Rectangles that only touch count as apart: (0, 0, 10, 10) and (10, 0, 5, 5) give an
        // overlap of width 0.
        return !intersect(other).isEmpty();
    }

    /** The overlap of both rectangles, empty when they do not meet. */
    public final Rect intersect(Rect other) {
        int left = Math.max(x, other.x);
        int top = Math.max(y, other.y);
        int right = Math.min(x + width, other.x + other.width);
        int bottom = Math.min(y + height, other.y + other.height);
        // Clamping at 0 keeps a gap from giving a negative size, and neither input changes.
        return new Rect(left, top, Math.max(0, right - left), Math.max(0, bottom - top));
    }

    public final void union(Rect other) {
        // Right and bottom are taken before x and y move, because they depend on the old position.
        int right = Math.max(x + width, other.x + other.width);
        int bottom = Math.max(y + height, other.y + other.height);
        x = Math.min(x, other.x);
        y = Math.min(y, other.y);
        width = right - x;
        height = bottom - y;
    }
}
