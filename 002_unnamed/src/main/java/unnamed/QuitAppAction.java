/*
 * An Action that asks Remix to quit the app, then returns false.
 */
package unnamed;

import com.lanbedex.midlet.Remix;

/** Calls Remix.quitApp(). */
public final class QuitAppAction implements Action {
	public boolean execute() {
		Remix.getInstance().quitApp();
		return false;
	}
}
