/*
 * Traces the outline of a four-cornered area, by default the camera's screen rectangle, into tile
 * cells at one zoom level and wraps the result in a RangeSampler kept in boundary. trace projects
 * the corners through MapCamera and then walks the four edges, the last one closing back to the
 * first corner. subdivide halves each edge until both of its ends fall in one tile, then merges
 * that tile into a list of row spans. The list is sorted by row, and each span is {row, minCol,
 * maxCol}. regionCode is a standalone helper that does not depend on this state.
 */
package unnamed;

import java.util.Vector;

public final class BoundaryTracer
{
  private int[][] corners;
  private Vector segments;
  RangeSampler boundary;
  private MapScale projector;
  private int[][] savedCorners;
  
  public BoundaryTracer(MapScale projector)
  {
    corners = new int[4][2];
    savedCorners = new int[4][2];
    
    this.projector = projector;
    segments = new Vector();
    // The rows start out null. trace stores the point arrays themselves in them, so corners shares
    // its arrays with the points passed in.
    corners = new int[4][];
  }
  
  /**
   * points is expected to hold four corners in edge order, because the edges are taken over all
   * four slots of corners. When points is null, the camera's width and height give the corners.
   */
  public final void trace(MapCamera mapCamera, int zoom, boolean flag1, boolean flag2, int[][] points, boolean flag3)
  {
    segments.removeAllElements();
    
    boolean screenCorners = false;
    if (points == null) {
      screenCorners = true;
      points = new int[][] { { 0, 0 }, { mapCamera.getWidth(), 0 }, { mapCamera.getWidth(), mapCamera.getHeight() }, { 0, mapCamera.getHeight() } };
    }
    

    for (int i = 0; i < points.length; i++) {
      // corners keeps a reference to each projected array, not a copy.
      mapCamera.projectPointDefault(points[i], false);
      corners[i] = points[i];
    }
    
    // savedCorners is refreshed only for the default screen rectangle; explicit points leave it
    // holding the last screen corners.
    if (screenCorners) {
      for (int i = 0; i < points.length; i++) {
        savedCorners[i][0] = corners[i][0];
        savedCorners[i][1] = corners[i][1];
      }
    }
    
    
    for (int k = 0; k < corners.length; k++) {
      int x1 = corners[k][0];int y1 = corners[k][1];
      
      int x2; int y2; if (k == corners.length - 1) {
        x2 = corners[0][0];
        y2 = corners[0][1];
      } else {
        x2 = corners[(k + 1)][0];
        y2 = corners[(k + 1)][1];
      }
      
      // Edges are added in order into the shared segments list, so spans from later edges widen or
      // join the spans from earlier ones.
      subdivide(x1, y1, x2, y2, zoom, segments, 0, false, true, true);
    }
    
    // A new sampler replaces the one from the previous trace call on every call.
    boundary = new RangeSampler(segments, projector, zoom);
  }
  
  // Splits the edge until both ends fall into the same tile, then merges that tile into the sorted row spans.
  private void subdivide(int x1, int y1, int x2, int y2, int zoom, Vector boundPoints, int depth, boolean flag0, boolean doNothing, boolean doNothing2)
  {
    int dx = 0;
    int dy = 0;
    int x1Anchor = 0;
    int y1Anchor = 0;
    int pixelSize = projector.getPixelsPerTile(zoom);
    
    int localX1 = projector.getXOffset(x1, zoom);
    int localY1 = projector.getYOffset(y1, zoom);
    int localXCell = projector.getXOffset(x2, zoom);
    int localYCell = projector.getYOffset(y2, zoom);
    
    // Base case: both ends are in the same tile, so only that one tile is recorded.
    if ((localY1 == localYCell) && (localX1 == localXCell))
    {
      Vector boundaryPtsVect = boundPoints;
      int localPointX = localX1;
      int localPointY = localY1;
      

      int index;
      
      // The list stays sorted by row. With spans [{3,5,5},{7,2,4}], tile col 6 in row 7 widens the
      // second span to {7,2,6}, and a tile in row 5 is inserted before it at index 1.
      for (index = 0; index < boundaryPtsVect.size(); index++) {
        int[] boundPoint = (int[])boundaryPtsVect.elementAt(index);
        
        if (boundPoint[0] == localPointY) {
          if (localPointX < boundPoint[1]) {
            boundPoint[1] = localPointX;
          }
          if (localPointX > boundPoint[2]) {
            boundPoint[2] = localPointX;
          }
          break;
        } else if (boundPoint[0] > localPointY) {
          boundaryPtsVect.insertElementAt(new int[] { localPointY, localPointX, localPointX }, index);
          
          break;
        }
      }
      
      // index reaches size only when no span matched or was inserted, so the row is past every
      // existing row and goes at the end.
      if (index == boundaryPtsVect.size()) {
        boundaryPtsVect.addElement(new int[] { localPointY, localPointX, localPointX });
      }
      return;
    }
    
    // xm and ym round the midpoint down, while xp and yp round it up. For x from 3 to 8, xm=5 and
    // xp=6, so the halves cover 3..5 and 6..8 without sharing a coordinate.
    int xm = x1 + x2 >> 1;
    int ym = y1 + y2 >> 1;
    int xp = x1 + x2 + 1 >> 1;
    int yp = y1 + y2 + 1 >> 1;
    

    // Each branch ends the first half at the midpoint nearer to x1,y1 and starts the second half
    // at the other one. Both halves are therefore shorter than the edge, and an edge from 4 to 5
    // splits into two single points.
    if (x2 > x1) {
      if (y2 > y1) {
        subdivide(x1, y1, xm, ym, zoom, boundPoints, depth + 1, flag0, doNothing, doNothing2);
        
        subdivide(xp, yp, x2, y2, zoom, boundPoints, depth + 1, flag0, doNothing, doNothing2);

      }
      else
      {
        subdivide(x1, y1, xm, yp, zoom, boundPoints, depth + 1, flag0, doNothing, doNothing2);
        
        subdivide(xp, ym, x2, y2, zoom, boundPoints, depth + 1, flag0, doNothing, doNothing2);
      }
    } else if (y2 > y1) {
      subdivide(x1, y1, xp, ym, zoom, boundPoints, depth + 1, flag0, doNothing, doNothing2);
      
      subdivide(xm, yp, x2, y2, zoom, boundPoints, depth + 1, flag0, doNothing, doNothing2);

    }
    else
    {
      subdivide(x1, y1, xp, yp, zoom, boundPoints, depth + 1, flag0, doNothing, doNothing2);
      
      subdivide(xm, ym, x2, y2, zoom, boundPoints, depth + 1, flag0, doNothing, doNothing2);
    }
  }
  
  // Outcode of a point against a rectangle: 8 left, 4 right, 2 above, 1 below.
  public static int regionCode(int x, int y, int minX, int minY, int maxX, int maxY) {
    int code = 0;
    
    // The bits combine: a point left of and below the rectangle gives 8|1 = 9, and a point inside
    // gives 0.
    if (x < minX) {
      code |= 0x8;
    }
    if (x > maxX) {
      code |= 0x4;
    }
    if (y < minY) {
      code |= 0x2;
    }
    if (y > maxY) {
      code |= 0x1;
    }
    return code;
  }
}
