package unnamed;

import java.util.Enumeration;

/**
 * Stacks contentPane widgets in one column with a 5-pixel margin and gap. mode decides widths and
 * left edges, and anchor -2 means full pane width.
 */
public final class ItemLayout implements Layout
{
    private int margin = 5;
    private int gap = 5;
    public int mode = 5;
    
    public ItemLayout() {
        this(5);
    }
    
    /**
     * The argument is unused, and the fields keep their initial values.
     */
    private ItemLayout(final int n) {
    }
    
    public final void layout(final Screen screen) {
        // Usable width: a 240-pixel pane gives 230.
        int n = screen.contentPane.width - 2 * margin;
        final int n2 = screen.contentPane.width;
        // Mode 5: every widget gets the usable width at the margin.
        if (mode == 5) {
            final Enumeration elements = screen.contentPane.enumerateChildren();
            final int n3 = screen.contentPane.width - 2 * margin;
            while (elements.hasMoreElements()) {
                final Widget widget = (Widget)elements.nextElement();
                widget.left = margin;
                widget.setWidth(n3);
            }
        }
        else if (mode == 1) {
            final Enumeration elements2 = screen.contentPane.enumerateChildren();
            while (elements2.hasMoreElements()) {
                final Widget widget2 = (Widget)elements2.nextElement();
                // Mode 1: each widget takes its own anchor. One that fits is centred using its
                // anchor width, and a wider one is clamped to the usable
                // width at the margin.
                int n4 = widget2.getAnchor();
                if (n4 == -2) {
                    n4 = n2;
                }
                int left = margin;
                if (n4 <= n) {
                    left = (n2 - n4) / 2;
                }
                else {
                    n4 = n;
                }
                widget2.setWidth(n4);
                widget2.left = left;
            }
        }
        else if (mode == 2) {
            // Mode 2: all widgets share the largest anchor other than -2, centred if it fits. Pane
            // 240 with largest anchor 100 gives left 70.
            int n5 = 0;
            final Enumeration elements3 = screen.contentPane.enumerateChildren();
            while (elements3.hasMoreElements()) {
                final int anchor = ((Widget)elements3.nextElement()).getAnchor();
                if (anchor != -2 && anchor > n5) {
                    n5 = anchor;
                }
            }
            int left2;
            if (n5 <= n) {
                left2 = (n2 - n5) / 2;
                n = n5;
            }
            else {
                left2 = margin;
            }
            final Enumeration elements4 = screen.contentPane.enumerateChildren();
            while (elements4.hasMoreElements()) {
                final Widget widget3 = (Widget)elements4.nextElement();
                widget3.left = left2;
                widget3.setWidth(n);
            }
        }
        else if (mode == 3) {
            final Enumeration elements5 = screen.contentPane.enumerateChildren();
            final int left3 = margin;
            while (elements5.hasMoreElements()) {
                final Widget widget4 = (Widget)elements5.nextElement();
                widget4.left = left3;
                // Mode 3: anchor width at the margin, with no clamping.
                int anchor2 = widget4.getAnchor();
                if (anchor2 == -2) {
                    anchor2 = n2;
                }
                widget4.setWidth(anchor2);
            }
        }
        else if (mode == 4) {
            // Mode 4: all take the largest anchor at the margin. With no anchor other than -2, the
            // width is 0.
            int n6 = 0;
            final Enumeration elements6 = screen.contentPane.enumerateChildren();
            while (elements6.hasMoreElements()) {
                final int anchor3 = ((Widget)elements6.nextElement()).getAnchor();
                if (anchor3 != -2 && anchor3 > n6) {
                    n6 = anchor3;
                }
            }
            final Enumeration elements7 = screen.contentPane.enumerateChildren();
            final int left4 = margin;
            while (elements7.hasMoreElements()) {
                final Widget widget5 = (Widget)elements7.nextElement();
                widget5.left = left4;
                widget5.setWidth(n6);
            }
        }
        // Heights are read after widths are set, since wrapped text height depends on width.
        int top = margin;
        final Enumeration elements8 = screen.contentPane.enumerateChildren();
        while (elements8.hasMoreElements()) {
            final Widget widget6 = (Widget)elements8.nextElement();
            widget6.top = top;
            widget6.setHeight(widget6.getCount());
            top += widget6.height + gap;
        }
    }
}
