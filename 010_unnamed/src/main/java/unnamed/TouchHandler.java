/*
 * Passes pointer taps on to a MapController. For one mode and key code, it also saves the
 * controller's stored view and centre through DeviceHelper.
 */
package unnamed;

public final class TouchHandler extends InputHandler {
    private MapController mapController;

    public TouchHandler(BasePage page) {
        super(page);
        mapController = new MapController(this, ConfigProvider.getInstance());
    }

    public final void onKeyPressed(DataBuffer buffer, int code) {
        // Both saved values must be present; if either is missing, nothing is stored.
        if (mapController.mode == 22 && code == 64 && mapController.savedView != null
                && mapController.savedCenter != null) {
            DeviceHelper.storeView(mapController.savedView);
            DeviceHelper.storeCenter(mapController.savedCenter);
        }
    }

    public final long getTimeout(DataBuffer buffer, int code) {
        // -1 is returned for every buffer and code.
        return -1L;
    }

    public final void onPointerPressed(int x, int y) {
        int zone[];
        // a stored zone is {x, y, radius}; taps inside it are ignored
        if ((zone = DeviceHelper.getTouchZone()) != null && zone.length == 3) {
            int zoneX = zone[0];
            int zoneY = zone[1];
            int radius = zone[2];
            // A tap exactly at the radius distance is still ignored. A zone array of any other
            // length means every tap is forwarded.
            if (Geometry.distance(Math.abs(x - zoneX), Math.abs(y - zoneY)) > radius) {
                mapController.onTap(x, y);
            }
        } else {
            mapController.onTap(x, y);
        }
    }
}
