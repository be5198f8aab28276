/*
 * Lets the user set, in steps of ten percent, how much of the memory card the app may fill, and
 * stores that as a byte limit under "MAX DISK USAGE". onShow loads the card size, the space used
 * under the mspot/remix folder and the stored limit as a percentage. The left and right keys
 * change the value, and paint draws it as a marker on a bar. Closing or the left soft key saves
 * the limit; if usage is above it, an alert offers to trim the buffers or put back the old limit.
 */
package unnamed;

import com.lanbedex.midlet.Remix;

import javax.microedition.lcdui.Graphics;

public final class MemoryLimitScreen extends RemixScreen {
	private float maxUsagePercent;
	private long cardTotal;
	private long freeBytes;
	private long minPercent;
	
	private int margin;
	private int barSpacing;
	
	public MemoryLimitScreen() {
		super("Set Limits");
	}
	/**
	 * Must run before paint or the scroll methods, since every field they read is filled here.
	 */
	public void onShow() {
		cardTotal = FileSystem.totalSpace(FileSystem.cardRoot);
		freeBytes = FileSystem.getUsedSpace(FileSystem.cardRoot + "mspot/remix/", true);
		minPercent = computeMinPercent();
		maxUsagePercent = readMaxUsage();
		barSpacing = super.height / 8;
		margin = super.width / 16;
	}
	public void paint(Graphics g) {
		final ScreenManager sm = ScreenManager.getInstance();
		String prefix = "Set Memory Card ";
		String suffix = "Usage";
		int top = 0;
		CustomFont font = sm.whiteOnBlackFont;
		// The title goes on one line if both parts fit; otherwise it wraps, and top moves down one
		// line height so the rest of the layout shifts with it.
		if ( font.measureString(prefix) +  font.measureString(suffix)
				< super.width ) {
			font.drawString(g, prefix, margin, top, Graphics.TOP | Graphics.LEFT);
			font.drawString(g, suffix, margin + font.measureString(prefix), top, Graphics.TOP | Graphics.LEFT);
		} else {
			font.drawString(g, prefix, margin, top, Graphics.TOP | Graphics.LEFT);
			top += font.lineHeight;
			font.drawString(g, suffix, margin, top, Graphics.TOP | Graphics.LEFT);
		}
		
		font.drawString(g, "10%", margin, top + barSpacing, Graphics.TOP | Graphics.LEFT);
		font.drawString(g, "100%", super.width - margin, top + barSpacing, Graphics.TOP | Graphics.RIGHT);
		// cumulative is the y position of the horizontal line
		int cumulative = barSpacing * 2 + top;
		drawLine(g, cumulative);
		// Sets the marker box three pixels above the bar, which is three pixels tall.
		final int yPos = cumulative - 4 + 1;
		drawMarker(g, yPos);
		drawLabel(g, font, (int)(barSpacing * 2.5) + top);
	}
	
	public void scrollLeft() {
		// Raises by ten and snaps down, so 37 becomes 47 and then 40; the value stops at 100.
		if (maxUsagePercent <= 90) {
			maxUsagePercent = snapToTen(maxUsagePercent + 10, false);
		}
	}
	public void scrollRight() {
		// The floor is the larger of 10 and minPercent. At 37 the value steps to 27 and snaps up
		// to 30; below the floor plus ten it jumps straight to the floor.
		long min = Math.max(10L, minPercent);
		if (maxUsagePercent >= min + 10) {
			maxUsagePercent = snapToTen(maxUsagePercent - 10, true);
		} else if (maxUsagePercent >= min) {
			maxUsagePercent = min;
		}
	}
	/**
	 * With roundUp, the value is raised by ten and then cut to a multiple of ten, so 27 becomes
	 * 30; without it, 47 becomes 40.
	 */
	private float snapToTen(float value, boolean roundUp) {
		float difference = value % 10;
		if (difference == 0) {
			return value;
		} else if (roundUp) {
			return snapToTen(value+10, false);
		} else {
			return value - difference;
		}
	}
	
