package unnamed;

import java.util.Vector;

/**
 * The route finder on the device: it holds no map data, so it finds nothing.
 */
public class DefaultRouteFinder extends RouteFinder {
    public Vector findRoutes(Point from, Point to, Point via, byte mode, long time, int limit) {
        return new Vector();
    }

    public Place[] findNearby(DataBuffer first, DataBuffer second) {
        return new Place[0];
    }

    public Place[] findByIndex(DataBuffer buffer, int index) {
        return new Place[0];
    }

    public Place[] findFiltered(DataBuffer first, DataBuffer second, PlaceRecord filter) {
        return new Place[0];
    }

    public Vector findTrips(byte fromType, DataBuffer from, byte toType, DataBuffer to, int first, int second, boolean flag) {
        return new Vector();
    }
}
