/*
 * Plain stand-in for JSR 256 (Mobile Sensor API), which MicroEmulator lacks: only the members the
 * parts call. The one sensor is an accelerometer whose readings come from the system property
 * "sensor.acceleration" ("x,y,z", integers); see org.microemu.cldc.sensor.Connection.
 */
package javax.microedition.sensor;

public class SensorManager {

    private SensorManager() {
    }

    /** The sensors of the quantity asked for: one accelerometer for "acceleration", else none. */
    public static SensorInfo[] findSensors(String quantity, String contextType) {
        if ("acceleration".equals(quantity)) {
            return new SensorInfo[] {new SensorInfo("sensor:acceleration")};
        }
        return new SensorInfo[0];
    }
}
