package unnamed;

import java.util.Vector;

/**
 * The controller for search result items and their corresponding list. It
 * builds the command screen for the items, plots them on the map and
 * dispatches command and focus events to them.
 *
 */
public final class ResultListController implements InputListener, DataListener {

    /** the list items controlled */
    public Vector items;
    /** the controller's view */
    private EntryList screen;
    /** the container's command handler */
    private NavigationScreen commandHandler;
    /** the controller's command screen */
    private Screen commandList;
    private WidgetFactory resources;
    /** a navigation controller used to draw the items on the map */
    private NavigationController network;
    /** the i18n string handler */
    private BundleLoader strings;
    /** the filter screen */
    private NullScreen filter;
    /** the last accepted event from this controller */
    private ActionEvent lastEvent;

    /**
     * Creates a new result list controller.
     * @param resources resource access
     * @param nav used by the controller to draw map view
     * @param string i18n string access
     * @param filter filter screen used by the controller.
     */
    public ResultListController(WidgetFactory resources,
                               NavigationController nav,
                               BundleLoader string,
                               NullScreen filter) {
        this.resources = resources;
        this.network = nav;
        this.strings = string;
        this.filter = filter;
    }

    /**
     * Initializes the controller with new items, draws them to the map and
     * displays a list of those items to a given container screen.
     *
     * @param minX X tile of the map view to be displayed
     * @param minY Y tile of the map view to be displayed
     * @param items items
     * @param list the list that shows the command screen
     * @param painter set on each item and notified on the back action
     * @param poi not used
     * @param use3DMap not used
     * @param pinnable not used
     * @param toolsIndex index used to look up the zoom level
     * @param title a non-empty title selects a text screen when a filter is
     *        set
     */
    public final void open(int minX, int minY,
                                      Vector items, EntryList list,
                                      NavigationScreen painter, int poi,
                                      boolean use3DMap, boolean pinnable,
                                      int toolsIndex, String title) {
        // Items, view and handler are stored first because rebuildCommands and accept read them.
        String titleText = title;
        NavigationScreen act = painter;
        Vector itemList = items;
        this.items = itemList;
        this.screen = list;
        this.commandHandler = act;

        this.network.getNavigator();

        // Setup this controller's command screen and display it
        if (this.filter != null) {
        	String s2 = titleText;
        	int len = 0;
        	String text = null;
            this.commandList = s2.length() > 0 ? BaseScreenFactory.
            createTextScreen(null, 10001)
                                 : BaseScreenFactory.uiFactory.getTextures(
                                           10001);
        } else {
            // Without a filter, the command screen comes from resources.
            this.commandList = this.resources.getTextures(10001);
        }

        // The map layer goes into the menu and reports to this controller, so its events reach
        // accept.
        TxSession current = this.resources.createRenderer(this.network.getNavigator());
        this.commandList.getBodyContainer().addItem((Item)current);

        // rebuildCommands needs commandList, which is set just above.
        this.rebuildCommands();
        ((Item) current).addListener(this);
        this.commandList.setModel(this);

        list.insert(this.commandList);

        // Plot the items and draw results on screen
        TileRequest map;
        // A single non-interactive request is shared by all items. Its zoom level is looked up
        // from toolsIndex.
        TileRequest _map = map = ServiceLocator.createBuilder();
        int i9 = minX;
        String s60 = null;
        _map.tileX = i9;
        map.tileY = minY;
        map.zoomLevel = this.network.getRouteListener().getScale(toolsIndex);
        map.interactive = false;

        // Each item gets the painter before rendering into the request, and navigation happens
        // once after all items are rendered.
        for (int i = 0; i < items.size(); ++i) {
            BaseIconItem c = null;
            BaseIconItem _c = c;
            _c = (BaseIconItem) itemList.elementAt(i);
            _c.setPainter(painter);
            _c.render(map);
        }
        this.network.navigateTo(map);
    }

    /**
     * Rebuilds the menu of the command screen from the back command and the
     * items' commands.
     */
    public final void rebuildCommands() {
    	// The back command uses action 1001, which accept treats as the back action.
    	CommandEntry back = resources.
        createLabel(1001,
                                            strings.getString(6),
                                            2);

        Vector vector = new Vector();

        // collect the items' commands
        for (int i = 0; i < items.size(); ++i) {
            CommandEntry aa = ((BaseIconItem)
                    items.elementAt(i)).getCommand();
            if (aa != null) {
                // Kind 1 commands are inserted one at a time at slot 1. Back goes in at slot 2,
                // and the remaining commands are set as a block at slot 0.
                if (aa.kind == 1) {
                    commandList.getBodyContainer().insertItem(aa, 1);
                } else {
                    vector.addElement(aa);
                }
            }
        }
        CommandEntry[] a = new CommandEntry[vector.size()];

        for (int i = 0; i < vector.size(); i++) {
            a[i] = (CommandEntry) vector.elementAt(i);
        }
        commandList.getBodyContainer().insertItem(back, 2);
        commandList.getBodyContainer().setItems(a, 0);
    }

    /**
     * Not used by this controller.
     */
    final public void onData(LocationFix[] path, int p, byte flags) {
    }

    /**
     * Handles command item and focus events.
     */
    public final boolean accept(ActionEvent command) {
        // ignore the event handled last time
        if (command == this.lastEvent) {
            return false;
        }
        // otherwise lets remember this event for next time
        this.lastEvent = command;

        ActionEvent e = null;
        int id = 0;
        id = command.action;
        int type;
        // Value 1 is a command. 1001 means back; any other action runs the first item whose
        // command index matches.
        if ((type = command.value) == 1) {
            if (id == 1001) {
                for (int i = 0; i < items.size(); ++i) {
                    items.elementAt(i);
                }
                // Back moves the list to its first entry before passing 1001 to the handler.
                screen.first();
                commandHandler.dispatch(1001,
                                                    (Vector) null);

                return true;
            }
            BaseIconItem c = null;
            for (int i = 0; i < items.size(); ++i) {
                if (((BaseIconItem) items.elementAt(i)).
                            getCommand() != null) {
                    c = (BaseIconItem) items.elementAt(i);
                    if (c.getCommand().index == id) {
                        c.execute();
                        return true;
                    }
                }
            }
        } else if (type == 2 ||
                   type == 8) {
            for (int i = 0; i < items.size(); ++i) {
                BaseIconItem c = (BaseIconItem)
                                  items.elementAt(i);
                if (c.handleEvent(command)) {
                    return true;
                }
            }
        }
        // Unmatched events and other values are reported as not handled.
        return false;
    }
}
