/*
 * Draws the visible part of a route as one polyline. draw converts the renderer's area, widened by
 * 25 units, into route coordinates and keeps the shapes and point groups whose boxes can meet it.
 * It then finds the first and last route points inside that box and has each shape between them
 * simplify its points. The merged points are thinned by dropping near-collinear vertices,
 * projected to the screen and handed to the canvas in the highlight color. routePoints is rebuilt
 * on each call, and any Throwable inside draw ends it without drawing.
 */
package unnamed;

public final class RouteRenderer extends SizedComponent {

	private MapLayerData routeData;
	/**
	 * Merged route points; draw replaces this array with one of exactly totalPoints entries before
	 * using it.
	 */
	private int[][] routePoints = new int[10][];
	private NavigationController mapView;

	/**
	 * The superclass gets a size of 0 by 0; draw reads its area from the map camera instead.
	 */
	public RouteRenderer(MapLayerData data, NavigationController view, ContextFactory context) {
		super(0, 0, context);
		this.routeData = data;

		this.mapView = view;
	}

	/**
	 * Returns -1 when every point's region code shares a set bit, else 0. A zero code ends the
	 * check at once with 0; otherwise each code is ANDed into one mask per bit 1, 2, 4 and 8.
	 * Example: codes 2 and 6 leave bit 2 set, giving -1; codes 1 and 2 clear every mask, giving 0.
	 * An inverted range returns 0, and an empty points array keeps all four bits, returning -1.
	 */
	private static int checkIntersection(int[][] points, int[][] range, BoundaryTracer engine) {
		int minX = range[0][0], minY = range[0][1], maxX = range[1][0], maxY = range[1][1];

		if (maxX - minX < 0) {
			return 0;
		}

		if (maxY - minY < 0) {
			return 0;
		}

		int compound0 = 2, compound1 = 1, compound2 = 8, compound3 = 4;

		for (int p = 0; p < points.length; p++) {
			int code = 0;
			if ((code = BoundaryTracer.regionCode(points[p][0], points[p][1], minX, minY, maxX,
					maxY)) == 0) {
				return 0;
			}

			compound0 = compound0 & code;
			compound1 = compound1 & code;
			compound2 = compound2 & code;
			compound3 = compound3 & code;
		}

		int union = compound0 | compound1 | compound2 | compound3;

		if (union != 0) {
			return -1;
		}

		return 0;
	}

