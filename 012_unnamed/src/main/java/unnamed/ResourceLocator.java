package unnamed;

/**
 * An image or media resource: named by its full address, read from the store when it was kept
 * there before, else fetched.
 */
public final class ResourceLocator {

	private NavigationRequest request;

	public ResourceLocator(String url, boolean history) {
		request = new NavigationRequest(url, null, history, false, true);
	}

	public ResourceLocator(String url, boolean history, boolean splash) {
		request = new NavigationRequest(url, null, history, splash, true);
	}

	public final String getName() {
		return request.getUrl();
	}

	public final byte[] getBytes() {
		FocusState store = FocusState.getInstance();
		if (store.contains(getName()))
			return store.get(getName());
		return request.fetch();
	}
}
