/*
 * MIDlet entry point that creates one AppController on the first startApp and forwards later
 * lifecycle calls to it as state codes; the static instance and the server-url property are set
 * only on that first start.
 */
package app;

import javax.microedition.midlet.MIDlet;

import unnamed.AppController;

public class MobilePixApp extends MIDlet {
    private AppController controller;
    private static MobilePixApp instance;
    public static String serverUrl;

    public static MobilePixApp getInstance() {
        return instance;
    }

    public void startApp() {
        if (controller == null) {
            controller = new AppController(this);
            instance = this;
            serverUrl = getAppProperty("server-url");
        } else {
            controller.setState((byte) 4);
        }
    }

    public void pauseApp() {
        controller.setState((byte) 16);
    }

    public void destroyApp(boolean unconditional) {
        controller.setState((byte) 8);
    }
}
