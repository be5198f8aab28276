package unnamed;

import java.util.Vector;

/**
 * The tile keys that a traced view outline covers: each span {row, minCol, maxCol} of
 * BoundaryTracer becomes the keys of its tiles at the traced level.
 */
public final class RangeSampler {
    public int level;
    public int tileCount;
    public long[] tileKeys;
    private int minRow, maxRow, minCol, maxCol;

    public RangeSampler(Vector spans, MapScale projector, int level) {
        this.level = level;
        int count = 0;
        minRow = minCol = Integer.MAX_VALUE;
        maxRow = maxCol = Integer.MIN_VALUE;
        for (int i = 0; i < spans.size(); i++) {
            int[] span = (int[]) spans.elementAt(i);
            count += span[2] - span[1] + 1;
            minRow = Math.min(minRow, span[0]);
            maxRow = Math.max(maxRow, span[0]);
            minCol = Math.min(minCol, span[1]);
            maxCol = Math.max(maxCol, span[2]);
        }
        tileKeys = new long[count];
        for (int i = 0; i < spans.size(); i++) {
            int[] span = (int[]) spans.elementAt(i);
            for (int col = span[1]; col <= span[2]; col++) {
                tileKeys[tileCount++] = MapScale.packKey(col, span[0], level);
            }
        }
    }

    /**
     * The keys of the tiles ring - 1 steps from the centre tile of the outline (ring 1 is the centre
     * itself), or null when nothing was traced.
     */
    public long[] sampleAround(int ring) {
        if (tileCount == 0) {
            return null;
        }
        int row = (minRow + maxRow) >> 1, col = (minCol + maxCol) >> 1, d = ring - 1;
        Vector keys = new Vector();
        for (int y = row - d; y <= row + d; y++) {
            for (int x = col - d; x <= col + d; x++) {
                if ((Math.abs(y - row) == d || Math.abs(x - col) == d) && x >= 0 && y >= 0) {
                    keys.addElement(new Long(MapScale.packKey(x, y, level)));
                }
            }
        }
        long[] out = new long[keys.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = ((Long) keys.elementAt(i)).longValue();
        }
        return out;
    }
}
