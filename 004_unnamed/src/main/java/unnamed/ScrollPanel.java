/*
 * Arranges child widgets in a vertically scrolling area. Focusable children also go into a second
 * list that key navigation walks, and the selected child shows its commands, caption and icon on
 * the owning screen. Scrolling keeps two positions: scrollTarget, which navigation sets through
 * clampScroll, and scrollOffset, which paint uses and onHide moves toward the target on each call.
 * A layout method must run after the children are positioned, so that contentHeight is right.
 * paint then draws the visible children, the scroll bar and any popup list placed beside the
 * selected item.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollPanel extends Widget {
    /**
     * The bottom of the lowest child plus spacing. It is compared with height to set needsScroll
     * and to clamp scrolling.
     */
    private int contentHeight;
    private int scrollOffset = 0;
    /**
     * Navigation aims for this position. isVisible tests against it rather than against the
     * painted scrollOffset.
     */
    private int scrollTarget = 0;
    /**
     * Only layoutScrollable sets this. When it is true, 7 pixels on the right are kept for the
     * scroll bar.
     */
    public boolean needsScroll = false;
    public boolean scrollEnabled = true;

    /**
     * margin (5 after construction) is the space kept around an item that is scrolled into view.
     * scrollStep is the pixel step of one scrollUp or scrollDown.
     */
    private int margin = 0;
    private int scrollStep = 20;

    // All child widgets, in layout order.
    private Vector widgets = new Vector();
    public final Enumeration enumerateChildren() {
        return this.widgets.elements();
    }
    /**
     * The first focusable child becomes selected and pushes its data to the screen. Later
     * focusable children are marked unselected, and non-focusable children only join widgets, so
     * navigation skips them.
     */
    public final void addItem(Widget widget) {
        widgets.addElement(widget);
        if (widget.isFocusable()) {
            selectableItems.addElement(widget);
            if (selectedItem == null) {
                this.select(widget);
            }
            else {
                widget.selected = false;
            }
        }
    }

    // Focusable children, used for keyboard navigation.
    private Vector selectableItems = new Vector();
    public Widget selectedItem;
    public final void clearSelection() {
        // Only closes the popup; selectedItem keeps its value.
        setPopup(null);
    }
    /**
     * Requires a non-null widget, because it is dereferenced after the early return. Re-selecting
     * the current item returns without touching the screen.
     */
    public final void select(Widget widget) {
        if (widget != null && widget.equals(selectedItem)) { return ; }
        if (selectedItem != null) { selectedItem.selected = false; }
        selectedItem = widget;

        selectedItem.selected = true;
        screen.commandBar.setSecondaryList(selectedItem.children);
        screen.softKeys.focusedItem = selectedItem;
        screen.setSubtitle(selectedItem.caption);
        screen.statusIcon = selectedItem.icon;
    }

    /**
     * Tests for overlap with the window from scrollTarget to scrollTarget + height. With height
     * 100 and target 40, a child at top 130 with height 20 is visible, because 130 < 140 and 150 >
     * 40.
     */
    private final boolean isVisible(Widget widget) {
        if (widget.top < (scrollTarget + height) && widget.top + widget.height > scrollTarget) {
            return true;
        }
        return false;
    }

    public final int getInnerWidth() {
        if (needsScroll) {
            // leave room for the scroll bar
            return width - 7;
        }
        return width;
    }

    /**
     * Always yields 0 when the content fits or scrolling is off. With contentHeight 300, height
     * 100 and margin 5, an offset of 210 gives 210+100+5 >= 300 and is snapped to 200, the last
     * full page.
     */
    private void clampScroll(int off) {
        if (off < 0 || !scrollEnabled || !needsScroll) { off = 0; }
        else if ( (off + height + margin) >= contentHeight) {
            off = contentHeight - height;
        }
        scrollTarget = off;
    }

    private void scrollUp() { if (needsScroll) { clampScroll(scrollTarget - this.scrollStep); } }
    private void scrollDown() { if (needsScroll) { clampScroll(scrollTarget + this.scrollStep); } }

    /**
     * contentHeight starts at the current height, so nothing scrolls before layout. The parent
     * screen must be set before addItem or select runs.
     */
    public ScrollPanel(Screen parent) {
        this.margin = 5;
        this.scrollOffset = 0;
        this.contentHeight = this.height;
        this.setGap(10);

        this.screen = parent;
    }

    public final void setHeight(int height) {
        super.setHeight(height);
    }

    public final void setBounds(int left, int top, int width, int height) {
        super.setBounds(left, top, width, height);
    }

    // Moves the scroll position three quarters of the way to its target.
    public final void onHide() {
        boolean repaint = false;
        if (scrollOffset != scrollTarget) {
            // Integer division shrinks the step on each call: going from 0 toward 100 gives 75,
            // 93, 98, 99, then 1*3/4 = 0 snaps to 100. Negative gaps behave the same way.
            int delta = (scrollTarget - scrollOffset) * 3 / 4;
            if (delta != 0) {
                scrollOffset += delta;
            }
            else {
                scrollOffset = scrollTarget;
            }
            repaint = true;
        }

        Widget child;

        for (Enumeration e = widgets.elements(); e.hasMoreElements();) {
            child = (Widget) e.nextElement();
            child.onHide();
        }

        if (repaint) {
            UiManager.refresh();
        }
    }

    // Recomputes the content height without changing needsScroll.
    public final void layoutContent() {
        this.scrollOffset = 0;
        clampScroll(0);

        int maxHeight = 0;
        Widget child;

        for (Enumeration e = widgets.elements(); e.hasMoreElements();) {
            child = (Widget) e.nextElement();
            int extent = child.top + child.height;
            if (extent > maxHeight) {
                maxHeight = extent;
            }
        }
        // With child bottoms of 40, 120 and 90 and spacing 4, this is 124. With no children it is
        // just spacing.
        this.contentHeight = maxHeight + this.spacing;
    }

    /**
     * Measures the same way as layoutContent, then sets needsScroll only when contentHeight
     * exceeds height and scrolling is enabled, for example 124 against a height of 100.
     */
    public final void layoutScrollable() {
        this.scrollOffset = 0;
        clampScroll(0);

        int maxHeight = 0;
        Widget child;

        for (Enumeration e = widgets.elements(); e.hasMoreElements();) {
            child = (Widget) e.nextElement();
            int extent = child.top + child.height;
            if (extent > maxHeight) {
                maxHeight = extent;
            }
        }
        this.contentHeight = maxHeight + this.spacing;

        if (this.contentHeight > this.height && scrollEnabled) {
            this.needsScroll = true;
        }
        else {
            this.needsScroll = false;
        }
    }

    public final void paint(Graphics g) {
        // The top byte of backgroundColor acts as an opacity flag: when it is zero, no background
        // is filled.
        if ( (backgroundColor & 0xFF000000) != 0) {
            g.setColor(backgroundColor);
            g.fillRect(0, 0, width, height);
        }

        Widget child;
        int size = widgets.size();

        for (int i = 0; i < size; i++) {
            child = (Widget) widgets.elementAt(i);
            // Only children that overlap the painted window are drawn. Each gets its origin moved
            // to the child's position less scrollOffset and its clip narrowed to the child's
            // width, and the translation is undone afterwards.
            if ( (child.top + child.height >= scrollOffset) && child.top <= scrollOffset + height) {
                g.translate(child.left, child.top - scrollOffset);
                g.setClip(0, g.getClipY(), child.width, g.getClipHeight());
                child.paint(g);
                g.translate(-child.left, -(child.top - scrollOffset));
            }
        }

        g.setClip(0, 0, width, height);
        if (needsScroll) {
            UiManager.drawScrollBar(g, width - 7, 0, height,
                    contentHeight, scrollOffset);
        }

        if (popup != null) {
            int maxWidth = getInnerWidth();
            int minLeft = 0;
            int maxRight = getInnerWidth() - 3;

            // With a scroll bar the limits shrink here and again below by 7. For width 200,
            // maxWidth becomes 193-6-7 = 180 and maxRight becomes 190-3-7 = 180. Without a scroll
            // bar they stay at 200 and 197, with a 3-pixel left inset.
            if (!needsScroll) {
                minLeft = 3;
            }
            else {
                maxWidth -= 6;
                maxRight -= 3;
            }
            // Any -1 means setPopup has just reset the popup. It is placed once here, and later
            // paints reuse the stored bounds. This needs selectedItem to be non-null.
            if (popup.left == -1 || popup.top == -1 || popup.width == -1 || popup.height == -1) {
                if (needsScroll) {
                    maxWidth -= 7;
                    maxRight -= 7;
                }

                // A popup that fits is left-aligned with the selected item, or right-aligned to
                // maxRight if it would overrun it. A popup wider than maxWidth is cut to that
                // width and starts at x = 3.
                if (popup.getAnchor() <= maxWidth) {
                    if (popup.getAnchor() >= selectedItem.width) {
                        if ( (selectedItem.left + popup.getAnchor()) > maxRight) {
                            popup.setWidth(popup.getAnchor());
                            popup.left = maxRight - popup.width;
                        }
                        else {
                            popup.left = selectedItem.left + minLeft;
                            popup.setWidth(popup.getAnchor());
                        }
                    }
                    else {
                        // Narrower than the selected item: match the item's width.
                        popup.left = selectedItem.left + minLeft;
                        if (selectedItem instanceof DropDown) {
                            popup.setWidth(selectedItem.width);
                        }
                        else {
                            popup.setWidth(selectedItem.width - 1);
                        }
                    }
                }
                else {
                    popup.setWidth(maxWidth);
                    popup.left = 3;
                }

                popup.setHeight(popup.getCount());
                int maxHeight = height - 6;
                // The popup opens 1 pixel below the item unless that would cross the bottom of the
                // target window. Then it opens 2 pixels above the item, but no higher than 3 below
                // the window top. A popup taller than height - 6 is cut to that height and pinned
                // there.
                if (popup.height <= maxHeight) {
                    int belowTop = selectedItem.top + selectedItem.height + 1;
                    if ( (belowTop + popup.height) - scrollTarget > height) {
                        int popupTop = selectedItem.top - popup.height - 2;
                        if (popupTop < scrollTarget + 3) {
                            popupTop = scrollTarget + 3;
                        }
                        popup.top = popupTop;
                    }
                    else {
                        popup.top = belowTop;
                    }
                }
                else {
                    popup.setHeight(maxHeight);
                    popup.top = 3 + scrollTarget;
                }

                popup.left += this.left;
                popup.top += this.top;
            }

            // Cancels the current translation, so the popup lands at its stored position shifted
            // up by scrollOffset.
            final int dx = -g.getTranslateX() + popup.left;
            final int dy = -g.getTranslateY() + popup.top - scrollOffset;

            g.translate(dx, dy);

            popup.paint(g);

            g.translate(-dx, -dy);
        }
    }

    /**
     * Only changes scrollTarget, measured against the painted window. With scrollOffset 100,
     * height 100 and margin 5, an item at top 80 gives a target of 75, and one ending at 230 gives
     * 135.
     */
    private void scrollToItem(Widget item) {
        if (item != null) {
            int target;
            int top = item.top;
            int bottom = item.top + item.height;
            int viewTop = scrollOffset;
            int viewBottom = scrollOffset + height;

            // If the top of the item is above the viewable area
            if (top < viewTop) {
                target = (top - margin);
                clampScroll(target);
            }
            // If the bottom of the item is below the viewable area
            else if (bottom > viewBottom) {
                target = (bottom + margin - height);
                clampScroll(target);
            }
        }
    }

    /**
     * The selection moves only to a visible focusable item. With no selection, only one focusable
     * item, the first item selected, or an off-screen selection, the panel scrolls up one step
     * instead. If the previous item is hidden, the panel scrolls one step and selects it only if
     * it has come into view.
     */
    private void focusPrevious() {
        Widget next = this.selectedItem;
        if (this.selectedItem == null) {
            this.scrollUp();
            return;
        }
        else if (!isVisible(this.selectedItem)) {
            this.scrollUp();
            if (isVisible(this.selectedItem)) {
                scrollToItem(this.selectedItem);
            }
            return ;
        }

        if (isVisible(selectedItem) && selectableItems.size() != 1) {
            int index = selectableItems.indexOf(this.selectedItem);
            if (index == 0) {
                // first item was selected; wrapping is disabled
                if (false) {
                    index = selectableItems.size() - 1;
                }
            }
            else {
                index--;
            }
            next = (Widget) selectableItems.elementAt(index);
        }

        if (next == this.selectedItem) {
            this.scrollUp();
            return ;
        }
        else if (!isVisible(next)) {
            this.scrollUp();
        }

        if (next != null && next != this.selectedItem && isVisible(next)) {
            select(next);
            scrollToItem(next);
        }
    }

    /**
     * Mirrors focusPrevious, moving down the list and scrolling down, with the last item in place
     * of the first.
     */
    private void focusNext() {
        Widget next = this.selectedItem;
        if (this.selectedItem == null) {
            this.scrollDown();
            return ;
        }
        else if (!isVisible(this.selectedItem)) {
            this.scrollDown();
            if (isVisible(this.selectedItem)) {
                scrollToItem(this.selectedItem);
            }
            return ;
        }

        if (isVisible(selectedItem) && selectableItems.size() != 1) {
            int index = selectableItems.indexOf(this.selectedItem);
            if (index == selectableItems.size() - 1) {
                // last item was selected; wrapping is disabled
                if (false) index = 0;
            }
            else {
                index++;
            }
            next = (Widget) selectableItems.elementAt(index);
        }

        if (next == this.selectedItem) {
            this.scrollDown();
            return ;
        }
        else if (!isVisible(next)) {
            this.scrollDown();
        }

        if (next != null && next != this.selectedItem && isVisible(next)) {
            select(next);
            scrollToItem(next);
        }
    }

    /**
     * A visible selected item sees the key first, and if it consumes the key no navigation
     * happens. Codes 10 and 12 move back and 11 and 13 move forward. The result is false in every
     * case.
     */
    public boolean handleKey(int keyCode) {
        if (this.selectedItem != null) {
            if (isVisible(selectedItem)) {
                if (selectedItem.onKeyPressed(keyCode)) { return false; }
            }
        }

        switch (keyCode) {
            case 10:
                this.focusPrevious();
                return false;
            case 11:
                this.focusNext();
                return false;
            case 12:
                this.focusPrevious();
                return false;
            case 13:
                this.focusNext();
        }

        return false;
    }

    /**
     * Setting every bound to -1 makes the next paint place the popup afresh beside the selected
     * item.
     */
    public void setPopup(ScrollableList popup) {
        super.setPopup(popup);
        if (popup != null) {
            popup.left = -1;
            popup.top = -1;
            popup.setWidth(-1);
            popup.setHeight(-1);
        }
        this.screen.showPopup(this.screen.popup);
    }
}
