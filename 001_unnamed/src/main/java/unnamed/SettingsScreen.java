/*
 * Drives the settings screen by mapping numeric action ids to operations. These include erasing
 * favorites or recent searches after a confirmation, toggling the unit system, and choosing the
 * map style, route mode or avoid options on pushed sub-screens 900 to 904. selectedMode and flags
 * carry the working route mode and avoid bitmask between events. handleCommand records phase, and
 * that decides whether a chosen mode or avoid set is saved to RouteOptions and the summary screen
 * 901 shown again, or returned to the parent through onChildEvent with id 2001.
 */
package unnamed;

import java.util.Vector;

public final class SettingsScreen extends CommandScreen
{
    /**
     * The last command passed to handleCommand. With value 1, chosen route values go back to the
     * parent instead of being saved.
     */
    private int    phase;
    /**
     * The avoid options as a bitmask of the codes 0x01, 0x02 and 0x04 used in cases 318 and 319.
     */
    private byte flags;
    private byte selectedMode;

    public SettingsScreen(CommandScreen parent, BaseScreenFactory shells)
    {
        super(parent, shells);
    }

    public final boolean processEvent(ActionEvent event, AttributeMap data)
    {
        switch(event.action)
        {
            case 304:
                {
                // Loads the stored mode and avoid flags so screen 901 shows the saved values.
                this.selectedMode = RouteOptions.getInstance().getMode();
                this.flags    = RouteOptions.getInstance().getAvoidFlags();
                 sendSettings();
                break;
                 }
            case 305:
                // Passes 306, the case below that performs the erase, as the action for the
                // confirmation.
                showConfirm("Are you sure you want to Erase My Favorites?", "", 306 );
                break;
            case 306:

                // clear and save the favorites
                PlaceStore.clearFavorites();
                // Clearing runs before saving, so the emptied list is what gets persisted.
                PlaceStore.getInstance().saveFavorites();

                // display OK message
                showTimed("", "Done", -205, 3000);

                break;
            case 307:
                showConfirm("Are you sure you want to Erase Recent Searches?", "", 308);
                break;
            case 308:

                PlaceStore.clearRecents();

                // display OK message
                showTimed("", "Done", -205, 3000);
                break;
            case 309:

                CommandScreen item_ = new AddressActions(this, new FavoritesScreen());
                item_.refreshAt(5);

                break;
            case 310:
                CommandScreen items_ = new AddressActions(this, new FavoritesScreen());
                items_.refreshAt(6);
                break;
            case 311:
                // Flips between 1 and 0 and saves at once. A switch to 0 shows "Tips on" and a
                // switch to 1 shows "Tips off".
                if(RouteOptions.getInstance().getUnitSystem() == 0x01)
                {
                    RouteOptions.getInstance().setUnitSystem((byte)0);
                    RouteOptions.getInstance().save();
                    showTimed("", "Tips on", -205, 3000);
                } else
                {
                    RouteOptions.getInstance().setUnitSystem( (byte)1);
                    RouteOptions.getInstance().save();
                    showTimed("", "Tips off", -205, 3000);
                }
                break;
            case 312:
                // Pass along the current map style.
                data.put(ScreenConstants.choice, RouteOptions.getInstance().getMapStyle());
                pushScreen(904, data);
                removeTopScreen();
                break;
            case 314:
                // Pass along the current mode.
                data.put(ScreenConstants.choice, this.selectedMode);
                pushScreen(902, data);
                removeTopScreen();
                break;
            case 315:
                // The chosen mode replaces selectedMode, while the avoid flags keep their current
                // working value.
                this.selectedMode = (byte)data.getInt(ScreenConstants.choice);
                // In phase 1 nothing is saved: both values go to the parent with event 2001.
                // Otherwise they are persisted and screen 901 is shown again with them.
                if (this.phase == 1)
                {
                    popScreen();
                    popScreen();

                    // pass along the flag and MODE values
                    data.put(ScreenConstants.avoidFlags, this.flags);
                    data.put(ScreenConstants.routeMode, this.selectedMode);
                    super.parent.onChildEvent(this, 2001, data);
                }
                else {
                    // save the flag and MODE values
                    RouteOptions.getInstance().setAvoidFlags(this.flags);
                    RouteOptions.getInstance().setMode(this.selectedMode);
                    RouteOptions.getInstance().save();
                    popScreen();
                    popScreen();

                    sendSettings();
                }

                break;
            case 318:

                final Vector highAvoids = new Vector();
                // Turns the flag bits back into a list of codes so screen 903 can preselect them:
                // highways give 0x04, HOV lanes 0x01 and toll roads 0x02.
                if (RouteOptions.hasHighways(this.flags)) {
                    highAvoids.addElement(new Integer(0x04));
                }
                if (RouteOptions.hasHovLanes(this.flags)) {
                    highAvoids.addElement(new Integer(0x01));
                }
                if (RouteOptions.hasTollRoads(this.flags)) {
                    highAvoids.addElement(new Integer(0x02));
                }

                data.put(ScreenConstants.avoidOptions, highAvoids);

                pushScreen(903, data);
                removeTopScreen();
                break;
            case 319:
                final Vector avoids = (Vector) data.get(ScreenConstants.avoidOptions);
                int ind = 0;
                long avoid = 0l;
                // ORs the chosen codes into one mask; for example, the list {4, 2} gives 6, and an
                // empty list gives 0.
                for(ind = 0; ind < avoids.size(); ++ind){
                    avoid |= ((Integer) avoids.elementAt(ind)).intValue();
                }

                // The cast keeps only the low 8 bits of the accumulated long.
                this.flags = (byte)avoid;

                if (this.phase == 1)
                {
                    popScreen();
                    popScreen();

                    // pass along the flag and MODE values
                    data.put(ScreenConstants.avoidFlags, this.flags);
                    data.put(ScreenConstants.routeMode, this.selectedMode);
                    super.parent.onChildEvent(this, 2001, data);
                }
                else {
                    // save the flag and MODE values
                    RouteOptions.getInstance().setAvoidFlags(this.flags);
                    RouteOptions.getInstance().setMode(this.selectedMode);
                    RouteOptions.getInstance().save();
                    popScreen();
                    popScreen();

                    sendSettings();
                }
                break;
            case 321:
                // The map style is saved straight away, whatever the phase.
                int mapStyle = data.getInt(ScreenConstants.choice);
                RouteOptions.getInstance().setMapStyle((byte)mapStyle);
                RouteOptions.getInstance().save();

                popScreen();
                removeTopScreen();

                break;
        }
        // Every case falls through to false.
        return false;
    }

    /**
     * Builds a fresh map from the working mode and flags, so screen 901 always reflects the latest
     * values rather than the caller's map.
     */
    private void sendSettings(){
        // Send and open, the new screen.
        AttributeMap properties = new AttributeMap();
        properties.put(ScreenConstants.avoidFlags, this.flags);
        properties.put(ScreenConstants.routeMode, this.selectedMode);
        pushScreen(901, properties);
        removeTopScreen();
    }

    public final void handleCommand(int command, AttributeMap result)
    {
        // Recorded before the switch, so any command value, including -1, replaces the phase.
        this.phase = command;
        switch(command)
        {
            case -1:
                pushScreen(900, null);
                removeTopScreen();
                break;
            case 1:
                // Seeds the working values from the caller. Phase stays 1, so a later 315 or 319
                // returns the edited values to the parent.
                this.selectedMode = (byte)result.getInt(ScreenConstants.routeMode);
                this.flags = (byte)result.getInt(ScreenConstants.avoidFlags);

                sendSettings();
                break;
        }
    }
}
