/*
 * An icon item that flips a toggle each time it runs. It relabels its command between strings 4022
 * and 4025 and asks the callback to rebuild commands. It then sets the current route's interactive
 * flag to the new state and navigates to that route again.
 */
package unnamed;

final class ToggleItem extends BaseIconItem {
    private boolean toggled = false;
    private DataListener callback;

    protected ToggleItem(final TileView imgId, final BundleLoader appContext, final WidgetFactory config, final NavigationController model, final DataListener ctx) {
        super(101, 4022, 0, imgId, appContext, config, null, model);
        this.callback = ctx;
    }

    @Override
    public final void execute() {
        this.toggled = !this.toggled;
        final String text = resources.getString(toggled ? 4025 : 4022);
        
        // When the resource string is missing, the label and the command rebuild are both skipped.
        if (text != null) {
            command = host.createLabel(this.priority, resources.getString(toggled ? 4025 : 4022), 0);
            callback.rebuildCommands();
        }
        
        final TileRequest check;
        if ((check = this.style.getCurrentRoute()) != null) {
            check.interactive = toggled;
            final int w = this.style.getNavigator().getWidth();
            final int h = this.style.getNavigator().getHeight();
            this.style.navigateTo(check);
        }
    }
}
