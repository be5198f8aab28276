/*
 * Shows result rows in a scrolling list, contents, with an optional header row of column labels
 * above it. Two paging items, "Previous Results" and "More Results", are recognised when they sit
 * first and last in that list. addRow builds rows and inserts them ahead of moreButton. refresh
 * lines the header up with the first row, and paintOverlay draws dividers from the same label
 * positions. getSelectedRow maps the list selection back to a row index.
 */
package unnamed;

public final class ResultsPanel extends AbstractContainer implements Callback {
    /**
     * Header row, present only when hasDetail was true; every method that uses it checks for null
     * first.
     */
    private ItemContainer detailTable;

    /**
     * Data rows, with previousButton possibly at index 0 and moreButton at the end; addRow and
     * getSelectedRow adjust their indexes for both.
     */
    public ScrollPanel contents;

    /**
     * Weights for every row; its length is the exact field count addRow accepts and the column
     * count paintOverlay divides.
     */
    private int[] columnWidths;
    private int columnSpan;
    /**
     * Column whose field stays focusable in each new row; a value out of range leaves field focus
     * untouched.
     */
    private int selectedRow;
    
    public AbstractListener rowListener;
    public ScrollingText previousButton;
    public ScrollingText moreButton;
    
    /**
     * Raised once per addRow and once per WeightedLayout given to this panel's own addItem or
     * setItem; clearItems2 zeroes it.
     */
    int itemCount;
    
    public ResultsPanel(int[] columnWidths, int selectedRow, boolean hasDetail, int style, WidgetFactory context) {
        // context must also be a Window, and a MainScreen for the paging items, or the casts throw
        // ClassCastException.
        super(style, (Window) context);
        handler = context.getPalette(2);
        setBounds(0, 0, 0, 0);
        wrapAround = true;
        setMargin(Config.defaults.sizeBk);

        setPosition(-1, -1);
        setSize(-1, -16777216);

        this.columnWidths = columnWidths;
        this.columnSpan = 2;
        this.selectedRow = selectedRow;

        // Added before contents, so with a header contents is this panel's item 1, which addRow's
        // selectedIndex choice relies on.
        if (hasDetail) {
            detailTable = context.getCache(-2);
            detailTable.setListener(context.getPalette(1));
            detailTable.setPosition(Config.defaults.headerColor, Config.defaults.headerColor);
            detailTable.setFocusable(true);
            addItem(detailTable);
        }

        contents = context.getBounds(-1);
        contents.setVisibleFlag(false);
        addItem(contents);
        // Not added to any container here; the other methods only test items against it by
        // identity or move its x.
        previousButton = ((MainScreen)context).createTextField("Previous Results", 0);
        previousButton.setWidth(0x7ffffffe);
        previousButton.setFontStyle(context.getSegment(4));
        previousButton.setBounds(Config.defaults.sizeAI, previousButton
                        .getBorderLeft(), 10, 10);
        
        moreButton = ((MainScreen)context).createTextField("More Results", 0);
        moreButton.setFontStyle(context.getSegment(4));
        moreButton.setWidth(0x7ffffffe);
        moreButton.setBounds(Config.defaults.sizeAI, moreButton.getBorderLeft(), 10, 10);
    }
	
    public final void paintLayer(GraphicsCanvas g) {   
        super.paintLayer(g);         
    }
    
