// Stand-in for Nokia's com.nokia.mid.ui.DeviceControl (device backlight, absent on the host):
// there is no light to drive, so setLights keeps the level the light was last set to and logs
// each change of it.
package com.nokia.mid.ui;

public class DeviceControl {
    /** The level of the light as last set, -1 before any call. */
    public static int lightLevel = -1;

    public static void setLights(int light, int level) {
        if (level != lightLevel) {
            System.out.println("backlight " + light + " set to " + level);
        }
        lightLevel = level;
    }
}
