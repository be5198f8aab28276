/*
 * Single background thread that runs the startup checks in order and stops at the first failure
 * with an alert. It checks the network, the memory card and free space, creates the needed folders
 * through CacheStore with a handler that only makes directories, loads the config, sets a disk
 * limit, initializes the playback, buffer and database parts, stores the server location, and then
 * starts the hash request, either directly or after a first-run notice is dismissed. startupStep_
 * records how far it got, so any Throwable is reported with that step as an error code.
 */
package unnamed;

import com.lanbedex.midlet.Remix;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.file.FileConnection;

public final class StartupThread extends Thread {
	private static final StartupThread instance = new StartupThread();

	/**
	 * Raised before each stage so the catch block can tell which stage failed; 0 means the failure
	 * came before the card checks.
	 */
	private int startupStep_ = 0;

	private StartupThread() {
		super("Startup Thread");
	}

	public static StartupThread getInstance() {
		return instance;
	}

	public final void run() {
		try {
            // Startup goes on only when the network check passes; otherwise an alert is posted and
            // the online state is set before returning.
            if (FileSystem.isNetworkAvailable()) { 
            }else
            {
            	final Alert airplaneAlert = new Alert("Your handset model only supports media playback via the native media player while in Airplane Mode.  Please visit" +
					" the native player or turn off Airplane Mode to access your music."
					, 64, Action.DISMISS);
            	airplaneAlert.title = "Airplane Mode";
            	AlertDisplay.postMessage(airplaneAlert);
            	
            	DownloadThread.setOnline(6);
            	return;
            }
			
            startupStep_ = 705;
			if (!FileSystem.isMemoryCardAvailable()) {
				showMemoryCardError();
				return;
			}

            startupStep_ = 710;
			if (FileSystem.getFreeSpace(FileSystem.cardRoot) < 29360128L) {
				showError(	"Memory Card Error\n\n" +
							"The application requires a memory card with at least 32MB of " +
							"free memory. Please clear additional space on your memory card.");
				return;
			}
	
			// Make sure that the amount of free space plus the amount
			//	of used space meets the requirements.
            startupStep_ = 715;
			final long usedSpace = FileSystem.getUsedSpace(FileSystem.cardRoot + "mspot/remix/", true);
			final long availableSpace = FileSystem.getFreeSpace(FileSystem.cardRoot);
			
			new StringBuffer().append("Used space: ").append(usedSpace)
				.append("  Available space: ").append(availableSpace).toString();
			
			if (usedSpace + availableSpace < 29360128L) {
				showError(	"Memory Card Error\n\n" +
							"The application requires a memory card with at least 32MB of " +
							"free memory. Please clear additional space on your memory card.");
				return;
			}

			//prepare necessary folders on file system
			prepareFolders();

			startupStep_ = 720;
			Remix.getInstance().config.init(FileSystem.privateRoot + "mspot/remix/" + "config");
			
			//Assign how much disk space Remix can use.
            startupStep_ = 725;
			// The limit is the larger of the fixed minimum and 80% of free space; for example,
			// 100000000 bytes free gives 80000000.
			setMaxDiskUsage(Math.max(29360128, (int) (availableSpace * 0.8)));

			PlaybackControl.getInstance().init();
            startupStep_ = 730;
			AudioThread.getInstance().setListener(PlaybackControl.getInstance());

			startupStep_ = 735;
			BufferManager.init();
			
            startupStep_ = 740;
			RemixDatabase.init();

            startupStep_ = 745;
			Remix.getInstance().config.putAndSave("LOCATION HOME", AppProperties.getString("Mspot-ServerURL", "http://rmx.vendor.example/contoso/"));
				
			// On first run the hash request is left to the alert's action, which also sets
			// FIRST_RUN so the notice is not shown again; the return keeps the request from being
			// sent twice.
			if (Remix.getInstance().config.get("FIRST_RUN") == null) {
				AlertDisplay.postMessage(new Alert("Alert",
					"THIS PRODUCT WILL USE A LARGE AMOUNT OF DATA AND YOU " +
					"ARE RESPONSIBLE FOR ALL DATA CHARGES. Contoso strongly recommends that " +
					"you subscribe to a MediaMax data bundle or appropriate unlimited " +
					"Data rate plan for your device IN ADDITION to this purchase.  " +
					"Please contact customer service at 611 to confirm/add unlimited plan."
					, 64,
					Action.DISMISS,
					16,
					new Action() {
						public final boolean execute() {
							Remix.getInstance().config.putBoolean("FIRST_RUN",false);
							DownloadThread.sendHashRequest();
							return true;
						}
					}));
				return;
			}
			
			//Proceed with hashing
            startupStep_ = 750;
			
			DownloadThread.sendHashRequest();
            startupStep_ = 755;
			
		} catch (final Throwable t) {
			// Any failure, errors included, lands here; the message embeds startupStep_, for
			// example 735 if BufferManager.init threw.
			final String errorString = TextFormatter.format("Startup Error\n\n" +
				"The application was unable to start properly." +
				" Please try again later. If you continue to" +
				" experience this issue, you may want to try resetting the" +				
				" application or re-downloading it from the Contoso mall or cleaning up" +
				" the application folder on your memory card.\n\n" +
				"Error code: {1}", new int[] { startupStep_ } );
			
			AlertDisplay.postMessage(new Alert(errorString));
			Log.logException("startup thread", t);
		}
	}

