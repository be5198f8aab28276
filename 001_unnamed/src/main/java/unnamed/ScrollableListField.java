package unnamed;

import java.util.Vector;

/**
 * Field to display scrollable list of strings; the text after the separator
 * of the selected item can be scrolled.
 */
public final class ScrollableListField extends AbstractWidget {
    /** Currently selected index. */
    public int selectedIndex = -1;

    /** Scrolling position for current selected value if too long. */
    public int scrollPosition;

    /** Number of events counted while waiting before the scrolling changes. */
    private int pauseCounter;

    /** List of items to display. */
    public Vector items;

    /** Title of the list. */
    public String title;
    
    /** Count of rows to display. */
    public int rowCount;

    /** 
     * Page size. 
     */
    public int pageSize = 10;
    
    /** 
     * Number of rows fitting in the spacing. 
     */
    int pageStep;

    /** Source for localized display. */
    public TextLayoutSource listener;

    /** Offset of the text after the separator, -1 if none. */
    public int separatorOffset;

    /** Width left for the part after the separator. */
    private int firstPartWidth;

    /** Width of the part after the separator. */
    private int secondPartWidth;

    /** Are we scrolling back. */
    private boolean scrollingForward;

    /** Need to repaint from the next cycle. */
    public boolean needsRepaint = true;

    /** Set when the scroll position changed. */
    public boolean dirty = true;
    
    public ScrollableListField(TextLayoutSource font, TextLayoutSource listener, WidgetFactory source) {
        super(2, (Window)source);
        this.setFontStyle(font);
        this.listener = listener;
    }

    /**
     * Gets how many items are in the list.
     *
     * @return The item count.
     */
    public final int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    /**
     * Sets the currently selected.
     *
     * @param newIndex The index to be selected.
     */
    public final void setSelectedIndex(int newIndex) {
        int lastIndex = selectedIndex;
        selectedIndex = newIndex;

        // Scroll state resets only when the index changes. Selecting the same index again keeps
        // the current scroll.
        if (lastIndex != selectedIndex) { 
            scrollingForward = false;
            separatorOffset = -1;
            scrollPosition = 0;
            pauseCounter = 0;
            // An index of -1 or one out of range leaves separatorOffset at -1, which turns
            // scrolling off. A non-negative index needs items to be set.
            if ((selectedIndex >= 0) && (selectedIndex < items.size())) {
                String text = (String)items.elementAt(selectedIndex);
                int index = text.indexOf(" - ");
                if (index > 0) {
                    // The offset points just past " - ". For "Main St - Springfield", indexOf
                    // gives 7 and the offset is 10. A separator at position 0 is ignored.
                    separatorOffset = index + 3;
                    // This is the room left inside the borders after the text up to and including
                    // the separator.
                    firstPartWidth = width - paddingRight - paddingLeft -
                    getFontStyle().stringWidth(text.substring(0, separatorOffset));
                    secondPartWidth = getFontStyle().stringWidth(text.
                        substring(separatorOffset));
                }
            }
        }
    }
    
    /**
     * Sets the spacing and recomputes the page step.
     *
     * @param newSpacing The spacing in pixels
     */
    public final void setSpacing(int newSpacing) {
        super.setSpacing(newSpacing);
        // Uses the spacing field as set by super.setSpacing. For example, 100 with line height 14
        // and spacing 6 gives 5 rows.
        pageStep = newSpacing / (getFont().getHeight() + lineSpacing);
    }
    
    /**
     * Scrolls the text after the separator of the selected item while key 52 is pressed.
     *
     * @param ev The event information.
     * @return always false.
     */
    public final boolean handleEvent(ActionEvent ev){
        // Scrolls only while key 52 is held and the text after the separator is wider than the
        // room left.
        if ((ev.value == 52) && (separatorOffset >= 0) && (secondPartWidth > firstPartWidth)) {
            // The first holdThreshold + 1 events only count up. After that each event moves by
            // holdStep. Reaching either end resets the counter, which pauses again before the
            // scroll turns around.
            if (pauseCounter > Config.defaults.holdThreshold) {
                // When scrollingForward is true, the position moves back toward 0.
                if (scrollingForward) {
                    scrollPosition -= Config.defaults.holdStep;
                    if (scrollPosition <= 0) {
                        scrollingForward = false;
                        pauseCounter = 0;
                    }
                } else {
                    scrollPosition += Config.defaults.holdStep;
                    // Reverses once the end of the tail is visible, that is when scrollPosition +
                    // firstPartWidth >= secondPartWidth.
                    if (secondPartWidth <= (scrollPosition + firstPartWidth)) {
                        scrollingForward = true;
                        pauseCounter = 0;
                    }
                }
            } else {
                ++pauseCounter;
            }
            // Sets the flags paintTo checks, so the next paint redraws the list.
            dirty = true;
            if (parent != null) {
                parent.clearItems();
            }
            dirty = true;
            this.pack();
        }
        return false;
    }

    /**
     * Marks the list for a full repaint.
     */
    public final void clearItems() {
        super.clearItems();
        needsRepaint = true;
    }

    /**
     * Paint the scrolling list items.
     *
     * @param canvas The canvas to draw on.
     * @param clearBg to may need to redraw background
     */
    public final void paintTo(GraphicsCanvas canvas, boolean clearBg) {
        if (clearBg) {
            needsRepaint = true;
        }
        // An invalidation with no scroll change and no repaint request still forces a full
        // repaint.
        if (dirty && !needsRepaint && !dirty) {
            needsRepaint = true;
        }
        super.paintTo(canvas, clearBg);
        // Both flags are cleared after every paint, so each request triggers exactly one repaint.
        dirty = false;
        needsRepaint = false;
    }
}
