/*
 * Paints a CollapsibleGroup: each child is drawn in its own clipped strip, the strips are stacked
 * top to bottom and shifted by the group's scroll offset, and a scroll bar is added at the right
 * edge while the group is scrolling.
 */
package unnamed;

public final class ItemListPainter extends ListPainter {

    protected final void handleUpdate(GraphicsCanvas canvas, boolean isActive, Item item) {
        // Applies the border colour to the full item area, then black to an area inset by one
        // pixel on each side.
        canvas.setColor(Config.defaults.borderColor);
        canvas.setClip(0, 0, item.getWidth(), item.getHeight());
        canvas.setColor(0xff000000);
        canvas.setClip(1, 1, item.getWidth() - 2, item.getHeight() - 2);
    }

    @Override
    public final void dispatchUpdate(GraphicsCanvas canvas, boolean isActive, Item item) {
        // The base painting runs only for the active state; children are drawn either way.
        if (isActive) {
            super.dispatchUpdate(canvas, isActive, item);
        }

        CollapsibleGroup group = (CollapsibleGroup) item;
        canvas.setOrigin(0, group.scrollOffset);

        int offset = group.getBorderTop();
        int x = group.getBorderLeft();
        int y = group.getBorderRight();

        // Child i is selected when it is the group's mode index and the item is visible. Each
        // strip starts at x = getBorderTop() and at the running y, which begins at
        // getBorderRight() and grows by the child's height plus getMarginValue(); each translation
        // is undone before the next child so origins do not pile up.
        for (int i = 0; i < group.getCount(); i++) {
            boolean selected = (i == group.getMode()) && item.isVisible();
            Renderable child = group.itemAt(i);

            int w = item.getWidth() - offset - x;
            int h = child.getHeight(selected);

            canvas.setOrigin(offset, y);
            canvas.clipRect(0, 0, w, h);
            child.render(canvas, isActive, selected, i);
            canvas.reset();
            canvas.setOrigin(-offset, -y);

            y += h + group.getMarginValue();
        }

        canvas.setOrigin(0, -group.scrollOffset);

        int barX = group.getWidth() - group.getBorderLeft() + 1;
        int barY = 0;
        int barW = group.getBorderLeft() - 1;
        int barH = group.getHeight();

        // The bar column is getBorderLeft() - 1 wide, starts one pixel right of width minus
        // getBorderLeft() and spans the group's full height.
        if (group.scrolling) {
            paintScrollBar(canvas, barX, barY, barW, barH, item);
        }
    }
}
