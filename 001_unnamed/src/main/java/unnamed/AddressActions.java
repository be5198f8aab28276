/*
 * Runs the saved-address flows for recent searches, favorites, home and work as one command
 * screen. handleCommand records the command code and opens one of screens 800 to 804 with data
 * read from PlaceStore. processEvent then reacts to the event codes those screens send back: it
 * saves through PlaceStore, shows alerts or timed messages, and rebuilds the screen stack. The
 * fields carry state from one event to the next, so handleCommand must run before any event that
 * branches on actionCode, and event 422 or 429 must set pendingAddress before 423 edits it. A
 * chosen address reaches the parent as child event 2000.
 */
package unnamed;

import java.util.Vector;

public final class AddressActions extends CommandScreen {
    /**
     * Last command given to handleCommand. Events read it later: 3 skips re-adding a recent, 4
     * flags the favorites list and pops one extra level, 7 and 8 report to the parent, and 9 and
     * 10 change how event 419 unwinds.
     */
    private int actionCode;
    /**
     * Address last picked from favorites (402) or last saved as home, work or favorite (414, 416,
     * 418). The 415, 417 and 424 unwinds report it to the parent or show it again.
     */
    private ItemState selectedAddress;
    /**
     * Favorite being edited. Events 422 and 429 set it and event 423 writes the new title and
     * label onto it.
     */
    private ItemState pendingAddress;
    /**
     * True when an edit began from a detail screen (events 429, 430, 431). After saving, the
     * matching detail screen (806, 807 or 808) is pushed again above the rebuilt favorites list.
     */
    private boolean fromList;

    public AddressActions(final CommandScreen hostActivity, final BaseScreenFactory p) {
        super(hostActivity, p);
    }

    @Override
    public final void handleCommand(final int cID,final AttributeMap args) {
        // Stored before the switch, so even an unknown code falls to default and still replaces
        // the mode that processEvent uses.
        this.actionCode = cID;
        switch (cID) {
        // Codes -1, 1 and 3 all open the recents list 800. A null or empty recents vector shows an
        // alert instead and pushes nothing.
        case -1:
        case 1:
        case 3: {
            final AttributeMap a = new AttributeMap();
            final Vector recents = PlaceStore.getRecents();
            if (recents != null && recents.size() > 0) {
                a.put(Keys.RESULTS, recents);
                pushScreen(800, a);
                removeTopScreen();
            } else {
                showAlert("No Recent Searches found", "");
            }
            return;
        }
        case 2:
        case 4: {
            final AttributeMap b = new AttributeMap();
            b.put(Keys.LIST, PlaceStore.getFavorites());
            // Under command 4 the list gets FLAG. Events 419, 421 and 424 set the flag again
            // whenever they rebuild the list under command 4.
            if (cID == 4) {
                b.putBoolean(Keys.FLAG, true);
            }
            pushScreen(801, b);
            removeTopScreen();
            return;
        }
        case 5:
        case 7: {
            final AttributeMap h = new AttributeMap();
            // The home place is passed even when it is null. Event 425 uses the same entry screen
            // 802 when no home place exists, and shows detail 807 otherwise.
            final ItemState tmpHome = PlaceStore.getHomePlace();
            h.put(Keys.HOME, tmpHome);
            pushScreen(802, h);
            removeTopScreen();
            return;
        }
        case 6:
        case 8: {
            final AttributeMap w = new AttributeMap();
            // The work address is read through getCurrentPlace and saved through setCurrentPlace
            // (event 416), so CURRENT and work refer to the same stored place.
            final ItemState tmpWork = PlaceStore.getCurrentPlace();
            w.put(Keys.CURRENT, tmpWork);
            pushScreen(803, w);
            removeTopScreen();
            return;
        }
        case 9:
        case 10:
            // Commands 9 and 10 forward the caller's map unchanged to screen 804.
            pushScreen(804, args);
            removeTopScreen();
            return;
        default:
            return;
        }
    }

