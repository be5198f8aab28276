package unnamed;

/**
 * The ARGB pixel buffer that CanvasPainter fills for translucent areas and then draws.
 */
public final class OffscreenBuffer {
    private int[] pixels = new int[0];
    private int width, height;

    /** Makes room for width x height pixels, all set to color. */
    public void allocate(int width, int height, int color) {
        this.width = width;
        this.height = height;
        if (pixels.length < width * height) {
            pixels = new int[width * height];
        }
        for (int i = 0; i < width * height; i++) {
            pixels[i] = color;
        }
    }

    /**
     * Draws the line through count points (x, y pairs in points) lineWidth pixels wide in the ARGB
     * color; each segment is first cut to the buffer widened by the line width.
     */
    public void readPixels(int[] points, int count, int lineWidth, int color) {
        for (int i = 1; i < count; i++) {
            int x0 = points[2 * i - 2], y0 = points[2 * i - 1];
            int dx = points[2 * i] - x0, dy = points[2 * i + 1] - y0;
            double t0 = 0, t1 = 1;
            int[] p = {-dx, dx, -dy, dy};
            int[] q = {x0 + lineWidth, width + lineWidth - x0, y0 + lineWidth, height + lineWidth - y0};
            for (int k = 0; k < 4; k++) {
                if (p[k] == 0) {
                    if (q[k] < 0) t1 = -1;
                } else if (p[k] < 0) {
                    t0 = Math.max(t0, (double) q[k] / p[k]);
                } else {
                    t1 = Math.min(t1, (double) q[k] / p[k]);
                }
            }
            int steps = (int) ((t1 - t0) * Math.max(Math.abs(dx), Math.abs(dy))) + 1;
            for (int s = 0; t0 <= t1 && s <= steps; s++) {
                double t = t0 + (t1 - t0) * s / steps;
                int cx = x0 + (int) (dx * t), cy = y0 + (int) (dy * t);
                for (int y = Math.max(0, cy - lineWidth / 2); y <= cy + lineWidth / 2 && y < height; y++) {
                    for (int x = Math.max(0, cx - lineWidth / 2); x <= cx + lineWidth / 2 && x < width; x++) {
                        pixels[y * width + x] = color;
                    }
                }
            }
        }
    }

    public int[] getPixels() {
        return pixels;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
