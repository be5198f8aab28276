/*
 * Renders one line of text in a container row, with its font from the container's renderer or else
 * the window's selected font. render fills the row, clips to the text area after the left padding
 * and shifts the text left by scrollOffset, adding "..." when it does not fit. handleEvent2
 * advances that offset on value 52 ticks, pausing at each end, so wide text scrolls back and
 * forth; reset returns it to the start.
 */
package unnamed;

public class TextRow implements Renderable {
	public RenderableContainer	container;
	public String			text;
	public boolean			dirty;
	
	private	boolean			centered		= true;
	public	int				scrollOffset	= 0;
	private int				textWidth		= 0;
	private int				scrollStep		= 2;
	/**
	 * Ticks of pause counted before scrolling; the offset moves only once this reaches 6.
	 */
	private int				scrollPhase		= -1;
	private boolean			scrollingBack;
	private int				padding			= 2;
	private CommandEntry[][]		rows			= new CommandEntry[3][];

	private WidgetFactory		screen;

	public TextRow(Window window, String text) {
		this.screen = window;
		this.text = text;
	}

	public final void setOwner(RenderableContainer container)
	{
		this.container = container;
	}

	public final TextLayoutSource getFont(boolean parenthesized)
	{
		TextLayoutSource font;
		if ((font = this.container.getRenderer().getFont(parenthesized)) == null) {
			font = screen.getSelected();
		}
		return font;
	}

	public final int getWidth(boolean parenthesized)
	{
		// 0 means not yet measured; the width found with the first call's font is kept for either
		// argument.
		if (this.textWidth == 0) {
			TextLayoutSource font;
			if ((font = this.getFont(parenthesized)) == null && this.text != null) {
				return 0;
			}
			if (font != null && this.text != null) {
				this.textWidth += font.stringWidth(this.text);
			}
		}
		return this.textWidth;
	}

	public final int getInnerWidth()
	{
		return this.container.getWidth() - this.container.getBorderTop() - this.container.getBorderLeft();
	}

	public int getHeight(boolean centered)
	{
		return this.getFont(centered).getHeight();
	}

	public void render(	GraphicsCanvas g, boolean clipped, boolean centered, int cutNonCentre)
	{
		int n2 = 0;
		Object o = null;
		Object o2 = null;
		int t = this.getHeight(centered);
		int n3 = this.getInnerWidth();
		TextLayoutSource font = this.getFont(centered);
		g.setFont(this.container.getRenderer().getFont(centered));
		g.fillRect(0, 0, n3, t);
		int color;
		if (this.centered) {
			if (centered) {
				color = this.container.getRenderer().measureWidth(centered);
			}
			else {
				color = this.container.getRenderer().measureWidth(centered);
			}
		}
		else {
			color = this.container.getRenderer().getCount();
		}
		g.setColor(color);
		g.setFont(font);
		// Centres the font in the row: row 20 and font 14 give 3.
		int n4 = t / 2 - font.getHeight() / 2;
		if (this.text != null) {
			int leftPadding = this.getLeftPadding(centered);
			g.translate(leftPadding, 0);
			g.clipRect(0, 0, this.getTextX(centered), t);
			String content = this.text;
			int textX = this.getTextX(centered);
			String s = content;
			TextLayoutSource f = g.getFont();
			boolean b = centered;
			String s3 = content;
			// shorten the text with "..." when it does not fit
			if (!b && f.stringWidth(s3) > textX) {
				int stringWidth = f.stringWidth("...");
				int i = 0;
				while (i < s.length() && (stringWidth += f.charWidth(s.charAt(i))) < textX) {
					++i;
				}
				final String substring = s.substring(0, i);
				s3 = new StringBuffer().append(substring).append("...").toString();
			}
			g.drawString(s3, -this.scrollOffset, n4, 20);
			g.reset();
			g.translate(-leftPadding, 0);
		}
	}

	private int getLeftPadding(boolean centered)
	{
		Object o = null;
		int result;
		return result = this.padding + 2;
	}

	protected int getTextX(boolean centered)
	{
		// Text area is the inner width less the left padding, 4 by default.
		return this.getInnerWidth() - this.getLeftPadding(centered);
	}

	public final void handleEvent2(ActionEvent event)
	{
		if (event.value == 52) {
			int textX = this.getTextX(true);
			int width = this.getWidth(true);
			// Nothing scrolls unless the area is positive and the text wider than it.
			if (textX > 0 && width > textX) {
				if (this.scrollPhase >= 6) {
					if (!this.scrollingBack) {
						// Text 100 wide in a 60 area with step 2: at offset 42 the end is in view,
						// so the next tick reverses; going back, it stops at -2.
						if (width + 1 <= textX + this.scrollOffset) {
							this.scrollPhase = 0;
							this.scrollingBack = true;
						}
						else {
							this.scrollOffset += this.scrollStep;
						}
					}
					else if (this.scrollOffset + 1 <= 0) {
						this.scrollPhase = 0;
						this.scrollingBack = false;
					}
					else {
						this.scrollOffset -= this.scrollStep;
					}
				}
				else {
					++this.scrollPhase;
				}
				// The row is marked dirty and the container told, so the new offset is painted.
				this.dirty = true;
				if (this.container != null) {
					this.container.clearItems();
				}
				this.container.getStyle().refresh();
			}
		}
	}

	public final boolean isActive()
	{
		return this.centered;
	}

	public final CommandEntry[] getChildren(int n)
	{
		return this.rows[n];
	}

	public final void invalidate()
	{
	}

	public final void reset()
	{
		// Phase -1 gives seven ticks of pause before the first step, against six after each turn.
		this.scrollPhase = -1;
		this.scrollingBack = false;
		this.scrollOffset = 0;
	}

}
