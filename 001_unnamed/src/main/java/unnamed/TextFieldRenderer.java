/*
 * Sizes and draws a ScrollingText as a padded, underlined text field. onBind adds twice the
 * configured padding and the borders to the font height and the text width, treating null text as
 * empty. dispatchUpdate sets the font, clips to the text area, draws the text shifted left by the
 * widget's scroll offset and underlines it.
 */
package unnamed;

public class TextFieldRenderer extends AbstractListener
{
    public final void configure(Item i)
    {
    	i.setBounds(Config.defaults.highlightLeft, Config.defaults.highlightTop, Config.defaults.highlightRight, 0);
    	i.setPosition(Config.defaults.backgroundColor, -1);
    	i.setSize(-1, -16777216);
    }

	public void onBind(Item i)
	{
    	String str; if ((str = ((ScrollingText)i).text) == null) str = "";
    	// With font height 12, textPadY 2, and getBorderRight and getBorderBottom of 1 each, the
    	// height is 12 + 4 + 1 + 1 = 18.
    	i.setHeight(i.getFontStyle().getHeight() + (Config.defaults.textPadY << 1) + i.getBorderRight() + i.getBorderBottom());
    	i.setWidth(i.getFontStyle().stringWidth(str) + (Config.defaults.textPadX << 1) + i.getBorderTop() + i.getBorderLeft());
    }

	public void dispatchUpdate(GraphicsCanvas g, boolean selected, Item i)
	{
		if (!g.intersects(0, 0, i.getWidth(), i.getHeight())) return;

		ScrollingText c = (ScrollingText)i;
		String str = c.text;
		if (c.getFontStyle() != null) g.setFont(c.getFontStyle());
		boolean f = i.isVisible();
		if (str == null) return;

		int width = g.getFont().stringWidth(str) + (Config.defaults.textPadX << 1);
		int height = 0;

		g.setColor(i.measureWidth(f));
		g.setClip(i.getBorderTop(), i.getBorderRight(), width, i.getHeight() - i.getBorderRight() - i.getBorderBottom());
        g.setColor(i.measureHeight(f));

		int xx = i.getBorderTop() + Config.defaults.textPadX;
		int y = i.getBorderRight() + Config.defaults.textPadY;
		int backWidth = i.getWidth() - i.getBorderTop() - i.getBorderLeft();
		height += i.getHeight() - i.getBorderRight() - i.getBorderBottom();

		String text;
		if ((text = c.text) != null)
		{
			// Subtracting scrollOffset slides the text left as the widget scrolls, while the clip
			// keeps it inside the padded area.
			int textX = xx - c.scrollOffset;
			g.clipRect(xx, y, backWidth, height);
			g.drawString(text, textX, y, 20);

			// underline the text
			int baseline = y + (g.getFont().getHeight() - 1);
			if (text.length() > 0) g.fillRect(textX, baseline, textX + g.getFont().stringWidth(text) - 1, baseline);

			g.reset();
			g.getFont().charsWidth(text.toCharArray(), 0, text.length());
		}
    }
}
