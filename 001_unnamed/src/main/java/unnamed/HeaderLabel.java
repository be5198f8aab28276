/*
 * Paints a header line: background, an optional icon and the text, centred vertically against a
 * header image when FontFactory supplies one. Positions start from Config defaults, and painting
 * is skipped unless the item is dirty or forced.
 */
package unnamed;

// header line ui component
public final class HeaderLabel extends TextWidget implements Painter {
	public String text;

	public HeaderLabel(WidgetFactory host) {
		super(0,host);
	}

	public final void paintTo(GraphicsCanvas canvas,boolean force)
		{
		if (!super.dirty&&!force) {
			return;
		}
		if (!canvas.intersects(0,0,contentWidth,contentHeight)) {
			return;
		}
		paintBackground(canvas);
		int textX=Config.defaults.headerTextX,textY=Config.defaults.headerTextY,textHeight;
		RouteHost background=FontFactory.create(99,0);
		// compute offset
		textBox.setColor(getForegroundColor(false));
		if (background != null) {
			// Centres the text on the image height: an image 40 high and text 16 high give y=12;
			// text taller than the image is pinned to 0.
			textHeight=textBox.measure(text,contentWidth-textX,0)[1];
			if ((textY=(background.getHeight()-textHeight)/2) < 0) {
				textY=0;
			}
		}
		// compute y for image and text paint
		int iconY;
		// The icon sits headerIconOffsetY above the text, kept at or below the top edge.
		if ((iconY=textY-Config.defaults.headerIconOffsetY) < 0) {
			iconY=0;
		}
		RouteHost icon=FontFactory.create(100,0);
		if (icon != null) {
			canvas.drawImage(icon,Config.defaults.headerIconX,iconY,20);
		}
		textBox.draw(text,canvas,textX,textY,contentWidth-textX,contentHeight-textY-1,0);
		super.dirty=false;
	}
}
