/*
 * Stand-in for MicroEmulator's PushRegistry implementation, which registers nothing: this one keeps
 * the registered connections in memory for the run, so a MIDlet finds its sms:// push port again
 * with PushRegistry.listConnections and gets its messages (see org.microemu.cldc.sms.Connection).
 * It takes the place of MicroEmulator's class of the same name because stubs come first on the
 * class path.
 */
package org.microemu.microedition.io;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;

import org.microemu.cldc.sms.Connection;
import org.microemu.microedition.Implementation;

public class PushRegistryImpl implements PushRegistryDelegate, Implementation {

    private static final Hashtable midlets = new Hashtable();
    private static final Hashtable filters = new Hashtable();

    public void registerConnection(String connection, String midlet, String filter) {
        midlets.put(connection, midlet);
        filters.put(connection, filter);
    }

    public boolean unregisterConnection(String connection) {
        filters.remove(connection);
        return midlets.remove(connection) != null;
    }

    /** All registered connections, or with available set only those with a message waiting. */
    public String[] listConnections(boolean available) {
        Vector list = new Vector();
        for (Enumeration e = midlets.keys(); e.hasMoreElements();) {
            String connection = (String) e.nextElement();
            if (!available || Connection.hasWaiting(connection)) {
                list.addElement(connection);
            }
        }
        String[] names = new String[list.size()];
        list.copyInto(names);
        return names;
    }

    public String getMIDlet(String connection) {
        return (String) midlets.get(connection);
    }

    public String getFilter(String connection) {
        return (String) filters.get(connection);
    }

    public long registerAlarm(String midlet, long time) throws ConnectionNotFoundException {
        throw new ConnectionNotFoundException("alarms are not supported");
    }
}
