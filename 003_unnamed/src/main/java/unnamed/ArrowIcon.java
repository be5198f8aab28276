/*
 * Paints a solid triangular arrow in a palette color, pointing one of four ways chosen by
 * direction. paint sets the color and picks a starting edge and a step sign. paintSide and paintUp
 * then draw one line per column or row, each two pixels longer than the last, so the tip is a
 * single pixel at the starting edge.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ArrowIcon implements Drawable {

    private int width, height;
    private int direction;
    private int colorIndex;

    public ArrowIcon(final int width, final int height, final int direction, final int colIdx) {
        this.width = width;
        this.height = height;
        this.direction = direction;
        colorIndex = colIdx;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    /**
     * Direction 0 starts at the left edge and 1 at the right edge, each widening toward the other
     * side; 2 starts at the top and 3 at the bottom. Any other value sets the color but draws
     * nothing.
     */
    public final void paint(final Graphics graphics, final int x, final int y, final boolean focused) {
        graphics.setColor(Resources.getColor(colorIndex).rgb);
        switch(direction) {
            case 0:
                paintSide(graphics, x, y, 1);
                break;

            case 1:
                paintSide(graphics, x + width - 1, y, -1);
                break;

            case 2:
                paintUp(graphics, x, y, 1);
                break;

            case 3:
                paintUp(graphics, x, y + height - 1, -1);
                break;
        }
    }

    private void paintUp(final Graphics graphics, final int startX, final int startY, final int deltaY) {
        int xx = (startX + (width / 2)) - 1;
        int yy = startY;
        int xStart = xx;
        int length = 1;
        for(int i = 0; i < height; i++) {
            GraphicsUtil.drawHLine(graphics, xStart, yy, length);
            yy += deltaY;
            length += 2;
            xStart--;
        }
    }

    /**
     * Column i is 2i+1 pixels tall, centred on row height/2-1; with width 4 the last column is 7
     * pixels, so the shape spans 2*width-1 rows.
     */
    private void paintSide(final Graphics graphics, final int startX, final int startY, final int deltaX) {
        int xx = startX;
        int yy = (startY + (height / 2)) - 1;
        int topY = yy;
        int length = 1;
        for(int i = 0; i < width; i++) {
            GraphicsUtil.drawVLine(graphics, xx, topY, length);
            xx += deltaX;
            length += 2;
            topY--;
        }
    }
}
