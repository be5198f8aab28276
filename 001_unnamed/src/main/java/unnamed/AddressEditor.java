/*
 * Drives an address entry block. build creates a container with a text field, a hidden status line
 * and, optionally, a choose-location link, and registers this object as the input handler of the
 * container and the link. Entered text is checked against the address held by a MenuScreen locator
 * and against the word last picked in a TextInputHandler. submit either starts a GPS read, when
 * the text is the current-location label, or starts a lookup through the locator's command
 * handler. Status messages show the status line, and any edit of the text hides it again.
 */
package unnamed;

import java.util.Vector;

// address edit behaviour
public final class AddressEditor implements InputListener {
	
	private int maxLength = 150;
	private String  prompt = "enter address";
	private String  chooseLabel="or Choose Location";
	private String selectLabel="Select";
	public String emptyMessage=" Please enter a location";
	public String notFoundMessage=" Location not found";
	public String weakGpsMessage=" Sorry, GPS is weak",addressUnavailableMessage=" Sorry, address is not available";
	private String validatingText="Validate address...",cancelHint="Press \"Clear\" key to cancel";
	private String readingGpsText="Reading GPS...",gpsWaitText="This may take several minutes. Press \"Clear\" key to cancel";
	public String gettingAddressText="Getting address...",gettingAddressHint="Press \"Clear\" key to cancel";
	/**
	 * fullAddress picks the text format for every PoiUtil.getAddressText call here;
	 * showChooseLocation decides both the input mode and whether the link is added; forceLocation
	 * makes getAddress refuse the current-location label whatever the fix age.
	 */
	public boolean fullAddress=true,autoLocate=false,forceLocation=false,showChooseLocation=true;
	
	/**
	 * Age limit for a GPS fix in getAddress: with the last fix at time t, a call after t+3000
	 * returns null.
	 */
	private long timeoutMillis=3000L;
	
	private MenuScreen locator;
	// state
	BaseScreenFactory screen;
	private MainScreen form;
	private AddressField addressField;
	private ItemContainer container;
	private ScrollingText statusItem;
	private TextInputHandler locationHolder;
	
	/**
	 * Dispatched through the screen by fireEvent; while it is null, fireEvent sends nothing.
	 */
	public ActionEvent pendingEvent;
	
	/**
	 * Text seen on the previous accept call; a change hides the status line.
	 */
	private String lastText="";
	
	public AddressEditor(CommandScreen display,MainScreen form) {
		locator=new MenuScreen(display,new AddressEntryPage());
		locator.editor=this;
		this.form=form;
	}

	/**
	 * setAddress, clear, getText, submit and the status methods all use the items created here, so
	 * this must run first. The status line is added hidden and at full width, and its listener is
	 * bound at once while its text is still empty; showStatus asks for a rebind when text arrives.
	 * The caller gets back the text field.
	 */
	public final Item build(BaseScreenFactory screen,ItemContainer show,String name,ItemState address) {
		this.screen=screen;
		locator.current=address;
		// create container
		container=form.getCache(-1);
		// create address field
		String text=PoiUtil.getAddressText(address,fullAddress);
		int inputMode;
		if (showChooseLocation) {
			inputMode=2;
		} else {
			inputMode=131072;
		}
		addressField=form.createText(name,text,maxLength,inputMode,prompt,-1);
		container.addItem(addressField);
		locationHolder=new TextInputHandler();
		locationHolder.attach(addressField);
		// create status line
		statusItem=form.createTextField("",-1);
		statusItem.setFocusable(false);
		statusItem.setVisible(false);
		statusItem.setSize(-65536,-65536);
		statusItem.setBounds(Config.defaults.statusPaddingLeft,Config.defaults.statusPaddingRight,3,0);
		statusItem.setWidth(Integer.MAX_VALUE);
		statusItem.getLayoutManager().onBind(statusItem);
		container.addItem(statusItem);
		// create link item
		if (showChooseLocation) {
			// Its single slot-1 command carries action 801, which accept forwards to the locator.
			Item chooseItem=form.createHit(chooseLabel,-1);
			chooseItem.setItems(new CommandEntry[]
			{ form.createLabel(801,selectLabel,0) }
			,1);
			chooseItem.addListener(this);
			container.addItem(chooseItem);
		}
		container.addListener(this);
		show.addItem(container);
		return addressField;
	}

	public final void setAddress(ItemState address) {
		locator.current=address;
		String text=PoiUtil.getAddressText(address,fullAddress);
		addressField.setCity(text);
		container.setSelectedIndex(0);
		hideStatus();
	}

	public final void clear() {
		locator.current=null;
		addressField.setCity("");
		hideStatus();
	}

