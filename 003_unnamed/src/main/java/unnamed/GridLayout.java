/*
 * Places a panel's children row by row in a fixed number of equal-width columns, starting each row
 * below the tallest child of the row above.
 */
package unnamed;

public final class GridLayout extends LayoutHandler {
    private int columns;
    private int gap;

    public GridLayout(int columns, int gap) {
        this.columns = columns;
        this.gap = gap;
    }

    public final void layout(Panel panel) {
        Rect area = panel.getContentBounds();
        int count = panel.getChildCount();
        // Integer division: a width of 100 with 3 columns gives 33-pixel cells and leaves 1 pixel
        // unused, and a column count of zero throws.
        int cellWidth = area.width / columns;
        int y = area.y + gap;
        int index = 0;

        while (index < count) {
            int maxHeight = 0;

            for (int col = 0; col < columns && index < count; col++, index++) {
                Component child = panel.getChild(index);
                int x = area.x + gap + col * cellWidth;
                child.resize(cellWidth - child.bounds.width - gap, 0);
                child.setPosition(x, y);
                maxHeight = Math.max(maxHeight, child.bounds.height);
            }

            y += maxHeight + gap;
        }
    }
}
