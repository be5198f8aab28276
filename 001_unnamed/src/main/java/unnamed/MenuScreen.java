/*
 * Drives the choice of an address for an AddressEditor: from the destination menu, from a record
 * delivered with an event or result, or from a GPS fix turned into an address by a map query. Each
 * path stores the chosen ItemState in current, hands it to the editor and mostly calls fireEvent;
 * failures close the popup and show one of the editor's messages.
 */
package unnamed;

final class MenuScreen extends CommandScreen implements FixListener {
	ItemState			current;
	AddressEditor		editor;
	CommandHandler	commandHandler	= new CommandHandler(this);
	String				pendingName;

	public MenuScreen(final CommandScreen prev, final BaseScreenFactory controller)
	{
		super(prev, controller);
	}

	public final void handleCommand(int n, AttributeMap map)
	{
	}

	@Override
	protected final void onEnter()
	{
		CommandHandler handler;
		(handler = this.commandHandler).selection.refresh();
		handler.mapView.refresh();
	}

	@Override
	public final void showMessage(final String primaryText, final String secondaryText)
	{
		// Progress is shown only when the editor has a screen; editor must be set before any
		// callback here runs.
		if (this.editor.screen != null) {
			this.editor.screen.showProgress(primaryText, secondaryText, this.editor.screen);
		}
	}

	public final boolean processEvent(ActionEvent event, AttributeMap map)
	{
		int action = event.action;
		// Only value 1 events are handled; true means the action was consumed.
		if (event.value == 1) {
			if (action == 801) {
				new DestinationMenuController(this, new AddressMenuPage()).refreshAt(0);
				return true;
			}
			else if (action == 203) {
				CommandScreen.popScreen();
				this.current = PoiUtil.fromLocation((ErrorRecord)map.get(ScreenConstants.KEY_RECORD), false);
				this.editor.setAddress(this.current);
				CommandScreen.removeTopScreen();
				this.editor.fireEvent();
				return true;
			}
		}
		return false;
	}

	@Override
	public final void onChildEvent(final CommandScreen child, final int n, final AttributeMap attributeMap)
	{
		if (child instanceof DestinationMenuController && n == 2000) {
			this.current = (ItemState)attributeMap.get(ScreenConstants.KEY_SELECTED);
			this.editor.setAddress(this.current);
			CommandScreen.removeTopScreen();
			// The parent gets 2006 when auto-locate is on and current location is either disabled
			// or does not accept the chosen place as valid.
			if (this.editor.autoLocate && super.parent != null && (!CurrentLocation.enabled
					|| (CurrentLocation.enabled && !CurrentLocation.isLocationValid(this.current)))) {
				super.parent.onChildEvent(this, 2006, attributeMap);
			}
		}
	}

	public final void onResult(int n2, AttributeMap map)
	{
		// Code 100 applies the record only when a parent exists; 103 applies it regardless.
		if (n2 == 100) {
			if (super.parent != null) {
				this.current = PoiUtil.fromLocation((ErrorRecord)map.get(ScreenConstants.KEY_RECORD), false);
				this.editor.setAddress(this.current);
				this.editor.fireEvent();
			}

		}
		else if (n2 == 101) {
			// Code 101 adds the pending name, if any, to the map before pushing screen 103.
			if (this.pendingName != null) {
				map.put(ScreenConstants.KEY_NAME, this.pendingName);
			}
			this.pushScreen(103, map);
			CommandScreen.removeTopScreen();
		}
		else if (n2 == 102) {
			controller.closePopup();
			this.editor.showStatus(this.editor.notFoundMessage);
		}
		else if (n2 == 103) {
			this.current = PoiUtil.fromLocation((ErrorRecord)map.get(ScreenConstants.KEY_RECORD), false);
			this.editor.setAddress(this.current);
			this.editor.fireEvent();
		}
		else if (n2 == 104) {
			controller.closePopup();
			this.editor.showStatus(this.editor.addressUnavailableMessage);
		}
	}

	public final void onLocationResult(LocationFix[] pointerResult, int n, byte b)
	{
		// Status 0 is success: with auto-locate and at least one fix, the first fix's latitude and
		// longitude are queried; any other status shows the weak-GPS message.
		if (b == 0) {
			if (this.editor.autoLocate && pointerResult != null && pointerResult.length > 0) {
				this.showMessage(this.editor.gettingAddressText, this.editor.gettingAddressHint);
				CommandHandler handler = this.commandHandler;
				int n2 = pointerResult[0].getLatitude();
				int n3 = pointerResult[0].getLongitude();
				int n4 = n2;
				CommandHandler handler2 = handler;
				handler.mapView.refresh();
				handler2.mapView.query(n4, n3);
			}
			else {
				this.editor.fireEvent();
			}
		}
		else {
			controller.closePopup();
			this.editor.showStatus(this.editor.weakGpsMessage);
		}
	}
}
