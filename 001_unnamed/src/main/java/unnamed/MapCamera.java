/*
 * Converts between world coordinates and view pixels, writing the result back into the array
 * passed in. setZoom fixes the world origin and setMapIndex fixes the shift that scales world
 * offsets. A tilted view needs updateMatrix after setTilt before it uses the new angle.
 * projectPoint subtracts the origin, shifts, rotates when tilted and centres the point.
 * unprojectPoint reverses these steps and clamps the result. World points are laid out [y, x] and
 * screen points [x, y].
 */
package unnamed;

/*
 * MapCamera - camera/projection system for the map view.
 * Handles projection between world coordinates and screen pixels.
 */
public final class MapCamera {

    /**
     * Read by computeSin with linear interpolation between neighbouring entries. Folded angles
     * stay within 0..90, so index+1 never passes 23.
     */
    private static int[] sinTable = {8192, 8172, 8112, 8012, 7874, 7697, 7483, 7233, 6947, 6627, 6275, 5892, 5481, 5043, 4580, 4096, 3591, 3068, 2531, 1981, 1422, 856, 285, -285};
    private MapScale projection;

    private int viewWidth;
    private int viewHeight;

    private int scale;


    private int tilt;


    private int mapIndex;

    private int rotation = 0;
    private int baseAngle = 270;

    /**
     * Used as a right shift in projectPoint and as a left shift in unprojectPoint.
     */
    private int shift;

    /**
     * Subtracted after projecting and added back before unprojecting, so the two stay inverse.
     */
    protected int offsetX = 0;
    protected int offsetY = 0;

    private NavigationController viewport;
    private int originX;
    private int originY;
    private PackedNumberCodec codec;
    private int matrixA = 0;
    private int matrixB = 0;
    private int matrixC = 0;
    private int matrixD = 0;

    protected MapCamera(MapScale projection, NavigationController viewport, PackedNumberCodec codec) {
        this.projection = projection;
        this.viewport = viewport;
        this.codec = codec;
    }

    public final void setWidth(int i) {
        this.viewWidth = i;
    }

    public final void setHeight(int i) {
        this.viewHeight = i;
    }

    public final int getWidth() {
        return this.viewWidth;
    }

    public final int getHeight() {
        return this.viewHeight;
    }

    public final void setZoom(int scale, int column) {
        this.originX = MapScale.getColumnOffset(column);
        this.originY = MapScale.getCellHeight(scale);
        this.scale = scale;

        // Integer division: scale 250000 gives computeSin(2).
        this.rotation = computeSin(this.scale / 100000);
    }

    public final void setTilt(int i) {
        this.tilt = i;
        this.baseAngle = 270 - this.tilt;

        computeSin(this.baseAngle + 270);
        computeSin(this.baseAngle);
    }

    public final void setMapIndex(int i) {
        this.mapIndex = i;
        this.shift = this.projection.findZoomLevel(this.mapIndex);
    }

    // Computes the rotation matrix for the current tilt
    public final void updateMatrix() {
        // A equals D and C is the negative of B. The projection shifts their products right by 16,
        // so they act as fixed point with 16 fractional bits.
        this.matrixA = this.codec.cosine(this.tilt << 8);
        this.matrixB = this.codec.sine(this.tilt << 8);
        this.matrixC = -this.matrixB;
        this.matrixD = this.matrixA;
    }

    public final int getTilt() {
        return this.tilt;
    }

    public final int getRotation() {
        return this.rotation;
    }

    /**
     * Folds the absolute angle mod 360 into 0..90 and flips the sign in the second and third
     * quarters: 300 becomes f(60), 200 becomes -f(20) and 100 becomes -f(80). Angle 10 then gives
     * index 2 and factor 2, an equal blend of entries 2 and 3. factor weights the upper entry, and
     * the shift by 2 divides by 4.
     */
    private int computeSin(int angle) {
        int remainder;
        if ((remainder = Math.abs(angle) % 360) > 270) {
            return computeSin(360 - remainder);
        }
        if (remainder > 180) {
            return -computeSin(remainder - 180);
        }
        if (remainder > 90) {
            return -computeSin(180 - remainder);
        }

        int index;
        int factor;

        index = remainder / 4;
        factor = remainder % 4;
        return (sinTable[index + 1] * factor + sinTable[index] * (4 - factor)) >> 2;
    }

    public final int projectPoint(int[] point, int zoom, boolean flag) {
        int shift = this.shift;
        int originX = this.originX;
        int originY = this.originY;
        int[] coords = point;
        int c1 = coords[1];
        int c0 = coords[0];
        this.viewport.getCompassOverlay();
        int px;
        int py;
        if (this.tilt == 0) {
            // With originX 1000, shift 2 and c1 1400 this gives 100. Adding half of a 240-wide
            // view gives 220, before offsetX is taken off.
            px = (c1 - originX) >> shift;
            py = (c0 - originY) >> shift;
        } else {
            long k1 = (long) ((c1 - originX) >> shift);
            long k2 = (long) ((c0 - originY) >> shift);
            long h11 = this.matrixA * k1;
            if (this.matrixC != 0) {
                h11 += this.matrixC * k2;
            }
            long h12 = this.matrixD * k2;
            if (this.matrixB != 0) {
                h12 += this.matrixB * k1;
            }
            px = (int) (h11 >> 16);
            py = (int) (h12 >> 16);
        }
        long width = (long) this.viewWidth;
        long height = (long) this.viewHeight;
        px += (int) (width >> 1);
        py += (int) (height >> 1);
        coords[0] = px - this.offsetX;
        coords[1] = py - this.offsetY;
        return 0;
    }


    /**
     * Unprojects rather than projects, recomputing the shift from the projection for the current
     * mapIndex.
     */
    public final int projectPointDefault(int[] point, boolean flag) {
        MapScale scale = this.projection;
        int index = this.mapIndex;
        int originX = this.originX;
        int originY = this.originY;
        return unprojectPoint(point, scale.findZoomLevel(index), originX, originY);
    }

    public final int unprojectPoint(int[] point, int shift, int d_x, int d_y) {
        this.viewport.getCompassOverlay();

        int width = this.viewWidth;
        int height = this.viewHeight;
        int outX;
        int outY;

        // Undoes the centring and offset from projectPoint before scaling back up.
        int dx = point[0] - (width / 2) + this.offsetX;
        int dy = point[1] - (height / 2) + this.offsetY;
        if (this.tilt == 0) {
            outX = (dx << shift) + d_x;
            outY = (dy << shift) + d_y;
        } else {
            long k1 = (long) (dx << shift);
            long k2 = (long) (dy << shift);
            long h11 = this.matrixA * k1;

            if (this.matrixC != 0) {
                // Negated off-diagonal entries apply the rotation opposite to the one in
                // projectPoint.
                h11 += (-this.matrixC) * k2;
            }
            long h12 = this.matrixD * k2;

            if (this.matrixB != 0) {
                h12 += (-this.matrixB) * k1;
            }
            outX = ((int) (h11 >> 16)) + d_x;
            outY = ((int) (h12 >> 16)) + d_y;
        }

        // Results are clamped to 0..33554431, so points outside the range land on its edge.
        int max = 33554431;
        if (outX < 0) {
            outX = 0;
        }
        if (outY < 0) {
            outY = 0;
        }
        if (outX > max) {
            outX = max;
        }
        if (outY > max) {
            outY = max;
        }
        point[0] = outY;
        point[1] = outX;

        return 0;
    }

    public final int getShift() {
        return this.shift;
    }
}
