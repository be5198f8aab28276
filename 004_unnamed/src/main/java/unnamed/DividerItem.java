/*
 * Draws a non-focusable divider: a two-pixel horizontal rule across the item's vertical middle in
 * the given color, running from inset on the left to width minus inset and border on the right.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DividerItem extends Widget {
    public DividerItem(final int color) {
        this.setGap(0);
        this.focusable = false;
        this.setForegroundColor(color);
        this.count = 2;
    }
    
    public final void paint(final Graphics graphics) {
        graphics.setColor(this.foregroundColor);
        final int middleY = this.height / 2;
        graphics.drawLine(this.inset, middleY, this.width - this.inset - this.border, middleY);
        graphics.drawLine(this.inset, middleY + 1, this.width - this.inset - this.border, middleY + 1);
    }
    
    /**
     * Both getters fall back to 10 when their field still holds -1.
     */
    public final int getCount() {
        if (this.count != -1) {
            return this.count;
        }
        return 10;
    }
    
    public final int getAnchor() {
        if (this.anchor == -1) {
            return 10;
        }
        return this.anchor;
    }
}
