/*
 * Marker item that, when rendered, adds an ImageLayer to the tile request, passing its image id
 * and flags as the layer's width and height; execute does nothing.
 */
package unnamed;

public final class PositionMarkerItem extends BaseIconItem {
 
 private int imageId = -1;
 private int flags = -1; 

 public PositionMarkerItem(int imageId, int flags, TileView screen, BundleLoader bundle, WidgetFactory factory, NavigationScreen menu, NavigationController listener2) {
 super(-1, -1, 0, screen, bundle, factory, menu, listener2);
 this.imageId = imageId;
 this.flags = flags; 
 }
 
 public final void render(TileRequest buffer) {
 ImageLayer graphics = new ImageLayer(imageId, flags, host, resources); 
 buffer.addMarker(graphics);
 }
 
 public final void execute() { 
 }
}
