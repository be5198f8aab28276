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

	public final void add(View view) { super.push(view); }

	/**
	 * Pops the top view, or returns null when empty. A popped Screen is deactivated only if it is
	 * not the one on display.
	 */
	public final View first()
	{
		if (isEmpty()) return null;

		View n = (View)super.pop();
		View n2 = display.getCurrent();
		if (n instanceof Screen) { if (n != n2) ((Screen)n).hide(); }

		return n;
	}

	public final View last()
	{
		if (!isEmpty()) return (View)super.peek();
		else return null;
	}

	public final void clear() { super.removeAllElements(); }

	/**
	 * Sets the highlighted view
	 *
	 * @param view	View being shown
	 */
	public final void remove(View view)
	{
		// Captured before switching, so activate and deactivate run only when the shown view
		// really changes. Refresh always runs.
		View lastView = display.getCurrent();
		display.lcdDisplay.setCurrent((Displayable)view);

		if (view instanceof Screen)
		{
			if (lastView != view) ((Screen)view).show();
			((Screen)view).refresh();
		}
		if (lastView instanceof Screen) if (lastView != view) ((Screen)lastView).hide();
	}

	/**
	 * Returns null when the display holds something other than a View.
	 */
	public final View current()
	{
		View n = display.getCurrent();
		if (n instanceof View) return n;
		else return null;
	}

	/**
	 * Pushes the view and shows it at once.
	 */
	public final void insert(View n) {	super.push(n); remove(n); }
}
