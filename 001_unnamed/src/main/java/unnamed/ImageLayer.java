/*
 * Draws one image from a fixed id table through the inherited resources and the given bundle;
 * frame is only ever 1, so draw uses imageIds[1] at 0, 0.
 */
package unnamed;

public final class ImageLayer extends SizedComponent {
 private BundleLoader bundle; 
 private static int[] imageIds = { 237,
 430,
 
 235,
 261,
 260,
 
 };
 
 private int frame = 1;
 
 
 public ImageLayer(int w, int h, ContextFactory factory, BundleLoader bundle) {
 super(w, h, factory);
 this.bundle = bundle; 
 }
 
 public static RouteHost loadImage(int imageId, ContextFactory resources, BundleLoader bundle) {
 return resources.loadStyledResource(imageId, 0, bundle);
 }
 
 public final void draw(GraphicsCanvas buffer, int w, int h) {
 RouteHost img = loadImage(imageIds[frame], resources, bundle); 
 
 if (img != null) {
 if (frame == 0) {
 buffer.drawImage(img, w / 2, h / 2, 3);
 } 
 else if (frame == 1) {
 buffer.drawImage(img, 0, 0, 33);
 } 
 else {
 buffer.drawImage(img, 0, 0, 3);
 }
 }
 } 
}
