package unnamed;

/*
 * A renderer for the ProgressTracker. It draws a row of icons; the first value / count
 * icons are drawn filled and the rest empty.
 */
public final class EntryRenderer extends AbstractListener {

    public final void dispatchUpdate(GraphicsCanvas graphics, boolean z, Item item) {
	ProgressTracker ip = (ProgressTracker)item;
	graphics.setFont(ip.getFontStyle());
	graphics.setColor(-1);
	graphics.setClip(0, 0, ip.getWidth(), ip.getHeight());
	int x = ip.getBorderTop();
	int y = ip.getBorderRight();
	
	int i = 0;
	
	RouteHost filledImage = FontFactory.create(33, i);
	RouteHost emptyImage = FontFactory.create(34, i);
	
	RouteHost toFill;
	
	int val = ip.value;
	// Integer division: value 50 with count 10 fills 5 icons. A count of zero throws
	// ArithmeticException.
	int progressVal = val / Config.defaults.count;
	
	for(int count=0; count < Config.defaults.count; count++){
	    toFill = emptyImage;
	    if(count < progressVal){
		toFill = filledImage;
	    }
	    
	    graphics.drawImage(toFill, x, y, 20);
	    // Each step moves x by the image size plus the configured spacing.
	    x += toFill.getSize() + Config.defaults.spacing;
	}
    }

    public final void onBind(Item item) {
	item.setBounds(2, 2, 2, 2);
	item.setWidth(Integer.MAX_VALUE);
	// Height is the filled icon's height plus 4.
	item.setHeight(FontFactory.create(33, 0).getHeight() + 4);
    }
    
}
