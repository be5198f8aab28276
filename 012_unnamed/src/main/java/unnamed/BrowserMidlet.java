package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the browser: shows the full-screen view and loads the page that the JAD property
 * Start-Page names (an http:// address or a page in the jar).
 */
public final class BrowserMidlet extends MIDlet {

	private Application application;

	protected final void startApp() {
		if (application != null)
			return;
		application = new Application(this);
		ListView.ensureSelf();
		application.view = new GameView(true);
		application.view.setContentPanel(new FocusState());
		Display.getDisplay(this).setCurrent(application.view.screen);
		application.navigate(new NavigationRequest(getAppProperty("Start-Page"), null, true, true, true));
	}

	protected final void pauseApp() {
	}

	protected final void destroyApp(boolean unconditional) {
	}

	/** exit(): ends the program. */
	public final void destroy() {
		destroyApp(true);
		notifyDestroyed();
	}

	/** pause(): puts the program in the background. */
	public final void pause() {
		pauseApp();
		notifyPaused();
	}
}
