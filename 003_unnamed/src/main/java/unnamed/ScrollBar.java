/*
 * A non-focusable scroll bar whose size comes from the ScrollBarUI table entry and whose position
 * is kept within 0..maxValue.
 */
package unnamed;

public final class ScrollBar extends Component {
    public int position;
    public int maxValue;

    public ScrollBar() {
        super(false);
        super.ui = Resources.getTableEntry("ScrollBarUI");
        final Dimension dimension;
        this.bounds.set(0, 0, (dimension = (Dimension) super.ui.layout(this)).width, dimension.height);
    }

    public static int getScrollBarWidth() {
        return Resources.getInt("ScrollBar.width");
    }

    public final void setRange(final int position, final int maxValue) {
        // A negative maximum becomes 0, so setRange(5, -3) stores maxValue 0 and position 0.
        this.maxValue = Math.max(0, maxValue);
        this.position = AppUtil.clamp(position, 0, this.maxValue);
    }

    public final void setHeight(final int height) {
        this.bounds.height = height;
    }
}