    @Override
    public final boolean processEvent(final ActionEvent event, final AttributeMap args) {
        switch (event.action) {
        case 401: {
            // The recent at the chosen index goes to the parent as event 2000. This screen is
            // popped first; except under command 3, it is built again beneath the map, in the
            // order the map leaves the recents in (the place at the front).
            final int tmpIdx = args.getInt(Keys.INDEX);
            final ItemState tmpAddr = PlaceStore.getRecent(tmpIdx);
            args.put(Keys.ADDRESS, tmpAddr);
            popScreen();
            if(actionCode != 3) {
                // addRecent runs before handleCommand, so the rebuilt list is read from PlaceStore
                // after the update. handleCommand gets null args, which the recents branch never
                // reads.
                PlaceStore.getInstance().addRecent(tmpAddr);
                handleCommand(actionCode, null);
            }
            
            parent.onChildEvent(this, 2000, args);
            break;
        }
        // The favorite at INDEX becomes selectedAddress and is shown in detail screen 806. Under
        // command 4 one screen is popped before the push.
        case 402: {
            final int tmpIdx = args.getInt(Keys.INDEX);
            final ItemState tmpAddr = PlaceStore.getFavorite(tmpIdx);
            selectedAddress = tmpAddr;       
            args.put(Keys.ADDRESS, tmpAddr);
            
            if(actionCode == 4) {                
                popScreen();
            }
            
            pushScreen(806, args);
            removeTopScreen();
            break;
        }
        case 414: {
            // The assignment sits inside the test, so a missing address still overwrites
            // selectedAddress. An address counts as filled only when owner or linked is non-null.
            if ((selectedAddress = (ItemState) args.get(Keys.ADDRESS)) != null
                    && (selectedAddress.owner != null || selectedAddress.linked != null)) {
                selectedAddress.label = args.getString(Keys.LABEL);
                PlaceStore.setHomePlace(selectedAddress);
                PlaceStore.saveHome();
                // The timed message carries follow-up event 415, which is handled below.
                showTimed("", "Home address saved successfully", 415, 3000L);
            } else {
                showAlert("Please input home address.", "");
            }
            break;
        }
        // Home saved (415) and work saved (417) share one unwind. Under command 4 two levels are
        // popped and the address goes to the parent. Under 7 or 8 one pop is done, then the
        // address goes to the parent. Otherwise the stack is cut to its bottom screen and list 801
        // is rebuilt, with detail 807 for home or 808 for work on top when fromList is set.
        case 415:
        case 417: {
            popScreen();
            if (actionCode == 4) {
                popScreen();
                args.put(Keys.ADDRESS, selectedAddress);
                parent.onChildEvent(this, 2000, args);
            } else if (actionCode == 7 || actionCode == 8) {
                args.put(Keys.ADDRESS, selectedAddress);
                parent.onChildEvent(this, 2000, args);
            } else {
                // Unwind to the bottom screen before showing the favorites list again
                while (screenStack.size() > 1) {
                    popScreen();
                }
                args.put(Keys.LIST, PlaceStore.getFavorites());
                pushScreen(801, args);
                if (fromList) {
                    if (event.action == 415) {
                        args.put(Keys.HOME, selectedAddress);
                        pushScreen(807, args);
                    } else {
                        args.put(Keys.CURRENT, selectedAddress);
                        pushScreen(808, args);
                    }
                }
                removeTopScreen();
            }
            break;
        }
        case 416: {
            // Same check as event 414, but the place is stored as the work place and the follow-up
            // event is 417.
            if ((selectedAddress = (ItemState) args.get(Keys.ADDRESS)) != null
                    && (selectedAddress.owner != null || selectedAddress.linked != null)) {
                selectedAddress.label = args.getString(Keys.LABEL);
                PlaceStore.setCurrentPlace(selectedAddress);
                PlaceStore.saveCurrent();
                showTimed("", "Work address saved successfully", 417, 3000L);
            } else {
                showAlert("Please input work address.", "");
            }
            break;
        }
        // ADDRESS must be in args, since this branch has no null check. Title and label are
        // written onto it before the duplicate check, so a rejected duplicate still keeps the new
        // values.
        case 418: {
            final String tmpTitle = args.getString(Keys.TITLE);
            selectedAddress = (ItemState) args.get(Keys.ADDRESS);
            selectedAddress.title = tmpTitle;
            selectedAddress.label = args.getString(Keys.LABEL);
            
            // If we already added it
            if (PlaceStore.getInstance().hasFavorite(tmpTitle, selectedAddress)) {
                showAlert("You have already added this address.", "");
                return false;
            }
            PlaceStore.addFavorite(selectedAddress);
            PlaceStore.getInstance().saveFavorites();
            showTimed("", "Address added successfully", 419, 3000L);
            break;
        }
        // After an add from screen 804 (commands 9 and 10), one pop and removeTopScreen are
        // enough. Otherwise two levels are popped and a fresh favorites list is pushed, flagged
        // under command 4.
        case 419: {
            popScreen();
            if (actionCode == 9 || actionCode == 10) {
                removeTopScreen();
            } else {
                popScreen();
                final AttributeMap b = new AttributeMap();
                b.put(Keys.LIST, PlaceStore.getFavorites());
                if(actionCode == 4) {
                    b.putBoolean(Keys.FLAG, true);
                }
                
                pushScreen(801, b);
                removeTopScreen();
            }
            break;
        }
        // Opens screen 804 with an empty map, the same screen that commands 9 and 10 open.
        case 420: {
            pushScreen(804, new AttributeMap());
            removeTopScreen();
            break;
        }
        // The favorite is removed and saved before the list is rebuilt, so list 801 shows the
        // shortened favorites. The incoming args map is reused, so INDEX stays in it.
        case 421: {
            final int tmpIdx = args.getInt(Keys.INDEX);
            PlaceStore.removeFavorite(tmpIdx);
            PlaceStore.getInstance().saveFavorites();
            popScreen();
            args.put(Keys.LIST, PlaceStore.getFavorites());
            if (actionCode == 4) {
                args.putBoolean(Keys.FLAG, true);
            }
            pushScreen(801, args);
            removeTopScreen();
            break;
        }
        case 422:
        case 429: {
            final int tmpIndex = args.getInt(Keys.INDEX);
            // A negative INDEX, such as -1, edits selectedAddress, the address shown by event 402.
            // An INDEX of 0 or more edits that favorite.
            if(tmpIndex >= 0)
                pendingAddress = PlaceStore.getFavorite(tmpIndex);
            else
                pendingAddress = selectedAddress;

            args.put(Keys.PENDING, pendingAddress);
            fromList = event.action == 429;
            pushScreen(805, args);
            removeTopScreen();
            break;
        }
        // Validates the ADDRESS in args but writes title and label onto pendingAddress.
        // saveFavorites is then called with no addFavorite, so the edit relies on pendingAddress
        // being the stored favorite.
        case 423: {
            ItemState address = null;
            if ((address = (ItemState) args.get(Keys.ADDRESS)) == null || (address.owner == null && address.linked == null)) {
                showAlert("Please select an address.", "");
            } else {
                pendingAddress.title = args.getString(Keys.TITLE);
                pendingAddress.label = args.getString(Keys.LABEL);
                PlaceStore.getInstance().saveFavorites();
                showTimed("", "Address saved successfully", 424, 3000L);
            }
            break;
        }
        // Under command 4 two levels are popped and the list is flagged. Otherwise every entry
        // above the bottom is removed straight from screenStack. When fromList is set, detail 806
        // is pushed again on top of the list.
        case 424: {
            popScreen();
            final AttributeMap b = new AttributeMap();
            b.put(Keys.LIST, PlaceStore.getFavorites());
            if (actionCode == 4) {
                popScreen();
                b.putBoolean(Keys.FLAG, true);
            } else {
                while (screenStack.size() > 1) {
                    screenStack.pop();
                }
            }
            pushScreen(801, b);
            if (fromList) {
                b.put(Keys.ADDRESS, selectedAddress);
                pushScreen(806, b);
            }
            removeTopScreen();
            break;
        }
        // Home (425) or work (426) opens detail screen 807 or 808 when a place is stored, and the
        // empty entry screen 802 or 803 when it is null.
        case 425:
        case 426: {
            if (event.action == 425) {
                final ItemState tmpHome = PlaceStore.getHomePlace();
                if(tmpHome == null) {
                    pushScreen(802, args);
                } else {
                    args.put(Keys.HOME, tmpHome);
                    pushScreen(807, args);
                }
                removeTopScreen();
            } else {
                final ItemState tmpWork = PlaceStore.getCurrentPlace();
                if(tmpWork == null) {
                    pushScreen(803, args);
                } else {
                    args.put(Keys.CURRENT, tmpWork);
                    pushScreen(808, args);
                }
                removeTopScreen();
            }
            break;
        }
        // Opens home entry screen 802 with the stored home place. Event 430 also sets fromList, so
        // the 415 unwind shows detail 807 again.
        case 427:
        case 430: {
            final ItemState tmpWork = PlaceStore.getHomePlace();
            args.put(Keys.HOME, tmpWork);
            
            fromList = event.action == 430;
            pushScreen(802, args);
            removeTopScreen();
            break;
        }
        // Same as the home case, for the work place: entry screen 803, event 431, and detail 808
        // after 417.
        case 428:
        case 431: {
            final ItemState tmpWork = PlaceStore.getCurrentPlace();
            args.put(Keys.CURRENT, tmpWork);
            
            fromList = event.action == 431;
            pushScreen(803, args);
            removeTopScreen();
            break;
        }
        // Hands PlaceStore's selected place to a new NavigationScreen, with this screen as its
        // parent, under command 2.
        case 507: {
            final AttributeMap b = new AttributeMap();
            final ItemState selected = PlaceStore.getInstance().selected;
            b.put(Keys.ADDRESS, selected);
            
            final NavigationScreen addressDetails = new NavigationScreen(this);
            addressDetails.handleCommand(2, b);
            break;
        }
        // Reuses args with the selected place added, and runs command 1 on a new
        // SearchResultsScreen.
        case 508: {             
            final ItemState selected = PlaceStore.getInstance().selected;           
            args.put(Keys.ADDRESS, selected);
            
            final SearchResultsScreen addressSearch = new SearchResultsScreen(this, new BusinessSearchScreen());
            addressSearch.handleCommand(1, args);
            break;
        }
        case 516:
        {
            // The local selectedAddress shadows the field, so dialing leaves the stored selection
            // unchanged.
            final ItemState selectedAddress = (ItemState) args.get(Keys.PLACE);
            String phoneNumber = null;
            // Dials only a non-null, non-empty number. Tracking event 704 is sent only when linked
            // is present.
            if ((phoneNumber = PoiUtil.getPhoneNumber(selectedAddress)) != null && phoneNumber.length() > 0) {
                if (selectedAddress.linked != null)
                    PoiUtil.trackPoiEvent(selectedAddress.linked, 704);
                PoiUtil.dial(phoneNumber);
            }
            break;
        }
        // Events 523 and 1006 both open a DirectionsScreen, with PlaceStore's selected place as
        // DESTINATION.
        case 523:
        case 1006:
        {
            final ItemState selectedDestination = PlaceStore.getInstance().selected;
            args.put(Keys.DESTINATION, selectedDestination);
            final DirectionsScreen addressDialog = new DirectionsScreen(this, new RouteChangeForm());
            addressDialog.refreshWith(args);
            break;
        }
        default: {
            break;
        }
        }
        // Every event returns false, including the early return for a duplicate favorite.
        return false;
    }
}
