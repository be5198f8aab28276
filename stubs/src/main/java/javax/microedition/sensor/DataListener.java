/* Plain stand-in for JSR 256 DataListener (see SensorManager). */
package javax.microedition.sensor;

public interface DataListener {

    void dataReceived(SensorConnection sensor, Data[] data, boolean isDataLost);
}
