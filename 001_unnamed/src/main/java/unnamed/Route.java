/*
 * Holds one polyline as a flat array of x,y pairs. Set coords and pointCount before calling
 * computeSegmentLengths, which fills segmentLengths and totalLength using a scale the codec
 * derives from the first point's x. getName reads the label of the shape given to setOwner.
 */
package unnamed;

public final class Route {
	public int[][] pointGroups;
	public int pointCount;
	int totalLength;
	public int index;
	private int[] segmentLengths;
	/**
	 * Point i is stored at 2i and 2i+1; for example, point 3 uses indices 6 and 7.
	 */
	protected int[] coords;
	protected RouteShape owner;

	Route() {}

	public final String getName() {
		return owner.label;
	}

	public final void computeSegmentLengths(PackedNumberCodec utils) {
		int sin = utils.sineScaled(getX(0));
		int segmentLength;
		segmentLengths = new int[pointCount];
		int total = 0;

		int x1, y1, x2, y2;
		for (int i = 1; i < pointCount; i++) {
			x2 = getX(i);
			y2 = getY(i);

			x1 = getX(i - 1);
			y1 = getY(i - 1);

			segmentLengths[i - 1] = utils.interpolatedRatio((x2 - x1), (y2 - y1), sin);
			// A zero result falls back to the Manhattan distance. Example: (10,5) to (13,1) gives
			// 3 + 4 = 7. The last slot stays 0 because no segment follows the final point.
			if (segmentLengths[i - 1] == 0) {
				segmentLengths[i - 1] = Math.abs(x1 - x2) + Math.abs(y1 - y2);
			}

			segmentLength = segmentLengths[i - 1];
			total += segmentLength;
		}
		segmentLengths[pointCount - 1] = 0;

		totalLength = total;
	}

	public final void setCoords(int[] coords) {
		this.coords = coords;
	}

	public final int getX(int index1) {
		return coords[index1 << 1];
	}

	public final int getY(int index1) {
		return coords[(index1 << 1) + 1];
	}

	public final void setOwner(RouteShape shape) {
		owner = shape;
	}
}
