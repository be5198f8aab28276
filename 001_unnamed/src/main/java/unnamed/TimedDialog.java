/*
 * A centred message dialog with an optional top image, an optional title, a body text and an OK
 * command. It closes when the left soft key is pressed, or when periodic events arrive after an
 * armed timeout; onTick must be called to arm that timeout. refresh measures the children, centres
 * the box in the dialog and lays them out top to bottom. finish dismisses the event sink and sends
 * a command event carrying the dialog through the superclass handler.
 */
package unnamed;

/**
 *timed info screen
 */
public class TimedDialog extends LayoutPanel  implements TimeoutListener {

    private TitledItem messageLabel;
    private TextConsumer titleItem;
    private TextConsumer bodyItem;
    protected CommandEntry okCommand;
    /**
     * Both are set together by onTick; a timeoutMillis of 0 or less never auto-dismisses.
     */
    private long startTime;
    private long timeoutMillis;

    /**
     *message screen constructor.
     */
    public TimedDialog(RouteHost topIcon,String title,TextLayoutSource bodyFont, String body,TextLayoutSource bodyFont1,
            int id,int autoDismissSecs,WidgetFactory displayRef) {
        super(0,(Window)displayRef); 
        setListener(window.getPalette(0));
        setPosition(-1,-1);
        if (topIcon!=null) {
            messageLabel=window.createBitmap(0, topIcon);
            messageLabel.setAlign(topIcon.getSize());
            messageLabel.setSpacing(topIcon.getHeight());
            addItem(messageLabel);
        }
        if (title!=null) {
            titleItem=((MainScreen)(window)).createChoice(title,0);
            titleItem.setFocusable(false);
            titleItem.setBorder(17);
            titleItem.setFontStyle(bodyFont);
            titleItem.setAlign(Config.defaults.textWidth);
            addItem(titleItem);
        }
        bodyItem=((MainScreen)(window)).createChoice(body, 1);
        bodyItem.setBorder(17);
        bodyItem.setFocusable(false);
        bodyItem.setFontStyle(bodyFont1);
        bodyItem.setAlign(Config.defaults.textWidth);
        addItem(bodyItem);
        // The OK command goes in slot 1, and its index is the value reported when the dialog
        // finishes.
        okCommand=displayRef.createLabel(id,"OK",1);
        setItem(okCommand,1);
    }

    /**
     *starts the auto-dismiss timer
     *
     *@param interval milliseconds from now after which the dialog closes
     */
    public final void onTick(long interval) {
        timeoutMillis=interval; 
        startTime=System.currentTimeMillis();
    }

    public boolean handleEvent(ActionEvent sender) {
    	boolean consumed = false;
        switch (sender.value) {
		case 2: 
			if (okCommand!=null && sender.action==window.getTimer().getLeftSoftKey()) {
				consumed = true;
				finish(okCommand.index);
			}
            break;
		case 52:
			// Value 52 events act as timer checks: once more than timeoutMillis has passed since
			// onTick, the dialog finishes as if OK were chosen. For example, a 3000 ms timeout
			// started at 10000 closes on the first check after 13000.
			if (timeoutMillis>0 && System.currentTimeMillis()-startTime>timeoutMillis) {
	            consumed = true;
	            
	        	finish(okCommand.index);
			}
			break;
		default:			
		}
		return consumed;
    }

    /**
     *closes the dialog and passes a command event with the given value
     *up the parent container chain
     *
     *@param value command value
     */
    protected final void finish(int value) {
        Screen dlg=getEventSink();
        dlg.dismiss();
        // The sink is dismissed first. The event then goes to the superclass handler, bypassing
        // this class's key and timer checks.
        ActionEvent event=(window.createEvent(1,value,getEventSink()));
        // command event passed up the item tree
        event.payload=this;
        super.handleEvent(event);
    }

    /**
     *measures the children stacked vertically
     *
     *@return {widest child width, total height}
     */
    protected final int[] measureContent() {
        int dimW=0;
        int dimH=0;
        if (messageLabel!=null ) {
            messageLabel.update();
            dimH+=messageLabel.getHeight();
            if (dimW<messageLabel.getWidth()) {
                dimW= messageLabel.getWidth();
            }
        }
        if (titleItem!=null) {
            titleItem.update();
            // The title and the body each add itemGap, but the image adds none. For example, image
            // 20, title 15, body 40 and gap 4 give 20+19+44 = 83.
            dimH+=titleItem.getHeight()+Config.defaults.itemGap;
            if (dimW<titleItem.getWidth()) {
                dimW=titleItem.getWidth();
            }
        }
        if (bodyItem!=null) {
            bodyItem.update();
            dimH+=bodyItem.getHeight()+Config.defaults.itemGap;
            if (dimW<bodyItem.getWidth()) {
                dimW=bodyItem.getWidth();
            }
        }
        int []bounds={dimW,dimH};
        return bounds;
    }
    //stacks the children from y down, each centered within contentWidth
    protected final void layoutContent(int x,int y,int contentWidth ) {
        int x2 = x;
        if (messageLabel!=null) {
            messageLabel.setX(x2+(contentWidth-messageLabel.getWidth())/2);
            messageLabel.setY(y);
            y+=messageLabel.getHeight()+Config.defaults.itemGap;
            x2=x;
        }
        if (titleItem!=null) {
            titleItem.setX(x2+(contentWidth-titleItem.getWidth())/2);
            titleItem.setY(y); 
            y+=titleItem.getHeight()+Config.defaults.itemGap;
            x2=x;
        }
        if (bodyItem!=null) {
            bodyItem.setX(x2+(contentWidth-bodyItem.getWidth())/2);
            bodyItem.setY(y); 
        }
  }
    public void refresh() {
    	//calculate h,w for each element
        int[]sizes= measureContent();
        int w=sizes[0];
        int h=sizes[1];
        //center them in the box
        int l=(width-w)/2;
        int t=(height-h)/2;
        setBounds(l, l, t, t);
        layoutContent(l,t,w);
    }
}
