package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Item layout for screen layers.
 */
public final class RowLayout implements Layout {

    private static final Integer KEY_TYPE = new Integer(8);
    private static final Integer KEY_ITEM = new Integer(10);
    private static final Integer KEY_ROW_TYPE = new Integer(11);
    private static final Integer KEY_ROW_ITEM = new Integer(12);

    private Vector rows;
    private Vector floatingItems;
    private int currentRow = -1;

    private int rowColor = UiManager.panelColor;

    private int padLeft = 2;
    private int padRight = 2;
    private int padTop = 2;
    private int padBottom = 2;

    private int rowPadLeft = 2;
    private int rowPadRight = 2;
    private int rowPadTop = 3;
    private int rowPadBottom = 3;

    /**
     * Is this layout optimized for a small screen ?
     */
    public boolean compactMode;


    /**
     * Add an item that is placed below all the rows.
     */
    public final void addFloatingItem(Widget widget, int position) {
        Hashtable table = new Hashtable();
        table.put(KEY_TYPE, new Integer(position));
        table.put(KEY_ITEM, widget);
        floatingItems.addElement(table);
    }

    /**
     * Add an item to the current row
     *
     * @param widget Widget to add to the current row.
     * @param position Position within the row
     */
    public final void addToCurrentRow(Widget widget, int position) {
        Vector rowVector = (Vector)rows.elementAt(currentRow);
        Hashtable table = new Hashtable();
        table.put(KEY_TYPE, new Integer(position));
        table.put(KEY_ITEM, widget);
        rowVector.addElement(table);
    }


    /**
     * Constructor.
     */
    public RowLayout() {
        rows = new Vector();
        floatingItems = new Vector();
    }


    /**
     * Start two new empty rows.
     *
     * @param titlePos Minimum height of the second row
     * @param itemPos Minimum height of the first row
     */
    public final void addSpacedRow(int titlePos, int itemPos) {
        startRow(itemPos);
        startRow(titlePos);
    }
    
    public final void addSpacer(){
    	  startRowWithItem(7, null);
    }


    /**
     * Start a new row backed by the given item.
     */
    public final void addItem(Widget item) {
        startRowWithItem(7, item);
    }


    private void startRow(int position){
        startRowWithItem(position, null);
    }

    /**
     * Start a new row
     *
     * @param position Minimum height of the row
     * @param background Background Item for the row.
     */
    public final void startRowWithItem(int position, Widget background) {

        Vector rowVector = new Vector();
        Hashtable table = new Hashtable();
        table.put(KEY_ROW_TYPE, new Integer(position));
        if (background != null) {
            table.put(KEY_ROW_ITEM, background);
        }
        rowVector.addElement(table);
        rows.addElement(rowVector);
        currentRow++;
    }


