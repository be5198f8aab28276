/*
 * Shows a Vector as fixed-height rows drawn by a Cell, with a selected index moved by two commands
 * and an optional mark per row. Row height is the cell's count plus a one-pixel gap. While
 * focused, a repaint loop runs: paint queues run through the dispatcher, run waits scrollDelay and
 * asks the renderer for the next delay, then invalidates, which paints again.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollList extends Component implements Runnable
{
    private Vector items;
    private Cell renderer;
    public int selectedIndex;
    private int rowHeight;
    private boolean wrapAround;
    private boolean running;
    /**
     * One mark per row index, 0 or 1; only indexes 0 to 127 can be marked.
     */
    private int[] selectedFlags;
    /**
     * 0 keeps a single mark and reports it to listener, 1 toggles marks independently, 2 ignores
     * the mark command.
     */
    public int selectionMode;
    private Color highlightColor;
    /**
     * Milliseconds run waits before its next step; while it is 0, paint doesn't queue run.
     */
    private long scrollDelay;
    public Component listener;

    public ScrollList(final Vector vector, final Cell cell)
    {
        super(true);
        selectedFlags = new int[128];
        items = vector;
        renderer = cell;
        selectionMode = 0;
        rowHeight = cell.getCount() + 1;
        selectedIndex = 0;
        wrapAround = true;
        running = false;
        bounds = new Rect(0, 0, 100, rowHeight * vector.size());
        if(vector.size() > 0x0) {
            cell.select(vector.elementAt(0x0));
        }
    }

    private int getItemCount()
    {
        return items.size();
    }

    public final Object getSelectedItem()
    {
        return items.elementAt(selectedIndex);
    }

    public final void setItems(final Vector vector)
    {
        selectedIndex = 0x0;
        setAllSelected(false);
        items = vector;
        scrollBy(0x0, 0x0);
        parent.onChildChanged(this);
    }

    /**
     * Empties the current Vector in place, so any other holder of it sees it cleared, then resets
     * as setItems does.
     */
    public final void clearItems()
    {
        items.removeAllElements();
        setItems(items);
    }

    public final void startScrolling()
    {
        setDelay(0x64);
        running = true;
        if(isShown()) {
            invalidate();
        }
    }

    public final void stopScrolling()
    {
        running = false;
        resetDelay();
        if(isShown()) {
            invalidate();
        }
    }

    /**
     * Focus starts the highlight and the marquee of the selected row; blur stops them.
     */
    public final void onFocus()
    {
        startScrolling();
    }

    public final void onBlur()
    {
        stopScrolling();
    }

    private void resetDelay()
    {
        scrollDelay = 0x0L;
    }

    public final void scrollBy(final int x, final int y)
    {
        // Height is rows times rowHeight minus the last gap, never below 0.
        bounds.width += x;
        bounds.height = Math.max(0x0, rowHeight * getItemCount() - 0x1);
    }

    /**
     * The renderer and listener hear only real changes; when requestFocus returns false the list
     * repaints itself instead.
     */
    private void selectIndex(final int ndx)
    {
        int previous = selectedIndex;
        selectedIndex = AppUtil.clamp(ndx, 0x0, getItemCount() - 0x1);
        boolean changed = previous != selectedIndex;
        if(changed) {
            renderer.select((items.elementAt(selectedIndex)));
        }
        if(!requestFocus(this)) {
            invalidate();
        }
        if(changed && listener != null) {
            listener.handleCommand(65551, this);
        }
    }

    private boolean toggleSelection(final int index)
    {
        if(selectionMode == 0x0) {
            setAllSelected(false);
            selectedFlags[index] = 0x1;
            invalidate();
            if(listener != null) {
                AppUtil.dispatchEvent(listener, 65552, this);
            }
            return true;
        }
        if(selectionMode == 0x1) {
            selectedFlags[index] = selectedFlags[index] == 0x1 ? 0x0 : 0x1;
            invalidate();
            return true;
        }
        return false;
    }

    private void setAllSelected(final boolean flag)
    {
        int state = flag ? 0x1 : 0x0;
        for(int indd = 0x0; indd < selectedFlags.length; indd++)
        {
            selectedFlags[indd] = state;
        }
    }

    public final boolean handleCommand(final int eventId, final Object data)
    {
        // An empty list or an index of -1 handles nothing.
        if(getItemCount() == 0x0 || selectedIndex == -0x1) {
            return false;
        }
        switch(eventId)
        {
            default:
                return false;

            case 65538:
                // With wrapAround, moving back from row 0 of 3 lands on row 2.
                int prev = selectedIndex - 1;
                if(prev < 0) {
                    if(wrapAround) {
                        prev = getItemCount() - 0x1;
                    } else {
                        return false;
                    }
                }
                selectIndex(prev);
                return true;

            case 65539:
                int next = selectedIndex + 1;
                if(next >= getItemCount()) {
                    if(wrapAround) {
                        next = 0x0;
                    } else {
                        return false;
                    }
                }
                selectIndex(next);
                return true;

            case 65542:
                return selectionMode != 0x2 && toggleSelection(selectedIndex);
        }
    }

    public final void paint(final Graphics graphics)
    {
        Rect visible = bounds.intersect(parent.bounds);
        // Only rows near the parent's view are drawn: a list 95 pixels above the parent's top with
        // 20-pixel rows starts at row 4, and 2 extra rows cover partial rows at both ends.
        int first = Math.max(0x0, (parent.bounds.y - bounds.y) / rowHeight);
        int last = Math.min(getItemCount(), first + visible.height / rowHeight + 0x2);
        for(int row = first; row < last; row++)
        {
            paintItem(graphics, row);
        }

        if(running && scrollDelay > 0x0L) {
            Display.dispatcher.callSerially(this);
        }
    }

    private void paintItem(final Graphics graphics, final int ndx)
    {
        Rect rect = itemBounds(ndx);
        // The highlight shows only while scrolling is running and the list has focus.
        boolean highlighted = ndx == selectedIndex && running && hasFocus();
        renderer.drawItem(graphics, items.elementAt(ndx), highlighted, rect);
        if(highlightColor != null) {
            graphics.setColor(highlightColor.rgb);
            GraphicsUtil.drawHLine(graphics, rect.x, rect.y + rect.height, rect.width);
        }
    }

    private Rect itemBounds(final int ndx)
    {
        // The last pixel of each row is left out as the gap between rows.
        return new Rect(bounds.x, bounds.y + ndx * rowHeight, bounds.width, rowHeight - 0x1);
    }

    public final Rect getSelectedBounds()
    {
        return itemBounds(selectedIndex);
    }

    private void setDelay(final int millis)
    {
        // Ignored while unfocused or empty, so the delay stays 0 and no repaint loop starts.
        if(!hasFocus() || getItemCount() <= 0x0) {
            return;
        }
        scrollDelay = (long)millis;
    }

    public final void run()
    {
        if(!hasFocus() || getItemCount() <= 0x0 || selectedIndex < 0x0) {
            return;
        }
        // The renderer's result is the next delay; a non-positive one ends this step without a
        // repaint, though a later paint queues run again while running and scrollDelay is still
        // positive.
        long delay = renderer.measureItem(items.elementAt(selectedIndex), itemBounds(selectedIndex));
        if(delay > 0x0L) {
            try {
                Thread.sleep(scrollDelay);
            } catch(final InterruptedException interruptedexception) {
                interruptedexception.printStackTrace();
            }
            scrollDelay = delay;
            invalidate();
        }
    }
}
