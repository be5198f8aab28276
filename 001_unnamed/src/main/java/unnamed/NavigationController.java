/*
 * Holds the services shared by navigation and creates its helpers lazily. The first call to each
 * getter builds the helper, and later calls return the same one; MapScale is the exception and is
 * built in the constructor around this controller. A route starts when a TileRequest goes through
 * startRoute, which sets includeSecondary on the response cache and hands the request to the
 * TileView. refreshRoute runs the current request again, and shutdown releases only the helpers
 * that were already built.
 */
package unnamed;

public final class NavigationController
{
  public int DEFAULT_ZOOM_LEVEL;    
  long UPDATE_INTERVAL_MS;
  
  protected ResourceProvider resourceFactory;
  protected RequestJob connectionFactory;
  
  protected BundleLoader screenContext;
  
  protected ContextFactory displayConfig;
  
  private PackedNumberCodec rootResource;
  
  private SocketEndpoint routeStore;
  
  protected MapScale routeListener;
  
  private ResponseCache routeGuidance;
  private BoundaryTracer routeOverlay;
  private MapCamera mapRenderer;
  private RangeNodeEncoder compassOverlay;
  private TileView navigator;
  private int defaultSpeed;
  
  protected NavigationController(SocketEndpoint routeStore, ResourceProvider resourceFactory, RequestJob connectionFactory, ContextFactory displayConfig, BundleLoader screenContext)
  {
    DEFAULT_ZOOM_LEVEL = 16;
    // 300000 ms is five minutes.
    UPDATE_INTERVAL_MS = 300000L;
    this.routeStore = routeStore;
    this.resourceFactory = resourceFactory;
    this.connectionFactory = connectionFactory;
    routeListener = new MapScale(this);
    // Handed to TileView when the navigator is first created.
    defaultSpeed = 41;
    this.displayConfig = displayConfig;
    // The root resource is fetched once here and given to MapCamera when it is built.
    rootResource = resourceFactory.getRootResource();
    this.screenContext = screenContext;
  }
  
  public final TileView getNavigator()
  {
    if (navigator == null) {
      navigator = new TileView(this, defaultSpeed);
    }
    return navigator;
  }
  
  protected final ResponseCache getRouteGuidance()
  {
    if (routeGuidance == null) {
      routeGuidance = new ResponseCache(routeStore, this);
    }
    return routeGuidance;
  }
  
  /**
   * Creates the renderer if needed. The pan offsets are
   * zeroed before the route starts.
   */
  public final int navigateTo(TileRequest request)
  {
    getMapRenderer().offsetX = 0;
    getMapRenderer().offsetY = 0;
    
    return startRoute(request, true);
  }
  
  protected final int startRoute(TileRequest request, boolean reload)
  {
    ResponseCache rc = getRouteGuidance();
    // Set on every start, before the navigator receives the request.
    rc.includeSecondary = request.interactive;
    
    TileView tileView;
    (tileView = getNavigator()).setRequest(request, reload);
    tileView.host.pack();
    // Always returns 0.
    return 0;
  }
  
  public final void refreshRoute()
  {
    TileRequest routeRequest;
    
    // Does nothing unless the navigator has a host and that host holds a request.
    if ((getNavigator().getHost() != null) && (
      (routeRequest = getNavigator().getHost().getRequest()) != null)) {
      startRoute(routeRequest, true);
    }
  }
  
  public final BoundaryTracer getRouteOverlay()
  {
    if (routeOverlay == null) {
      routeOverlay = new BoundaryTracer(routeListener);
    }
    return routeOverlay;
  }
  
  public final void shutdown()
  {
    // The null checks keep shutdown from creating helpers only to release them. LatLonTable is
    // reset in every case.
    if (routeGuidance != null) {
      routeGuidance.clearCaches();
    }
    if (navigator != null) {
      navigator.releaseBuffers();
    }
    LatLonTable.reset();
  }
  
  public final MapCamera getMapRenderer()
  {
    if (mapRenderer == null) {
      mapRenderer = new MapCamera(routeListener, this, rootResource);
    }
    return mapRenderer;
  }
  
  public final RangeNodeEncoder getCompassOverlay()
  {
    if (compassOverlay == null) {
      compassOverlay = new RangeNodeEncoder(this);
    }
    return compassOverlay;
  }
  
  public final void addRoutePoint(RangeSampler point)
  {
    // Creates the route guidance on first use, then lets it cache the sampler.
    getRouteGuidance().ensureCached(point);
  }
  
  public final TileRequest getCurrentRoute()
  {
    if (getNavigator().getHost() != null) {
      return getNavigator().getHost().getRequest();
    }
    return null;
  }
  
  public final MapScale getRouteListener()
  {
    return routeListener;
  }
}
