package unnamed;

/**
 * The four screen corners of a map tile that is still loading.
 */
public final class ScreenRect {
    public int x1, y1, x2, y2, x3, y3, x4, y4;
}
