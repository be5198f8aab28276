package unnamed;

/** The toolkit's image: an lcdui image with its size at hand. */
public final class Image {
	public final javax.microedition.lcdui.Image image;
	public final int width;
	public final int height;

	public Image(javax.microedition.lcdui.Image image) {
		this.image = image;
		width = image.getWidth();
		height = image.getHeight();
	}
}
