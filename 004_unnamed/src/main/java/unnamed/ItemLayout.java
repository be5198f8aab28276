/*
 * Places the widgets of a screen's content pane. First a horizontal pass chosen by mode sets each
 * widget's left edge and width, then a vertical pass stacks the widgets from top to bottom. Widths
 * come from each widget's getAnchor, where -2 stands for the full pane width and is ignored when
 * looking for the largest anchor. A mode outside 1 to 5 skips the horizontal pass and only stacks.
 * Margin and gap are both 5 pixels.
 */
package unnamed;

import java.util.Enumeration;

public final class ItemLayout implements Layout
{
    private int margin = 5;
    private int gap = 5;
    public int mode = 5;
    
    public ItemLayout() {
        this(5);
    }
    
    /**
     * The argument is ignored, so mode keeps its field value of 5.
     */
    private ItemLayout(final int n) {
    }
    
    public final void layout(final Screen screen) {
        // Usable width is the pane width less a margin on each side, so 240 gives 230.
        int usableWidth = screen.contentPane.width - 2 * margin;
        final int paneWidth = screen.contentPane.width;
        // Mode 5: every widget spans the usable width from the left margin.
        if (mode == 5) {
            final Enumeration elements = screen.contentPane.enumerateChildren();
            final int itemWidth = screen.contentPane.width - 2 * margin;
            while (elements.hasMoreElements()) {
                final Widget widget = (Widget)elements.nextElement();
                widget.left = margin;
                widget.setWidth(itemWidth);
            }
        }
        else if (mode == 1) {
            final Enumeration elements = screen.contentPane.enumerateChildren();
            while (elements.hasMoreElements()) {
                final Widget widget = (Widget)elements.nextElement();
                // Mode 1: each widget takes its own anchor. One that fits is centred using its
                // anchor width, and a wider one is clamped to the usable
                // width at the margin.
                int width = widget.getAnchor();
                if (width == -2) {
                    width = paneWidth;
                }
                int left = margin;
                if (width <= usableWidth) {
                    left = (paneWidth - width) / 2;
                }
                else {
                    width = usableWidth;
                }
                widget.setWidth(width);
                widget.left = left;
            }
        }
        else if (mode == 2) {
            // Mode 2: all widgets share the largest anchor width. If that width fits, the column
            // is centred, so a pane of 240 and a largest anchor of 100 give left 70. If it does
            // not fit, widgets take the usable width from the margin.
            int largestAnchor = 0;
            final Enumeration anchorWidgets = screen.contentPane.enumerateChildren();
            while (anchorWidgets.hasMoreElements()) {
                final int anchor = ((Widget)anchorWidgets.nextElement()).getAnchor();
                if (anchor != -2 && anchor > largestAnchor) {
                    largestAnchor = anchor;
                }
            }
            int left;
            if (largestAnchor <= usableWidth) {
                left = (paneWidth - largestAnchor) / 2;
                usableWidth = largestAnchor;
            }
            else {
                left = margin;
            }
            final Enumeration elements = screen.contentPane.enumerateChildren();
            while (elements.hasMoreElements()) {
                final Widget widget = (Widget)elements.nextElement();
                widget.left = left;
                widget.setWidth(usableWidth);
            }
        }
        else if (mode == 3) {
            // Mode 3: widgets are left-aligned at the margin with their own anchor width, and that
            // width is not clamped to the usable width.
            final Enumeration elements = screen.contentPane.enumerateChildren();
            final int left = margin;
            while (elements.hasMoreElements()) {
                final Widget widget = (Widget)elements.nextElement();
                widget.left = left;
                int anchor = widget.getAnchor();
                if (anchor == -2) {
                    anchor = paneWidth;
                }
                widget.setWidth(anchor);
            }
        }
        else if (mode == 4) {
            // Mode 4: every widget gets the largest anchor width at the margin. If every anchor is
            // -2, that width is 0.
            int largestAnchor = 0;
            final Enumeration anchorWidgets = screen.contentPane.enumerateChildren();
            while (anchorWidgets.hasMoreElements()) {
                final int anchor = ((Widget)anchorWidgets.nextElement()).getAnchor();
                if (anchor != -2 && anchor > largestAnchor) {
                    largestAnchor = anchor;
                }
            }
            final Enumeration elements = screen.contentPane.enumerateChildren();
            final int left = margin;
            while (elements.hasMoreElements()) {
                final Widget widget = (Widget)elements.nextElement();
                widget.left = left;
                widget.setWidth(largestAnchor);
            }
        }
        // Stacking pass: each widget is sized to its own getCount, and the next one starts a gap
        // below it, so heights of 20 and 30 give tops of 5 and 30.
        int top = margin;
        final Enumeration elements = screen.contentPane.enumerateChildren();
        while (elements.hasMoreElements()) {
            final Widget widget = (Widget)elements.nextElement();
            widget.top = top;
            widget.setHeight(widget.getCount());
            top += widget.height + gap;
        }
    }
}
