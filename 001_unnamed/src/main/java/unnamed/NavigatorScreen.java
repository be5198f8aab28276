/*
 * Home screen of the navigator. handleCommand clears the screen stack, reads a version string and
 * locale record 113, which holds a flag, a destination name and an address. When hasStackChanged
 * is true it shows the update screen (3); otherwise it builds screen 0 from the current or most
 * recent location and the route options. processEvent maps action codes to child screens, and a
 * value-2 event from an active screen is then passed to key handling. onChildEvent copies route
 * settings back from SettingsScreen. routeCount and routeTotal are cached from RouteOptions and
 * passed on to later screens.
 */
package unnamed;

import com.fenvovel.j2me.ypc.app.FenvoVelMidlet;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

public final class NavigatorScreen extends CommandScreen
{
  /**
   * Only ever set to true here, and never reset within the instance.
   */
  private boolean navigatingFlag = false;
  private String destinationName;
  private String destinationAddress;
  private String currentVersion = "";
  
  private TextEntry menuHandler = new TextEntry();
  
  public int routeCount;
  public int routeTotal;
  
  
  public NavigatorScreen(BaseScreenFactory factory)
  {
    super(null, factory);
    menuHandler.set(new char[] { '#', '*', '1', '3' }, new char[] { '1', '2', '3', '4', '5', '6', '7' });
  }
  
  public final void handleCommand(int commandId, AttributeMap params) {
    // Home is the root of the stack: the launch screen under it goes.
    CommandScreen.screenStack.clear();
    
    RecordCache fractory = AppContext.getLocale();
    
    // Read again on every command, so hasStackChanged compares against the current value.
    this.currentVersion = fractory.getString((byte)4, (byte)2);
    
    TxNode record;
    // Without record 113 or its first child, the destination fields keep whatever values they had
    // before.
    if (((record = fractory.loadRecord(113)) != null) && (record.getChild(0) != null)) {
      TxNode processNode = record.getChild(0);
      if ("1".equals(processNode.getMessage(0))) {
        this.navigatingFlag = true;
      }
      this.destinationName = processNode.getMessage(2);
      this.destinationAddress = processNode.getMessage(3);
    }
    


    // While this is true, the home screen is not built and the update screen is shown instead.
    if (hasStackChanged()) {
      showUpdate(false, navigatingFlag);
      return;
    }
    
    AttributeMap attrMap = new AttributeMap();
    
    ItemState itemState;
    // The live location is used when it is enabled; otherwise the most recently stored place is
    // used. When neither exists, both location keys are left out.
    if (CurrentLocation.enabled) {
      itemState = CurrentLocation.getLocationInfo(); 
    }
    else { 
      itemState = PlaceStore.getMostRecent();
    }
    
    if (itemState != null) {
      attrMap.put(ScreenConstants.CURRENT_LOCATION, itemState);
      attrMap.put(ScreenConstants.ORIGIN, itemState);
    }
    
    // The session is registered before the mode and avoid flags are read.
    RouteOptions.getInstance().setSession(this);
    routeCount = RouteOptions.getInstance().getMode();
    routeTotal = RouteOptions.getInstance().getAvoidFlags();
    attrMap.putInt(ScreenConstants.ROUTE_COUNT, routeCount);
    attrMap.putInt(ScreenConstants.ROUTE_TOTAL, routeTotal);
    
    pushScreen(0, attrMap);
    CommandScreen.removeTopScreen();
  }
  
  private boolean hasStackChanged()
  {
    // equals(null) is false, so with no destination name the null test alone decides and the
    // result is false.
    return (!currentVersion.equals(destinationName)) && (destinationName != null);
  }
  
  private void showUpdate(boolean updateAvailable, boolean navigating) {
    AttributeMap attrMap = new AttributeMap();
    
    attrMap.put(ScreenConstants.DESTINATION_NAME, destinationName);
    attrMap.putBoolean(ScreenConstants.UPDATE_AVAILABLE, updateAvailable);
    attrMap.putBoolean(ScreenConstants.NAVIGATING, navigating);
    
    pushScreen(3, attrMap);
    

    CommandScreen.removeTopScreen();
  }
  
