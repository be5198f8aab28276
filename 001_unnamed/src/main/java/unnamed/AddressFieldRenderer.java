/*
 * Lays out and paints an IntegerSpinner as a column of option icons between a top and a bottom cap
 * image. When the spinner has an event sink, onBind sizes it from image 44 and places it.
 * dispatchUpdate then draws that image, both caps, and one icon per value, with the selected value
 * highlighted.
 */
package unnamed;

/**
 * Renders a range selector with its labels.
 */
public final class AddressFieldRenderer extends AbstractListener {
    private MainScreen source;
    private static String[] labels = {"Street", null, "Block", null, "City",
                                     null, null, "Region", null, null};

    /**
     * Standard constructor.
     *
     * @param source Source configuration, screen, etc.
     */
    public AddressFieldRenderer(WidgetFactory source) {
        this.source = (MainScreen)source;
    }

    /**
     * Sets the font, size and position of the item.
     *
     * @param item Item to lay out.
     */
    public final void onBind(Item item) {
        IntegerSpinner range = (IntegerSpinner)item;
        range.setFontStyle(source.getSegment(2));
        if (range.getEventSink() != null) {
            RouteHost tip = FontFactory.create(44, 0);
            range.minWidth = tip.getSize();
            range.setAlign(range.getContentWidth());
            range.minHeight = tip.getHeight();
            range.setSpacing(range.getContentHeight());
            ((AbstractWidget) range).x = (range.getEventSink().getWidth() - range.width) / 2;
            range.y = 0 +
                    range.getEventSink().getHeight() - range.height;
        }
    }

    /**
     * Paints the range selector.
     *
     * @param canvas The canvas to paint on.
     * @param clear Force the paint
     * @param item The item to paint.
     */
    public final void dispatchUpdate(GraphicsCanvas canvas, boolean clear, Item item) {
        IntegerSpinner range = (IntegerSpinner)item;
        int x = Config.defaults.leftMargin;
        int y = Config.defaults.topMargin;
        int selectedRange = range.value;

        canvas.setColor(-1);
        canvas.setFont(source.getSelected());
        canvas.drawImage(FontFactory.create(44,
            0), 0, 0, 20);
        RouteHost distanceCap = FontFactory.create(64,
        		0);
        x += Config.defaults.innerOffsetX;
        canvas.drawImage(distanceCap, x, y, 20);
        y += distanceCap.getHeight() + Config.defaults.gapBelow;
        x = Config.defaults.leftMargin;
        RouteHost unselectedImage = FontFactory.create(62,
            0);
        RouteHost selectedImage = FontFactory.create(63,
        		0);
        RouteHost icon;
        String label;
        // Draws one row for each value from 0 to maximum - 1, and the row equal to range.value
        // gets the selected icon.
        for (int i = 0; i < range.maximum; i ++) {
            icon = unselectedImage;
            if (selectedRange == i) {
                icon = selectedImage;
            }
            canvas.drawImage(icon, x, y, 20);
            // Only rows 0, 2, 4 and 7 have labels, so other rows, and any row past the ten table
            // entries, show just the icon.
            if ((i < labels.length) && (labels[i] != null)) {
                label = labels[i];
                canvas.drawString(label, x + icon.getSize() + Config.defaults.textOffsetX, y,
                                20);
            }
            y += icon.getHeight() + Config.defaults.rowGap;
        }
        // Takes back the last row's gap and adds gapBelow, so the bottom cap is spaced like the
        // top cap.
        y = y - Config.defaults.rowGap + Config.defaults.gapBelow;
        distanceCap = FontFactory.create(65,
        		0);
        // x is back at leftMargin here, so both caps share the same indent.
        x += Config.defaults.innerOffsetX;
        canvas.drawImage(distanceCap, x, y, 20);
    }
}
