package unnamed;

/**
 * The soft key row of a screen. The clear key (14) acts as the left soft key's command, such as
 * Back or Cancel, when the screen has one and no content item takes the key.
 */
public final class SoftKeys extends Widget {
    private CommandBar commandBar;
    /** The content item that has the focus, if any. */
    public Widget focusedItem;

    public SoftKeys(CommandBar commandBar) {
        this.commandBar = commandBar;
    }

    public final boolean handleKey(int keyCode) {
        if (keyCode == 14 && focusedItem == null && commandBar.leftCommand != null && !screen.hasBackCommand) {
            commandBar.leftCommand.save();
            return true;
        }
        return false;
    }
}
