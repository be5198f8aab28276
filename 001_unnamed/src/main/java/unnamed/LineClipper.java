package unnamed;

public final class LineClipper {
  /**
   * Outcode bits, combined with OR: left 8, right 4, top 2, bottom 1.
   */
  private static byte LEFT_FLAG = 8;
  private static byte RIGHT_FLAG = 4;
  private static byte TOP_FLAG = 2;
  private static byte BOTTOM_FLAG = 1;

  /**
   * Checks if the given point is inside the rectangle defined by those points.
   * 
   * @param x
   *          px coordinate of point
   * @param y
   *          py coordinate of point
   * @param x1
   *          px coordinate of top left corner of rectangle
   * @param y1
   *          py coordinate of top left corner of rectangle
   * @param x2
   *          px coordinate of bottom right corner of rectangle
   * @param y2
   *          py coordinate of bottom right corner of rectangle
   * @return true if point is inside rectangle or on its edge.
   */
  public static boolean isPointInside(int x, int y, int x1, int y1, int x2,
      int y2) {
    // Points on an edge count as inside.
    if (x >= x1 && x <= x2 && y >= y1 && y <= y2)
      return true;
    else
      return false;
  }

  /**
   * Checks if the given segment is inside the rectangle defined by those points.
   * 
   * @param p1_x
   *          x coordinate of starting point
   * @param p1_y
   *          y coordinate of starting point
   * @param p2_x
   *          x coordinate of ending point
   * @param p2_y
   *          y coordinate of ending point
   * @param x2
   *          x coordinate of bottom right corner of rectangle
   * @param y2
   *          y coordinate of bottom right corner of rectangle
   * 
   * @return true if both end points are inside the rectangle or on its edge.
   * 
   *         The top left corner of the rectangle is 3, 3
   */
  public static boolean isSegmentInside(int p1_x, int p1_y, int p2_x, int p2_y,
      int x2, int y2) {
    if (isPointInside(p1_x, p1_y, 3, 3, x2, y2)
        && isPointInside(p2_x, p2_y, 3, 3, x2, y2))
      return true;
    else
      return false;
  }

  /**
   * Clips the given line [p1_x,p1_y] [p2_x,p2_y] to the rectangle that extends
   * from [-3,-3] (top left) to [x2,y2] (bottom right), using the
   * Cohen-Sutherland algorithm. x1 and y1 are not used. If the line is just a
   * point, or has no intersection with the rectangle, it will return null.
   * 
   * @return p1_x,p1_y,p2_x,p2_y of the clipped line in an array
   */

  public static int[] clipSegment(int p1_x, int p1_y, int p2_x, int p2_y,
      int x1, int y1, int x2, int y2) {
    int outcode1 = computeOutcode(p1_x, p1_y, x2, y2), outcode2 = computeOutcode(
        p2_x, p2_y, x2, y2);

    int dx, dy;

    // Repeats while either endpoint lies outside. Each pass moves one endpoint onto a boundary
    // line and recomputes its outcode.
    while ((outcode1 | outcode2) != 0) {

      // Both endpoints share an outside side, so the segment cannot cross the rectangle.
      if ((outcode1 & outcode2) != 0)
        return null;

      dx = p2_x - p1_x;
      dy = p2_y - p1_y;

      // a zero-length segment cannot be clipped
      if (dx == 0 && dy == 0)
        return null;

      // Endpoint 1 is moved until it is inside, then endpoint 2. dx cannot be 0 here, because p2
      // would then be left as well and the test above would already have returned.
      if ((outcode1 & LEFT_FLAG) == LEFT_FLAG) {
        // Example: p1 (-13,0) and p2 (7,10) give p1_y += 10*10/20 = 5, so p1 becomes (-3,5).
        // Integer division truncates toward zero, so clipped points can be a pixel off the exact
        // line.
        p1_y += (-3 - p1_x) * dy / dx;
        p1_x = -3;
        outcode1 = computeOutcode(p1_x, p1_y, x2, y2);
      } else if ((outcode1 & RIGHT_FLAG) == RIGHT_FLAG) {
        p1_y += (x2 - p1_x) * dy / dx;
        p1_x = x2;
        outcode1 = computeOutcode(p1_x, p1_y, x2, y2);
      } else if ((outcode1 & TOP_FLAG) == TOP_FLAG) {
        p1_x += (-3 - p1_y) * dx / dy;
        p1_y = -3;
        outcode1 = computeOutcode(p1_x, p1_y, x2, y2);
      } else if ((outcode1 & BOTTOM_FLAG) == BOTTOM_FLAG) {
        p1_x += (y2 - p1_y) * dx / dy;
        p1_y = y2;
        outcode1 = computeOutcode(p1_x, p1_y, x2, y2);
      } else if ((outcode2 & LEFT_FLAG) == LEFT_FLAG) {
        p2_y += (-3 - p2_x) * dy / dx;
        p2_x = -3;
        outcode2 = computeOutcode(p2_x, p2_y, x2, y2);
      } else if ((outcode2 & RIGHT_FLAG) == RIGHT_FLAG) {
        p2_y += (x2 - p2_x) * dy / dx;
        p2_x = x2;
        outcode2 = computeOutcode(p2_x, p2_y, x2, y2);
      } else if ((outcode2 & TOP_FLAG) == TOP_FLAG) {
        p2_x += (-3 - p2_y) * dx / dy;
        p2_y = -3;
        outcode2 = computeOutcode(p2_x, p2_y, x2, y2);
      } else if ((outcode2 & BOTTOM_FLAG) == BOTTOM_FLAG) {
        p2_x += (y2 - p2_y) * dx / dy;
        p2_y = y2;
        outcode2 = computeOutcode(p2_x, p2_y, x2, y2);
      }
    }
    // Both clipped endpoints can meet at one point, for example at a corner, and that result is
    // rejected as well.
    if (p1_x == p2_x && p1_y == p2_y)
      return null;

    return new int[] { p1_x, p1_y, p2_x, p2_y };
  }

  /**
   * Computes the 4-bit outcode of a point relative to the rectangle that
   * extends from [-3,-3] to [x2,y2].
   */
  private static int computeOutcode(int x, int y, int x2, int y2) {
    byte code = 0;
    if (x < -3)
      code |= LEFT_FLAG;
    if (x > x2)
      code |= RIGHT_FLAG;
    if (y < -3)
      code |= TOP_FLAG;
    if (y > y2)
      code |= BOTTOM_FLAG;
    return code;
  }

}
