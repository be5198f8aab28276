package unnamed;

import java.util.Vector;

/**
 * Suggestions under the focused text field: update fills them (shown at once when autoShow is
 * set), and a pick leaves its row in selectedIndex.
 */
public class SuggestionList {
    public boolean autoShow;
    public int selectedIndex;
    private Vector entries = new Vector();
    private boolean shown;

    public synchronized void update(Vector results) {
        entries = new Vector();
        for (int i = 0; results != null && i < results.size(); i++) {
            entries.addElement(String.valueOf(results.elementAt(i)));
        }
        selectedIndex = 0;
        shown = autoShow && entries.size() > 0;
        BasePage.refresh();
    }

    public boolean isOpen() {
        return entries.size() > 0 && !shown;
    }

    public void showPopup(int style) {
        shown = entries.size() > 0;
    }

    public boolean isShown() {
        return shown;
    }

    public void close() {
        shown = false;
    }

    /** Moves the pick; false when it would leave the list. */
    public boolean move(int step) {
        if (selectedIndex + step < 0 || selectedIndex + step >= entries.size()) {
            return false;
        }
        selectedIndex += step;
        return true;
    }

    public synchronized String selected() {
        return (String) entries.elementAt(selectedIndex);
    }

    public synchronized String[] lines() {
        String[] lines = new String[entries.size()];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = (i == selectedIndex ? "* " : "  ") + entries.elementAt(i);
        }
        return lines;
    }
}