  public final boolean processEvent(ActionEvent event, AttributeMap evtParams) {
    // There is no default case: unknown actions only reach the key check below.
    switch (event.action) {
    case -206: 
      handleMenu(event);
      break;
    

    // Re-reads the cached route values from RouteOptions.
    case 135: 
      routeCount = RouteOptions.getInstance().getMode();
      routeTotal = RouteOptions.getInstance().getAvoidFlags();
      
      break;
    // Rebuilds home from the event's own parameters, on an emptied stack.
    case 137: 
      CommandScreen.screenStack.clear();
      pushScreen(0, evtParams);
      CommandScreen.removeTopScreen();
      break;
    case 302: 
    case 1002: {
      SettingsScreen rs = new SettingsScreen(this, new RouteOptionsScreen());
      rs.refresh();
      break;
    }
    

    case 601: {
      DirectionsScreen ds = new DirectionsScreen(this, new RouteChangeForm());
      // The counts are written into the caller's params map before it is passed on.
      evtParams.putInt(ScreenConstants.ROUTE_COUNT, routeCount);
      evtParams.putInt(ScreenConstants.ROUTE_TOTAL, routeTotal);
      ds.handleCommand(1, evtParams);
      break;
    }
    case 606: {
      SettingsScreen rs = new SettingsScreen(this, new RouteOptionsScreen());
      AttributeMap am = new AttributeMap();
      am.putInt(ScreenConstants.ROUTE_TOTAL, routeTotal);
      am.putInt(ScreenConstants.ROUTE_COUNT, routeCount);
      rs.handleCommand(1, am);
      break;
    }
    

    case 131: {
      DirectionsScreen ds = new DirectionsScreen(this, new RouteChangeForm());
      ds.refreshWith(new AttributeMap());
      break;
    }
    
    case 130: {
      // The origin is copied under the destination key of the same map, so the search uses it as
      // its target.
      ItemState origin = (ItemState)evtParams.get(ScreenConstants.ORIGIN);
      evtParams.put(ScreenConstants.DESTINATION, origin);
      SearchResultsScreen bsrs = new SearchResultsScreen(this, new BusinessSearchScreen());
      bsrs.handleCommand(0, evtParams);
      break;
    }
    

    case 300: {
      AddressActions favsSel = new AddressActions(this, new FavoritesScreen());
      favsSel.refreshAt(2);
      break;
    }
    case 301: {
      AddressActions addrFav = new AddressActions(this, new FavoritesScreen());
      addrFav.refreshAt(1);
      
      break;
    }
    
    case 1003: 
      openCurrent();
      break;
    

    // The place of the map field is the map's place.
    case 1007: {
      ItemState loc = (ItemState)evtParams.get(ScreenConstants.CURRENT_LOCATION);
      NavigationScreen ns = new NavigationScreen(this);
      evtParams.put(ScreenConstants.ITEM, loc);
      ns.handleCommand(0, evtParams);
      break;
    }
    case 303: 
      if (hasStackChanged()) {
        showUpdate(true, false);
      } else {
        showMessage("Waypoint navigator is currently up-to-date.", "");
      }
      break;
    case 134: 
      // Hands destinationAddress to the platform and exits. If the platform cannot handle it,
      // ConnectionNotFoundException skips the exit and the screen stays.
      try {
        String url = destinationAddress;
        
        ((MIDlet)FenvoVelMidlet.instance).platformRequest(url);
        FenvoVelMidlet.exit();
      }
      catch (ConnectionNotFoundException e) {}
      
      break;
    }
    
    // This runs after any case above. The method returns true only for value 2 from an active
    // sender, even when a case above handled the action.
    if ((event.value == 2) && (((Screen)event.sender).isActive())) {
      handleKey(event, evtParams, menuHandler);
      
      return true;
    }
    
    return false;
  }
  

  public final void forwardEvent(int eventId)
  {
    
    // Any other event id is ignored.
    if (eventId == 2002) {
      Vector screens = new Vector();
      screens.addElement(this);
      CommandScreen.removeScreensFor(screens);
      CommandScreen.removeTopScreen();
    }
  }
  
  public final void onChildEvent(CommandScreen child, int event, AttributeMap data) {
    if ((child instanceof SettingsScreen)) {
      // Other events from a SettingsScreen are ignored.
      if (event == 2001) {
        routeCount = data.getInt(ScreenConstants.ROUTE_COUNT);
        routeTotal = data.getInt(ScreenConstants.ROUTE_TOTAL);
        

        // The stored values are updated before the controller is told to show, so later screens
        // see the new settings.
        controller.onShow(0, data);
        

        CommandScreen.removeTopScreen();
      }
    }
    else if ((event == 2006) || (event == 2000)) {
      NavigationScreen ns = new NavigationScreen(this);
      ns.handleCommand(0, data);
    }
  }
}
