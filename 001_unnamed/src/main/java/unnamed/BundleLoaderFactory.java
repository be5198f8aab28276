package unnamed;

public final class BundleLoaderFactory {

	/**
     * This instance of the factory
     */
	static private BundleLoaderFactory instance = null;
	/**
     * Initial creation lock
     */	
	static private Object instanceLock = new Object();
	
	/**
     * Lazy create the instance of the Factory.
     */
	public static BundleLoaderFactory getInstance() {

		// The second null check inside the lock stops two first callers from each creating an
		// instance.
		if (BundleLoaderFactory.instance == null) {
			synchronized (BundleLoaderFactory.instanceLock) {
				// Create
				if (BundleLoaderFactory.instance == null) {
					BundleLoaderFactory.instance = new BundleLoaderFactory();
				}
			}		
		}
		return BundleLoaderFactory.instance;
	}	
	
    /**
     * Default constructor, Cannot be called from outside the factory
     */
	protected BundleLoaderFactory() {
		
	}
	
	/**
	 * Create an object of type BundleLoader from the supplied attributes.
	 * @param requestUri the request URI.
	 * @param requestCache the persistent request cache.
	 * @param indexedCache the indexed cache.
	 * @param theBundleName the name of the bundle.
	 * @param theLocale the resource provider for this bundle.
     */
	public static BundleLoader createComponent(String requestUri, PersistentRecordCache requestCache, ObjectCache indexedCache, String theBundleName, ResourceProvider theLocale) {
		// Static, so no instance is needed. Each call builds a new loader.
		return new BundleLoader(requestUri, requestCache, indexedCache, theBundleName, theLocale);
	}
}
/* @(#)BundleLoaderFactory.java */
