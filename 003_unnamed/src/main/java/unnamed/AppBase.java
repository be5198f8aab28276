/*
 * Abstract application base holding a state byte that starts at 1, the running MIDlet, and one
 * shared static instance.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public abstract class AppBase {
    public byte state;
    public static AppBase instance;
    public MIDlet midlet;

    public AppBase() {
        this.state = 1;
        this.midlet = null;
    }

    public abstract void setState(final byte state);

    static {
        AppBase.instance = null;
    }
}
