/*
 * Keeps one ordered list in which page objects and the Displayables they open are mixed. A page
 * entry marks where its screens begin, and the last Displayable in the list is the one set on the
 * Display. Each change that ends in update makes the Display show that top screen again.
 * remove(index, count) leaves null holes and doesn't update, so a compact call has to follow it.
 * The entry methods are synchronized on the class; bind and update are not.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * The stack of open pages and their screens, bound to the lcdui Display: a page marks where its
 * screens start, and the topmost screen is the one shown.
 */
public final class DisplayStack {
    public static Display display;
    private static Vector entries = new Vector();

    public static void bind(Display bound) {
        display = bound;
        // Binding clears the stack, so screens pushed before it belong to no display.
        entries.removeAllElements();
    }

    public static synchronized void push(Object entry) {
        entries.addElement(entry);
    }

    /** Shows the screen on top; a screen already on the stack moves there. */
    public static synchronized void show(Displayable screen) {
        // Removing first means a screen is never listed twice; if it was absent, nothing is
        // removed.
        entries.removeElement(screen);
        push(screen);
        update();
    }

    public static synchronized Displayable top() {
        // Scans from the end past page entries, which are not Displayable, to the newest screen.
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (entries.elementAt(i) instanceof Displayable) {
                return (Displayable) entries.elementAt(i);
            }
        }
        return null;
    }

    public static Displayable current() {
        return top();
    }

    public static synchronized Displayable previous() {
        boolean seen = false;
        // Returns the second Displayable from the top, the screen that pop would reveal. With
        // fewer than two screens it returns null.
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (entries.elementAt(i) instanceof Displayable) {
                if (seen) {
                    return (Displayable) entries.elementAt(i);
                }
                seen = true;
            }
        }
        return null;
    }

    public static synchronized void pop() {
        // Only the newest screen goes; page entries above or below it stay.
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (entries.elementAt(i) instanceof Displayable) {
                entries.removeElementAt(i);
                break;
            }
        }
        update();
    }

    public static synchronized int indexOf(Object entry) {
        return entries.indexOf(entry);
    }

    public static synchronized int size() {
        return entries.size();
    }

    public static synchronized int countAfter(Object entry) {
        int index = entries.indexOf(entry);
        // Counts entries after the first occurrence: with five entries and the page at index 1
        // this gives 3. An absent entry gives 0.
        return index < 0 ? 0 : entries.size() - index - 1;
    }

    /** Closes the page's screens and keeps the page. */
    public static synchronized void replaceTop(BasePage page) {
        int index = entries.indexOf(page);
        if (index >= 0) {
            // setSize keeps everything up to and including the page and drops all that follows it.
            entries.setSize(index + 1);
        }
        update();
    }

    /** Removes the page with everything opened after it. */
    public static synchronized void remove(Object entry) {
        int index = entries.indexOf(entry);
        if (index >= 0) {
            entries.setSize(index);
        }
        update();
    }

    /** Removes count + 1 entries from index on. */
    public static synchronized void remove(int index, int count) {
        // Nulls the slots from index + count down to index, so index 2 with count 1 clears slots 3
        // and 2. Indexes out of range are skipped. The size doesn't change, so indexes stay valid
        // until compact runs.
        for (int i = index + count; i >= index; i--) {
            if (i >= 0 && i < entries.size()) {
                entries.setElementAt(null, i);
            }
        }
    }

    public static synchronized void compact() {
        while (entries.removeElement(null)) {
        }
        update();
    }

    public static synchronized void move(int from, int to) {
        // Either index out of range leaves the stack as it is.
        if (from < 0 || from >= entries.size() || to < 0 || to >= entries.size()) {
            return;
        }
        Object entry = entries.elementAt(from);
        entries.removeElementAt(from);
        entries.insertElementAt(entry, to);
        update();
    }

    public static void update() {
        Displayable screen = top();
        if (display != null && screen != null) {
            display.setCurrent(screen);
            // Screen instances are also repainted, so the shown screen redraws at once.
            if (screen instanceof Screen) {
                ((Screen) screen).repaint();
            }
        }
    }
}
