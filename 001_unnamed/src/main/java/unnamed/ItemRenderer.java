/*
 * Sizes and draws an item by its title image. configure sizes the item to the image unless a
 * minimum dimension is at the two largest int values, and dispatchUpdate draws the image at an
 * offset chosen from the item's anchor bits.
 */
package unnamed;

public final class ItemRenderer extends AbstractListener {

    public final void dispatchUpdate(GraphicsCanvas canvas, boolean editable, Item item) {
        TitledItem titled=(TitledItem)item;
        handleUpdate(canvas, titled.isVisible(), item);
        RouteHost icon=null;
		if ((icon=titled.titleText)!=null){
            int flags=titled.getAnchor();
            //offset follows the anchor, centered when no side is set
            int left= 0;
            int top = 0;
            int anchor=titled.getAnchor();
            // Bit 4 gives offset 0, bit 8 the full width, and neither bit the middle; for example,
            // width 60 with neither bit gives 30. The anchor itself is passed as the draw flags.
            if ((anchor  & 4)!=0){
            	left= 0;
            }else if ((anchor  & 8)!=0){
            	left= titled.width;
            }else {
            	left=titled.width/2;
            }
            anchor=titled.getAnchor();
            if ((anchor  & 0x10)!=0){
            	top= 0;
            }else if ((anchor  & 0x20)!=0){
            	top= titled.height;
            }else {
            	top=titled.height/2;
            }
            canvas.drawImage(icon,left, top, flags);
        }
    }

    public final void onBind(Item child) {
    	
    }

    public final void configure(Item child) {
        TitledItem item=(TitledItem)child;
        if (item.getMinWidth()<2147483646) {
            child.setWidth((item.titleText==null)?0:item.titleText.getSize());
        }
        if (child.getMinHeight()<2147483646) {
            child.setHeight((item.titleText==null)?0:item.titleText.getHeight());
        }
    }

}
