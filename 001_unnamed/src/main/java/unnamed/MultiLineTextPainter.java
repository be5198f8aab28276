/*
 * Paints a WrappedTextItem's pre-wrapped lines one below another, using the item's focus-dependent
 * colours, font, padding and anchor bits.
 */
package unnamed;

import java.util.Vector;

// multi-line text item ui painter
public final class MultiLineTextPainter extends AbstractListener
{
	private MainScreen form;

	public MultiLineTextPainter(WidgetFactory host) {
		form=(MainScreen)host;
	}
	
	public final void dispatchUpdate(GraphicsCanvas canvas, boolean force, Item component)
	{
		WrappedTextItem item = (WrappedTextItem)component;
		// active & focused
		boolean focused = component.isFocused();
		// When isLayerVisible returns false for the background colour, that colour is made current
		// and the clip narrows to the content area.
		if(!form.isLayerVisible(component.measureWidth(focused)))
		{
			canvas.setColor(component.measureWidth(focused));
			canvas.setClip(0, 0, component.getContentWidth(), component.getContentHeight());
		}
		canvas.setColor(component.measureHeight(focused));
		canvas.setFont(component.getFontStyle());
		int x = item.paddingLeft;
		// Anchor bit 1 centres x in the padded width, and bit 8 puts it at the right padding edge;
		// drawString gets the same anchor. Width 100 with padding 10 on each side gives
		// 10+80/2=50.
		if((component.getCount2() & 1) != 0)
		{
			x += (component.getContentWidth() - item.paddingLeft - item.paddingRight) / 2;
		} else
		if((component.getCount2() & 8) != 0)
		{
			x = component.getContentWidth() - item.paddingRight;
		}
		int y = item.paddingTop;
		Vector lines = item.lines;
		// paint text
		for(int k = 0; k < lines.size(); k++)
		{
			canvas.drawString((String)lines.elementAt(k), x, y, component.getCount2());
			// Each line advances by the canvas font height plus lineSpacing.
			int lineHeight = canvas.getFont().getHeight();
			y += lineHeight + item.lineSpacing;
		}
	}
}
