/*
 * Groups the painters and box metrics for one theme in public fields that callers set. Two layers
 * are built lazily on first request and reused afterwards.
 */
package unnamed;

public final class PainterSet {
    private MenuView cachedRouteLayer;
    private MenuView cachedAltRouteLayer;
    public AbstractListener primaryPainter;
    public AbstractListener secondaryPainter;
    public ItemMetrics primaryBox;
    public ItemMetrics secondaryBox;
    public AbstractListener labelPainter;
    public AbstractListener markerPainter;
    public AbstractListener linePainter;
    public AbstractListener arrowPainter;
    public AbstractListener iconPainter;
    public AbstractListener textPainter;
    public AbstractListener hitPainter;
    public AbstractListener shadowPainter;
    public AbstractListener borderPainter;
    public AbstractListener fillPainter;
    public AbstractListener overlayPainter;
    public AbstractListener summaryPainter;
    public BundleLoader theme;

    public PainterSet(BundleLoader theme) {
        this.theme = theme;
    }

    /**
     * The factory is used only on the first call. Later calls return the cached layer, even when a
     * different factory is passed.
     */
    public final MenuView getRouteLayer(Window factory) {
        if (this.cachedRouteLayer == null) {
            this.cachedRouteLayer = new MenuView(factory, this.theme);
        }

        return this.cachedRouteLayer;
    }

    /**
     * Same caching as the route layer, but builds a ListLayout.
     */
    public final MenuView getAltRouteLayer(Window factory) {
        if (this.cachedAltRouteLayer == null) {
            this.cachedAltRouteLayer = new ListLayout(factory, this.theme);
        }

        return this.cachedAltRouteLayer;
    }
}
