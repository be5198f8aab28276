/* Plain stand-in for JSR 256 SensorConnection: only the members the parts call (see SensorManager). */
package javax.microedition.sensor;

import javax.microedition.io.Connection;

public interface SensorConnection extends Connection {

    /** Hands each new reading (one Data per axis) to the listener. */
    void setDataListener(DataListener listener, int bufferSize);
}