    /**
     * Draws the column dividers.
     */
    protected final void paintOverlay(GraphicsCanvas g) {
        // Without a header, dividers follow the first data row, skipping previousButton; with a
        // header, they follow the header labels and use headerColor.
        g.setColor(0xFF000000);
        if (detailTable == null) {
            if (contents.getItemCount() > 0) {
                Item first = contents.getItem(0);
                if (first == previousButton && contents.getItemCount() > 1)
                    first = contents.getItem(1);
                if (first instanceof ItemContainer) {
                    ItemContainer row = (ItemContainer) first;
                    for (int i = 1; i < columnWidths.length; i++) {
                        Item label = row.getItem(i);
                        // One divider goes before each column but the first. Example: a label at x
                        // 50 with margin 7 gives 50 - 3 - 1 = 46, because 7/2 is 3 in integer
                        // division.
                        int x = label.getX() - label.getMarginValue() / 2 - 1;
                        // draw divider
                        g.fillRect(x, 0, x, height);
                    }
                }
            }
        } else {
            g.setColor(Config.defaults.headerColor);
            for (int i = 1; i < columnWidths.length; i++) {
                Item label = detailTable.getItem(i);
                int x = label.getX() - detailTable.getMarginValue() / 2 - 1;
                // draw divider
                g.fillRect(x, 0, x, height);
            }
        }
    }
    
    public final void setColumnHeaders(String[] labels, int[] widths, int[] alignments, ScrollingText sorted) {
        if (detailTable != null) {
            detailTable.clearItems2();
            // getCount2 gives a default border, applied only when nonzero; any entry in alignments
            // overrides it in the second loop.
            int alignment = detailTable.getCount2();
            int width = detailTable.measureHeight(true);
            int height = detailTable.measureHeight(false);
            ScrollingText[] labelItems = new ScrollingText[labels.length];
            for (int i = 0; i < labels.length; ++i) {
                labelItems[i] = window.createHit(labels[i], i);
                labelItems[i].setFocusable(false);
                labelItems[i].setPosition(16777215, 16777215);
                labelItems[i].setSize(width, height);
                labelItems[i].setFontStyle(window.getSegment(4));
                if (alignment != 0) {
                    labelItems[i].setBorder(alignment);
                }
            }
            ScrollingText[] items2 = labelItems;
            // widths and alignments may be shorter than labels; later labels keep the settings
            // from the first loop.
            for (int i = 0; i < items2.length; ++i) {
                if (i < widths.length) {
                    items2[i].setBounds(widths[i], items2[i].getBorderLeft(), items2[i].getBorderRight(), items2[i].getBorderBottom());
                }
                if (i < alignments.length) {
                    items2[i].setBorder(alignments[i]);
                }
                items2[i].setPosition(detailTable.measureWidth(true), detailTable.measureWidth(false));
                
                detailTable.addItem(items2[i]);
            }
            // Appended after the labels, so the header then has one item more than a row, which
            // refresh detects.
            if (sorted != null) {
                sorted.setPosition(sorted.measureWidth(true), detailTable.measureWidth(false));
                detailTable.addItem(sorted);
            }
        }
    }
    
    public final ItemContainer addRow(Item[] fields) {
        WeightedLayout row = new WeightedLayout(this.getItemCount(), window);
        row.setLayoutManager(rowListener);
        row.setMargin(Config.defaults.sizeBj);
        row.weights = columnWidths; row.weightMode = columnSpan;
        row.selectedIndex3 = selectedRow;

        // set column data
        Item[] data = fields;
        // Checked before the row enters contents, so three widths with two fields throw and leave
        // the list unchanged.
        if (data.length != columnWidths.length)
            throw new RuntimeException("The count of labels is not equal to count of columns in TableItem");

        row.clearItems2();
        for (int i = 0; i < data.length; i++) {
            row.addItem(data[i]);
        }
        
        row.clearItems();
        row.setPosition(this.measureWidth(true), this.measureWidth(false));
        row.setSize(this.measureHeight(true), this.measureHeight(false));
        
        // With selectedRow 1 and three fields, only field 1 stays focusable.
        if ((selectedRow >= 0) && (selectedRow < fields.length)) {
            for (int i =0; i < row.getItemCount(); ++i) {
                if (i == selectedRow) {
                    row.getItem(i).setFocusable(true);
                } else {
                    row.getItem(i).setFocusable(false);
                }
            }
        }
        
        // When moreButton is last, setItem inserts the row at moreButton's slot, just before it,
        // instead of appending it, so moreButton stays last.
        if (contents.getItem(contents.getItemCount() - 1) != moreButton) {
            contents.addItem(row);
        } else {
            contents.setItem(contents.getItemCount() - 1, row);
        }
        
        // Aims this panel's selection at contents: item 0 without a header and item 1 with one.
        // Any other existing choice is kept.
        if(detailTable == null){
            if(this.selectedIndex==-1)
                this.selectedIndex=0;
        }else{
            if(this.selectedIndex==-1||this.selectedIndex==0)
                this.selectedIndex=1;
        }
        // Each new row resets the list selection to the first data row, past previousButton.
        if(contents.getItem(0)==previousButton)
            contents.setSelectedIndex(1);
        else
            contents.setSelectedIndex(0);
        ++itemCount;
        return row;
    }
    
