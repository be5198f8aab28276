package unnamed;

public final class SharedFactory
{
	private static SharedFactory instance;
	private static DataProvider provider;
	private static Object lock=new Object();
	
	public static SharedFactory getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance=new SharedFactory();
				}
			}
		}
		return instance;
	}
	
	private SharedFactory(){};
	public static ProviderConfig createConfig(int type,boolean enabled) {
		return new ProviderConfig(type,enabled,null);
	}
	
	/**
	 * Only the first call's config is used. Later configs are ignored once the provider exists.
	 */
	public final DataProvider getProvider(ProviderConfig config) {
		if (provider == null) {
			synchronized (lock) {
				if (provider == null) {
					provider=new DataProvider(config); 
				}
			}
		}
		return provider;
	}
}
