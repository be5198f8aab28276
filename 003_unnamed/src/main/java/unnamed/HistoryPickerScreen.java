/*
 * The history items are listed in a list that reports to this screen. Picking an entry (65552) or
 * the back key (65543, labelled with text 13) closes the picker.
 */
package unnamed;

/**
 * Lists the earlier queries; choosing one hands it to the owner as command 65672.
 */
public final class HistoryPickerScreen extends FormScreen {
    private Component owner;

    public HistoryPickerScreen(String title, RecentStore history, Component owner) {
        this.owner = owner;
        addDivider(ItemFactory.getCancelId(), 4, 1);
        setTitle(title, Resources.getFont("Font.smallWhite"), true);
        setList(history.items, new TextCell(), 0);
        list.listener = this;
        addCommandKey(13, 65543);
    }

    public final boolean handleCommand(int id, Object args) {
        switch (id) {
            case 65552:
                // The selection is read before the picker closes, and the owner gets it once the
                // picker is off the stack, so any screen the owner shows goes on top.
                Object query = list.getSelectedItem();
                Display.close(this);
                owner.handleCommand(65672, query);
                return true;
            case 65543:
                Display.close(this);
                return true;
            default:
                return false;
        }
    }
}
