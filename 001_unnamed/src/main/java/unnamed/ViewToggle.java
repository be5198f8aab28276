/*
 * Adds an address overlay to a tile request and flips its visibility when a key event with value 8
 * and action 35 arrives. It then passes the current route back to navigateTo, with its tile
 * position reset to the navigator's origin.
 */
package unnamed;

public final class ViewToggle extends BaseIconItem
{
    private static int toggleKeyCode = 35;
    private ItemState toggleSource;
    private AddressToggle toggleView;
    private ActionEvent lastEvent;

    public final void execute()
    {
    }

    public final void render(TileRequest ij)
    {
        toggleView = new AddressToggle(toggleSource, host, resources);
        ij.addMarker(toggleView);
    }

    public ViewToggle(ItemState toggledResource, TileView rc, BundleLoader r, WidgetFactory h, NavigationScreen owner, NavigationController ar)
    {
        super(-1, -1, 0, rc, r, h, owner, ar);
        toggleSource = toggledResource;
    }

    public final boolean handleEvent(ActionEvent evt)
    {
        // The same event object is acted on at most once; render must have run first, since
        // toggleView is set there.
        if(evt != lastEvent)
        {
            if(evt.value == 8 && evt.action == toggleKeyCode)
            {
                lastEvent = evt;
                toggleView.setAddressVisible(!toggleView.isAddressVisible());
                TileRequest ij;
                if((ij = style.getCurrentRoute()) != null)
                {
                    int lon = style.getNavigator().getOriginX();
                    int k = style.getNavigator().getOriginY();
                    ij.tileX = lon;
                    ij.tileY = k;
                    style.navigateTo(ij);
                }
            }
        }
        // Returns false in every case, even after a toggle.
        return false;
    }
}
