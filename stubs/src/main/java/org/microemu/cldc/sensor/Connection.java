/*
 * Stand-in for the "sensor:" protocol that JSR 256 adds to Connector.open, which MicroEmulator
 * lacks (MicroEmulator's Connector loads org.microemu.cldc.<scheme>.Connection). The connection is
 * an accelerometer: every 100 ms it reads the system property "sensor.acceleration" ("x,y,z",
 * integers) and hands the three axes to its listener. While the property is unset, no reading is
 * delivered.
 */
package org.microemu.cldc.sensor;

import java.io.IOException;

import javax.microedition.sensor.Data;
import javax.microedition.sensor.DataListener;
import javax.microedition.sensor.SensorConnection;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, SensorConnection, Runnable {

    private DataListener listener;
    private volatile boolean open = true;

    public javax.microedition.io.Connection open(String name) throws IOException {
        if (!name.startsWith("sensor:acceleration")) {
            throw new IOException("no such sensor: " + name);
        }
        return new Connection();
    }

    public synchronized void setDataListener(DataListener listener, int bufferSize) {
        boolean start = this.listener == null && listener != null;
        this.listener = listener;
        if (start) {
            Thread reader = new Thread(this, "accelerometer");
            reader.setDaemon(true);
            reader.start();
        }
    }

    public void run() {
        while (open) {
            String reading = System.getProperty("sensor.acceleration");
            DataListener target = listener;
            if (reading != null && target != null) {
                String[] axes = reading.split(",");
                Data[] data = new Data[3];
                for (int i = 0; i < 3; i++) {
                    data[i] = new Data(new int[] {Integer.parseInt(axes[i].trim())});
                }
                target.dataReceived(this, data, false);
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public void close() {
        open = false;
    }
}
