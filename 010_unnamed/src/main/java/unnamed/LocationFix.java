/*
 * Holds one position fix in public fields with no checks; the constructor sets seven of them,
 * leaving fixQuality and receivedAt at 0 until code assigns them.
 */
package unnamed;

/**
 * One position fix: coordinates in 1/100000 degree, time in 10 ms units.
 */
public class LocationFix {
    public long timestamp;
    /**
     * E.g. 100000 here is one degree.
     */
    public int latitude;
    public int longitude;
    public int speed;
    public int course;
    public int altitude;
    public int accuracy;
    public byte fixQuality;
    public long receivedAt;

    public LocationFix(long timestamp, int latitude, int longitude, int speed, int course, int altitude, int accuracy) {
        this.timestamp = timestamp;
        this.latitude = latitude;
        this.longitude = longitude;
        this.speed = speed;
        this.course = course;
        this.altitude = altitude;
        this.accuracy = accuracy;
    }
}
