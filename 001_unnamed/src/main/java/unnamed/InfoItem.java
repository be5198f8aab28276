/*
 * Paints a fixed-height entry: a title truncated to fit, optionally followed by an icon whose
 * image depends on focus, two body lines and a row of icons from LevelRenderer.
 */
package unnamed;

public final class InfoItem extends AbstractWidget {
	private int iconIndex;
	private boolean hasIcon;

	private String title;
	private TextLayoutSource icon;
	private String line1;
	private String line2;
	private TextLayoutSource font;

	public InfoItem(String title, TextLayoutSource titleFont, String line1, String line2, TextLayoutSource bodyFont, int orderId, boolean pressable, WidgetFactory factory) {
		super(1, (Window)factory);
		this.setPosition(0xFFFFFF, 0);
		this.title = title;
		this.icon = titleFont;
		this.line1 = line1;
		this.line2 = line2;
		this.font = bodyFont;
		this.iconIndex = orderId;
		this.hasIcon = pressable;
		this.minWidth = Integer.MAX_VALUE;
	}

	public final void paintTo(GraphicsCanvas g, boolean b)
	{
		// Paints only when dirty or when the caller forces it.
		if (!super.dirty && !b) {
			return;
		}
		g.setFont(this.getFontStyle());
		Object o = null;
		
		final int x = this.paddingLeft;
		final int y = this.paddingTop;
		g.setFont(this.icon);
		// Room for the title: width 200 with padding 10 on each side leaves 180, and a 12-wide
		// icon with a gap of 4 cuts it to 164.
		int x2 = this.width - this.paddingLeft - super.paddingRight;
		RouteHost gh = null;
		if (hasIcon) {
			if (this.isFocused()) {
				int variant = 0;
				gh = FontFactory.create(150, variant);
			}
			else {
				int variant = 0;
				gh = FontFactory.create(61, variant);
			}
			if (gh != null) {
				x2 -= gh.getSize() + Config.defaults.iconGap;
			}
		}
		String s = TextTruncator.truncate(title, x2, g.getFont(), false);
		g.drawString(s, x, y, 20);
		if (gh != null) {
			// Anchor 6 is LEFT|VCENTER, placed 2/5 of the title height down, 8 for a height of 20.
			g.drawImage(gh, x + g.getFont().stringWidth(s) + Config.defaults.iconGap, y + (icon.getHeight() << 1) / 5,
					6);
		}
		// Body lines start below the title plus titleSpacing, one body height apart, with the icon
		// row after them plus bodySpacing.
		final int n3 = y + (icon.getHeight() + Config.defaults.titleSpacing);
		g.setFont(font);
		g.drawString(line1, x, n3, 20);
		final int n4 = n3 + font.getHeight();
		g.drawString(line2, x, n4, 20);
		LevelRenderer.drawIcons(g, iconIndex, x, n4 + (font.getHeight() + Config.defaults.bodySpacing), super.window);
	}

	public final int getMinHeight()
	{
		return Config.defaults.infoItemHeight;
	}

}
