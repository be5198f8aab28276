/*
 * Holds process-wide services behind static accessors. Some accessors only forward to another
 * class's getInstance(), while the task runner, main controller, painters, timeout setting, screen
 * stack and record cache are built once on first use and cached in static fields. Every lazy build
 * runs while holding the shared lock. Several builds call other accessors: the controller needs
 * the task runner and painters, the screen stack needs the controller, and the record cache needs
 * the timeout setting. Any of these can therefore be called first.
 */
package unnamed;

import com.fenvovel.j2me.ypc.app.FenvoVelMidlet;

import javax.microedition.lcdui.Display;

public final class AppServices {
   private static TimeoutSetting config;
   private static MainScreen controller;
   private static PainterSet localeSettings;

   /**
    * The one monitor guards every lazy initializer. Java monitors are reentrant, so an initializer
    * that calls another accessor while holding it does not block on itself.
    */
   static Object lock = new Object();

   private static TaskQueueRunner appContext;
   private static EntryList displayScreen;

   private static RecordCache services;

   public static BundleLoaderFactory getBundleLoaderFactory() {
      return BundleLoaderFactory.getInstance();
   }

   public static ResourceProvider getTxNodeFactory() {
      return TxNodeFactory.getInstance();
   }

   protected static Factory getFactory() {
      return Factory.getInstance();
   }

   public static ReplyFactory getReplyFactory() {
      return CachedFactory.getInstance();
   }

   protected static SharedFactory getSharedFactory() {
      return SharedFactory.getInstance();
   }

   public static ItemStateFactory getItemStateFactory() {
      return ItemStateFactory.getInstance();
   }

   public static EzFactory getEzFactory() {
      return EzFactory.getInstance();
   }

   static {
      (new String[1])[0] = "com.fenvovel";
   }

   /**
    * Uses double-checked creation. The outer test skips locking once the runner exists, and the
    * inner test stops two threads that both saw null from building two runners.
    */
   public static TaskQueueRunner getTaskRunner() {
      if(appContext == null) {
         synchronized(lock) {
            if(appContext == null) {
               WorkerPool pool = ResourceCache.getIcon(2);
               // The worker pool is started before it is wrapped, so the provider receives a
               // running pool.
               pool.start();
               appContext = SharedFactory.getInstance().getProvider(pool);
            }
         }
      }
      return appContext;
   }

   /**
    * The theme and Config.defaults are set up before MainScreen is constructed, so anything
    * reading Config.defaults during that construction sees the new SizeDefaults. Painters and the
    * timer are attached only after construction.
    */
   public static MainScreen getMainController() {
      if(controller == null) {
         synchronized(lock) {
            if(controller == null) {
               new ColorTheme();
               Config.defaults = new SizeDefaults();
               TaskQueueRunner runner = getTaskRunner();
               AppContext.getInstance().getFont();
               controller = new MainScreen(runner);
               controller.setPainters(getPainters());
               controller.setTimer(new KeyMap());
            }
         }
      }
      return controller;
   }

   /**
    * Unlike the other lazy accessors, this one takes the lock on every call, not only while the
    * field is null.
    */
   private static PainterSet getPainters() {
      synchronized(lock) {
         if(localeSettings == null) {
            String localeName = "en_" + "US";
            // The locale module is looked up by the name "en_US" with index 0.
            BundleLoader locale = ModuleRegistry.getModule(localeName, 0);
            localeSettings = new PainterSet(locale);
         }
      }
      return localeSettings;
   }

   protected static PoiEventLog getPoiEventLog() {
      return PoiEventLog.getInstance();
   }

   protected static RecordParser getRecordParser() {
      return RecordParser.getInstance();
   }

   static TimeoutSetting getTimeoutSetting() {
      if(config == null) {
         synchronized(lock) {
            if(config == null) {
               TimeoutSettingFactory.getInstance();
               config = TimeoutSettingFactory.createTimeoutSetting();
            }
         }
      }
      return config;
   }

   /**
    * Calling getMainController() first guarantees that controller is non-null when createLayer is
    * called on the next line.
    */
   public static EntryList getScreenStack() {
      if(displayScreen == null) {
         synchronized(lock) {
            if(displayScreen == null) {
               DisplayWrapper wrapper = getMainController().findLayer(Display.getDisplay(FenvoVelMidlet.instance));
               displayScreen = controller.createLayer(wrapper);
            }
         }
      }
      return displayScreen;
   }

   static ServiceLocator getServiceLocator() {
      return ServiceLocator.getInstance();
   }

   /**
    * Builds the session from the storage mediator, the timeout config, store 0 and a component
    * container. getTimeoutSetting() runs under the same reentrant lock.
    */
   public static RecordCache getRecordCache() {
      if(services == null) {
         synchronized(lock) {
            if(services == null) {
               ComponentFactory.getInstance();
               ResourceProvider mediator = TxNodeFactory.getInstance();
               TimeoutSetting config = getTimeoutSetting();
               PersistentRecordCache router = StoreCache.getStore(0);
               ProfileStore container = SharedInstance.getInstance().getBuilder(TxNodeFactory.getInstance());
               services = ComponentFactory.createSession(mediator, config, router, container);
            }
         }
      }
      return services;
   }

   public static RequestFactory getRequestFactory() {
      return SharedInstance.getInstance();
   }
}
