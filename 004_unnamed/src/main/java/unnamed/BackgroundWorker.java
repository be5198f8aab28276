/*
 * Runs a params sync on its own thread: syncAll(false) is called once and, when it returns 0 and
 * the task reports isBlackBerry, a second time; ProcessingException and any other Throwable go to
 * the application's handlers.
 */
package unnamed;

/**
 * Background thread for handling long-term processing in the Controller.
 */
public final class BackgroundWorker extends Thread {
	private final DeviceSettings task;
	private final Controller controller;
	
	public BackgroundWorker (final Controller controller, final DeviceSettings task) {
		this.controller = controller;
		this.task = task;
	}

	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	public void run() {
		try {
			if (Controller.appOf(controller).params.syncAll(false) == 0x0 && task.isBlackBerry() != false)
				Controller.appOf(controller).params.syncAll(false);
		} catch (final ProcessingException pe) {
			Controller.appOf(controller).handleException(pe,1040,null);
		} catch (final Throwable t) {
			Controller.appOf(controller).handleError(t);
		}
	}
}
