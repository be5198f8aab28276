package unnamed;

import javax.microedition.lcdui.Displayable;

/**
 * The route page: asks the navigation server for the route from origin (the current position when
 * none) to the destination in the chosen style and shows its distance and time.
 */
public class RouteRunner extends BasePage {
    public static String lastDestination;
    private PlaceRecord destination;
    private PlaceRecord origin;
    private int style;

    public RouteRunner(BasePage parent) {
        super(parent);
    }

    public void start(PlaceRecord destination, PlaceRecord origin, int style) {
        this.destination = destination;
        this.origin = origin;
        this.style = style;
        DisplayStack.push(this);
        goTo(1);
    }

    public Displayable createScreen(int screenId) {
        if (destination == null) {
            return null;
        }
        ListScreen screen = new ListScreen();
        screen.owner = this;
        screen.commandId = screenId;
        screen.setTitle("Route");
        screen.addLine("From:", ConfigProvider.format(origin).replace('@', ','), 4, -1);
        screen.addLine("To:", ConfigProvider.format(destination).replace('@', ','), 4, -1);
        PlaceRecord from = origin;
        LocationFix fix = DeviceHelper.currentFix();
        if (from == null && fix != null) {
            from = new PlaceRecord();
            from.latitude = fix.latitude;
            from.longitude = fix.longitude;
        }
        if (from == null) {
            screen.addItem("Waiting for GPS position...", 4, -1);
            final ListScreen waiting = screen;
            // the route is asked for once the first fix comes, while this page is shown
            new Thread() {
                public void run() {
                    do {
                        Geometry.pause(500L);
                    } while (DeviceHelper.currentFix() == null && DisplayStack.indexOf(RouteRunner.this) >= 0);
                    if (DisplayStack.top() == waiting) {
                        switchTo(1, 1);
                    }
                }
            }.start();
        } else {
            java.util.Vector lines = AppContext.fetch("/route?fromLat=" + from.latitude + "&fromLon=" + from.longitude + "&toLat="
                    + destination.latitude + "&toLon=" + destination.longitude + "&style=" + style, null);
            if (lines == null || lines.size() == 0) {
                screen.addItem("Route not available.", 4, -1);
            } else {
                String[] route = AppContext.fields((String) lines.elementAt(0));
                screen.addLine("Distance:", DisplayFormat.formatDistance(Long.parseLong(route[0])), 4, -1);
                screen.addLine("Time:", DisplayFormat.formatDuration(Integer.parseInt(route[1])), 4, -1);
            }
            screen.addLine("Style:", DeviceHelper.routeText(0, style), 4, -1);
        }
        screen.addItem("Edit Route", 4, 233);
        return screen;
    }

    /** Edit Route (233 or 66), its menu (69, 70), leaving (67) and cancel (3) go to the parent. */
    public void onScreenCommand(PageScreen screen, int command) {
        if ((command == 233 || command == 66 || command == 67 || command == 69 || command == 70 || command == 3) && parent != null) {
            parent.onScreenCommand(screen, command);
        }
    }

    /** The route is left: its screen closes. */
    public void onDone(ListScreen screen, int result) {
        DisplayStack.remove(this);
    }

    /** Guidance stops; the screen stays until the stack is trimmed. */
    public void stop() {
        destination = null;
    }
}
