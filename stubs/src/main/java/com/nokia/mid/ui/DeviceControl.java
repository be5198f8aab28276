// Stand-in for Nokia's com.nokia.mid.ui.DeviceControl (device backlight, absent on the host):
// there is no light to drive, so setLights does nothing.
package com.nokia.mid.ui;

public class DeviceControl {
    public static void setLights(int light, int level) {
    }
}
