package unnamed;

import java.util.Vector;

// multi-line text item ui painter
public final class MultiLineTextPainter extends AbstractListener
{
	private MainScreen form;

	public MultiLineTextPainter(ServiceLocator2 host) {
		form=(MainScreen)host;
	}
	
	public final void paint(GraphicsCanvas canvas, boolean force, Item component)
	{
		WrappedTextItem item = (WrappedTextItem)component;
		// active & focused
		boolean focused = component.isFocused();
		// The background is filled only when the form does not treat the colour as transparent.
		if(!form.isTransparent(component.getBackgroundColor(focused)))
		{
			canvas.setColor(component.getBackgroundColor(focused));
			canvas.fillRect(0, 0, component.getContentWidth(), component.getContentHeight());
		}
		canvas.setColor(component.getForegroundColor(focused));
		canvas.setFont(component.getFont());
		int x = item.paddingLeft;
		if((component.getAnchor() & 1) != 0)
		{
			// With anchor bit 1, x moves to the middle of the padded area. For example, width 100
			// with 10 px padding on each side gives x 50.
			x += (component.getContentWidth() - item.paddingLeft - item.paddingRight) / 2;
		} else
		if((component.getAnchor() & 8) != 0)
		{
			// With anchor bit 8, x is the right padding edge, and the anchor passed to drawString
			// aligns each line to it.
			x = component.getContentWidth() - item.paddingRight;
		}
		int y = item.paddingTop;
		Vector lines = item.lines;
		// paint text
		for(int k = 0; k < lines.size(); k++)
		{
			canvas.drawString((String)lines.elementAt(k), x, y, component.getAnchor());
			// Read from the canvas after setFont, so it reflects the component's font.
			int lineHeight = canvas.getCurrentFont().getLineHeight();
			y += lineHeight + item.lineSpacing;
		}
	}
}
