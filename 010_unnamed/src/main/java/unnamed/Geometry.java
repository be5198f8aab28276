package unnamed;

/**
 * Distances: between two points of the plane, and between two positions in 1/100000 degree, in
 * 1/100000 degree of a great circle (about 1.112 m, the unit that DisplayFormat takes).
 */
public final class Geometry {
    public static int distance(int dx, int dy) {
        return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
    }

    public static int distance(int lat1, int lon1, int lat2, int lon2) {
        double dLat = lat2 - lat1;
        double dLon = (lon2 - lon1) * Math.cos(Math.toRadians((lat1 + lat2) / 200000.0));
        return (int) Math.sqrt(dLat * dLat + dLon * dLon);
    }

    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }
}
