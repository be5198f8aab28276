/*
 * Draws a route on a map tile request. It adds one RouteRenderer marker for the whole route, plus
 * numbered CountBadge markers at the start of each shape and one more at the very end of the last
 * shape. When useMidpoint is set, it first centres the request between points[0] and points[2] of
 * the route. It also sets a zoom level found by widening the view until it covers the distance
 * between those two points. execute does nothing.
 */
package unnamed;

public final class RouteOverlay extends BaseIconItem {
   private MapLayerData route;
   private boolean useMidpoint;

   protected RouteOverlay(TileView viewer,
                          BundleLoader store, WidgetFactory locale,
                          NavigationScreen screen,
                          NavigationController device,
                          MapLayerData route, boolean useMidpoint) {
      super(111, -1,
       0, viewer, store, locale, screen, device);

      this.route = route;
      this.useMidpoint = useMidpoint;
   }

   public final void render(TileRequest context) {
      // With a null route, nothing is added to the request.
      if(route != null) {
         MapLayerData route = this.route;
         TileRequest ctx = context;
         MapLayerData theRoute = route;
         ctx.addMarker(new RouteRenderer(theRoute, this.style,
          ((AbstractTask) this).host));
         // Element 0 of each point is averaged into tileX and element 1 into tileY, with integer
         // division. For example, points (100, 200) and (301, 600) give the centre (200, 400).
         if(this.useMidpoint) {
            int topLeft[][];
            topLeft = theRoute.getPoints();
            int northwest[] = topLeft[0];
            int southwest[] = topLeft[2];
            int xCentre = (northwest[0] + southwest[0]) / 2;
            int yCentre = (northwest[1] + southwest[1]) / 2;
            int centre[] = {
             xCentre, yCentre
            };
            int maxScale;
            maxScale = this.findClosestIndex(theRoute, centre);
            ctx.tileX = centre[0];
            ctx.tileY = centre[1];
            ctx.zoomLevel = maxScale;
         }

         // Shape r gets badge r+1 at the first coordinate of its first path, and the last shape
         // also gets badge r+2 at its final coordinate. Three shapes therefore give badges 1, 2, 3
         // and 4. Shapes that are null or empty are skipped without renumbering, which leaves
         // gaps.
         for(int r = 0; r < theRoute.getShapeCount(); r++) {
            RouteShape shape;
            shape = theRoute.getShape(r);
            if(shape != null &&
              shape.coords.length > 0) {
               if(shape.getPoint(0) != null) {
                  int x;
                  x = shape.getPoint(0).getX(0);
                  int y;
                  y = shape.getPoint(0).getY(0);
                  CountBadge badge;
                  badge = new CountBadge(x, y, r + 1,
                   ((AbstractTask) this).host);
                  ctx.addMarker(badge);
               }
               if(r == theRoute.getShapeCount() - 1 &&
                 shape.getPoint(shape.coords.length - 1) != null) {
                  Route lastPath;
                  lastPath = shape.getPoint(shape.coords.length - 1);
                  int x;
                  x = lastPath.getX(lastPath.pointCount - 1);
                  int y;
                  y = lastPath.getY(lastPath.pointCount - 1);
                  CountBadge badge;
                  badge = new CountBadge(x, y, r + 2,
                   ((AbstractTask) this).host);
                  ctx.addMarker(badge);
               }
            }
         }
      }
   }

   public final void execute() {}

   /**
    * Converts the two route points to map units with MapScale, element 1 as the column and element
    * 0 as the row, to get the route's span on each axis. The view size comes from the navigator,
    * or from the map renderer if either navigator dimension is 0. Despite their names, the first
    * variable holds the width and the second the height. The raw zoom is then passed through the
    * route listener's getScale before being returned.
    */
   private int findClosestIndex(MapLayerData theRoute, int start[]) {
      int indices[][];
      indices = theRoute.getPoints();
      int firstIndex[] = indices[0];
      int firstLat = firstIndex[0];
      int firstLon = firstIndex[1];

      int lastIndex[] = indices[2];
      int lastLat = lastIndex[0];
      int lastLon = lastIndex[1];

      int lastX = MapScale.getColumnOffset(firstLon);
      int lastY = MapScale.getCellHeight(firstLat);

      int centreX = MapScale.getColumnOffset(lastLon);
      int centreY = MapScale.getCellHeight(lastLat);

      int view_height_pixels = style.getNavigator().getWidth();
      int view_width_pixels = style.getNavigator().getHeight();

      if(view_height_pixels == 0 ||
        view_width_pixels == 0) {
         view_height_pixels = style.getMapRenderer().getWidth();
         view_width_pixels = style.getMapRenderer().getHeight();
      }

      int maxTileDX = Math.abs(lastX - centreX);
      int maxTileDY = Math.abs(lastY - centreY);

      int zoom = 0;
      MapCamera lc;
      lc = style.getMapRenderer();
      synchronized(style.getNavigator().getLock()) {
         // The camera is measured at tilt 0, and its old tilt is restored after the loop, all
         // while the navigator's lock is held.
         int oldTilt = lc.getTilt();
         lc.setTilt(0);

         int mapX = MapScale.getColumnOffset(start[1]);
         int mapY = MapScale.getCellHeight(start[0]);
         // For each zoom from 0 upward, the screen corners (0, 0) and (width, height) are
         // unprojected around the centre. The loop stops at the first zoom where the visible span
         // exceeds the route span on both axes. If no zoom satisfies this, it ends at getMaxZoom()
         // - 1.
         for(zoom = 0; zoom < MapScale.getMaxZoom() - 1; zoom++) {
            int tlPoint[] = {
             0, 0
            };
            int brPoint[] = {
             view_height_pixels, view_width_pixels
            };

            lc.unprojectPoint(tlPoint, zoom, mapX, mapY);
            lc.unprojectPoint(brPoint, zoom, mapX, mapY);

            int deltaY;
            deltaY = Math.abs(brPoint[1] - tlPoint[1]);
            int deltaX;
            deltaX = Math.abs(brPoint[0] - tlPoint[0]);

            if((deltaX > maxTileDX) && (deltaY > maxTileDY)) {
               break;
            }
         }

         lc.setTilt(oldTilt);
      }
      zoom = style.getRouteListener().getScale(zoom);
      return zoom;
   }
}
