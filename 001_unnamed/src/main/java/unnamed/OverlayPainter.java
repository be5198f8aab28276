/*
 * Paints a CollapsibleGroup. Each row is rendered in its own clipped band below the previous one,
 * shifted by the group's scroll offset. When the group is scrolling and active, a scroll bar is
 * drawn on the right with two end images and a thumb. The three images are static, shared by all
 * instances, and created on first construction. configure zeroes an item's bounds and sets margin
 * 1.
 */
package unnamed;

public final class OverlayPainter extends AbstractListener {
    private static RouteHost labelFont;
    private static RouteHost titleFont;
    private static RouteHost markerFont;

    public OverlayPainter() {
        // The three images are assigned together, so a null marker image means none have been
        // created.
        if (markerFont == null) {
            labelFont = FontFactory.create(29, 0);
            titleFont = FontFactory.create(30, 0);
            markerFont = FontFactory.create(31, 0);
        }

    }

    public final void dispatchUpdate(GraphicsCanvas canvas, boolean active, Item item) {
        if (active) {
            super.dispatchUpdate(canvas, active, item);
        }

        CollapsibleGroup group = (CollapsibleGroup) item;
        int left = item.getBorderTop();
        canvas.setOrigin(left, group.scrollOffset);
        int borderTop = group.getBorderTop();
        int borderLeft = group.getBorderLeft();
        int rowY = group.getBorderRight();

        // rowY starts at the group's getBorderRight value and advances by each row's height plus
        // the margin. For example, start 4, heights 20 and 30, margin 2 place the rows at 4 and
        // 26.
        for (int index = 0; index < group.getCount(); ++index) {
            // Only the row at the group's mode index is drawn as selected, and only while the item
            // is visible. Its height is measured in that state.
            boolean selected = index == group.getMode() && item.isVisible();
            Renderable row = group.itemAt(index);
            int rowWidth = item.getWidth() - borderTop - borderLeft;
            int rowHeight = row.getHeight(selected);
            canvas.setOrigin(0, rowY);
            canvas.clipRect(0, 0, rowWidth, rowHeight);
            row.render(canvas, active, selected, index);
            canvas.reset();
            canvas.setOrigin(0, -rowY);
            rowY += rowHeight + group.getMarginValue();
        }

        // Undoes the scroll offset, so the bar is drawn in fixed position.
        canvas.setOrigin(0, -group.scrollOffset);
        int barX = group.getWidth() - group.getBorderLeft() + 1;
        int barHeight = group.getHeight();
        int barWidth = group.getBorderLeft() - 1;
        if (group.scrolling && active) {
            // scroll bar along the right edge, thumb sized to the visible share of the rows
            if (group.getTotalRowHeight() != 0) {
                // Example: height 100, end images 10 each, total 400 give a track of 80 and a
                // thumb of 100 * 80 / 400 = 20. An offset of -200 puts the thumb at 200 * 80 / 400
                // + 10 = 50.
                int track = group.getHeight() - titleFont.getHeight() - labelFont.getHeight();
                int thumbHeight = group.getHeight() * track / group.getTotalRowHeight();
                int thumbY = -group.scrollOffset * track / group.getTotalRowHeight() + labelFont.getHeight();
                canvas.setColor(-16777216);
                canvas.drawRect(barX, 0, barWidth - 1, barHeight - 1);
                canvas.drawImage(labelFont, barX, 0, 20);
                canvas.drawImage(titleFont, barX, barHeight, 36);
                canvas.clipRect(barX, labelFont.getHeight(), barWidth, track);
                canvas.clipRect(barX, thumbY, barWidth, thumbHeight);
                canvas.drawImage(markerFont, barX, thumbY, 20);
                canvas.reset();
                canvas.reset();
            }
        }

    }

    /**
     * Left empty; all drawing happens in dispatchUpdate.
     */
    protected final void handleUpdate(GraphicsCanvas canvas, boolean active, Item item) {
    }

    public final void configure(Item item) {
        item.setBounds(0, 0, 0, 0);
        item.setMargin(1);
    }
}
