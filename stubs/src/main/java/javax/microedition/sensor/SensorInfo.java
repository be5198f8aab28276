/* Plain stand-in for JSR 256 SensorInfo: only the members the parts call (see SensorManager). */
package javax.microedition.sensor;

public class SensorInfo {

    private final String url;

    SensorInfo(String url) {
        this.url = url;
    }

    /** The URL that Connector.open takes to open this sensor. */
    public String getUrl() {
        return url;
    }
}
