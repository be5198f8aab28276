/*
 * Provides a platform Canvas whose paint method draws nothing, so showing it puts nothing of its
 * own on screen.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/*-------------------------------------------------------------*/
/** A Canvas that paints nothing.
/-------------------------------------------------------------*/
final class BlankCanvas extends Canvas {

	protected final void paint(Graphics g) {}
	
}
/* @(#)BlankCanvas.java */
