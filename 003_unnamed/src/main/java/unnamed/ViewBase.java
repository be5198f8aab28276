/*
 * Base for views that must supply start, stop, a preferred height and event handling; setBounds
 * and paint do nothing by default.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class ViewBase {
	public abstract void start();
	public abstract void stop();

	public void setBounds(Rect r) {}
	public void paint(Graphics g) {}

	public abstract int  getPreferredHeight();
	public abstract void handleEvent(Event e);
}
