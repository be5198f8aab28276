package unnamed;

/**
 * ServiceLocator -- service factory.
 *
 * <p>Instantiates the application singleton service and delegates
 * builder creation to {@link TileRequest}.
 */
public final class ServiceLocator
{
    private static Object    lock     = new Object();
    private static ServiceLocator instance = null;
    private static NavigationController service = null;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static ServiceLocator getInstance()
    {
        if(instance == null)
        {
            synchronized(lock)
            {
                if(instance == null)
                    instance = new ServiceLocator();
            }
        }
        return instance;
    }

    private ServiceLocator() { }

    /**
     * Returns the application singleton service (creating it on first call).
     */
    public final NavigationController getService(SocketEndpoint socket, ResourceProvider resourceFactory, RequestJob dispatcher, ContextFactory alertFactory, BundleLoader bundleLocator)
    {
        // The arguments are used only by the call that creates the service; every later call
        // returns that same instance and ignores them.
        if(service == null)
        {
            synchronized(lock)
            {
                if(service == null)
                    service = new NavigationController(socket, resourceFactory, dispatcher, alertFactory, bundleLocator);
            }
        }
        return service;
    }

    /**
     * Returns a new {@link TileRequest}.
     */
    public static TileRequest createBuilder()
    {
        return new TileRequest();
    }
}
