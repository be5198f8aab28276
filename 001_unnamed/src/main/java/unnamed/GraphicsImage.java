package unnamed;

import javax.microedition.lcdui.Image;

/******************************************************************/
/**
/** Wraps an Image and lazily provides a canvas drawing onto it.
/** The Image can be obtained using the getPayload() method. 
/******************************************************************/
final class GraphicsImage implements RouteHost {

	/** The Image object if being used */
	Image image;	
	private GraphicsCanvas graphics;

	/**
     * Creates a mutable image of the supplied dimensions.
	 * @param theWidth the initial width.
	 * @param theHeight the initial height.
     */		
	protected GraphicsImage(int theWidth, int theHeight) {
		// Images created from a size are mutable. Images decoded from bytes are immutable, and
		// getCanvas on them fails because getGraphics throws IllegalStateException.
		this.image = Image.createImage(theWidth, theHeight);
	}

	/**
     * Creates an image from the supplied encoded data.
	 * @param data the raw image data.
     */	
	protected GraphicsImage(byte[] data) {
		this.image = Image.createImage(data, 0, data.length);
	}	
		
	/**
     * Creates an object without an image.
     */	
	protected GraphicsImage() {}
	
	
	/**
	 * The canvas is created on first use and reused afterwards. It is null when there is no image.
	 */
	public final GraphicsCanvas getCanvas() {

		if (this.graphics == null &&
			this.image != null) {
			// Wrap the image's graphics on first use
			this.graphics = new CanvasPainter();
			this.graphics.drawObject(this.image.getGraphics());
		}
		return this.graphics;
	}	
	
	/**
     * Retrieves this image's height.
	 * @return the image height as an integer.
     */	
	public final int getHeight() {

		return this.image.getHeight();
	}
	
	/**
     * Retrieves the instance payload.
	 * @return the image contained within this object as a java.lang.Object.
     */	
	public final Object getPayload() {

		return this.image;
	}
	
	/**
     * Retrieves this image's width.
	 * @return the image width as an integer.
     */	
	public final int getSize() {

		return this.image.getWidth();
	}	
	
}
/* @(#)GraphicsImage.java */
