package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet's JAD and platform settings as the client reads them.
 */
public final class AppDescriptor {
    private MIDlet midlet;

    public AppDescriptor(MIDlet midlet) {
        this.midlet = midlet;
    }

    public final String getProperty(String name) {
        return midlet.getAppProperty(name);
    }

    /**
     * The platform's permission state of a connector, as the system property of that name says:
     * 1 allowed, 0 denied, -1 not yet decided. A platform without the property never asks, so it
     * counts as allowed.
     */
    public final int getConnectorState(String connector) {
        String value = System.getProperty(connector);
        if (value == null) {
            return 1;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The settings a dialog starts from: here the application's name, used as its title.
     */
    public final String getDefaults() {
        return getProperty("MIDlet-Name");
    }

    /**
     * The client keeps transactions in its outbox while the server cannot be reached.
     */
    public final boolean isOfflineEnabled() {
        return true;
    }
}
