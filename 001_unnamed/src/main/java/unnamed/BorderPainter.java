/*
 * Paints decorative frames from image pieces fetched by numeric id through FontFactory.create.
 * Each frame has four corners, side edges tiled downward, and top and bottom edges tiled across.
 * Each method works in phases, calling reset and then clipRect before each tiling pass, so the
 * inclusive tile loops can overshoot without painting past the corners. paintFrameWithButtons also
 * centres a button strip under the bottom edge, while paintFrame uses another piece set whose
 * corners are inset by the corner size. Any exception ends painting quietly.
 */
package unnamed;

public final class BorderPainter {
	//frame with a button strip centered under the bottom edge; returns half the strip height
	public static int paintFrameWithButtons(GraphicsCanvas g, ContextFactory factoryRef, int x, int y, int width, int height) {
		try {
			int anchor=0;		
			RouteHost buttons=FontFactory.create(157,anchor);
			// Shifting y up by half the strip height moves the whole frame, corners and edges
			// included, because every later draw uses this y.
			y=y-buttons.getHeight()/2;
			g.setColor(-1);
			RouteHost tl= FontFactory.create(151,anchor);//top corners
			g.setClip(x, y, width, height);
			g.drawImage(tl,x, y, 24);
			RouteHost tr= FontFactory.create(153,anchor);
			g.drawImage(tr,x+(width), y,20);
			RouteHost bl=FontFactory.create(158,anchor); //bottom corners
			g.drawImage(bl, x, y+height, 40);
			RouteHost br = FontFactory.create(155,anchor);
			g.drawImage(br, x+(width), y+height, 36);
			g.clipRect(x-tl.getSize(), y+tl.getHeight(),width+2*tl.getSize(), height-tl.getHeight()-bl.getHeight());
			RouteHost left=FontFactory.create(159,anchor); //left border
			// The loop bound is inclusive: height 100, corner height 10 and tile height 16 give
			// (100-20)/16 = 5, so six tiles start at y+10; the clip set just above cuts off the
			// part past the bottom corner.
			for (int j=0; j<=(height-2*tl.getHeight())/left.getHeight(); j++)
				g.drawImage(left, x, y+tl.getHeight()+ j*left.getHeight(), 40);
			RouteHost right=FontFactory.create(154,anchor); //right border
			for (int j=0; j<=(height-2*tl.getHeight())/right.getHeight(); j++) {
				g.drawImage(right, x+width, y+tl.getHeight()+j*right.getHeight(), 36);				
			}
			g.reset();
			g.clipRect(x, y,width, height+2*tl.getHeight());
			RouteHost top1=FontFactory.create(152,anchor); //top border
			for (int j=0; j<=width/top1.getSize(); j++)
				g.drawImage(top1, x+j*top1.getSize(), y, 20);
			//bottom border
			RouteHost bottom1=FontFactory.create(156,anchor);
			for (int j=0; j<=width/bottom1.getSize(); j++)
				g.drawImage(bottom1, x+j*bottom1.getSize(), y+height, 36);
			g.reset();
			// Centres the strip horizontally: width 200 and strip size 80 place it at x+60.
			g.drawImage(buttons,x+(width-buttons.getSize())/2, y+height+buttons.getHeight()/2, 36);
			return buttons.getHeight()/2;			
		}catch(Exception e){					
			// Any failure while fetching or drawing pieces returns 0, the same value a strip of
			// height 0 or 1 would give.
			return 0;
		}		
	}	
    public static void paintFrame(GraphicsCanvas g, ContextFactory factory2Ref, int x, int y, int width, int height) {
        try{
			int top=0;
			g.setColor(-1);
			RouteHost tl= FontFactory.create(87,top); //top corners
			int size=tl.getSize();
			// The clip starts inset by the corner size on every side, and l and h below mark that
			// inner top-left point, so every piece is placed relative to the inner rectangle.
			g.setClip(x+size, y+size, width-(size<<1), height-(size<<1));
			int l=x+tl.getSize();
			int h=y+tl.getHeight();
			g.drawImage(tl,l, h, 40);
			RouteHost tr= FontFactory.create(88,top); 		
			g.drawImage(tr,l+(width-2*tl.getSize()), h,36);
			RouteHost bl=FontFactory.create(89,top); //bottom corners
			g.drawImage(bl, l, h+height-2*tl.getHeight(), 24);
    		RouteHost br = FontFactory.create(90,top);
    		g.drawImage(br, l+(width-2*tl.getSize()), h+(height-2*tl.getHeight()), 20);
    		int bottom=0;
    		g.clipRect(l-tl.getSize(), h, (width-2*tl.getSize())+2*tl.getSize(), height-2*tl.getHeight());
    		RouteHost left1=FontFactory.create(91,bottom);
    		for (int j=0; j<=(height-2*tl.getHeight())/left1.getHeight(); j++)
    			g.drawImage(left1, l, h+ j*left1.getHeight(), 24);
    		RouteHost right=FontFactory.create(92,bottom);
    		for (int j=0; j<=(height-2*tl.getHeight())/right.getHeight(); j++) {
    			g.drawImage(right, l+(width-2*tl.getSize()), h+j*right.getHeight(), 20);				
    		}						
    		g.reset();
    		g.clipRect(l, h-tl.getHeight(),width-2*tl.getSize(), (height-2*tl.getHeight())+2*tl.getHeight());
			RouteHost top1=FontFactory.create(93,bottom); //top border
			for (int j=0; j<=(width-2*tl.getSize())/top1.getSize(); j++)
				g.drawImage(top1, l+j*top1.getSize(), h, 36);
			RouteHost bottom1=FontFactory.create(94,bottom);
			for (int j=0; j<=(width-2*tl.getSize())/bottom1.getSize(); j++)
				g.drawImage(bottom1, l+j*bottom1.getSize(), h+(height-2*tl.getHeight()), 20);			
			g.reset();
       }catch(Exception e){
       	
       }
    }
}
