/*
 * Stacks a panel's visible children from top to bottom inside its content bounds. Each child is
 * stretched to the content width and placed by its ValueFlag value or by the default alignment. A
 * child whose flag is set is given the height left between the children above and below it.
 */
package unnamed;

public final class VerticalLayout extends LayoutHandler {
    private int alignment;
    private int spacing;

    public VerticalLayout() {
        alignment = 0;
        spacing = 0;
    }

    public VerticalLayout(int alignment, int spacing) {
        this.alignment = alignment;
        this.spacing = spacing;
    }

    public final void layout(Panel panel) {
        Rect content = panel.getContentBounds();
        layoutRange(panel, content, content.y, 0, panel.getChildCount());
    }

    private int layoutRange(Panel panel, Rect content, int start, int from, int to) {
        int y = start;
        // The same loop runs backwards when from is greater than to, which the fill case uses to
        // measure the children below.
        int step = from < to ? 1 : -1;
        for (int i = from; i != to; i += step) {
            Component child = panel.getChild(i);
            if (child.visible) {
                ValueFlag flag = (ValueFlag) child.tag;
                int align = alignment;
                int gap = 0;
                if (flag != null) {
                    align = flag.value;
                    if (step > 0 && flag.flag) {
                        // lay out the remaining children from the bottom up and give this child the space left between
                        gap = layoutRange(panel, content, content.y + content.height, panel.getChildCount() - 1, i);
                        Rect cb = child.bounds;
                        // With content y 0 and height 100, y at 30, children below totalling 20
                        // and this child 10 tall, gap is 100 - 30 - 20 - 10 = 40, so the child
                        // grows by 40; the forward loop then places the later children below it
                        // again.
                        gap = content.height - (y - content.y) - gap - cb.height;
                    }
                }
                // The width delta brings the child to the content width; the height grows by the
                // gap, which is 0 unless the child fills.
                child.resize(content.width - child.bounds.width, gap);
                child.setPosition(AppUtil.alignOffset(align, content.x, child.bounds.width, content.width), y);
                child.layoutChildren();
                y += (child.bounds.height + spacing) * step;
            }
        }
        // A forward pass returns the space left below the last child; a backward pass returns the
        // height its children used.
        return content.y + content.height - y;
    }
}
