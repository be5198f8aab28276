/*
 * Shows either a fixed show/hide label or, once address display is switched on, a tooltip built
 * from the item state. The constructor builds the label renderer once from tagged markup, a loaded
 * image and a font segment. draw picks one of the two paths on each call, using the addressVisible
 * flag that only setAddressVisible changes after construction.
 */
package unnamed;

public final class AddressToggle extends SizedComponent {

    private static int normalStyle = 5;
    private static int selectedStyle = 2;
    private static char digitMarker = '#';
    private static String showHideLabel = "Show / Hide Address";
    private static int panelFontId = 5;
    private static int shownFontId = 5;
    private static int hiddenFontId = 4;
    private ItemState layout;
    private boolean addressVisible;
    private ContextFactory context;
    private RouteHost toggleImage;
    private TextLayoutSource labelFont;
    private TagLayout labelRenderer;

    public AddressToggle(ItemState layout, ContextFactory context, BundleLoader bundle) {
        super(-1, -1, context);
        this.addressVisible = false;
        // The inherited visible flag starts false, separately from addressVisible, which controls
        // what draw shows.
        this.visible = false;
        this.layout = layout;
        this.context = context;

        // The markup wraps the digit marker, an empty gap and the label text in tags, and
        // TagLayout lays them out with the loaded image and the panel font.
        String markup = "<Digit>" + digitMarker + "</Digit>" + "<Gap>" + "" + "</Gap>" + "<String>" + showHideLabel + "</String>";
        this.toggleImage = ImageLayer.loadImage(315, context, bundle);
        this.labelFont = context.getSegment(panelFontId);
        this.labelRenderer = new TagLayout(markup, this.toggleImage, this.labelFont);
    }

    public final void draw(GraphicsCanvas canvas, int x, int y) {
        // The tooltip path looks up the shown and hidden font segments again on every draw instead
        // of reusing labelFont.
        if (this.addressVisible) {
            TextLayoutSource shownSegment = context.getSegment(shownFontId);
            TextLayoutSource hiddenSegment = context.getSegment(hiddenFontId);
            TooltipRenderer.drawTooltip(canvas, context, layout, shownSegment, hiddenSegment, selectedStyle, x);
        } else {
            labelRenderer.draw(canvas, toggleImage, 2237479, 2237479, labelFont, context, normalStyle, x);
        }
    }

    public final void setAddressVisible(boolean visible) {
        this.addressVisible = visible;
    }

    public final boolean isAddressVisible() {
        return this.addressVisible;
    }
}
