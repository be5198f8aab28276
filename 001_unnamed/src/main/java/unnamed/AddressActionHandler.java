/*
 * Runs an address-entry step on a screen stack. handleCommand opens child screens 102, 100 or 101,
 * and their events reach processEvent. Events 200 and 201 build an ErrorRecord from the entered
 * fields and pass it to a MainMenu controller while a "Validating address" progress message shows.
 * A resolved address becomes an ItemState, is put in params under POI and is reported to the
 * parent as event 2000, from processEvent (events 202 and 203) or from onResult (result 100). The
 * address book is the shared AddressSearchIndex instance for the app context.
 */
package unnamed;

public final class AddressActionHandler extends CommandScreen {

    /**
     * Controller built with this screen as its argument; processEvent passes records to setItem
     * and queries to model.lookup, and onEnter refreshes its model.
     */
    private MainMenu addressController;
    private AddressSearchIndex addressBook;

    public AddressActionHandler(CommandScreen parent, BaseScreenFactory factory) {
        super(parent, factory);
        this.addressController = new MainMenu(this);
        this.addressBook = AddressSearchIndex.getInstance(AppContext.getInstance());
    }

    @Override
    public final void handleCommand(int commandId, AttributeMap params) {
        // Command 0 opens screen 102 with the result of addressBook.search on an empty query and
        // 1000 under AIRPORT_LIST; commands 1 and 2 forward params unchanged to screens 100 and
        // 101. Each branch calls removeTopScreen right after pushScreen, and any other id does
        // nothing.
        if (commandId == 0) {
            AttributeMap bundle = new AttributeMap();
            bundle.put(ScreenConstants.AIRPORT_LIST, addressBook.search("", 1000));
            pushScreen(102, bundle);
            removeTopScreen();
        } else if (commandId == 1) {
            pushScreen(100, params);
            removeTopScreen();
        } else if (commandId == 2) {
            pushScreen(101, params);
            removeTopScreen();
        }
    }

    @Override
    protected final void onEnter() {
        addressController.model.refresh();
        addressController.model.refresh();
    }

    @Override
    public final boolean processEvent(ActionEvent event, AttributeMap params) {
        // Events 200 and 201 differ only in the fields read: 201 takes STRUCTURED_LOCATION instead
        // of LOCATION and adds STREET, stored in the record's owner field. Unknown actions fall
        // through, and the method returns true in every case.
        switch (event.action) {
            case 200: {
                String postal = (String) params.get(ScreenConstants.LOCATION);
                String country = (String) params.get(ScreenConstants.COUNTRY);
                String state = (String) params.get(ScreenConstants.STATE);
                String text = (String) params.get(ScreenConstants.MESSAGE);

                AppServices.getReplyFactory();
                // The LOCATION value goes into location, country into provider, state into source
                // and the text into message.
                ErrorRecord addr = ReplyFactory.create();
                addr.location = postal;
                addr.provider = country;
                addr.source = state;
                addr.message = text;

                controller.showProgress("Please wait ...", "Validating address", controller);
                addressController.setItem(addr);
                break;
            }
            case 201: {
                String postal = (String) params.get(ScreenConstants.STRUCTURED_LOCATION);
                String street = (String) params.get(ScreenConstants.STREET);
                String country = (String) params.get(ScreenConstants.COUNTRY);
                String state = (String) params.get(ScreenConstants.STATE);
                String text = (String) params.get(ScreenConstants.MESSAGE);

                AppServices.getReplyFactory();
                ErrorRecord addr = ReplyFactory.create();
                addr.location = postal;
                addr.owner = street;
                addr.provider = country;
                addr.source = state;
                addr.message = text;

                controller.showProgress("Please wait ...", "Validating address", controller);
                addressController.setItem(addr);
                break;
            }
            case 202: {
                String query = params.getString(ScreenConstants.AIRPORT);
                // A query the address book already contains is resolved locally through
                // findByPrefix with no progress message; otherwise the controller model is
                // refreshed and asked to look the query up.
                if (addressBook.contains(query)) {
                    ErrorRecord addr = addressBook.findByPrefix(query);
                    ItemState poi = PoiUtil.fromLocation(addr, false);

                    params.put(ScreenConstants.POI, poi);
                    // popScreen runs before the parent's onChildEvent call, in the same order as
                    // in result 100.
                    popScreen();
                    super.parent.onChildEvent(this, 2000, params);
                } else {
                    controller.showProgress("Please wait ...", "validating address", controller);
                    addressController.model.refresh();
                    addressController.model.lookup(query);
                }
                break;
            }
            case 203: {
                // Two screens are popped before the parent hears the result; the list puts the pick
                // under SELECTED_ADDRESS.
                popScreen();
                popScreen();

                ErrorRecord addr = (ErrorRecord) params.get(ScreenConstants.SELECTED_ADDRESS);
                ItemState poi = PoiUtil.fromLocation(addr, false);

                params.put(ScreenConstants.POI, poi);
                super.parent.onChildEvent(this, 2000, params);
                break;
            }
        }
        return true;
    }

    @Override
    public final void onResult(int commandId, AttributeMap params) {
        // Result 100 carries the chosen address under ADDRESS and is converted as in event 203,
        // with false passed to fromLocation, but only one screen is popped. Result 101 opens
        // screen 103 with the same params; other ids are ignored.
        if (commandId == 100) {
            popScreen();

            ErrorRecord addr = (ErrorRecord) params.get(ScreenConstants.ADDRESS);
            ItemState poi = PoiUtil.fromLocation(addr, false);

            params.put(ScreenConstants.POI, poi);
            super.parent.onChildEvent(this, 2000, params);
        } else if (commandId == 101) {
            pushScreen(103, params);
            removeTopScreen();
        }
    }
}