	public boolean acceptsKey(int keyCode) {
		if (keyCode == GameMenuCanvas.LEFT_KEY || keyCode == GameMenuCanvas.RIGHT_KEY) {
			return true;
		} else {
			return false;
		}
	}
	public void onClose() {
		applyLimit();
	}
	public void handleKey(int keyCode, long elapsedTime) {
		if ( keyCode == GameMenuCanvas.LEFT_SOFT_KEY ) {
			applyLimit();
		} else if ( keyCode == GameMenuCanvas.RIGHT_SOFT_KEY ) {
			ScreenManager.getInstance().pushScreen(parent);
		}
	}
	public int getSoftKeys() {
		return 0x400;
	}
	
	public int getFlags() {
		return 0x8;
	}
	
	private void drawLine(Graphics g, int yPos) {
		g.setColor(255, 255, 255);
		g.fillRect(0 + margin, yPos, super.width - margin * 2, 3);
	}
	private void drawMarker(Graphics g, int yPos) {
		g.setColor(255, 255, 0);
		// Maps 10–100% onto the span from 2*margin to width-2*margin; with width 160 and margin
		// 10, 55% gives x = 20 + 120*0.5 = 80.
		double position = (super.width - margin * 4) * ((maxUsagePercent - 10.0) / 90.);
		int arrowX = (int) position + margin * 2;
		g.drawRect(arrowX - 4, yPos, 8, 8);
	}
	private void drawLabel(Graphics g, CustomFont font, int top) {
		double position = (super.width - margin * 5) * ((maxUsagePercent - 10.0) / 90.);
		String percent = ((int)maxUsagePercent) + "%";
		font.drawString(g, percent, margin + (int)position, top, Graphics.TOP | Graphics.LEFT);
		
	}
	
	private int computeMinPercent() {
		int commitMB = 28;
		// Compares 28 MB with the card size and truncates, so a 1024 MB card gives 2.
		long totalBytes = commitMB * 1024 * 1024;
		double minimumPercent = ((double)totalBytes / (double)cardTotal);
		return (int)(minimumPercent * 100);
	}
	private float readMaxUsage() {
		long maxUsageBytes = Long.parseLong(Remix.getInstance().config.get("MAX DISK USAGE"));
		// Turns the stored bytes into a percent of the card, so 256 MB on a 1024 MB card gives 25.
		float value = (((float)maxUsageBytes * (float)100) / (float)cardTotal); 
		return Math.max(value, 10);
	}
	
	private void applyLimit() {
		// The new limit is saved before the check below, so the cancel action restores the value
		// read here first.
		long limit = (long)( (maxUsagePercent * (float)cardTotal) / (float)100 );
		final long savedLimit = Long.parseLong(Remix.getInstance().config.get("MAX DISK USAGE"));
		Remix.getInstance().config.putAndSave("MAX DISK USAGE", Long.toString(limit));
		if (freeBytes > limit) {
			Action deleteAction = new Action() {
				public boolean execute() {
					BufferManager.trim(0);
					return true;
				}
			};
			Action cancelAction = new Action() {
				private final long previousLimit = savedLimit;
				public boolean execute() {
					Remix.getInstance().config.putAndSave("MAX DISK USAGE", Long.toString(previousLimit));
					return true;
				}
			};
			WrappedTextMenuItem returnTo = new WrappedTextMenuItem(
					"Alert",
					"The current memory card usage exceeds the limit that you have set and the " +
					"application will need to clear previously downloaded music.  Remix will clear " +
					"least recently used music first.",
					16,
					deleteAction, 8,
					cancelAction, parent
					);
			ScreenManager.getInstance().popScreen(returnTo);
		} else {
			ScreenManager.getInstance().pushScreen(parent);
		}
	}
	
}
