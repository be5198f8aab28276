package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

/**
 * Start: sets up the app context (display metrics, fonts, images, GPS, prompts played as tones),
 * binds the display stack to the Display and shows the root page, whose rows open the entry modes
 * of RouteScreen and the favorites pages. The backlight is kept on while the program is shown.
 */
public class NavigatorMidlet extends MIDlet {
    private static final String[] labels = {"Drive To", "Drive From", "Search Near", "Search", "Maps & Traffic",
            "Save Current Location", "Favorites", "History", "Recent Places"};
    private static final int[] modes = {0, 1, 2, 3, 4, 8, 10, 11, -1};
    private boolean started;

    protected void startApp() {
        BacklightTimer.setEnabled(true);
        if (started) {
            DisplayStack.update();
            return;
        }
        started = true;
        AppContext.midlet = this;
        FavoritesStorage.reload();
        AppContext.gps = new GpsLocator();
        MediaManager.setSources(null, null, 1);
        LocationService.instance().startTracking(1L, null);
        DisplayStack.bind(Display.getDisplay(this));
        BasePage root = new BasePage(null) {
            public Displayable createScreen(int screenId) {
                ListScreen screen = new ListScreen();
                screen.owner = this;
                screen.commandId = screenId;
                screen.setTitle("Navigator");
                for (int i = 0; i < labels.length; i++) {
                    screen.addItem(labels[i], 4, 100 + i);
                }
                screen.setSoftKey(-1);
                AppConfig.display.setSize(screen.getWidth(), screen.getHeight(), Font.getDefaultFont().getHeight());
                return screen;
            }

            public void onScreenCommand(PageScreen screen, int command) {
                if (command == 2) {
                    notifyDestroyed();
                } else if (command == 108) {
                    // a recent place picked here is routed to, as Drive To's Recent Places routes to it
                    new FavoritesScreen(new RouteScreen(this, 0)).changeState(1, null);
                } else if (command >= 100 && command < 100 + modes.length) {
                    LocationFix fix = DeviceHelper.currentFix();
                    if (modes[command - 100] == 1 && fix == null) {
                        BasePage.showError(BasePage.pendingError());
                        return;
                    }
                    RouteScreen route = new RouteScreen(this, modes[command - 100]);
                    if (route.mode == 1) {
                        // Drive From asks for the origin of a route to the current position
                        PlaceRecord here = new PlaceRecord();
                        here.title = "Current Location";
                        here.latitude = fix.latitude;
                        here.longitude = fix.longitude;
                        route.session.put(RouteScreen.destinationKey, here);
                    }
                    try {
                        route.onSystemEvent(1);
                    } catch (Exception e) {
                    }
                    route.open();
                }
            }

            /** A page is done; a place it picked (219, none is the current location) is shown. */
            public void onDialogResult(BasePage page, int result) {
                DisplayStack.remove(page);
                BasePage.dismiss();
                if (page instanceof RouteScreen && result == 219) {
                    BasePage.showNotice(ConfigProvider.format(((RouteScreen) page).selectedPlace).replace('@', ','));
                }
            }
        };
        DisplayStack.push(root);
        root.goTo(0);
    }

    protected void pauseApp() {
        BacklightTimer.setEnabled(false);
    }

    protected void destroyApp(boolean unconditional) {
        BacklightTimer.setEnabled(false);
        AppContext.gps.stop();
    }
}