	/**
	 * Shared handler for prepareFolders: it casts the connection to a file connection, creates the
	 * directory if it is absent, and returns false from prepare so nothing is streamed.
	 */
	private static DataHandler fileHandler = new DataHandler() {
		public final void handle(final String url, final AbstractDataSource visitor) {
			visitor.fetch(url, this);
		}

		public final boolean prepare(final Connection con) throws IOException {
			ensureDirectory((FileConnection) con);
			// prevent connection from continuing to stream.  we're just interesed in the directory
			return false;
		}

		private void ensureDirectory(final FileConnection con) throws IOException {
			if (!con.exists()) {
				con.mkdir();
			}
		}
	};

	/**
	 * The private mspot/ folder is created before mspot/remix/, which holds the config file that
	 * run loads next.
	 */
	private static void prepareFolders() {
		CacheStore.fetch(FileSystem.cardRoot + "mspot/", fileHandler, true);
		CacheStore.fetch(FileSystem.resolvePath(""), fileHandler, true);
		CacheStore.fetch(FileSystem.resolvePath("music/"), fileHandler, true);
				
		CacheStore.fetch(FileSystem.privateRoot + "mspot/", fileHandler, true);
		CacheStore.fetch(FileSystem.privateRoot + "mspot/remix/", fileHandler, true);
		CacheStore.fetch(FileSystem.resolvePath("music/"), fileHandler, true);
	}

	/**
	 * Also called from FileDataHandler.handleError when the card is unavailable.
	 */
	public static void showMemoryCardError() {
		showError(	"Memory Card Error\n\n" +
					"The application requires a memory card with at least 32MB of " +
					"free memory. Please clear additional space on your memory card, " +
					"insert a new memory card, or disconnect your USB connection to " +
					"continue. You will need to restart the application. " +
					"If you do not own a memory card, please visit " +
					"your local Contoso store for more information.");
	}
	
	private static void showError(final String error) {
		final Alert alert = new Alert(error, 64, Action.DISMISS);
		AlertDisplay.postMessage(alert);
	}
	
	/**
	 * An existing MAX DISK USAGE value is left unchanged; only a missing one is written.
	 */
	private static void setMaxDiskUsage(final int max) {
		final String maxDiskUsage = Remix.getInstance().config.get("MAX DISK USAGE");
		if (maxDiskUsage == null) {
			Remix.getInstance().config.putAndSave("MAX DISK USAGE", Long.toString(max));
		}
	}
}
