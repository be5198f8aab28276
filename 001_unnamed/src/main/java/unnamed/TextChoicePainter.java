/*
 * Paints a ScrollableListField one page at a time, starting at rowCount. The selected row uses
 * theme colors, and each text run is underlined. When the list title is non-empty, each word-start
 * match of it is drawn in the list's listener font. On the selected row, text from separatorOffset
 * onward is shifted left by scrollPosition and clipped so it starts after the fixed first part. A
 * scrollbar sp pixels wide is drawn when the item count exceeds pageSize. configure sets the
 * list's layout and may resize sp from image 31.
 */
package unnamed;

import java.util.Vector;

public final class TextChoicePainter extends AbstractListener
{
    /**
     * The scrollbar width in pixels. It stays 6 unless configure finds image 31 with a payload.
     */
    private int sp = 6;

    public final void configure(Item list)
    {
        RouteHost g = null;
        if((g = FontFactory.create(31, 0)) != null && g.getPayload() != null)
            this.sp = g.getSize();
        list.setHeight(0x7fffffff);
        list.setWidth(0x7fffffff);
        list.setBounds(Config.defaults.listLeft, Config.defaults.listTop, 0, 0);
        list.setMargin(Config.defaults.listMargin);
    }

    public final void onBind(Item list)
    {
        list.setWidth(0x7fffffff);
    }

    public final void dispatchUpdate(GraphicsCanvas g, boolean flush, Item list)
    {
        ScrollableListField itemList = (ScrollableListField)list;

        String pFilter = itemList.title;

        // An empty title means no filter, so rows take the plain drawing branch.
        if(pFilter.length() == 0) pFilter = null;

        String filterLower = null;
        if (pFilter != null) {
            // Lowercased once per paint; text is lowercased too, so matching ignores case.
            filterLower = pFilter.toLowerCase();
        }

        g.setColor(0xffffffff);
        String item = null;

        g.setClip(0, 0, itemList.width, itemList.height);
        g.setFont(itemList.getFontStyle());

        boolean  moreThanPage = itemList.getItemCount() > itemList.pageSize;

        g.clipRect(0, 0, itemList.width - itemList.paddingRight, itemList.height);
        Vector items   = itemList.items;
        if(items != null && items.size() > 0)
        {
            // The first row sits at paddingTop plus lineSpacing, and each later row adds the font
            // height plus lineSpacing. For example, padding 2, spacing 4 and font 16 give rows at
            // 6, 26 and 46.
            int    itemY        = itemList.paddingTop + itemList.lineSpacing;
            int    n          = items.size();
            // Draws rows rowCount through rowCount + pageSize - 1, capped at the item count. For
            // example, rowCount 3, pageSize 5 and 6 items draw rows 3 to 5.
            int   count        = itemList.rowCount + itemList.pageSize;

            for(int i = itemList.rowCount;i < n && i < count;i++,itemY += g.getFont().getHeight() + itemList.lineSpacing)
            {
                int itemLeft = itemList.paddingLeft;
                boolean  frameShowing  = itemList.needsRepaint || itemList.dirty;
                // When neither needsRepaint nor dirty is set, every row is skipped, but y still
                // advances in the loop header.
                if(!frameShowing)
                    continue;
                // Rows outside the current clip are skipped without drawing.
                if(!g.intersects(itemLeft, itemY, itemList.width, g.getFont().getHeight()))
                {
                    continue;
                }

                item = (String)items.elementAt(i);

                int bgColor, fgColor;
                if(itemList.selectedIndex == i)
                {
                    bgColor  = Config.defaults.backgroundColor;
                    fgColor = 0xffffffff;
                }
                else
                {
                    bgColor  = 0xffffffff;
                    fgColor = 0xff000000;
                }

                g.setColor(bgColor);

                g.setClip(itemLeft, itemY, itemList.width, g.getFont().getHeight());

                g.setColor(fgColor);

                // Use the title (search query) as the highlight filter
                if (pFilter != null && pFilter.length() != 0) {
                    // Splits the selected row at separatorOffset. For example, itemLeft 2, a
                    // 40-pixel first part and scrollPosition 15 give xOffset 42; the second part
                    // is drawn at 27 but clipped from 42, hiding its first 15 pixels.
                    if (i == itemList.selectedIndex && itemList.separatorOffset >= 0) {
                        String part1 = item.substring(0, itemList.separatorOffset);
                        paintHighlighted(g, part1, itemLeft, itemY, filterLower, itemList.getFontStyle(), itemList.listener);
                        int xOffset = itemLeft + g.getFont().stringWidth(part1);
                        g.clipRect(xOffset, itemY, itemList.width - xOffset, itemList.height);
                        int part2OffsetX = xOffset - itemList.scrollPosition;
                        String part2 = item.substring(itemList.separatorOffset);
                        paintHighlighted(g, part2, part2OffsetX, itemY, filterLower, itemList.getFontStyle(), itemList.listener);
                        g.reset();
                    } else {
                        paintHighlighted(g, item, itemLeft, itemY, filterLower, itemList.getFontStyle(), itemList.listener);
                    }
                } else {
                    g.setFont(itemList.getFontStyle());
                    if(i == itemList.selectedIndex && itemList.separatorOffset >= 0)
                    {
                        String   part1     = item.substring(0, itemList.separatorOffset);
                        g.drawString(part1, itemLeft, itemY, 20);
                        int part1Width = g.getFont().stringWidth(part1);
                        // The underline sits on the row's last pixel line, one less than the font
                        // height below itemY.
                        int lineY   = itemY + g.getFont().getHeight() - 1;
                        g.fillRect(itemLeft, lineY,
                                    itemLeft + part1Width, lineY);
                        int         xOffset = itemLeft + part1Width;
                        g.clipRect(xOffset, itemY, itemList.width - xOffset, itemList.height);
                        int         part2OffsetX = xOffset - itemList.scrollPosition;
                        String   part2     = item.substring(itemList.separatorOffset);
                        g.drawString(part2, part2OffsetX, itemY, 20);
                        g.fillRect(part2OffsetX, lineY,
                                    part2OffsetX + g.getFont().stringWidth(part2), lineY);
                        g.reset();
                    }
                    else
                    {
                        g.drawString(item, itemLeft, itemY, 20);
                        // itemX holds the underline's vertical position, the same value as lineY
                        // in the split branch.
                        int itemX    = itemY + g.getFont().getHeight() - 1;
                        g.fillRect(itemLeft, itemX,
                                    itemLeft + g.getFont().stringWidth(item), itemX);
                    }
                }
            }
        }
        g.reset();

        if(moreThanPage)
        {
            int  barX     = itemList.width - this.sp;
            int  barY   = 0;
            int  barWidth  = this.sp;
            int  barHeight = itemList.height;

            // The row pitch used to map list positions onto the bar.
            int itemHeight = itemList.getFontStyle().getHeight() + itemList.lineSpacing;

            // Calculate scrollbar position and size
            int visibleOffset    = -(itemList.rowCount * itemHeight - itemList.lineSpacing);
            int totalHeight = itemHeight * itemList.getItemCount() - itemList.lineSpacing;

            RouteHost   iconUp    = FontFactory.create(31, 0);
            RouteHost   iconDown  = FontFactory.create(29, 0);
            RouteHost   iconThumb = FontFactory.create(30, 0);
            int scrollableHeight = itemList.height - iconThumb.getHeight() - iconDown.getHeight();
            int scrollableVisibleHeight = itemList.height * scrollableHeight / totalHeight;
            int scrollOffset = -visibleOffset * scrollableHeight / totalHeight + iconDown.getHeight();

            g.setColor(Config.defaults.mutedColor);

            g.drawRect(barX, barY, barWidth - 1, barHeight - 1);

            // draw the images at the top, at the bottom and at the scroll position
            g.drawImage(iconDown, barX, barY, 20);
            // Image 29 goes at the top and image 30 at barY + barHeight. Image 31 is drawn at the
            // thumb position, clipped to the thumb length.
            g.drawImage(iconThumb, barX, barY + barHeight, 36);
            g.clipRect(barX, barY + scrollOffset, barWidth, scrollableVisibleHeight);
            g.drawImage(iconUp, barX, barY + scrollOffset, 20);
            g.reset();
        }
    }

