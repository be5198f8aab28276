package unnamed;

/**
 * Creates the address menu page with the address entry choices.
 */
public final class AddressMenuPage  extends BaseScreenFactory {
    /**
     * Creates the <code>AddressMenuPage</code> for the
     * action given by <code>actionCode</code>.
     *
     * @param actionCode action indicating the screen to return
     * @param parameters not used
     * @return the screen, or null if there is none for the action
     */
    public final View buildScreen(int actionCode, AttributeMap parameters) {
        Screen screen = null;
        switch (actionCode) {
            case 110:
                screen = createImageScreen(
                    77, actionCode);
                ItemContainer panel = screen.getBodyContainer();
                panel.setVisibleFlag(true);
                // This is a non-focusable spacer one item high and as wide as possible, placed
                // above the menu entries.
                Item pn = uiFactory.getCache(0);
                pn.setHeight(Config.defaults.itemHeight);
                pn.setWidth(Integer.MAX_VALUE);
                pn.setFocusable(false);
                panel.addItem(pn);

                Item menuItem;

                if (CurrentLocation.enabled) {
                	menuItem = createMenuItem(CurrentLocation.whereIAmLabel, 413);
                	panel.addItem(menuItem);
                }

              
                // DestinationMenuController.processEvent handles these codes: 404 Recent, 405
                // Favorites, 406 Home, 407 Work, 411 Airport, 410 detail entry, 412 Intersection,
                // 413 current location.
                menuItem = createMenuItem("Recent", 404);
                panel.addItem(menuItem); 

                menuItem = createMenuItem("Favorites",  405);
                panel.addItem(menuItem); 

                menuItem = createMenuItem("Home", 406);
                panel.addItem(menuItem); 

                menuItem = createMenuItem("Work", 407);
                panel.addItem(menuItem); 

                menuItem = createMenuItem("Airport", 411);
                panel.addItem(menuItem); 
                
                menuItem = createMenuItem("Address Detail Entry",
                		410);
                panel.addItem(menuItem);
                
                menuItem = createMenuItem("Intersection",
                		412);
                panel.addItem(menuItem);
                
                // Back goes in slot 2 and home and help in slot 0. Each item carries its own Ok
                // command in slot 1.
                panel.setItems(new CommandEntry[] { backCommand },
                		2);
                panel.setItems(new CommandEntry[] { homeCommand, helpCommand },
            		0);
                break;
            default:
                break;
        }
        if (screen != null) {
            screen.setModel(this);
        }
        return screen;
    }

    /**
     * Generates menu item with <code>text</code> label.
     * The user can select the item to invoke
     * <code>actionCode</code> - the command associated with the item.
     *
     * @param text  label to add to the menu
     * @param actionCode command associated with the menu item
     * @return the menu item
     */
    private ScrollingText createMenuItem(String text, int actionCode) {
        ScrollingText menuItem = uiFactory.createToggle(text, true,
            1);
        menuItem.setItems(new CommandEntry[] { createCommand(actionCode, "Ok")},
        		1);
        return menuItem;
    }

}