    /**
     * Layout all the items previously added
     *
     * @param screen Screen to layout items on.
     */
    public final void layout(Screen screen) {

        // content width
        int width = screen.contentPane.getInnerWidth() - padLeft - padRight;

        int yOffset = padTop;

        boolean floaterMode = compactMode || UiManager.isSmallScreen();

        for (Enumeration e = rows.elements(); e.hasMoreElements();) {

            System.gc();

            // row pad
            int rowPadTop_ = padTop;
            int rowPadBottom_ = padBottom;
            int rowPadRight_ = padRight;
            int rowPadLeft_ = padLeft;

            Vector row = (Vector)e.nextElement();
            Vector floaters = new Vector();

            // Row height
            int rowHeight = 0;

            // Enumerate title and items on the row
            Enumeration en = row.elements();

            // Retrieve the first element (the row type)
            Hashtable table = (Hashtable)en.nextElement();

            // Retrieve the minimum height of the row
            int rowType = ((Integer)table.get(KEY_ROW_TYPE)).intValue();

            // Retrieve the row background item
            Widget background = (Widget)table.get(KEY_ROW_ITEM);
            if ( background != null ) {
                rowPadTop_ += rowPadTop;
                rowPadBottom_ += rowPadBottom;
                rowPadRight_ += rowPadRight;
                rowPadLeft_ += rowPadLeft;
            }

            int rowOffset = yOffset + rowPadTop_;
            int secondCol = width - rowPadLeft_;
            int xOffset = rowPadRight_;

            // Iterate though all the items in the row
            while ( en.hasMoreElements() ) {

                // Retrieve the item's layover position (left, center, right) and the widget itself
                table = (Hashtable)en.nextElement();
                int layerType = ((Integer)table.get(KEY_TYPE)).intValue();
                Widget item = (Widget)table.get(KEY_ITEM);

                if ( background != null ) {
                    item.setBackgroundColor(rowColor);
                }


                if ( layerType != 6 &&  item.getAnchor() != -2) {
                    // Calculate the anchored width.
                    item.setWidth(item.getAnchor());
                } else {
                    // Set the item to a default size
                    item.setWidth(width - rowPadLeft_ - rowPadRight_);
                }

                // Calculate the item height
                item.setHeight(item.getCount());

                // In compact mode right-aligned items move below the row
                if ( floaterMode ) {
                    item.onShow();
                    item.setHeight(item.getCount());
                    if ( layerType == 5 ) {
                        floaters.insertElementAt(table, 0);
                        continue;
                    }
                }


                switch(layerType) {

                    // stacked from the left
                    case 4:
                        item.left = xOffset + 0;
                        xOffset += item.width + 0;
                        break;

                    // full width
                    case 6:
                        item.left = xOffset;
                        break;

                    // right-aligned
                    case 5:
                        secondCol -= item.width;
                        item.left = secondCol - 0;
                        break;

                    // centered
                    case 3:
                        item.left = (width - item.width) / 2;
                        break;

                    // stretched to the right edge
                    case 8:
                        item.left = xOffset + 0;
                        item.setWidth(width - 0 - xOffset);
                        item.setHeight(item.getCount());
                        break;

                    default:
                        break;
                }

                item.top = rowOffset;
                if ( item.height > rowHeight ) {
                    rowHeight = item.height;
                }
            }


            if ( floaterMode && floaters.size() > 0 ) {
                int floatOffset = rowOffset + rowHeight + 0;
                int maxDepth = 0;
                int xOffset2 = rowPadRight_;

                for ( int i = 0; i < floaters.size(); i++ ) {
                    Widget item = (Widget)(((Hashtable)floaters.elementAt(i)).get(KEY_ITEM));

                    if ( floaters.size() == 1 ) {
                        // A lone floater takes the full width
                        item.setWidth(width - rowPadRight - rowPadLeft);
                    }
                    item.setHeight(item.getCount());
                    item.left = xOffset2;
                    xOffset2 += item.width + rowPadRight_;
                    item.top = floatOffset;
                    if ( item.height > maxDepth ) {
                        maxDepth = item.height;
                    }
                }
                rowHeight += 0 + maxDepth;
            }


            // Clear the floating items
            floaters.removeAllElements();

            // Configure the row
            if ( background != null ) {
                background.left = padRight;
                background.top = yOffset + padTop;
                background.setWidth(width);
                background.setHeight(rowHeight + rowPadTop + rowPadBottom);
                background.backgroundColor = rowColor;
            }

            yOffset = ((rowHeight > rowType) ? rowHeight : rowType) + yOffset + rowPadTop_ + rowPadBottom_;
        }

        // Layout floated items
        Enumeration en = floatingItems.elements();
        int xOffset = padRight;
        int secondCol = width - padLeft;

        while ( en.hasMoreElements() ) {

            Hashtable table = (Hashtable)en.nextElement();
            int pos = ((Integer)table.get(KEY_TYPE)).intValue();
            Widget item = (Widget)table.get(KEY_ITEM);

            if ( pos != 6 &&  item.getAnchor() != -2) {
                // Calculate the anchored width.
                item.setWidth(item.getAnchor());
            } else {
                // Else for a stretch anchor, just set the item to the width of the form.
                item.setWidth(width - padRight - padLeft);
            }
            item.setHeight(item.getCount());

            switch(pos) {

               case 4:
                   item.left = xOffset;
                   xOffset += item.width + 0;
                   break;

               case 6:
                   item.left = xOffset;
                   break;

               case 5:
                   secondCol -= item.width;
                   item.left = secondCol - 0;
                   break;

               case 3:
                   item.left = (width - item.width) / 2;
                   break;

               default:
                   break;
            }


            int col3 = screen.contentPane.height - item.height - padBottom - padTop;

            if ( col3 < yOffset ) {
                col3 = yOffset;
            }

            item.top = col3;
        }
    }
}
