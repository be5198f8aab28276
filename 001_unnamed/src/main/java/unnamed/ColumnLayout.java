/*
 * Lays out the owner's items in a single vertical stack and indents each by ten pixels per column
 * number from getCount. Every item gets the widest minimum width found in its column, and the
 * owner's spacing is set to the total stacked height.
 */
package unnamed;

public final class ColumnLayout extends Task{
	protected ColumnLayout() {		
	}
	public final void run(ItemContainer owner) {
		Countable item =null;
		owner.update();
		owner.setEditable(false);  
		if (owner.getItemCount()>0) {
			int[] maxLength=new int[10];
			for (int i=0;i<maxLength.length; i++) {
				maxLength[i] =0;
			}
			//determine max length of column
			for (int i=0; i< owner.getItemCount(); i++) {		 
				 item =(Countable)(owner.getItem(i));
				 int width=item.getMinWidth();
				 // An item whose minimum width is one of the two largest int values does not widen
				 // its column, but the second loop still places and sizes it.
				 if ((width==Integer.MAX_VALUE) ||(width==0x7ffffffe)) {
					 continue;
				 }else {
					 int col=item.getCount();
					 if (width> maxLength[col]) {
						 maxLength[col]=width;
					 }					 
				 }
			}
			int padding=owner.getPadding();
			int y=owner.getBorderTop();
			//items stacked top to bottom, indented by column
			for (int i=0;i<owner.getItemCount(); i++) {
				item = (Countable)(owner.getItem(i));
				int col=item.getCount();	 					
				item.setX(padding+col*10); //indent
				item.setY(y);
				item.setWidth(maxLength[col]); //column width
				item.setHeight(item.getMinHeight());
				y+=item.getHeight()+owner.getMarginValue();
				
			}
			owner.setSpacing(y+owner.getBorderBottom());		
		}	
		owner.refresh();	
	}	
}
