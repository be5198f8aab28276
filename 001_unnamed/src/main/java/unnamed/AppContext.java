/*
 * Single application context that hands out shared services. Most getters pass straight through to
 * AppServices, ServerConfig or other static holders and keep no state. The painter, controller,
 * renderer and UI root are built on first request and cached in fields. Each uses a null check,
 * then AppServices.lock, then a second null check. Building the renderer calls getController, and
 * both the renderer and the UI root are given this object, which is also their ScreenListener.
 */
package unnamed;

public final class AppContext implements ScreenListener
{

	/**
	 * Painter reference
	 */

	private EventLog config;

	private PackedNumberCodec controller;

	/**
	 * Only lazily cached field marked volatile; getRenderer assigns it only after configuring the
	 * new object.
	 */
	private volatile TrackerBase renderer;


	private ConfigLoader uiRoot;

	/**
	 * Singleton instance
	 */

	private static AppContext instance = new AppContext();

	// ======================== METHODS =========================

	public static AppContext getInstance()
	{
		return instance;
	}

	/**
	 * Private, so the eagerly created static instance is the only one.
	 */
	private AppContext()
	{}

	/**
	 * Get main display painter, creating it lazily
	 */

	public final EventLog getPainter()
	{
		// All lazy getters lock on AppServices.lock and check the field again inside, so each
		// object is created once.
		if (config == null)
		{
			synchronized (AppServices.lock)
			{
				if (config == null)
				{
					String requestCenter = AppServices.getRecordCache().getString((byte) 4, (byte) 2);
					String painterClass = AppServices.getRecordCache().getString((byte) 1, (byte) 0);
					String powerFront = AppServices.getRecordCache().getString((byte) 4, (byte) 3);
					String exitFromPrevious = AppServices.getRecordCache().getString((byte) 4, (byte) 0);

					// default framerates			
					int requiredRate = 20;
					// Defaults kept when record 218 is absent or its values fail to parse.
					int framerate = 255;

					// parse frame rates limits
					TxNode permissionList = AppServices.getRecordCache().loadRecord(218);
					if (permissionList != null)
					{
						String line = permissionList.getMessage(0);
						int idx = line.indexOf(':');
						line.substring(0, idx);
						line.substring(idx + 1, line.length());
						try
						{
							// If this parse throws, neither rate changes; if the next one throws,
							// requiredRate keeps the parsed value and framerate stays 255.
							requiredRate = Integer.parseInt(permissionList.getMessage(2));
							framerate = Integer.parseInt(permissionList.getMessage(1));
						}
						catch (Exception ex)
						{}
					}

					AppServices.getPoiEventLog();

					// create adaptive painter
					config = Factory.createEntry(painterClass, powerFront, exitFromPrevious, requestCenter, StoreCache.getStore(13), ServerConfig.getConnection(), AppServices.getTxNodeFactory(), requiredRate, framerate, AppServices.getTaskRunner());
				}
			}
		}
		return config;
	}

	public static RequestJob getSettings()
	{
		return ServerConfig.getConnection();
	}

	public static RecordParser getStore()
	{
		return AppServices.getRecordParser();
	}

	public static RecordCache getLocale()
	{
		return AppServices.getRecordCache();
	}

	public static ResourceProvider getStorage()
	{
		return AppServices.getTxNodeFactory();
	}

	/**
	 * Gets the controller, creating it lazily
	 * 
	 * @return controller reference
	 */

	public final PackedNumberCodec getController()
	{
		if (controller == null)
		{
			synchronized (AppServices.lock)
			{
				if (controller == null)
				{
					controller = AppServices.getTxNodeFactory().getRootResource();
				}
			}
		}
		return controller;
	}

	/**
	 * Gets the renderer, creating it lazily
	 */

	public final TrackerBase getRenderer()
	{
		if (renderer == null)
		{
			synchronized (AppServices.lock)
			{
				if (renderer == null)
				{
					LazyProvider factory = null;

					// get platform factory
					factory = FrameFactory.getInstance();

					// fall back to the default one

					if (factory == null)
					{
						// Used only when FrameFactory has no platform factory to offer.
						factory = DefaultViewFactory.getInstance();
					}

					// getController may take AppServices.lock again here; Java monitors are
					// reentrant, so the nested lock does not block this thread.
					TrackerBase created = factory.getOrCreate(ResourceCache.getIcon(3), getController(), this);
					// The new renderer is set up before it is stored in the volatile field, so a
					// thread that skips the lock never sees it unconfigured.
					created.onStatusChanged(3737501, -12199770);
					renderer = created;
				}
			}
		}
		return renderer;
	}


	public final MapScale getScreen()
	{
		// Goes through buildScreen, so the service lookup runs again on every call.
		return buildScreen().getRouteListener();
	}

	public final NavigationController buildScreen()
	{
		ContextFactory mainController = AppServices.getMainController();

		ResourceProvider storage = AppServices.getTxNodeFactory();

		SocketEndpoint apiClient = ServerConfig.getApiClient();
		// Passes the main controller together with its own style.
		return AppServices.getServiceLocator().getService(apiClient, storage, ServerConfig.getConnection(), mainController, mainController.getStyle());
	}

	/**
	 * Gets UI root, creating it lazily
	 * 
	 * @return UI root
	 */

	public final ConfigLoader getUiRoot()
	{
		if (uiRoot == null)
		{
			synchronized (AppServices.lock)
			{
				if (uiRoot == null)
				{
					uiRoot = SharedHolder.getInstance().getProvider(this);
				}
			}
		}
		return uiRoot;
	}

	public static EzFactory getAudio()
	{
		return AppServices.getEzFactory();
	}

	public static StructFactory getInput()
	{
		return StructFactory.getInstance();
	}

	public static RequestFactory getText()
	{
		return SharedInstance.getInstance();
	}

	public static ReplyFactory getTimer()
	{
		return AppServices.getReplyFactory();
	}

	public final TimeoutSetting getFont()
	{
		return AppServices.getTimeoutSetting();
	}

	public final TaskQueueRunner getPalette()
	{
		return AppServices.getTaskRunner();
	}

	public static BundleLoader getResources()
	{
		return ModuleRegistry.getModule(ModuleRegistry.locale, 2);

	}

}
