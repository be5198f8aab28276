/*
 * Saves the opened focus state on a thread, ignoring failures, then closes the popup and hides the
 * menu.
 */
package unnamed;

public final class BackgroundSaver extends Thread {

	public BackgroundSaver(CleanFunction task) {
	}
	public final void run() {
		try {
			FocusState.open().save();
		} catch (Exception ex) {
		}
		Application.current().view().closePopup();
		Application.current().view().hideMenu();
	}
}
