/*
 * Bridges the platform canvas to a GameView. Key presses go to its primary handler and releases to
 * its secondary one. Each paint reaches it wrapped in a GraphicsWrapper. Being shown resumes it,
 * and being hidden stops its transition. Key repeats and size changes are ignored, and the
 * remaining methods pass straight to the platform canvas.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas	{
	
	private GameView controller = null;
	public final int getHeight() {
		return super.getHeight();
	}
	public final int getWidth() {
		return super.getWidth();
	}
	public final void repaintAll() {
		super.repaint();
	}
	public final void repaintRegion(int x, int y, int width, int height) {
		super.repaint(x, y, width, height);
	}
	public final void setFullScreenMode(boolean mode) {
		super.setFullScreenMode(mode);
	}
	

	public GameCanvas(GameView controller) {
		this.controller = controller;
	}
	public final void keyRepeated(int keyCode) {
		;
	}
	public final void keyPressed(int keyCode) {
		controller.pressPrimary(keyCode);
	}
	public final void keyReleased(int keyCode) {
		controller.pressSecondary(keyCode);
	}
	public final void paint(Graphics g) {
		// Each paint wraps the platform Graphics in a new GraphicsWrapper.
		controller.paint(new GraphicsWrapper(g));
	}
	public final void showNotify() {
		controller.onResume();
	}
	public final void hideNotify() {
		controller.stopTransition();
	}
	
	/**
	 * Always reports false, whatever mode was passed to setFullScreenMode.
	 */
	public final boolean isFullScreenFlag() {
		return false;
	}
	public final void sizeChanged(int w, int h) {		
	}
	public final boolean isOnScreen() {
		return isShown();
	}
}
