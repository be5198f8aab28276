package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RatingBar extends Component {
    private DifficultyItem stars;

    public RatingBar(int level) {
        super(false);
        stars = new DifficultyItem(FixedPoint.fromInt(level), false);
        // Full canvas width; height is the larger of the font height plus 2 and the stars' height.
        int height = Resources.getFont("CommandBar.font").getHeight() + 2;
        bounds.width = Display.canvas.getWidth();
        bounds.height = Math.max(height, stars.bounds.height);
    }

    public final FixedPoint getRating() {
        return stars.level;
    }

    public final void setPosition(int x, int y) {
        bounds.moveTo(x, y);
        Rect lb = stars.bounds;
        // The stars are placed half their size before bounds.getX() and getY().
        int lx = bounds.getX() - lb.width / 2;
        int ly = bounds.getY() - lb.height / 2;
        stars.setPosition(lx, ly);
    }

    /**
     * Moves the bar by the deltas instead of resizing it. A layout that stretches children only
     * shifts this bar, and the stars follow.
     */
    public final void resize(int dx, int dy) {
        bounds.translate(dx, dy);
        setPosition(bounds.x, bounds.y);
    }

    public final boolean handleCommand(int id, Object args) {
        if (stars.handleCommand(id, args)) {
            invalidate();
            return true;
        }
        return false;
    }

    public final void paint(Graphics g) {
        FixedPoint scaledMid = new FixedPoint(64);
        GraphicsUtil.fillSplitGradient(g, bounds, Resources.getColor(7), Resources.getColor(8), scaledMid, true);
        g.setColor(Resources.getColor(10).rgb);
        GraphicsUtil.drawHLine(g, bounds.x, bounds.y, bounds.width - 1);
        stars.paint(g);
        // At least 3 pixels. Example: height 24 gives 24 / 3 - 3 = 5.
        int arrowSize = Math.max(3, bounds.height / 3 - 3);
        ArrowIcon left = new ArrowIcon(arrowSize, arrowSize, 0, 9);
        ArrowIcon right = new ArrowIcon(arrowSize, arrowSize, 1, 9);
        Rect lb = stars.bounds;
        int ly = bounds.getY() - 1;
        // The arrows sit 4 pixels outside each side of the stars.
        left.paint(g, lb.x - arrowSize - 4, ly, false);
        right.paint(g, lb.x + lb.width + 4, ly, false);
    }
}
