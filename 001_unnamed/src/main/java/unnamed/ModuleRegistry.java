/*
 * Keeps one BundleLoader for each of three fixed module names and builds it on demand for a
 * locale. A loader is rebuilt when it is missing or its region differs from the requested locale,
 * checked once without a lock and again under AppServices.lock. The static block creates an
 * instance only so its constructor sets the default locale. The cache given to module 2 is kept so
 * shutdown can clear it.
 */
package unnamed;

public final class ModuleRegistry {

  private static final String [] _moduleUrlBase = new String[]
		       {
			  "core-ri",
			  "modules",
			  "app"
		       };
  private static BundleLoader [] factories = new BundleLoader[_moduleUrlBase.length];

  public static String locale;

  static

  {
      new ModuleRegistry();
  }

  private static ObjectCache appCache;

private ModuleRegistry() {
      locale = "en_US";
  }

  public static BundleLoader getModule(String locale0, int factoryId0)
  {
	// Ids outside 0 to 2 give null instead of an array index error.
	if( factoryId0 < 0 || factoryId0 >= ModuleRegistry.factories.length) {
	  return null;
	}
	
    if( ModuleRegistry.factories[factoryId0] == null || !ModuleRegistry.factories[factoryId0].getRegion().equals(locale0) ) {
      synchronized( AppServices.lock ) {
        if( ModuleRegistry.factories[factoryId0] == null || !ModuleRegistry.factories[factoryId0].getRegion().equals(locale0) ) {
          TxNodeFactory.getInstance().getImageResource(300, true);
          TxNodeFactory.getInstance().getImageResource(300, true);
          ObjectCache cache = TxNodeFactory.getInstance().getImageResource(50, true);
          PersistentRecordCache store = null;
          // No default is needed, since the range check above leaves only 0, 1 and 2.
          switch( factoryId0 ) {
            case 0:
              store = StoreCache.getStore((byte) 1);
              break;
            case 1:
              store = StoreCache.getStore((byte) 3);
              break;
            case 2:
              ModuleRegistry.appCache = cache;

              store = StoreCache.getStore((byte) 5);
          }

          BundleLoader[] s = ModuleRegistry.factories;
          AppServices.getSharedFactory();
	      BundleLoader module = BundleLoaderFactory.createComponent(
	    		  _moduleUrlBase[factoryId0]
	    		  ,store
	    		  ,cache
	    		  ,locale0
	    		  ,TxNodeFactory.getInstance()
	    		  );
	      
	      module.load(locale0);
	      // Published before the controller is made: building it asks for module 2 again.
	      s[factoryId0] = module;
	      module.setImageFactory(AppServices.getMainController());
        }
      }
    }
    return ModuleRegistry.factories[factoryId0];
  }

  public static void shutdown()
  {
    if( ModuleRegistry.appCache != null ) {
      ModuleRegistry.appCache.clear();
    }
  }
}
