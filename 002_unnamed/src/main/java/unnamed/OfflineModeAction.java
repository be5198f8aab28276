package unnamed;

/** Goes to offline mode. */
public final class OfflineModeAction implements Action {
	
	/**
	 * Uses the silent setter, so no default network alert appears.
	 */
	public boolean execute() {
		// Start offline mode (state 2)
        DownloadThread.setOnlineSilently(2);
        
        return true;
	}
}
