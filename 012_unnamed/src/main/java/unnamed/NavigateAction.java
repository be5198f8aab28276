/*
 * Action that navigates to a fixed URL when reloaded; a non-empty URL at construction sets the
 * inherited urlSet flag.
 */
package unnamed;

public final class NavigateAction extends BaseAction {
	private String url;

	public final void reload() {
		NavigationRequest metadata = new NavigationRequest(url, null,
				true, true, true);
		Application.getInstance().navigate(metadata);
	}

	public NavigateAction(String caption, boolean visible, String url) {
		super(caption, visible);
		this.url = url;
		if (!url.equals(""))
			urlSet = true;
	}
}
