/*
 * Keeps an ordered vector of Renderable rows and one selected index. addRow makes the group each
 * row's owner and picks the first active row as the selection. handleEvent turns the up and down
 * game actions into a step, moves the selection to the nearest active row in that direction, then
 * shifts scrollOffset so that row fits the visible height. Each change ends with reset().
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * A list of rows (Renderable) with one selected row, scrolled so that the selected row shows;
 * its painter draws the rows from itemAt, getCount and getMode.
 */
public class CollapsibleGroup extends AbstractWidget implements RenderableContainer {
    public Vector children = new Vector();
    /**
     * -1 means no row is selected, and it stays so until an active row is added.
     */
    public int selectedIndex = -1;
    public int columnCount, rowCount;
    public ItemMetrics style;
    public int marginLeft, marginRight;
    public int scrollOffset;
    public boolean scrolling;

    public CollapsibleGroup(int tag, Window window, boolean usesDirectSelection, boolean isRadioButton) {
        super(tag, window);
    }

    public final void addRow(Renderable row) {
        row.setOwner(this);
        children.addElement(row);
        // Only the first active row added becomes the selection: adding an inactive row and then
        // two active ones leaves selectedIndex at 1.
        if (selectedIndex < 0 && row.isActive()) {
            selectedIndex = children.size() - 1;
        }
        reset();
    }

    public final Renderable itemAt(int index) {
        return (Renderable) children.elementAt(index);
    }

    public final Renderable getEntry(int index) {
        return itemAt(index);
    }

    public final int getCount() {
        return children.size();
    }

    public final int getMode() {
        return selectedIndex;
    }

    public final ItemMetrics getRenderer() {
        return style;
    }

    /** The command of the selected row; the lists that hold commands say which. */
    public CommandEntry getSelectedItem() {
        return null;
    }

    public final int getTotalRowHeight() {
        int total = 0;
        for (int i = 0; i < children.size(); i++) {
            // Only the selected row is measured in its selected form, and every row, the last
            // included, adds one margin: rows of 20, 30 (selected) and 20 with a margin of 2 total
            // 76.
            total += itemAt(i).getHeight(i == selectedIndex) + getMarginValue();
        }
        return total;
    }

    public int getMinHeight() {
        return getTotalRowHeight() + getBorderRight() + getBorderBottom();
    }

    /** Up and down move the selection over the active rows and scroll it into view. */
    public boolean handleEvent(ActionEvent event) {
        Canvas keys = window.getTimer().canvas;
        int action = keys.getGameAction(event.action);
        int step = action == Canvas.UP ? -1 : action == Canvas.DOWN ? 1 : 0;
        if (step == 0) {
            return false;
        }
        // Searches outward from the neighbouring row; when no active row lies that way the
        // selection stays put, but the scroll is still checked.
        for (int i = selectedIndex + step; i >= 0 && i < children.size(); i += step) {
            if (itemAt(i).isActive()) {
                selectedIndex = i;
                break;
            }
        }
        int top = 0;
        for (int i = 0; i < selectedIndex; i++) {
            top += itemAt(i).getHeight(false) + getMarginValue();
        }
        int bottom = top + itemAt(selectedIndex).getHeight(true);
        int view = getHeight() - getBorderRight() - getBorderBottom();
        // With top 60, a selected-row bottom of 90, view 50 and scrollOffset 0, the bottom
        // overflows, so scrollOffset becomes -40 and the row spans 20 to 50.
        if (top + scrollOffset < 0) {
            scrollOffset = -top;
        } else if (bottom + scrollOffset > view) {
            scrollOffset = view - bottom;
        }
        scrolling = getTotalRowHeight() > view;
        reset();
        return true;
    }
}
