package unnamed;

/**
 * Renders a scrollable item group to a {@code GraphicsCanvas}.
 *
 */
public class ListPainter extends AbstractListener {

    /**
     * Constructs a new group renderer.
     */
    public ListPainter() {
    }

    /**
     * Renders a representation of the group to the canvas, drawing each
     * member item in its own clipped region and the scrollbar if needed.
     *
     * @param canvas the graphics bitmap
     * @param render selection rendering flag
     * @param host the listener of this event
     */
    public void dispatchUpdate(GraphicsCanvas canvas, boolean render,
                               Item host) {
        // The superclass dispatch runs before the member items are drawn.
        super.dispatchUpdate(canvas, render, host);
        CollapsibleGroup p = null;

        p = (CollapsibleGroup) host;
        Renderable currItem = null;
        int y = 0;
        // The scroll offset is applied once here and undone after the loop.
        canvas.setOrigin(0, p.scrollOffset);
        y = p.getBorderTop();
        int borderLeft = p.getBorderLeft();
        int x = p.getBorderRight();
        for (int i = 0; i < p.getCount(); ++i) {
            // Only the item at the group's mode index is drawn selected, and only while the host
            // is visible.
            boolean sel = i == p.getMode() && host.isVisible();
            currItem = p.itemAt(i);
            // Each item's origin shift is reversed after drawing, so shifts do not accumulate.
            // Only the second coordinate advances, by the item height plus the margin.
            canvas.setOrigin(y, x);
            canvas.clipRect(0, 0,
                            host.getWidth() - y - borderLeft,
                            currItem.getHeight(sel));
            currItem.render(canvas, render, sel, i);
            canvas.reset();

            canvas.setOrigin(-y, -x);
            x += currItem.getHeight(sel) + p.getMarginValue();
        }

        canvas.setOrigin(0, -p.scrollOffset);

        // The scroll bar sits in the strip just inside the border, one pixel narrower than the
        // border width.
        int xCoord = p.getWidth() - p.getBorderLeft() + 1;
        int width = p.getBorderLeft() - 1;
        int height = p.getHeight();

        // The bar is drawn only while the group is scrolling.
        if (p.scrolling) {
            paintScrollBar(canvas, xCoord, 0, width, height, host);
        }
    }

    /**
     * Does nothing in this renderer.
     *
     * @param canvas the graphics bitmap
     * @param render selection rendering flag
     * @param host the listener of this event
     */
    protected void handleUpdate(GraphicsCanvas canvas, boolean render,
                                Item host) {
    }

    /**
     * Paints a scrollbar on the canvas at a specified position.  The position
     * and size of the scrollbar's elements are derived using the total height
     * of the list and the list's viewable region.
     *
     * @param canvas the graphics bitmap
     * @param xOffs the scrollbar's horizontal origin
     * @param yOffs the scrollbar's vertical origin
     * @param width the scrollbar's width
     * @param height the scrollbar's height
     */
    public static void paintScrollBar(GraphicsCanvas canvas, int xOffs,
                                      int yOffs, int width, int height,
                                      Item host) {
        CollapsibleGroup p = (CollapsibleGroup) host;
        // A total of 0 returns early, which also guards both divisions below.
        if (p.getTotalRowHeight() == 0) {
            return;
        }

        int viewableHeight = p.getHeight();

        // The thumb height is visible height squared over total height. For example, 100 visible
        // of 400 gives 25.
        int scrollBarHeight = (viewableHeight * viewableHeight) /
                              p.getTotalRowHeight();

        // The scroll offset is negated. An offset of -200 with 100 visible of 400 gives a thumb
        // offset of 50.
        int scrollBarOffset = (-p.scrollOffset * viewableHeight) /
                              p.getTotalRowHeight();

        canvas.setColor(0xff000000);

        canvas.fillRect(xOffs + (width / 2) - 1, 1,
                        xOffs + (width / 2) - 1, height - 2);

        canvas.drawRect(xOffs, scrollBarOffset + 1, width - 2,
                             scrollBarHeight - 2);

        canvas.setColor(0xff00ffff);

        canvas.setClip(xOffs + 1, scrollBarOffset + 2, width - 3,
                       scrollBarHeight - 3);
    }
}