	/**
	 * Returns the locator's address only while the field text still equals that address's
	 * formatted text, so any edit drops it; for the current-location label, an old fix or
	 * forceLocation returns null at once. Otherwise it falls back to the word last picked in the
	 * text handler when the text matches its full format, and returns null when neither matches.
	 */
	public final ItemState getAddress() {
		MenuScreen          controller;
		ItemState                  address;
		if ((address=(controller=locator).current) != null) {
			String                     text=getText();
			if (CurrentLocation.enabled&&CurrentLocation.currentLocationLabel.equals(text)) {
				// the GPS fix is too old or a new one is required
				if (System.currentTimeMillis()>CurrentLocation.getLastFixTime()+timeoutMillis||forceLocation) {
					return null;
				}
			}
			if (text.equals(PoiUtil.getAddressText(address,fullAddress))) {
				return address;
			}
		}
		ErrorRecord     location;
		if ((location=locationHolder.currentWord) != null) {
			String                     text=addressField.getCity();
			if (text.equals(PoiUtil.formatFullAddress(location))) {
				return PoiUtil.fromLocation(location,false);
			}
		}
		return null;
	}

	/**
	 * The list and any pending search name go to screen 103 through the locator, and then the top
	 * screen is removed.
	 */
	public final void openSavedList(Vector list) {
		MenuScreen          controller=locator;
		AttributeMap                       args;
		(args=new AttributeMap()).put(Keys.ADDRESS_LIST,list);
		if (controller.pendingName != null) {
			args.put(Keys.SEARCH_TEXT,controller.pendingName);
		}
		controller.pushScreen(103,args);
		CommandScreen.removeTopScreen();
	}

	public final void showStatus( String message) {
		// Null messages are ignored. The sink refresh and the top-screen removal happen only when
		// the line was hidden before; new text on a line already shown gets only the layout
		// request and setText, because setVisible(true) then does nothing.
		if (message == null) {
			return;
		}
		boolean       wasVisible=statusItem.isEnabled();
		// measured again for its new text (it was laid out empty)
		statusItem.requestLayout();
		statusItem.setText(message);
		statusItem.setVisible(true);
		Screen eventSink;
		if ((eventSink=statusItem.getEventSink()) != null&&!wasVisible) {
			eventSink.refresh();
			CommandScreen.removeTopScreen();
		}
	}
	
	private void hideStatus() {
		// Does nothing when the line is already hidden, so repeated calls are harmless.
		if (statusItem.isEnabled()) {
			statusItem.setVisible(false);
			Screen        eventSink;
			if ((eventSink=statusItem.getEventSink()) != null) {
				eventSink.refresh();
				CommandScreen.removeTopScreen();
			}
		}
	}

	public final String getText() {
		return addressField.getCity();
	}

	/**
	 * The current-location check comes before the status test, so a GPS read can start while a
	 * message is showing. Otherwise, while the status line is visible, submissions are dropped
	 * until an edit, setAddress or clear hides it, and text of only whitespace shows the empty
	 * message instead of a lookup.
	 */
	public final void submit(String searchName) {
		// current location requested: read GPS instead of validating text
		if (CurrentLocation.enabled&&getText().equals(CurrentLocation.currentLocationLabel)) {
			hideStatus();
			MenuScreen          controller=locator;
			controller.showMessage(controller.editor.readingGpsText,controller.editor.gpsWaitText);
			CurrentLocation.getInstance().requestLocation(controller);
			return;
		}
		if (statusItem.isEnabled()) {
			return;
		}
		String                     text;
		if ((text=getText()).trim().length() == 0) {
			showStatus(emptyMessage);
			return;
		}
		MenuScreen          controller=locator;
		String                     lookupText=getText();
		controller.showMessage(controller.editor.validatingText,controller.editor.cancelHint);
		controller.pendingName =searchName;
		controller.commandHandler.selection.refresh();
		controller.commandHandler.selection.lookup(lookupText);
	}

	/**
	 * Value 1 with action 801 comes from the choose-location command and goes to the locator. Any
	 * other event only compares the text with the last one seen, hides the status on a change and
	 * returns false, so the widget passes the event on.
	 */
	public final boolean accept(ActionEvent event) {
		if (event.value == 1&&event.action == 801) {
			event.action=801;
			return locator.processEvent(event,null);
		}
		String           text;
		if (!(text=addressField.getCity()).equals(lastText)) {
			hideStatus();
		}
		lastText=text;
		return false;
	}

	protected final void fireEvent() {
		if (screen != null&&pendingEvent != null) {
			screen.dispatchCommand(pendingEvent,true);
		}
	}

	/**
	 * Both addresses are read with getAddress before anything changes, so an address whose text no
	 * longer matches is swapped as null; both status lines are hidden first.
	 */
	public static void swapWith(AddressEditor first,AddressEditor second) {
		first.hideStatus();
		second.hideStatus();
		ItemState firstAddress=first.getAddress();
		String firstText=first.getText();
		first.locator.current=second.getAddress();
		first.addressField.setCity(second.getText());
		second.locator.current=firstAddress;
		second.addressField.setCity(firstText);
	}
	public final void close() {
		// An outstanding GPS request is cancelled only when the field shows the current-location
		// label; the locator is then notified through onEnter.
		if (CurrentLocation.enabled&&CurrentLocation.currentLocationLabel.equals(getText())) {
			CurrentLocation.getInstance().cancelRequest();
		}
		locator.onEnter();
	}
}
