/*
 * Drives the directions flow: it collects start and end points, travel mode and route options,
 * then asks its RouteTransaction for a route. On result 300 it pushes a route summary screen.
 * processEvent dispatches menu actions: dialing, recalculating, opening navigation in two modes,
 * editing or reversing the endpoints in a new DirectionsScreen, route settings, and a search using
 * the route data. Mode and options come from the RouteOptions preferences when the screen is
 * opened without command 1, and from the settings child afterwards.
 */
package unnamed;

import java.util.Vector;

public final class DirectionsScreen extends CommandScreen {
   private RouteTransaction navigator;
   private ItemState startPoint;
   private ItemState endPoint;
   private int travelMode;
   private int routeOptions;
   /**
    * Shared preferences that supply the default travel mode and avoid flags.
    */
   private RouteOptions preferences = RouteOptions.getInstance();

   public DirectionsScreen(CommandScreen parent, BaseScreenFactory factory) {
      super(parent, factory);
      this.navigator = new RouteTransaction(this);
   }

   public final void handleCommand(int command, AttributeMap attrs) {
      // Command 1 carries a complete request and calculates at once. Any other command fills in
      // mode and options from the preferences and pushes screen 300.
      if(command == 1) {
         this.startPoint = (ItemState)attrs.get(ScreenConstants.START_POINT);
         this.endPoint = (ItemState)attrs.get(ScreenConstants.END_POINT);
         this.travelMode = attrs.getInt(ScreenConstants.TRAVEL_MODE);
         this.routeOptions = attrs.getInt(ScreenConstants.ROUTE_OPTIONS);
         this.calculateRoute();
      } else {
         this.travelMode = this.preferences.getMode();
         this.routeOptions = this.preferences.getAvoidFlags();
         attrs.putInt(ScreenConstants.TRAVEL_MODE, this.travelMode);
         attrs.putInt(ScreenConstants.ROUTE_OPTIONS, this.routeOptions);
         // When CurrentLocation is enabled and no start was given, the current location becomes
         // the start.
         if(CurrentLocation.enabled && (ItemState)attrs.get(ScreenConstants.START_POINT) == null) {
            attrs.put(ScreenConstants.START_POINT, CurrentLocation.getLocationInfo());
         }

         this.pushScreen(300, attrs);
         removeTopScreen();
      }

   }

   /**
    * Both calls run on every entry. The index read is discarded, so only refresh has an effect
    * here.
    */
   protected final void onEnter() {
      this.navigator.controller.getIndex();
      this.navigator.controller.refresh();
   }

   public final boolean processEvent(ActionEvent event, AttributeMap attrs) {
      String phone;
      switch(event.action) {
      // Dials whatever PoiUtil.getDisplayName returns for the end point. If that is null, nothing
      // happens.
      case -203:
         if((phone = PoiUtil.getDisplayName(this.endPoint)) != null) {
            PoiUtil.dial(phone);
         }
         break;
      case 601:
         this.startPoint = (ItemState)attrs.get(ScreenConstants.START_POINT);
         this.endPoint = (ItemState)attrs.get(ScreenConstants.END_POINT);
         this.calculateRoute();
         break;
      case 603:
      case 604:
         attrs.put(ScreenConstants.ROUTE_DATA, this.navigator.routeData);
         attrs.put(ScreenConstants.START_POINT, this.startPoint);
         attrs.put(ScreenConstants.END_POINT, this.endPoint);
         NavigationScreen navigation = new NavigationScreen(this);
         // 603 opens navigation with command 3 and 604 with command 4. Both pass the same route
         // data and endpoints.
         if(event.action == 603) {
            navigation.handleCommand(3, attrs);
         } else {
            navigation.handleCommand(4, attrs);
         }
         break;
      case 605:
         attrs.put(ScreenConstants.START_POINT, this.startPoint);
         attrs.put(ScreenConstants.END_POINT, this.endPoint);
         (new DirectionsScreen(this, new RouteChangeForm())).refreshWith(attrs);
         break;
      case 606:
         SettingsScreen settings = new SettingsScreen(this, new RouteOptionsScreen());
         AttributeMap settingsAttrs;
         (settingsAttrs = new AttributeMap()).putInt(ScreenConstants.ROUTE_OPTIONS, this.routeOptions);
         settingsAttrs.putInt(ScreenConstants.TRAVEL_MODE, this.travelMode);
         settings.handleCommand(1, settingsAttrs);
         break;
      // The endpoints are swapped, so the new screen plans the reverse trip.
      case 608:
         attrs.put(ScreenConstants.START_POINT, this.endPoint);
         attrs.put(ScreenConstants.END_POINT, this.startPoint);
         (new DirectionsScreen(this, new RouteChangeForm())).refreshWith(attrs);
         break;
      case 1008:
         attrs.put(ScreenConstants.ROUTE_DATA, this.navigator.routeData);
         (new SearchResultsScreen(this, new BusinessSearchScreen())).handleCommand(2, attrs);
      }

      // Every action returns false, whichever branch ran.
      return false;
   }

