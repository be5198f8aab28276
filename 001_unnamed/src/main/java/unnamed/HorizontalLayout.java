/*
 * Lays out a container's items in one row from left to right. A first pass calls hide on each item
 * and sums the fixed minimum widths. It counts items whose minimum width is either sentinel as
 * stretchable. Leftover width is shared equally among stretchable items; when there are none, it
 * becomes the gap between items, or centres a lone item. A second pass places and sizes each item,
 * runs child container layouts, finds the tallest item, passes that height to every item and may
 * resize the container itself.
 */
package unnamed;

final class HorizontalLayout
extends Task
{

    protected HorizontalLayout()
    {
        super();
    }

    public final void run( ItemContainer container )
    {
        container.update();
        container.setEditable( false );

        if ( container.getItemCount() > 0 ) {
            // Usable width is the container width minus getBorderTop and getBorderLeft;
            // getBorderTop also acts as the first x position below. Example: width 240 with insets
            // 4 and 4 gives 232.
            int availableWidth = container.getWidth() - container.getBorderTop()
                - container.getBorderLeft(), 
                fixedWidth = 0, wrapCount = 0, k;
            Item item;
            for ( int n = 0; n < container.getItemCount(); n++ ) {
                ( item = container.getItem( n ) ).hide();

                // horizontal layout items have a fixed width or are wrapped i.e. MAX_VALUE w
                if ( ( k = item.getMinWidth() ) != Integer.MAX_VALUE && k != 2147483646 ) {
                    // Only widths other than the two sentinels add to fixedWidth, so stretchable
                    // items take part only through wrapCount.
                    fixedWidth += k;
                }
                else wrapCount++;
            }

            int wrappedWidth = 0, wrappedSpacing = 0,
                startX = container.getBorderTop(), marginLeft = container.getBorderLeft();

            if ( wrapCount > 0 ) {
                // Integer division drops the remainder. Example: 232 available, 100 fixed and two
                // stretchable items give each 66 pixels, and 0 pixels are left over.
                wrappedWidth = ( availableWidth - fixedWidth ) / wrapCount;
            }
            else {
                if ( container.getItemCount() > 1 ) {
                    // The low bit of getCount2 picks the mode. When it is odd, all leftover width
                    // becomes gaps. When it is even, the gap is capped at getMarginValue and the
                    // surplus becomes start and end margins.
                    if ( ( container.getCount2() & 1 ) != 0 ) {
                        wrappedSpacing = ( availableWidth - fixedWidth ) / ( container.getItemCount() - 1 );
                    }
                    else {
                        int tmp_spacing = ( availableWidth - fixedWidth ) / ( container.getItemCount() - 1 );
                        if ( tmp_spacing > ( wrappedSpacing = container.getMarginValue() ) ) {
                            // Example: 120 leftover pixels across three items gives a tentative
                            // gap of 60. With a margin value of 10, startX becomes 30 - 5 = 25,
                            // marginLeft becomes 60 - 25 = 35, and the gap stays 10.
                            startX = ( tmp_spacing / 2 ) - ( wrappedSpacing / 2 );
                            marginLeft = tmp_spacing - startX;
                        }
                        else wrappedSpacing = tmp_spacing;
                    }

                    // The leftover is negative when fixed widths exceed the usable width, so the
                    // gap is clamped to zero rather than pulling items together.
                    if ( wrappedSpacing < 0 ) wrappedSpacing = 0;
                }
            }

            // A negative share can occur for the same reason when fixed widths use up more than
            // the usable width.
            if ( wrappedWidth < 0 ) wrappedWidth = 0;
            int x = startX;
            // A single fixed-width item with no stretchable items is centred by moving it right by
            // half the leftover width.
            if ( container.getItemCount() == 1 && wrapCount == 0 ) {
                x += ( ( availableWidth - fixedWidth ) / 2 );
            }

            int maxHeight = 0;
            for ( int i = 0; i < container.getItemCount(); i++ ) {
                boolean layoutDeeper = false;
                Item field;
                ( field = container.getItem( i ) ).setX( x );
                field.setY( container.getBorderRight() );

                if ( ( k = field.getMinWidth() ) != Integer.MAX_VALUE
                    && k != 2147483646 ) {
                    // check if right edge overflows available width (try shrink!)
                    if ( k > availableWidth - x ) {
                        // A fixed width that would run past the usable width is cut to the room
                        // left to the right of x.
                        field.setAlign( availableWidth - x );
                    }
                    else field.setAlign( k );
                }
                else {
                    field.setAlign( wrappedWidth );
                    layoutDeeper = true;
                }

                if ( field.getMinHeight() == 2147483646 ) {
                    // A minimum height equal to the 2147483646 sentinel causes setSpacing(10000)
                    // and also forces the nested layout below.
                    field.setSpacing( 10000 );
                    layoutDeeper = true;
                }

                // layout deeper if this is a container
                ItemContainer fieldContainer;
                if ( layoutDeeper && field instanceof ItemContainer
                    && ( fieldContainer = ( ItemContainer )field ).getLayout() != null ) {
                    // The child layout runs before the height checks below, so the child's size is
                    // known when maxHeight is updated.
                    fieldContainer.getLayout().run( fieldContainer );
                }

                // update maximum height if needed
                if ( ( k = field.getMinHeight() ) != Integer.MAX_VALUE && k != 2147483646 ) {
                    if ( maxHeight < field.getMinHeight() ) {
                        maxHeight = field.getMinHeight();
                    }
                }
                else {
                    // layout item deeper if this is an editable container
                    ItemContainer subContainer;
                    // When the item has no fixed minimum height, its actual getHeight counts
                    // instead. An editable child container is therefore laid out first so that
                    // this height is current.
                    if ( field instanceof ItemContainer
                        && ( subContainer = ( ItemContainer )field ).isEditable()
                        && subContainer.getLayout() != null ) {
                        subContainer.getLayout().run( subContainer );
                    }

                    if ( maxHeight < field.getHeight() ) {
                        maxHeight = field.getHeight();
                    }
                }

                // After the loop, x includes one trailing gap past the last item. The width update
                // below adds one more gap and marginLeft to that.
                x += field.getWidth() + wrappedSpacing;
            }

            // propagate container height for all items
            for ( int i = 0; i < container.getItemCount(); i++ ) {
                // Every item receives the same row height through setSpacing, including items that
                // were shorter.
                container.getItem( i ).setSpacing( maxHeight );
            }

            // now update height of container
            if ( container.getMinHeight() == 2147483646 && ( container.getHeight() >
                maxHeight + ( container.getBorderRight() + container.getBorderBottom() )
                || !( container instanceof ScrollPanel ) ) ) {
                // The container height is rewritten only when its minimum height is the sentinel.
                // A ScrollPanel is changed only when this shrinks it. Example: maxHeight 30 plus
                // insets 2 and 2 gives 34.
                container.setSpacing( maxHeight + ( container.getBorderRight()
                    + container.getBorderBottom() ) );

                container.setEditable( false );
            }

            // update width of container if needed
            if ( container.getMinWidth() == 2147483646 ) {
                if ( container.getWidth()
                    > ( x + marginLeft + wrappedSpacing ) ||
                    !( container instanceof ScrollPanel ) ) {
                    // The same rule holds for width. Any container that is not a ScrollPanel
                    // always takes the computed width, while a ScrollPanel only shrinks.
                    container.setAlign( x + marginLeft + wrappedSpacing );

                    container.setEditable( false );
                }
            }
        }

        // refresh runs even when the container has no items.
        container.refresh();
    }
}
