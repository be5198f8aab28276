/*
 * Each time a tile request is rendered, builds a ScaleBar marker at the request's tile coordinates
 * from the stored image source and the base item's host and style, and adds it to the request;
 * execute does nothing.
 */
package unnamed;

public final class CachedTileLayer extends BaseIconItem
{
	private PackedNumberCodec imageSource;
	private boolean transparent;
	private ScaleBar overlay;

	public CachedTileLayer(PackedNumberCodec imageSource, TileView view,
		BundleLoader bundleLoader, WidgetFactory serviceLocator,
		NavigationController navigation, boolean transparent)
	{
		super(120, -1, -1, view, bundleLoader, serviceLocator, null, navigation);
		this.imageSource = imageSource;
		this.transparent = transparent;
	}

	public final void execute()
	{
	}

	public final void render(TileRequest request)
	{
		overlay = new ScaleBar(
			request.tileX, request.tileY, host, imageSource, style);
		overlay.metric = false;
		// The metric flag ends up equal to the constructor's transparent argument.
		overlay.metric = transparent;
		request.addMarker(overlay);
	}

}
