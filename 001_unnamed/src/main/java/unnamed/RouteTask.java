/*
 * An icon item that, when executed, asks its painter to dispatch its route index with a null list.
 */
package unnamed;

import java.util.Vector;

public final class RouteTask extends BaseIconItem {
   private int routeIndex;

   public RouteTask(int id, int x, int y, int routeIndex, TileView view, BundleLoader style, WidgetFactory services, NavigationScreen screen, NavigationController controller) {
      super(id, x, y, view, style, services, screen, controller);
      // The -1 is immediately overwritten by the constructor argument.
      this.routeIndex = -1;
      this.routeIndex = routeIndex;
   }

   public final void execute() {
      this.painter.dispatch(this.routeIndex, (Vector)null);
   }
}
