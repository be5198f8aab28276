package unnamed;

/**
 * The soft key row of a screen. The clear key (21) acts as the left soft key's command, such as
 * Back or Cancel, unless the focused item is a field that deletes with it.
 */
public final class SoftKeys extends Widget {
    private CommandBar commandBar;
    /** The content item that has the focus, if any. */
    public Widget focusedItem;

    public SoftKeys(CommandBar commandBar) {
        this.commandBar = commandBar;
    }

    public final boolean handleKey(int keyCode) {
        if (keyCode == 21 && !(focusedItem instanceof NumberField) && commandBar.leftCommand != null) {
            commandBar.leftCommand.save();
            return true;
        }
        return false;
    }
}
