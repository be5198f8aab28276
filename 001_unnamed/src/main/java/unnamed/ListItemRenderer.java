/*
 * Draws one text row of a list and sizes it from its place in the container. updatePadding picks
 * top and bottom padding from the row's index and from the index of the first HomeMenu item, which
 * acts as a separator; render and getHeight both call it, so the padding fields hold the values
 * for the last index passed in. Rows after the separator get their own colour, and the active row
 * gets a highlight band inside its padding.
 */
package unnamed;

public final class ListItemRenderer extends TextRow {

    private int topPadding = Config.defaults.itemTopPadding;
    private int bottomPadding = Config.defaults.itemBottomPadding;

    public ListItemRenderer(Window parent, String text) {
        super(parent, text);
    }

    /**
     * Index of the first HomeMenu in the container, or -1 when there is none.
     */
    private int findSeparatorIndex() {
        for (int i = 0; i < container.getCount(); i++) {
            if (container.itemAt(i) instanceof HomeMenu) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The checks run in order, so index 0 and the last index win over separator neighbours.
     * Example with six rows and the separator at 3: row 0 gets edgeGap added on top, row 5 edgeGap
     * at the bottom, row 2 separatorGap at the bottom, row 4 separatorGap on top, and rows 1 and 3
     * the plain paddings.
     */
    private void updatePadding(int index) {
        if (index == 0) {
            topPadding = Config.defaults.itemTopPadding + Config.defaults.edgeGap;
            bottomPadding = Config.defaults.itemBottomPadding;
            return;
        }

        if (index == container.getCount() - 1) {
            topPadding = Config.defaults.itemTopPadding;
            bottomPadding = Config.defaults.itemBottomPadding + Config.defaults.edgeGap;
            return;
        }

        int separator = findSeparatorIndex();
        if (separator != -1) {
            if (index == separator - 1) {
                topPadding = Config.defaults.itemTopPadding;
                bottomPadding = Config.defaults.itemBottomPadding + Config.defaults.separatorGap;
                return;
            }

            if (index == separator + 1) {
                topPadding = Config.defaults.itemTopPadding + Config.defaults.separatorGap;
                bottomPadding = Config.defaults.itemBottomPadding;
                return;
            }

            topPadding = Config.defaults.itemTopPadding;
            bottomPadding = Config.defaults.itemBottomPadding;
        } else {
            topPadding = Config.defaults.itemTopPadding;
            bottomPadding = Config.defaults.itemBottomPadding;
        }
    }

    @Override
    public final void render(GraphicsCanvas canvas, boolean forceUpdate, boolean isActive, int index) {
        // Nothing is drawn unless the row is dirty or an update is forced.
        if (!dirty && !forceUpdate) return;

        canvas.setFont(getFont(isActive));

        int separator = findSeparatorIndex();
        // Rows past the separator get separatedItemColor, and rows before it, or any row when
        // there is no separator, get black; the separator row itself keeps the current colour.
        if (separator != -1 && index >= separator) {
            if (index > separator) {
                canvas.setColor(Config.defaults.separatedItemColor);
            }
        } else {
            canvas.setColor(0xff000000);
        }

        updatePadding(index);
        canvas.setClip(0, 0, getInnerWidth(), getHeight(isActive));

        // The highlight band starts highlightInset above the text area and is 2 * highlightInset
        // taller than the height minus both paddings, so it covers the text plus the inset on each
        // side.
        if (isActive) {
            canvas.setColor(Config.defaults.highlightColor);
            canvas.setClip(0, topPadding - Config.defaults.highlightInset, getInnerWidth(),
                    getHeight(isActive) - topPadding - bottomPadding + (Config.defaults.highlightInset << 1));
        }

        if (isActive) {
            canvas.setColor(Config.defaults.selectedTextColor);
        } else {
            canvas.setColor(Config.defaults.textColor);
        }

        canvas.clipRect(Config.defaults.textLeftMargin, topPadding, getTextX(isActive), getHeight(isActive));
        // Drawing at textLeftMargin minus scrollOffset moves the text left as scrollOffset grows,
        // while the clip above keeps it between the margins.
        canvas.drawString(text, Config.defaults.textLeftMargin - scrollOffset, topPadding, 20);
        canvas.reset();
    }

    @Override
    public final int getHeight(boolean selected) {
        // Finds this row's own index in the container and passes it, or -1 if absent, to
        // updatePadding; the height is the font height plus the chosen paddings, so it depends on
        // position.
        int index = -1;
        for (int i = 0; i < container.getCount(); i++) {
            if (container.itemAt(i) == this) {
                index = i;
                break;
            }
        }

        updatePadding(index);
        return getFont(selected).getHeight() + topPadding + bottomPadding;
    }

    @Override
    protected final int getTextX(boolean selected) {
        // Clip width for the text: the inner width minus both text margins.
        return getInnerWidth() - Config.defaults.textLeftMargin - Config.defaults.textRightMargin;
    }
}
