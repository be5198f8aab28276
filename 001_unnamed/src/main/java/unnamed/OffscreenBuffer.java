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

    /** Fills row y of the buffer with color at the given alpha (0 to 15, 15 opaque) into array. */
    public void readPixels(int[] array, int y, int alpha, int color) {
        int argb = ((alpha * 255 / 15) << 24) | (color & 0xFFFFFF);
        for (int x = 0; x < width && y * width + x < pixels.length; x++) {
            pixels[y * width + x] = argb;
        }
        if (array != null) {
            System.arraycopy(pixels, y * width, array, 0, Math.min(array.length, width));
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
