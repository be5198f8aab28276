/*
 * dispatchUpdate sets the color and clip over the whole item when it is visible, or when the
 * factory reports the item's color layer as not visible. It then paints the bar only while the
 * panel overflows. onBind stores the bar width in the panel's depth, which dispatchUpdate later
 * passes back as the bar width.
 */
package unnamed;

/**
 * View renderer for a scrollable list panel that draws a vertical scrollbar
 * indicator when the panel's content overflows its visible area.
 */
public class ScrollBarRenderer extends AbstractListener {
    private WidgetFactory filter;
    private int barWidth = 6;

    public ScrollBarRenderer(WidgetFactory filter) {
        this.filter = filter;
    }

    public void dispatchUpdate(GraphicsCanvas canvas, boolean changed, Item item) {
        ScrollPanel panel = (ScrollPanel) item;

        boolean visible;

        if (visible = item.isVisible()) {
            canvas.setColor(item.measureWidth(visible));
            canvas.setClip(0, 0, item.getWidth(), item.getHeight());
        } else if (!this.filter.isLayerVisible(item.measureWidth(visible))) {
            canvas.setColor(item.measureWidth(visible));
            canvas.setClip(0, 0, item.getWidth(), item.getHeight());
        }

        // The panel's inner height is passed as the bar's x, and its depth as the bar width.
        if (panel.overflowing) {
            paintBar(canvas, panel.getInnerHeight(), 0, panel.depth, panel.getHeight(), panel);
        }
    }

    protected void paintBar(GraphicsCanvas canvas, int x, int y, int width, int height, ScrollPanel panel) {
        int h = panel.getHeight();
        int h2 = h;
        // Thumb length is the height scaled by visible over content height, e.g. height 100 with
        // content 400 gives 25. A scrollOffset of -200 puts the thumb's top at 50.
        int h3 = h * h2 / panel.getContentHeight();
        int h4 = (-panel.scrollOffset - panel.extraOffset) * h2 / panel.getContentHeight();

        canvas.setColor(-16777216);
        canvas.fillRect(x + width / 2 - 1, 1, x + width / 2 - 1, height - 2);
        canvas.drawRect(x, h4 + 1, width - 2, h3 - 2);
        canvas.setColor(-1);
        canvas.setClip(x + 1, h4 + 2, width - 3, h3 - 3);
    }

    public void onBind(Item item) {
        ((ScrollPanel) item).depth = this.barWidth;

        item.setWidth(Integer.MAX_VALUE);
        item.setHeight(Integer.MAX_VALUE);
    }
}
