/*
 * Shows a popup list of SoftKeyCommand items, sized to its longest label and placed relative to an
 * anchor point on the current screen. The ScrollList reports to this screen; choosing a row closes
 * the popup before running the chosen command, and any other command except a selection change
 * closes it too.
 */
package unnamed;

import java.util.Vector;

public final class OptionsPopup extends FormScreen {

    public OptionsPopup(final Vector vector, final int x, final int y, final int xAlign, final int yAlign) {
        setLayout(new VerticalLayout());
        painter = new LayoutPainter(69, 70, true);

        BitmapFont font = Resources.getFont("PopupMenu.font");
        TextCell cell = new TextCell();
        cell.highlighter = new ColorHighlighter(42, 43, 1);
        cell.setFont(font);
        bounds = computeBounds(cell, font, vector, x, y, xAlign, yAlign);

        ScrollList scrollList = new ScrollList(vector, cell);
        scrollList.listener = this;

        ScrollPanel scrollPanel = new ScrollPanel(scrollList, 0);
        scrollPanel.setBackground(new BorderPair(new ColorBorder(39, 1), new ColorBorder(1, 1)));
        add(scrollPanel, new ValueFlag(0, true));
        setContent(scrollPanel);
    }

    public final void onTitleChanged(final String msg) {
        Display.dismiss(this);
    }

    /**
     * 65551 is the list's selection-change notice and is swallowed so the popup stays open; for
     * 65552 and 65542, data must be the ScrollList.
     */
    public final boolean handleCommand(final int command, final Object data) {
        if(command == 65551) {
            return true;
        }

        if(command == 65543) {
            Display.pop(this, true);
            return true;
        }

        if(command == 65552 || command == 65542) {
            ScrollList scrollList = (ScrollList)data;
            SoftKeyCommand item = (SoftKeyCommand)scrollList.getSelectedItem();
            Display.pop(this, true);
            item.execute();
            return true;
        }

        // Any other command closes the popup and counts as handled only for 65536 and 65537.
        Display.pop(this, true);
        return command == 65536 || command == 65537;
    }

    /**
     * Rows take cell.height + 1 pixels; when they don't fit, the height is cut to whole visible
     * rows and the scroll bar width is added. Width is the widest label plus 10, capped at the
     * screen width and at least a third of it. Five 20-pixel rows, a 60-pixel label and a 320x240
     * screen give 106 wide and 5*20+1+2 = 103 tall.
     */
    private Rect computeBounds(TextCell cell, BitmapFont font, Vector vector, int x, int y, int xAlign, int yAlign) {
        Rect rect = Display.current.bounds;
        int size = vector.size();
        int itemHeight = cell.height + 1;
        int boundHeight = itemHeight * size + 1;
        boolean scrolling = boundHeight > rect.height;
        if(scrolling) {
            int shownRows = rect.height / itemHeight;
            boundHeight = itemHeight * shownRows + 1;
        }

        int contentWidth = 0;
        for(int i = 0; i < size; i++) {
            String label = vector.elementAt(i).toString();
            int width = font.measureString(label);
            if(width > contentWidth) {
                contentWidth = width;
            }
        }

        if(scrolling) {
            contentWidth += ScrollBar.getScrollBarWidth();
        }

        int boundWidth = contentWidth + 10;
        boundHeight += 2;
        boundWidth = Math.min(boundWidth, rect.width);
        boundWidth = Math.max(boundWidth, rect.width / 3);
        x = alignCoordinate(x, boundWidth, rect.width, xAlign);
        y = alignCoordinate(y, boundHeight, rect.height, yAlign);
        return new Rect(x, y, boundWidth, boundHeight);
    }

    /**
     * Align 1 or 4 centres the box on coord, 2 or 5 ends it at coord, and anything else starts it
     * there; the box is then pulled back inside limit and clamped at 0. With coord 300, size 106
     * and limit 320, coord becomes 300 - 86 = 214.
     */
    private static int alignCoordinate(int coord, int size, int limit, int align) {
        switch(align) {
            case 1:
            case 4:
                coord -= size / 2;
                break;
            case 2:
            case 5:
                coord -= size;
                break;
            case 3:
        }
        if(coord + size > limit) {
            coord -= size - (limit - coord);
        }
        return Math.max(0, coord);
    }
}