   public final void onChildEvent(CommandScreen child, int code, AttributeMap attrs) {
      if(child instanceof SettingsScreen) {
         // Only code 2001 is applied. Command 300 takes the else branch of handleCommand, which
         // reloads mode and options from the preferences before pushing screen 300.
         if(code == 2001) {
            this.travelMode = attrs.getInt(ScreenConstants.TRAVEL_MODE);
            this.routeOptions = attrs.getInt(ScreenConstants.ROUTE_OPTIONS);
            this.handleCommand(300, attrs);
            removeTopScreen();
         }
      } else if(child instanceof NavigationScreen && code == 2005) {
         AttributeMap swapped;
         (swapped = new AttributeMap()).put(ScreenConstants.START_POINT, this.endPoint);
         swapped.put(ScreenConstants.END_POINT, this.startPoint);
         (new DirectionsScreen(child, new RouteChangeForm())).refreshWith(swapped);
      }

   }

   public final void onResult(int code, AttributeMap attrs) {
      switch(code) {
      case 300:
         if(!(super.parent instanceof NavigatorScreen)) {
            CommandScreen ancestor;
            // nested starts true when the direct parent is a DirectionsScreen. The loop then walks
            // up to a NavigatorScreen or to the root, setting nested when it meets another
            // DirectionsScreen.
            boolean nested = (ancestor = super.parent) instanceof DirectionsScreen;

            while(ancestor.getParent() != null && !(ancestor instanceof NavigatorScreen)) {
               if((ancestor = ancestor.getParent()) instanceof DirectionsScreen) {
                  nested = true;
               }
            }

            // drop the stacked direction screens and return straight to the navigator
            if(ancestor != null && ancestor instanceof NavigatorScreen && nested) {
               // The kept list holds only this screen and the navigator ancestor. Afterwards
               // parent points at the navigator.
               Vector keep;
               (keep = new Vector()).addElement(this);
               keep.addElement(ancestor);
               removeScreensFor(keep);
               super.parent = ancestor;
            }
         }

         AttributeMap result = new AttributeMap();
         RouteTransaction route = this.navigator;
         // Formats the route's distance for display, which the summary screen receives along with
         // the endpoints and route data.
         String distance = PoiUtil.formatDistance(route.routeData.getDistance(), false, true);
         result.put(ScreenConstants.ROUTE_DISTANCE, distance);
         result.put(ScreenConstants.START_POINT, this.startPoint);
         result.put(ScreenConstants.END_POINT, this.endPoint);
         result.put(ScreenConstants.ROUTE_DATA, this.navigator.routeData);
         this.pushScreen(301, result);
         removeTopScreen();
      // Other codes do nothing; case 300 falls through here harmlessly.
      default:
      }
   }

   private void calculateRoute() {
      this.showMessage("Getting directions...", "Press \"Clear\" key to cancel");
      ErrorRecord start = PoiUtil.toRecord(this.startPoint);
      ErrorRecord end = PoiUtil.toRecord(this.endPoint);
      // Distance between the two records' coordinates, scaled by the factor for the start's
      // errorCode.
      int distance = PackedNumberCodec.computeDistance(start.errorCode - end.errorCode, start.errorSubcode - end.errorSubcode, PackedNumberCodec.scaleFor(start.errorCode));
      // Beyond 200000 the module registry and address index are cleared and a navigation
      // controller is shut down before the route is requested.
      if(distance > 200000) {
         ModuleRegistry.shutdown();
         AddressSearchIndex.reset();
         NavigationController navController = AppContext.getInstance().buildScreen();
         navController.shutdown();
      }

      // When highways are flagged, bit 4 is cleared and travel mode 3 is used. For example,
      // options 6 become 6 & -5 = 2. Options 4 become 0, which is replaced by Integer.MAX_VALUE.
      if(RouteOptions.hasHighways((byte)this.routeOptions)) {
         int options;
         if((options = this.routeOptions & -5) == 0) {
            options = Integer.MAX_VALUE;
         }

         this.navigator.updateLayout(start, end, 3, options);
      } else {
         this.navigator.updateLayout(start, end, this.travelMode, this.routeOptions);
      }

      // Runs after the route request is issued: both endpoints go to the recent places and their
      // POI details are shown.
      PlaceStore.getInstance().addRecent(this.startPoint);
      PlaceStore.getInstance().addRecent(this.endPoint);
      PoiUtil.showPoiDetail(this.startPoint);
      PoiUtil.showPoiDetail(this.endPoint);
   }
}
