package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A wrapper for a platform image object.
 */
public final class ImageHolder
 {
	
	public Image image;
	public final int getHeight() {
		return image.getHeight();
	}
	public final int getWidth() {
		return image.getWidth();
	}
	
	public final GraphicsWrapper getGraphics() {
		// Image.getGraphics works only on mutable images and throws IllegalStateException on
		// immutable ones.
		return new GraphicsWrapper(image.getGraphics());
	}
	public final Object getNativeImage() {
		return image;
	}
	/**
	 * Returns a new ImageHolder holding a region of this image, clipped to the image size.
	 *
	 * @param x The X coordinate of the region to subimage.
	 *
	 * @param y The Y coordinate of the region to subimage.
	 *
	 * @param width The width of the region to subimage.
	 *
	 * @param height The height of the region to subimage.
	 *
	 * @return the new image.
	 */	
	public final ImageHolder subImage(int x, int y, int width, int height) {
		// Only width and height are capped. x plus width and y plus height must still fit, or
		// Image.createImage throws IllegalArgumentException. Transform 0 means no transform.
		int w = image.getWidth();
		width = width > w ? w : width;
		int h = image.getHeight();
		height = height > h ? h : height;
		Image subImage = Image.createImage(image, x, y, width, height, 0);
		return new ImageHolder(subImage);
	}
	
	public ImageHolder(Image image) {
		this.image = image;
	}
}
