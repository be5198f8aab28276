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

    /** The length of the route: the straight steps between the points (latitude, longitude) of its roads. */
    public int getDistance() {
        int total = 0;
        for (int i = 0; i < shapes.length; i++) {
            for (int k = 0; shapes[i] != null && shapes[i].coords != null && k < shapes[i].coords.length; k++) {
                Route r = shapes[i].getPoint(k);
                for (int p = 1; r != null && p < r.pointCount; p++) {
                    total += PackedNumberCodec.computeDistance(r.getX(p) - r.getX(p - 1), r.getY(p) - r.getY(p - 1),
                            PackedNumberCodec.scaleFor(r.getX(p)));
                }
            }
        }
        return total;
    }

    /** The driving time at an even 50 km/h over getDistance (taken as metres). */
    public long getDuration(boolean traffic, int index) {
        return getDistance() * 72L;
    }

    /** Keeps the road table; each shape's coords are road ids, and its points are those roads in order. */
    public void loadTiles(Hashtable route, Hashtable zoomLevel, int[] paths, PackedNumberCodec longCodec) {
        routes = route;
        for (int i = 0; i < shapes.length; i++) {
            RouteShape shape = shapes[i];
            if (shape != null && shape.coords != null) {
                shape.points = new Route[shape.coords.length];
                for (int k = 0; k < shape.coords.length; k++) {
                    Route road = (Route) route.get(new Integer(shape.coords[k]));
                    if (road != null) {
                        road.setOwner(shape);
                    }
                    shape.points[k] = road;
                }
            }
        }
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
