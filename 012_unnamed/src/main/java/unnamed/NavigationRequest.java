package unnamed;

import java.util.Vector;

/**
 * A request for a page, script or form answer; history tells whether the page it loads goes into
 * the back history.
 */
public final class NavigationRequest extends LocaleInfo {

	public boolean history;

	public NavigationRequest(String url, Vector fields, boolean history, boolean splash, boolean get) {
		super(url, fields, history, splash, get);
		this.history = history;
	}
}