	public final void draw(GraphicsCanvas g, int width, int height) {
		final MapLayerData data = this.routeData;

		final GraphicsCanvas canvas = g;
		final long started = System.currentTimeMillis();

		MapCamera controller = this.mapView.getMapRenderer();
		BoundaryTracer analyzer = this.mapView.getRouteOverlay();
		long deltaX = 0;
		long deltaY = 0;
		int barWidth = 0;
		int[][] barPoints = new int[4][2];

		try {
			int[] start = { 0, 0 };
			RouteShape first;
			Route firstPt;
			int firstX;
			int firstY;

			{
				first = data.getShape(0);
				firstPt = first.getPoint(0);

				firstX = firstPt.getX(0);
				firstY = firstPt.getY(0);

				start[0] = MapScale.getCellHeight(firstX);
				start[1] = MapScale.getColumnOffset(firstY);

			}

			// Round-trips the first route point: projected, shifted by 2 on both axes, sent
			// through projectPointDefault and converted back. deltaX and deltaY are its distance
			// from the original and serve as the tolerance for simplify and the collinearity
			// threshold.
			controller.projectPoint(start, 0, false);
			start[0] += 2;
			start[1] += 2;
			controller.projectPointDefault(start, false);
			start[0] = MapScale.getRowOffset(start[0]);
			start[1] = MapScale.getCellWidth(start[1]);

			deltaX = Math.abs(start[0] - firstX);

			deltaY = Math.abs(start[1] - firstY);

			this.mapView.getCompassOverlay();
			barWidth = 25;

			// The renderer's rectangle grown by 25 on every side, as four corners in order;
			// corners 0 and 2 later bound the search box.
			barPoints = new int[][] { { -barWidth, -barWidth },
					{ controller.getWidth() + barWidth, -barWidth },
					{ controller.getWidth() + barWidth, controller.getHeight() + barWidth },
					{ -barWidth, controller.getHeight() + barWidth } };

			// Corners get the same conversion as the first point, so the box is compared in route
			// coordinates.
			for (int s = 0; s < barPoints.length; s++) {
				controller.projectPointDefault(barPoints[s], false);
				barPoints[s][0] = MapScale.getRowOffset(barPoints[s][0]);
				barPoints[s][1] = MapScale.getCellWidth(barPoints[s][1]);
			}

			// Null shapes are false, shapes without a segments box are true, and the rest are
			// false only when checkIntersection returns -1 for the four corners.
			boolean[] segs = new boolean[data.getShapeCount()];

			for (int s = 0; s < data.getShapeCount(); s++) {
				RouteShape shape;

				if ((shape = data.getShape(s)) == null) {
					segs[s] = false;
				} else {
					int[][] shapePart = shape.segments;

					int[][] result = null;
					if (shapePart != null) {
						// segments[0] and segments[2] are read as the min and max corners of the
						// shape's box.
						int minX = shapePart[0][0];
						int minY = shapePart[0][1];
						int maxX = shapePart[2][0];
						int maxY = shapePart[2][1];

						result = new int[][] { new int[] { minX, minY }, new int[] { maxX, maxY } };
					}

					if (result != null) {
						int range = RouteRenderer.checkIntersection(barPoints, result,
								analyzer);

						if (range == -1) {
							segs[s] = false;

						} else {
							segs[s] = true;
						}
					} else {

						segs[s] = true;
					}
				}

			}

			// With no visible shape, shapeStart stays at the shape count and shapeEnd at -1, so
			// every loop below runs zero times, routePoints becomes empty and nothing is drawn.
			int shapeStart = data.getShapeCount();
			int shapeEnd = -1;
			int startCell = 0;
			int endCell = -1;

			for (int i = 0; i < segs.length; i++) {
				if (segs[i]) {
					shapeStart = i;
					break;
				}
			}

			for (int i = segs.length - 1; i >= 0; i--) {
				if (segs[i]) {
					shapeEnd = i;
					break;
				}
			}

			// startCell is the first point group of the first visible shape whose pointGroups pass
			// the same test; if none does it stays at coords.length, so the forward search skips
			// that shape.
			if (shapeStart < data.getShapeCount()) {
				RouteShape shape = data.getShape(shapeStart);

				startCell = shape.coords.length;

				for (int i = 0; i < shape.coords.length; i++) {
					Route pt2 = shape.getPoint(i);

					if (pt2 == null) {
						continue;
					}

					int range = RouteRenderer.checkIntersection(barPoints, pt2.pointGroups, analyzer);

					if (range != -1) {
						startCell = i;
						break;
					}
				}
			}

			// endCell is likewise the last passing group of the last visible shape, or -1 when
			// none passes.
			if (shapeEnd > -1) {
				RouteShape shape = data.getShape(shapeEnd);

				for (int i = shape.coords.length - 1; i >= 0; i--) {
					Route pt3 = shape.getPoint(i);

					if (pt3 == null) {
						continue;
					}
					int range = RouteRenderer.checkIntersection(barPoints, pt3.pointGroups, analyzer);
					if (range != -1) {
						endCell = i;
						break;
					}
				}
			}

			// a and c are the x values of corners 0 and 2, b and d the y values; regionCode
			// receives them as c, b, a, d.
			int a = barPoints[0][0];
			int b = barPoints[0][1];
			int c = barPoints[2][0];
			int d = barPoints[2][1];

			int tempSegment = -1;
			boolean foundSegment = false;

			// search forward for the first point inside the view, widening the box on each attempt
			for (int attempts = 0; attempts < 3; attempts++) {
				for (int i = shapeStart; i < data.getShapeCount(); i++) {
					RouteShape shape5 = data.getShape(i);

					int j = 0;

					if (i == shapeStart) {
						j = startCell;
					}

					for (; j < shape5.coords.length; j++) {
						Route pt5 = shape5.getPoint(j);

						if (pt5 == null) {
							continue;
						}

						for (int k = 0; k < pt5.pointCount; k++) {
							int code = BoundaryTracer.regionCode(pt5.getX(k),
									pt5.getY(k), c, b, a, d);

							int code2 = 0;

							if (code != code2) {
								continue;
							}

							// The first point with a zero code fixes shapeStart and startCell;
							// tempSegment keeps the point before it (k-1) unless k is 0.
							foundSegment = true;

							shapeStart = i;
							startCell = j;

							if (k > 0) {
								tempSegment = k - 1;
							} else {
								tempSegment = k;
							}

							break;

						}

						if (foundSegment) {
							break;
						}

					}

					if (foundSegment) {
						break;
					}
				}

				if (!foundSegment) {
					// Each failed attempt widens the box by twice its extent on every side: a
					// width of 10 becomes 10 + 2*20 = 50. After three failures tempSegment is
					// reset to -1.
					int a1 = 2 * (a - c);
					int b1 = 2 * (d - b);

					c = c - a1;
					a = a + a1;
					b = b - b1;
					d = d + b1;

				} else {
					break;
				}
			}

			if (!foundSegment) {
				tempSegment = -1;
			}

			int tempSegment2 = -1;
			boolean foundSegment2 = false;

			// The backward search mirrors the forward one from shapeEnd and endCell, keeping the
			// point after the match (k+1) unless it is the last, and starts from whatever box the
			// forward search left.
			for (int attempts = 0; attempts < 3; attempts++) {
				for (int i = shapeEnd; i >= 0; i--) {
					RouteShape shape5 = data.getShape(i);

					int j = shape5.coords.length - 1;

					if (i == shapeEnd) {
						j = endCell;
					}

					for (; j >= 0; j--) {
						Route pt5 = shape5.getPoint(j);

						if (pt5 == null) {
							continue;
						}

						for (int k = pt5.pointCount - 1; k >= 0; k--) {
							int code = BoundaryTracer.regionCode(pt5.getX(k), pt5.getY(k), c, b, a, d);

							int code2 = 0;

							if (code != code2) {
								continue;
							}
							foundSegment2 = true;
							shapeEnd = i;
							endCell = j;

							if (k < pt5.pointCount - 1) {
								tempSegment2 = k + 1;
							} else {
								tempSegment2 = k;
							}

							break;
						}

						if (foundSegment2) {
							break;
						}

					}

					if (foundSegment2) {
						break;
					}
				}

				if (foundSegment2) {
					break;
				} else {

					// Here each failed attempt adds half the extent per side, doubling it: 10
					// becomes 20.
					int a1 = (a - c);
					int b1 = (d - b);

					c = c - (a1 / 2);
					a = a + (a1 / 2);
					b = b - (b1 / 2);
					d = d + (b1 / 2);

				}
			}

			if (!foundSegment2) {
				tempSegment2 = -1;
			}

			final long intermediate = System.currentTimeMillis();

			int count = 0;

			int[][][] shapeData = null;

			int totalPoints = 0;

			// Only the first shape is trimmed by startCell and tempSegment and only the last by
			// endCell and tempSegment2; shapes between pass their full range with -1 trims.
			for (int i = shapeStart; i <= shapeEnd; i++) {
				RouteShape shape;

				if ((shape = data.getShape(i)) == null) {
					continue;
				}

				int startCell2 = 0;
				int endCell2 = shape.coords.length - 1;

				int s1 = -1;
				int s2 = -1;

				if (i == shapeStart) {
					startCell2 = startCell;
					s1 = tempSegment;
				}

				if (i == shapeEnd) {
					endCell2 = endCell;
					s2 = tempSegment2;
				}

				if (shapeData == null) {
					shapeData = new int[shapeEnd - shapeStart + 1][][];
				}

				shapeData[i - shapeStart] = shape
						.simplify(controller.getShift(), startCell2, endCell2, s1, s2, (int)deltaX, (int)deltaY);

				// Later shapes count one point fewer, matching the copy loop below that starts
				// them at index 1.
				if (i == shapeStart) {
					totalPoints += shapeData[i - shapeStart].length;
				} else {
					totalPoints += shapeData[i - shapeStart].length - 1;
				}

			}

			int addedCount = 0;
			int startCoord = 0;

			// Sized to exactly totalPoints and filled in shape order, so addedCount ends equal to
			// totalPoints.
			this.routePoints = new int[totalPoints][];

			for (int i = shapeStart; i <= shapeEnd; i++) {
				if (i == shapeStart) {
					startCoord = 0;
				} else {
					startCoord = 1;
				}
				for (int k = startCoord; k < shapeData[i - shapeStart].length; k++) {
					this.routePoints[addedCount] = new int[2];
					this.routePoints[addedCount][0] = shapeData[i - shapeStart][k][0];
					this.routePoints[addedCount][1] = shapeData[i - shapeStart][k][1];

					addedCount++;
				}

			}

			final long copied = System.currentTimeMillis();

			final long poly12 = System.currentTimeMillis();

			final long f = System.currentTimeMillis();

			final long polyReady = System.currentTimeMillis();

			int cells = 0;

			startCoord = 0;

			if (addedCount > 0) {
				// Simplify by checking if the angle b/w three cons segments
				// yields 180 to within round-off errors.

				int j = 0;

				startCoord = 0;

				int[][] simplePoints = new int[addedCount][2];

				simplePoints[startCoord][0] = this.routePoints[j][0];
				simplePoints[startCoord][1] = this.routePoints[j][1];

				startCoord++;

				// This value scales the index-1 differences before shiftCoordinate, so the angle
				// test works on the scaled values.
				int scale = controller.getRotation();

				// A segment whose squared length exceeds (5*deltaX) squared keeps its end point
				// even when collinear; deltaX 4 gives 400.
				long threshold = 5L * deltaX * (5L * deltaX);

				for (int m = 1; m < addedCount - 1; m++) {

					// Vectors run from the last kept point to point m and from m to m+1, so after
					// drops the first vector spans every skipped point.
					int xi = simplePoints[startCoord - 1][1];
					int xj = simplePoints[startCoord - 1][0];
					int yi = this.routePoints[m][1];
					int yj = this.routePoints[m][0];
					int zi = this.routePoints[m + 1][1];
					int zj = this.routePoints[m + 1][0];

					long rh1 = (yi - xi);
					long rh2 = (yj - xj);

					long r12 = (zi - yi);
					long r22 = (zj - yj);

					long sh1 = MapScale.shiftCoordinate(rh1 * scale);
					long sh12 = MapScale.shiftCoordinate(r12 * scale);

					long len1 = (sh1 * sh1) + (rh2 * rh2);
					long len2 = (sh12 * sh12) + (r22 * r22);

					boolean colinear = false;

					// points with a zero-length neighbour segment are dropped
					if (len1 != 0 && len2 != 0) {
						long dotProduct = (sh1 * sh12) + (rh2 * r22);
						long p1 = (dotProduct << 5);
						long p4 = (dotProduct << 5);
						// factor is about 1024 times the squared cosine between the vectors; above
						// 768 with a positive dot product they turn by under 30 degrees. Example:
						// scaled vectors (10,0) and (10,2) give dot 100, lengths 100 and 104,
						// factor (3200/104)*3200/100 = 960, so m is dropped unless len1 exceeds
						// the threshold.
						int factor = (int) ((p1 / len2) * p4 / len1);

						if (factor > (3 << 8) && dotProduct > 0) {
							colinear = true;
						}

						if (!colinear || len1 > threshold) {
							simplePoints[startCoord][0] = this.routePoints[m][0];
							simplePoints[startCoord][1] = this.routePoints[m][1];
							startCoord++;
						}
					}
				}

				// The last merged point is kept when there are at least two; with one point only
				// that point is drawn.
				if (addedCount > 1) {
					simplePoints[startCoord][0] = this.routePoints[addedCount - 1][0];
					simplePoints[startCoord][1] = this.routePoints[addedCount - 1][1];
					startCoord++;
				}

				final long time2 = System.currentTimeMillis();

				// Kept points are converted and projected in place, so simplePoints now holds
				// screen values.
				for (int p = 0; p < startCoord; p++) {
					simplePoints[p][0] = MapScale.getCellHeight(simplePoints[p][0]);
					simplePoints[p][1] = MapScale.getColumnOffset(simplePoints[p][1]);
				}

				final long time3 = System.currentTimeMillis();

				for (int p = 0; p < startCoord; p++) {
					controller.projectPoint(simplePoints[p], 0, false);
				}

				final long time4 = System.currentTimeMillis();

				int count2 = startCoord;

				int color = MapScale.getHighlightColor();
				int r = 255;
				int gr = 255;
				int b2 = 255;
				r = (color >> 16) & 255;
				gr = (color >> 8) & 255;
				b2 = (color) & 255;
				// Rebuilds the highlight color with its top byte forced to 0x80, whatever alpha it
				// carried.
				color = Integer.MIN_VALUE + (r << 16) + (gr << 8) + (b2);

				int drawWidth = this.mapView.getNavigator().getWidth();
				int drawHeight = this.mapView.getNavigator().getHeight();

				// Flattens the count2 kept points into alternating x and y values for the canvas
				// call.
				int[] points = new int[count2 << 1];
				int i = 0;

				for (int k = 0; k < count2; k++) {
					int[] xyz = simplePoints[k];
					points[i++] = xyz[0];
					points[i++] = xyz[1];
				}

				canvas.setAlpha(0, drawWidth, drawHeight);
				canvas.setColor(color);
				canvas.readPixels(points, count2);
				canvas.restore();
			}

			final long terminated = System.currentTimeMillis();
		} catch (Throwable tc) {

		}

	}

	public final boolean isVisible() {
		return false;
	}

}
