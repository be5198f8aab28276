package unnamed;

import java.util.Stack;

import javax.microedition.lcdui.Displayable;

/**
 * This class maintains a stack of views
 */
final class ScreenStack extends Stack implements EntryList
{
	private DisplayWrapper display;
	protected ScreenStack(DisplayWrapper b) { display = b; }

	public final void add(Displayable2 view) { super.push(view); }

	/**
	 * Pops the top view, or returns null when empty. A popped Screen is deactivated only if it is
	 * not the one on display.
	 */
	public final Displayable2 first()
	{
		if (isEmpty()) return null;

		Displayable2 n = (Displayable2)super.pop();
		Displayable2 n2 = display.getCurrent();
		if (n instanceof Screen) { if (n != n2) ((Screen)n).hide(); }

		return n;
	}

	public final Displayable2 last()
	{
		if (!isEmpty()) return (Displayable2)super.peek();
		else return null;
	}

	public final void clear() { super.removeAllElements(); }

	/**
	 * Sets the highlighted view
	 *
	 * @param view	View being shown
	 */
	public final void remove(Displayable2 view)
	{
		// Captured before switching, so activate and deactivate run only when the shown view
		// really changes. Refresh always runs.
		Displayable2 lastView = display.getCurrent();
		display.lcdDisplay.setCurrent((Displayable)view);

		if (view instanceof Screen)
		{
			if (lastView != view) ((Screen)view).show();
			((Screen)view).refresh();
		}
		if (lastView instanceof Screen) if (lastView != view) ((Screen)lastView).hide();
	}

	/**
	 * Returns null when the display holds something other than a Displayable2.
	 */
	public final Displayable2 current()
	{
		Displayable2 n = display.getCurrent();
		if (n instanceof Displayable2) return (Displayable2)n;
		else return null;
	}

	/**
	 * Pushes the view and shows it at once.
	 */
	public final void insert(Displayable2 n) {	super.push(n); remove(n); }
}
