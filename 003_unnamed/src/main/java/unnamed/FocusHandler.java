package unnamed;

/**
 * Moves focus over the focusable children of a panel laid out in rows of the given number of
 * columns: up and down move a row, and left and right move one child when there is more than one
 * column.
 */
public class FocusHandler implements SelectionListener {
    private int columns;

    public FocusHandler(int columns) {
        this.columns = columns;
    }

    /** Focus leaves the focused child for the next focusable one, or the one before it. */
    public final boolean onSelect(Panel panel) {
        int index = panel.indexOf(panel.focused);
        return move(panel, index, 1) || move(panel, index, -1);
    }

    public final boolean onSelectAt(Panel panel, int command) {
        int index = panel.indexOf(panel.focused);
        switch (command) {
            case 65538:
                return move(panel, index, -columns);
            case 65539:
                return move(panel, index, columns);
            case 65540:
                return columns > 1 && move(panel, index, -1);
            case 65541:
                return columns > 1 && move(panel, index, 1);
            default:
                return false;
        }
    }

    private static boolean move(Panel panel, int index, int step) {
        for (int i = index + step; i >= 0 && i < panel.getChildCount(); i += step) {
            Component child = panel.getChild(i);
            if (child.visible && child.focusable) {
                return panel.setFocus(child);
            }
        }
        return false;
    }
}
