package unnamed;

final class ToggleItem extends Toggle {
    private boolean toggled = false;
    private Callback callback;

    protected ToggleItem(final Context2 imgId, final Assets appContext, final Host config, final Resources model, final Callback ctx) {
        super(101, 4022, 0, imgId, appContext, config, null, model);
        this.callback = ctx;
    }

    /**
     * Each call flips the state and picks string 4025 when toggled and 4022 otherwise. If that
     * string is missing, the old command stays and the commands are not rebuilt.
     */
    @Override
    public final void execute() {
        this.toggled = !this.toggled;
        final String text = assets.getString(toggled ? 4025 : 4022);
        
        if (text != null) {
            command = window.createLabel(this.id, assets.getString(toggled ? 4025 : 4022), 0);
            callback.rebuildCommands();
        }
        
        final ToggleState check;
        // The check box is redrawn only when the style supplies a toggle state. It is sized to the
        // style's current size.
        if ((check = this.style.getToggleState()) != null) {
            check.checked = toggled;
            final int w = this.style.getSize().getWidth();
            final int h = this.style.getSize().getHeight();
            check.width = w;
            check.height = h;
            this.style.render(check);
        }
    }
}
