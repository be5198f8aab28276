/*
 * Screen that lists the database files and uploads them one by one on a background thread when the
 * left soft key is pressed. The upload thread sets currentFile to the file in progress, and paint
 * draws that name in the active font and the rest in the inactive one. The uploading flag blocks a
 * second upload while one runs and changes the soft keys; it is cleared in a finally block however
 * the upload ends.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Uploads the consitstency database up to a server for analysis.
 */
public final class UploadDatabaseScreen extends RemixScreen {
	
	private String[] filePaths = new String[0];
	private String[] displayNames = new String[0];
	/**
	 * volatile because the upload thread writes these fields while the paint and key handlers read
	 * them.
	 */
	private volatile boolean uploading;
	private volatile String currentFile;
	
	public UploadDatabaseScreen() {
		super("Upload Database");
	}
	
	public final void onShow() {
		// The file list is loaded once, on first show; if no files were found it is tried again on
		// each later show.
		if (this.filePaths.length == 0) {
			this.filePaths = RemixDatabase.getDatabaseFilePaths();
			this.displayNames = new String[this.filePaths.length];
			for (int i = 0; i < this.displayNames.length; ++i) {
				this.displayNames[i] = fileName(this.filePaths[i]);
			}
		}
	}
	
	public final void handleKey(final int keyCode, final long game) {
		if (keyCode == GameMenuCanvas.LEFT_SOFT_KEY) {
			if (!this.uploading) {
				this.uploading = true;
				new Thread() {
					public final void run() {
						try {
							runUpload(UploadDatabaseScreen.this);
						}
						catch (final Exception ex) {
							Log.log("FileUploadScren.keyPressed() (upload thread): " + ex);
						}
						finally {
							setUploading(UploadDatabaseScreen.this, false);
						}
					}
				}.start();
			}
		}
		else if (keyCode == GameMenuCanvas.RIGHT_SOFT_KEY) {
			ScreenManager.getInstance().pushScreen(this.parent);
		}
	}
	
	public final int getSoftKeys() {
		return 0x10 | ((this.uploading) ? Integer.MIN_VALUE : 0);
	}
	
	public final int getFlags() {
		return 4;
	}
	
	public final void paint(final Graphics g) {
		final CustomFont activeFont = ScreenManager.getInstance().whiteOnBlackFont;
		final CustomFont inactiveFont = ScreenManager.getInstance().grayOnBlackFont;
		int i = 0;
		final int rowHeight = activeFont.lineHeight;
		activeFont.drawString(g, "Press OKAY to start", 0, 0, Graphics.TOP | Graphics.LEFT);
		// The list starts two rows down, leaving one blank row below the heading.
		int scrollOffset = i + (rowHeight * 2);
		for (int k = 0; k < this.displayNames.length; ++k) {
			final CustomFont font = (this.displayNames[k].equals(this.currentFile)) ? activeFont : inactiveFont;
			font.drawString(g, this.displayNames[k], 0, scrollOffset, Graphics.TOP | Graphics.LEFT);
			scrollOffset += rowHeight;
		}
	}
	
	private void uploadAll() throws IOException {
		final FileUploader uploader = new FileUploader();
		for (int i = 0; i < this.filePaths.length; ++i) {
			final String path = this.filePaths[i];
			final String displayName = fileName(path);
			this.currentFile = displayName;
			uploader.upload("http://dev.vendor.example/Server/Remix/loginserver/UnitTest/RemixUploader/u.php?fileName=" + displayName, path);
			this.currentFile = null;
		}
	}
	
	private static String fileName(final String path) {
		// For a path with no slash, lastIndexOf gives -1 and the whole path is returned.
		return path.substring(path.lastIndexOf('/') + 1);
	}
	
	public static void runUpload(final UploadDatabaseScreen screen) throws IOException {
        screen.uploadAll();
    }
    
    public static boolean setUploading(final UploadDatabaseScreen screen, final boolean b) {
        return screen.uploading = b;
    }
}
