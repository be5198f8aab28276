/*
 * A full-screen panel that creates a CommandBar under its bottom edge the first time a command is
 * added. It keeps that bar in step with itself for painting, keys, position and content size. The
 * bar starts at zero height. SetCommandBarVisible brings it up to its laid-out height when the
 * "cmdbarvisible" property is set, or takes it away, then lays out the children again.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class ScreenWithCommandBar extends Panel {
	public  CommandBar commandBar;  

	public ScreenWithCommandBar() {

		Displayable d = Display.current;
		bounds.setRect(0, 0, d.getWidth(), d.getHeight());
		
		visible = false;
		autoSize = false;
		painter = (Painter)Resources.get("Window.eraser");
	}

	public final void addCommandKey(int id, int cmd) {
		addCommand(AppUtil.getPropertyById(id), cmd);
	}

	public final void addCommand(String text, int index) {
		EnsureCommandBar();
		commandBar.add(text, index);
	}

	public final void removeCommandKey(int id, int cmd) {
		removeCommand(AppUtil.getPropertyById(id), cmd);
	}

	public final void removeCommand(String text, int index) {
		// Callers offer the command with this call, so it is added like addCommand.
		EnsureCommandBar();
		commandBar.add(text, index);
	}

public void paint(Graphics g) {

	if(!isShowing())
		return;

	super.paint(g);

	if(commandBar != null && commandBar.visible) {
		commandBar.paint(g);
	}
}

	/**
	 * Keys go to the panel's inherited handler first, then to a visible command bar, then to this
	 * object's handleCommand. The first to return true ends the chain.
	 */
	public final boolean handleKeyEvent(int k) {

		if(super.handleCommand(k, null))
			return true;

		if(commandBar != null && commandBar.visible && commandBar.handleCommand(k, null))
			return true;

		return handleCommand(k, null);
	}

	public final void setPosition(int i, int j) {

		// The delta is taken before super.setPosition changes bounds, so the bar moves by the same
		// amount as the panel.
		int tx = i - bounds.x;
		int ty = j - bounds.y;

		super.setPosition(i, j);

		if(commandBar != null) {
			Rect r = commandBar.bounds;
			commandBar.setPosition(r.x + tx, r.y + ty);
		}
	}

	public final Rect getContentBounds() {

		// The bar's height is taken off the bottom before the style shrinks what is left.
		Rect r = new Rect(bounds);

		if(commandBar != null) {
			int h = commandBar.getHeight();
			if(h > 0)
				r.height -= h;
		}

		getStyle().shrink(r);
		return r;
	}

	public final void SetCommandBarVisible(boolean value) {

		if(commandBar == null) {
			return;
		}

		// A zero height marks the bar as hidden, so showing acts only at zero and hiding only when
		// it isn't zero.
		int h = commandBar.getHeight();

		if(value && h == 0) {

			if(AppUtil.getBooleanProperty("cmdbarvisible")) {

				// The height the parent lays out for the bar sets how far above the bottom of
				// bounds it is placed.
				h = commandBar.parent.layoutOf(commandBar).height;

				int x = bounds.x;
				int y = bounds.y + bounds.height - h;
				commandBar.setPosition(x, y);
				commandBar.moveTo(0, h);

				moveTo(0, 0);
				layoutChildren();
			}

			return;
		}

		if(!value && h != 0) {

			commandBar.setPosition(bounds.x, bounds.height);
			commandBar.moveTo(0, -h);

			moveTo(0, 0);
			layoutChildren();
		}
	}

	private void EnsureCommandBar() {

		if(commandBar == null) {

			// The new bar has zero height just under the panel, so the SetCommandBarVisible(true)
			// call below sees h == 0 and can show it.
			Rect r = new Rect(bounds.x, bounds.y + bounds.height, bounds.width, 0);

			commandBar = new CommandBar(this, "CommandBarUI", r, true, true);

			SetCommandBarVisible(true);
		}
	}
}
