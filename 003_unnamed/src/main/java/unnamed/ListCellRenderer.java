/*
 * Draws one Entry per list row: a framed image or a 48x36 placeholder box, a status title picked
 * by the entry's mode, and for some modes two labelled detail lines. The row height is fixed in
 * the constructor from the section's first entry and reported through getCount.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ListCellRenderer implements Cell
{
    private Highlighter highlighter;
    private int cellHeight;

    /**
     * The section needs at least one element. Height is the larger of the image height (36 without
     * an image) and three smallBold lines, plus 6; a 36-pixel image with 12-pixel text gives
     * max(36, 36) + 6 = 42.
     */
    public ListCellRenderer(final MenuSection section)
    {
        Entry entry = (Entry)section.elementAt(0x0);
        int iconHeight = 0x24;
        if(entry.target != null) {
            iconHeight = entry.target.getHeight();
        }
        cellHeight = Math.max(iconHeight, Resources.getFont("Font.smallBold").getHeight() + Resources.getFont("Font.smallBold").getHeight() * 0x2) + 0x6;
        highlighter = new FocusFrameRenderer();
    }

    public final int getCount()
    {
        return cellHeight;
    }

    public final void select(final Object obj)
    {}

    /**
     * Returning 0 makes ScrollList.run skip its wait and repaint, so rows drawn by this renderer
     * get no timed refresh.
     */
    public final long measureItem(final Object item, final Rect bounds)
    {
        return 0x0L;
    }

    public final void drawItem(final Graphics graphics, final Object item, final boolean flag, final Rect area)
    {
        Entry entry = (Entry)item;
        if(flag) {
            highlighter.paint(graphics, area);
        }
        Rect inner = new Rect(area);
        inner.inset(0x2, 0x3);
        Rect bounds = new Rect(inner.x, inner.y, 0x30, 0x24);
        if(entry.target != null) {
            bounds.setBounds(inner.x, inner.y, entry.target.getWidth(), entry.target.getHeight());
            // The frame sits one pixel outside the image, and the text starts 4 pixels right of
            // that frame.
            bounds.inset(-0x1, -0x1);
            GraphicsUtil.drawImage(graphics, entry.target, inner.x, inner.y);
            graphics.setColor(Resources.getColor(66).rgb);
            graphics.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);
        }

        int textX = bounds.x + bounds.width + 0x4;
        int textY = bounds.y;
        // Title text comes from property 300 + mode; mode 2 is drawn in red, every other mode in
        // color 1.
        int textId = 0x12c + (entry.mode - 0);
        Color color;
        if(entry.mode == 0x2) {
            color = new Color(0xc8, 0x0, 0x0);
        } else {
            color = Resources.getColor(1);
        }
        graphics.setColor(color.rgb);
        BitmapFont font = Resources.getFont("Font.smallWhite");
        String title = AppUtil.getPropertyById(textId);
        font.drawString(graphics, title, textX, textY);
        // Modes 4 to 6 add two lines under the title, each a label followed 4 pixels later by the
        // entry's hint or its to value.
        if(entry.mode >= 0x4 && entry.mode <= 0x6) {
            int lineY = textY + font.getHeight();
            BitmapFont labelFont = Resources.getFont("Font.smallWhite");
            graphics.setColor(Resources.getColor(1).rgb);
            String firstLabel = AppUtil.getPropertyById(0xd9);
            labelFont.drawString(graphics, firstLabel, textX, lineY);
            Resources.getFont("Font.smallWhite").drawString(graphics, entry.hint, textX + labelFont.measureString(firstLabel) + 0x4, lineY);
            lineY += labelFont.getHeight();
            String secondLabel = AppUtil.getPropertyById(0xdc);
            Resources.getFont("Font.smallWhite").drawString(graphics, secondLabel, textX, lineY);
            String value = entry.to.toString();
            Resources.getFont("Font.smallWhite").drawString(graphics, value, textX + labelFont.measureString(secondLabel) + 0x4, lineY);
        }
    }
}
