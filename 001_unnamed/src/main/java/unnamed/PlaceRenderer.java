/*
 * Paints a bound WeightedLayout. onBind sets its minimum width and its palette handler.
 * dispatchUpdate draws the layout's image for the owner's visibility state, or else sets a colour
 * and clip. It then fills a light grey band at the bottom edge.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PlaceRenderer extends AbstractListener
{
	private MainScreen mainScreen;

	public PlaceRenderer(WidgetFactory mainScreen)
	{
		this.mainScreen=(MainScreen)mainScreen;
	}

	public final void onBind(Item owner)
	{
		final WeightedLayout layout=(WeightedLayout)owner;
		layout.minWidth=Integer.MAX_VALUE;
		layout.minWidth=Integer.MAX_VALUE-1;
		layout.handler=mainScreen.getPalette(1);
	}
	
	public final void dispatchUpdate(GraphicsCanvas g, boolean poiFlag, Item owner)
	{
		boolean toolFlag;
		final WeightedLayout layout=(WeightedLayout)owner;
		toolFlag=owner.isVisible();
		if(layout.getImage(toolFlag)!=null) g.drawImage(layout.getImage(toolFlag),0,0,Graphics.TOP|Graphics.LEFT);
		else
		{
			g.setColor(owner.measureWidth(toolFlag));
			g.setClip(0,0,owner.getWidth(),owner.getHeight());
		}
		g.setColor(0xFFDBDBDB);
		g.fillRect(0,owner.getHeight()-1,owner.getWidth(),owner.getHeight()-1);

	}
}
