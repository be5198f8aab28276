/*
 * Declares the searches a route provider supplies: route and trip searches return Vectors and may
 * throw, and place searches return Place arrays from buffers, an index or a filter record.
 */
package unnamed;

import java.util.Vector;

/**
 * Finds routes and places for spoken guidance.
 */
public abstract class RouteFinder {
    public abstract Vector findRoutes(Point from, Point to, Point via, byte mode, long time, int limit) throws Exception;

    public abstract Place[] findNearby(DataBuffer first, DataBuffer second);

    public abstract Place[] findByIndex(DataBuffer buffer, int index);

    public abstract Place[] findFiltered(DataBuffer first, DataBuffer second, PlaceRecord filter);

    public abstract Vector findTrips(byte fromType, DataBuffer from, byte toType, DataBuffer to, int first, int second, boolean flag) throws Exception;
}