    public final void clearItems2() {
        itemCount = 0;
        super.clearItems2();
    }
    
    public final void addItem(Item item) {
        if (item instanceof WeightedLayout)
            ++itemCount;
        super.addItem(item);
    }
    
    public final void setItem(int position, Item item) {
        if (item instanceof WeightedLayout)
            ++itemCount;
        super.setItem(position, item);
    }
    
    /**
     * Aligns the header labels and both paging items to the first data row; with no data row
     * nothing moves.
     */
    public final void refresh() {
        
        if (contents.getItemCount() > 0) {
            Item first = contents.getItem(0);
            if (first == previousButton && contents.getItemCount() > 1)
                first = contents.getItem(1);
            if (first instanceof ItemContainer) {
                ItemContainer row = (ItemContainer) first;

                int offset = 0;
                Item last = null;
                // An extra trailing header item, such as the sort item, has its minimum width
                // taken off the last column so it fits after it.
                if (detailTable != null && detailTable.getItemCount() > row.getItemCount()) {
                    last = detailTable.getItem(detailTable.getItemCount() - 1);
                    offset = last.getMinWidth();
                }
                for (int i = 0; i < row.getItemCount(); i++) {
                    Item sourceItem = row.getItem(i);
                    if (detailTable != null) {
                        Item destinationItem = detailTable.getItem(i);
                        // Offsets padding: source x 40 with padding 4 and header padding 2 puts
                        // the label at 42.
                        int diff = sourceItem.getPadding() - destinationItem.getPadding();
                        destinationItem.setX(sourceItem.getX() + diff);
                        if (i == row.getItemCount() - 1) {
                            // A last column 80 wide with a trailing item of minimum width 12 gives
                            // setAlign(68); the item then sits at the label's right edge.
                            destinationItem.setAlign(sourceItem.getWidth() - offset);
                            if(last != null) {
                                last.setX(destinationItem.getX() + destinationItem.getWidth());
                            }
                        } else {
                            // Adds the sizeBj row margin so a header label spans its column and
                            // the gap after it.
                            destinationItem.setAlign(sourceItem.getWidth() + Config.defaults.sizeBj);
                        }
                    }
                    // Set on every pass, so both items end at the last field's x.
                    previousButton.setX(sourceItem.getX());
                    moreButton.setX(previousButton.getX());
                }
            }
        }
    }
    
    /**
     * Returns -3 for previousButton, -2 for moreButton, -1 when no item is there, else the row
     * index. For example, [previous, r0, r1, more] with selection 2 gives 1.
     */
    public final int getSelectedRow() {
        int i=contents.getSelectedIndex();
        if(contents.getItem(i)==previousButton)
            return (-3);
        if(contents.getItem(i)==moreButton)
            return (-2);
        if(contents.getItem(i)!=null){
            if(contents.getItem(0)==previousButton)
                return i-1;
            else
                return i;
        }
        return -1;
    }
    
    public final void paintTo(GraphicsCanvas g, boolean flush) {
        super.paintTo(g, flush);
    }
    
    public final void selectIndexNotify(int index, boolean setFocus) {
        super.selectIndexNotify(index, setFocus);
    }
    
    public final boolean setFlag(int mask, boolean value) {
        return super.setFlag(mask, value);
    }
}