    /**
     * Walks the text, drawing plain runs in regularFont and each accepted match in highlightFont,
     * underlining every run and advancing cursorX by its width. For example, filter "main" in
     * "Domain main" skips index 2 because 'o' precedes it, then highlights index 7, so the output
     * is "Domain " then "main".
     */
    private void paintHighlighted(GraphicsCanvas g, String text, int px, int py, String filterLower, TextLayoutSource regularFont, TextLayoutSource highlightFont)
    {
        int  cursorX   = px;
        int  baselineY        = py + g.getFont().getHeight() - 1;

        String textLower = text.toLowerCase();

        int startPos = 0;
        int matchPos = textLower.indexOf(filterLower);

        // Only matches at the start of a word are highlighted
        while (matchPos != -1) {
            // A match counts only at the very start or right after a space. Otherwise the search
            // resumes one character later.
            if (matchPos > 0 && text.charAt(matchPos - 1) != ' ') {
                matchPos = textLower.indexOf(filterLower, matchPos + 1);
                continue;
            }

            String normalPart = text.substring(startPos, matchPos);
            g.setFont(regularFont);
            g.drawString(normalPart, cursorX, py, 20);
            int normalW = g.getFont().stringWidth(normalPart);
            g.fillRect(cursorX, baselineY, cursorX + normalW, baselineY);
            cursorX += normalW;

            g.setFont(highlightFont);
            String highlightPart = text.substring(matchPos, matchPos + filterLower.length());
            g.drawString(highlightPart, cursorX, py, 20);
            int highW = g.getFont().stringWidth(highlightPart);
            g.fillRect(cursorX, baselineY, cursorX + highW, baselineY);
            cursorX += highW;

            startPos = matchPos + filterLower.length();
            // The next search starts past the match, so overlapping matches are never highlighted.
            matchPos = textLower.indexOf(filterLower, startPos);
        }

        g.setFont(regularFont);
        // Whatever follows the last match, or the whole text when nothing matched, is drawn in the
        // regular font.
        String remainder = text.substring(startPos);
        g.drawString(remainder, cursorX, py, 20);
        int remW = g.getFont().stringWidth(remainder);
        g.fillRect(cursorX, baselineY, cursorX + remW, baselineY);
    }
}
