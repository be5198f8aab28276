package unnamed;

import java.util.Hashtable;

/**
 * One zoom layer of a route (request 34): its shapes, the zoom it is drawn at and its bounds.
 */
public final class ShapeSet implements MapLayerData {
    private RouteShape[] shapes = new RouteShape[0];
    private int zoom;
    private int[][] points;
    private Hashtable routes;

    public RouteShape getShape(int index) {
        return index >= 0 && index < shapes.length ? shapes[index] : null;
    }

    public int getShapeCount() {
        return shapes.length;
    }

    public void setShapes(RouteShape[] route) {
        shapes = route;
    }

    public int getZoom() {
        return zoom;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public int[][] getPoints() {
        return points;
    }

    public void setPoints(int[][] routePoints) {
        points = routePoints;
    }

    public int getLevel() {
        return zoom;
    }

    /** The length of the route: the straight steps between the shape coordinates (x, y pairs). */
    public int getDistance() {
        int total = 0;
        for (int i = 0; i < shapes.length; i++) {
            int[] c = shapes[i] == null ? null : shapes[i].coords;
            for (int k = 2; c != null && k + 1 < c.length; k += 2) {
                total += PackedNumberCodec.computeDistance(c[k + 1] - c[k - 1], c[k] - c[k - 2],
                        PackedNumberCodec.scaleFor(c[k + 1]));
            }
        }
        return total;
    }

    /** The driving time at an even 50 km/h over getDistance (taken as metres). */
    public long getDuration(boolean traffic, int index) {
        return getDistance() * 72L;
    }

    /** Keeps the road table that the shapes' roads are looked up in. */
    public void loadTiles(Hashtable route, Hashtable zoomLevel, int[] paths, PackedNumberCodec longCodec) {
        routes = route;
    }

    /** The first shape that is not hidden (any shape when ignoreTaken), or -1. */
    public int findIndex(boolean ignoreTaken, int angle) {
        for (int i = 0; i < shapes.length; i++) {
            if (shapes[i] != null && (ignoreTaken || !shapes[i].hidden)) {
                return i;
            }
        }
        return -1;
    }
}
