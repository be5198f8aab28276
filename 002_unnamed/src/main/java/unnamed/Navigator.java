/*
 * Callbacks for a search string, confirm, cancel and up or down scrolling, each scroll carrying a
 * long value.
 */
package unnamed;

public interface Navigator {
	public abstract void onSearch(String s);

	public abstract void confirm();

	public abstract void scrollDown(long l);

	public abstract void scrollUp(long l);

	public abstract void cancel();
}
