/*
 * Draws a level as a row of five rating icons, each full, half or empty, inside a widget that
 * cannot take focus. The constructor takes the widget's height from the empty-icon image plus one
 * margin above and one below. paintTo redraws the stored level through the static drawIcons
 * whenever the widget is dirty or a clipped repaint is requested.
 */
package unnamed;

public final class LevelRenderer extends AbstractWidget
{
    private int level = 0;

    public LevelRenderer(int rect, WidgetFactory copy)
    {
        super(1, (Window)copy);

        this.focusable = false;

        RouteHost iconBad = FontFactory.create(54, 0);

        if (iconBad != null)
        {
            this.minWidth = 2147483647;
            this.minHeight = (iconBad.getHeight() + (Config.defaults.margin << 1));
        }
    }

    public final void setLevel(int level)
    {
        this.level = level;

        invalidate();
    }

    public final void paintTo(GraphicsCanvas g, boolean clipped)
    {
        if ((!this.dirty) && (!clipped)) {
            return;
        }
        drawIcons(g, this.level, 0, Config.defaults.margin, this.window);
    }

    public static void drawIcons(GraphicsCanvas g, int rect, int copy, int n, WidgetFactory len)
    {
        int posX = copy;
        int posY = n;

        // Each icon stands for 20 units. A remainder under 5 rounds down, 15 or more adds another
        // full icon, and anything between draws a half icon. For 47, full is 2 and mod is 7, so
        // two full, one half and two empty icons are drawn; for 95, the remainder 15 makes five
        // full icons.
        int full = rect / 20;
        int mod = rect % 20;

        boolean paint = false;
        if (mod < 5) paint = false;
        else if (mod >= 15) full++; else {
            paint = true;
        }
        int drawn = 0;

        RouteHost icon = FontFactory.create(55, 0);

        for (int i = 0; (i < full) && (i < 5); i++) {
            if (icon != null)
            {
                g.drawImage(icon, posX, posY, 20);
                posX += icon.getSize() + Config.defaults.iconGap;
            }
            // A slot is counted even when its image is missing, so the empty-icon loop still stops
            // at five slots, while x advances only for images actually drawn.
            drawn++;
        }

        if (paint)
        {
            RouteHost iconOk = null;
            iconOk = FontFactory.create(56, 0);

            if (iconOk != null)
            {
                g.drawImage(iconOk, posX, posY, 20);
                posX += iconOk.getSize() + Config.defaults.iconGap;
            }
            drawn++;
        }

        for (int i = drawn; i < 5; i++)
        {
            RouteHost iconBad = null;
            iconBad = FontFactory.create(54, 0);

            if (iconBad != null)
            {
                g.drawImage(iconBad, posX, posY, 20);
                posX += iconBad.getSize() + Config.defaults.iconGap;
            }
        }
    }
}
