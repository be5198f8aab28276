/* Plain stand-in for JSR 256 Data: the values of one channel (axis) of a reading (see SensorManager). */
package javax.microedition.sensor;

public class Data {

    private final int[] values;

    public Data(int[] values) {
        this.values = values;
    }

    public int[] getIntValues() {
        return values;
    }
}
