/*
 * Builds a timed dialog whose title and body sit above a row holding Confirm and Cancel entries.
 * refresh centres the text in the space above that row and pins the row to the bottom margin;
 * handleEvent lets the focused item act first, then maps soft keys and arrows itself.
 */
package unnamed;

public final class ConfirmDialog extends TimedDialog implements MessageHandler {
	private ItemContainer list;
	private ScrollingText confirmButton;
	private ScrollingText cancelButton;
	
	public ConfirmDialog(RouteHost host, String title, TextLayoutSource titleFont, String body, TextLayoutSource bodyFont, int Confirmvisible, int Cancelvisible, WidgetFactory factory) {
		super(host, title, titleFont, body, bodyFont, 1000, 0, factory);
		this.confirmButton = ((MainScreen)factory).createInputField("Confirm", Confirmvisible);
		this.confirmButton.setBounds(Config.defaults.buttonPadding, Config.defaults.buttonPadding, 0, 0);
		this.cancelButton = ((MainScreen)factory).createInputField("Cancel", Cancelvisible);
		this.cancelButton.setBounds(Config.defaults.buttonPadding, Config.defaults.buttonPadding, 0, 0);
		this.list = factory.getCache(0);
		this.list.setListener(factory.getPalette(1));
		this.list.setHeight(2147483646);
		this.list.setMargin(Config.defaults.buttonListMargin);
		this.list.addItem(this.confirmButton);
		this.list.addItem(this.cancelButton);
		this.addItem((Item)this.list);
	}

	public final void refresh()
	{
		final Item list = this.list;
		Object o = null;
		list.setAlign(this.width);
		this.list.getLayout().run(this.list);
		final int[] measureContent;
		final int n = (measureContent = this.measureContent())[0];
		final int n2 = measureContent[1];
		final int height = this.height;
		int n3 = 0;
		// Top of the text block, centring it between the top and the button row: height 300,
		// margin 10, row 60 and text 130 give (300 - 70 - 130) / 2 = 50.
		final int layoutContent = (height - (Config.defaults.dialogBottomMargin + this.list.getHeight()) - n2) / 2;
		final Object o2 = null;
		this.layoutContent((this.width - n) / 2, layoutContent, n);
		this.list.setX(0);
		// With the same numbers the row starts at 300 - 10 - 60 = 230.
		this.list.setY(this.height - Config.defaults.dialogBottomMargin - this.list.getHeight());
	}

	public final boolean handleEvent(ActionEvent event)
	{
		boolean b = false;
		Item focusedItem;
		if ((focusedItem = this.getCurrent()) != null) {
			b = focusedItem.handleEvent(event);
		}
		if (!b && event.value == 2) {
			int index = 0;
			try {
				// Index of the entry focused inside the focused container; if that lookup throws,
				// index stays 0.
				index = ((ItemContainer)this.getCurrent()).getCurrent().getIndex();
			}
			catch (Exception ex) {}
			// The left soft key finishes only when okCommand is set; up or right soft key set flag
			// 1 on the focused container, down or fire set flag 2.
			if (this.okCommand != null && event.action == this.window.getTimer().getLeftSoftKey()) {
				this.finish(index);
				b = true;
			}
			else if (event.action == this.window.getTimer().getUpKey() || event.action == this.window.getTimer().getRightSoftKey()) {
				if (focusedItem != null) {
					((ItemContainer)focusedItem).setFlag(1, true);
				}
				b = true;
			}
			else if (event.action == this.window.getTimer().getDownKey() || event.action == this.window.getTimer().getFireKey()) {
				if (focusedItem != null) {
					((ItemContainer)focusedItem).setFlag(2, true);
				}
				b = true;
			}
		}
		// Value 52 events also reach the superclass, whether or not they were handled here.
		if (event.value == 52) {
			super.handleEvent(event);
		}
		return b;
	}

}
