// Stand-in for JSR-179 javax.microedition.location.Location: one fix as the stand-in
// LocationProvider delivers it, with an NMEA GGA+GLL pair as its extra info.
package javax.microedition.location;

public class Location {
    private final QualifiedCoordinates coordinates;
    private final long timestamp;
    private final float speed;
    private final float course;

    public Location(QualifiedCoordinates coordinates, long timestamp, float speed, float course) {
        this.coordinates = coordinates;
        this.timestamp = timestamp;
        this.speed = speed;
        this.course = course;
    }

    public boolean isValid() {
        return coordinates != null;
    }

    public QualifiedCoordinates getQualifiedCoordinates() {
        return coordinates;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public float getSpeed() {
        return speed;
    }

    public float getCourse() {
        return course;
    }

    public String getExtraInfo(String mimeType) {
        if (coordinates == null || !"application/X-jsr179-location-nmea".equals(mimeType)) {
            return null;
        }
        String lat = nmea(coordinates.getLatitude(), 'N', 'S');
        String lon = nmea(coordinates.getLongitude(), 'E', 'W');
        // The NMEA sentences carry a fixed time of 000000 and fixed fix quality, satellite count
        // and precision fields, unlike a receiver's real sentences.
        return sentence("GPGGA,000000," + lat + "," + lon + ",1,08,1.0,0.0,M,0.0,M,,")
                + sentence("GPGLL," + lat + "," + lon + ",000000,A");
    }

    private static String nmea(double degrees, char positive, char negative) {
        double abs = Math.abs(degrees);
        int whole = (int) abs;
        return whole * 100 + (abs - whole) * 60 + "," + (degrees < 0 ? negative : positive);
    }

    private static String sentence(String body) {
        int sum = 0;
        for (int i = 0; i < body.length(); i++) {
            sum ^= body.charAt(i);
        }
        return "$" + body + "*" + Integer.toHexString(sum | 0x100).substring(1).toUpperCase() + "\r\n";
    }
}
