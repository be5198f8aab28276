/*
 * A non-focusable banner as wide as the current display that fills its bounds with a color from
 * Resources and draws a loaded image placed by an alignment mode and centered vertically.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BannerItem extends Component {
    private GlyphSheet image;
    private int colorId;
    private int alignment;

    /**
     * extraHeight is added to the image height. The width is the current
     * display width at construction.
     */
    public BannerItem(final int imageId, final int colorId, final int extraHeight, final int alignment) {
        super(false);
        this.colorId = colorId;
        this.alignment = alignment;
        this.image = GlyphSheet.load(imageId);
        this.bounds.set(0, 0, Display.current.getWidth(), this.image.height() + extraHeight);
    }

    public final void paint(final Graphics graphics) {
        this.getBackground().paint(graphics, this.bounds);
        graphics.setColor(Resources.getColor(this.colorId).rgb);
        graphics.fillRect(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
        // The image's x comes from AppUtil.alignOffset over the banner width (mode 1 or 4 centers,
        // 2, 5 or 6 right-aligns), and its y puts its middle on the banner's vertical middle.
        final int alignOffset = AppUtil.alignOffset(this.alignment, this.bounds.x, this.image.width(), this.bounds.width);
        GraphicsUtil.drawImage(graphics, this.image, alignOffset, this.bounds.centerY() - this.image.height() / 2);
    }
}
