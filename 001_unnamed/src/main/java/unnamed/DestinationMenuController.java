package unnamed;

/**
 * Handles the selections of the destination menu.
 */
public final class DestinationMenuController extends CommandScreen
{
  
	public DestinationMenuController(CommandScreen screen, BaseScreenFactory handler)
	{
		super(screen, handler);
	}

	/** 
	 * Handles a command for this controller. Command 0 shows the address menu.
	 * 
	 * @param type the command
	 * @param parameters additional information, not used.
	 */
	public final void  handleCommand(int type, AttributeMap parameters)
	{
		switch(type)
		{
		case 0:
			// Action 110 is the menu that AddressMenuPage builds.
			pushScreen(110, null);
			removeTopScreen();
			break;
		default:
			;
		}
	}

	/**
	 * Determines how a screen handles the event.
	 * 
	 * @param ae event received from the view or container
	 * @param json additional information to be passed to the screen or 
	 * handler that will process the command.
	 * @return always false.
	 */
	public final boolean processEvent(ActionEvent ae, AttributeMap json)
	{
		int type = ae.action;

		Object obj = null;

		CommandScreen screen;

		switch(type)
		{
		// These event codes are the menu item actions set in AddressMenuPage.
		case 410:
			screen = new AddressActionHandler(this,new AddressEntryPage());
			screen.refreshAt(1);
			break;

		case 406:

			// When a home place exists, it is returned directly as PLACE with event 2000 after
			// this screen pops itself. Otherwise FavoritesScreen is opened.
			obj = PlaceStore.getHomePlace();
			if(obj != null)
			{
				json.put(ScreenConstants.PLACE,obj);
				popScreen();//pop self
				parent.onChildEvent(this, 2000, json);
			}
			else
			{
				screen = new AddressActions(this, new FavoritesScreen());
				screen.refreshAt(7);
			}

			break;

		case 407:

			obj = PlaceStore.getCurrentPlace();
			if(obj != null)
			{
				json.put(ScreenConstants.PLACE,obj);
				popScreen();//pop self
				parent.onChildEvent(this, 2000, json);
			}
			else
			{
				screen = new AddressActions(this, new FavoritesScreen());
				screen.refreshAt(8);
			}
			break;

		case 413:

			// Unlike home and work there is no null check, so PLACE gets whatever is returned.
			obj = CurrentLocation.getLocationInfo();
			json.put(ScreenConstants.PLACE,obj);
			popScreen();//pop self
			parent.onChildEvent(this, 2000, json);
			break;
			
		case 411:

			screen = new AddressActionHandler(this,new AddressEntryPage());
			screen.refreshAt(0);
			break;

		case 404:

			screen = new AddressActions(this, new FavoritesScreen());
			screen.refreshAt(3);
			break;

		case 405:

			screen = new AddressActions(this, new FavoritesScreen());
			screen.refreshAt(4);
			break;
			
		case 412:
			
			CommandScreen tmp = new AddressActionHandler(this, new AddressEntryPage());
			tmp.refreshAt(2);
			break;
			
		default:
			;
		}

		return false; //do not delegate upward
	}

	/**
	 * Processes events received from the invoked screen.
	 * 
	 * @param screen the screen initiated the event
	 * @param type event type received from the screen
	 * @param json additional information to be passed back if necessary or 
	 * handler that will process the callback event.
	 */
	public final void onChildEvent(CommandScreen screen,int type,AttributeMap json)
	{
		// Only event 2000 from the address screens is passed up. This controller pops first, the
		// same way as for a direct pick.
		if(screen instanceof AddressActionHandler || screen instanceof AddressActions)
		{
			if(type == 2000)
			{
				popScreen();
				parent.onChildEvent(this, type, json);
			}
		}
	}
}
