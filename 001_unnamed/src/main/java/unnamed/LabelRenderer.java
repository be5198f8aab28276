/*
 * Draws a text item (always cast to ScrollingText) in two layers. handleUpdate paints the
 * background, and dispatchUpdate then draws the item's text inside its borders under a clip. Bit
 * flags from getCount2 choose the horizontal and vertical anchor, and drawString gets the same
 * flags. Text passes through truncateText before drawing, so a subclass can change how overlong
 * text is handled. onBind sizes the item before drawing: it uses a themed or item image if there
 * is one, and otherwise the text width, the font height and the borders.
 */
package unnamed;

public class LabelRenderer extends AbstractListener {

    /**
     * Text colour for items that are not selected; the selected colour comes from the item itself.
     */
    private int color;
    private WidgetFactory locator;

    public LabelRenderer(WidgetFactory locator) {
        this.color = 0xFFBBBBBB;
        this.locator = locator;
    }

    public final void dispatchUpdate(GraphicsCanvas graphics, boolean focused, Item item) {
        // When the canvas clip does not touch the item's bounds, nothing is drawn, background
        // included.
        if (!graphics.intersects(0, 0, item.getWidth(), item.getHeight())) {
            return;
        }
        boolean noTabStops = item.isFocused();

        this.handleUpdate(graphics, noTabStops, item);
        graphics.setColor(item.measureHeight(noTabStops));

        // Flag 0x8 anchors at the inner right edge, and flag 0x1 at the middle between the
        // borders; without either, the left border is used. For example, width 100, getBorderTop
        // 4, getBorderLeft 6 and flag 0x1 give 4 + (100 - 4 - 6) / 2 = 49.
        int startX = (item.getCount2() & 0x8) != 0 ? item.getWidth() - item.getBorderLeft() : ((item.getCount2() & 0x1) != 0 ? item.getBorderTop() + (item.getWidth() - item.getBorderTop() - item.getBorderLeft()) / 2 : item.getBorderTop());
        // Flag 0x10 anchors at the top border and flag 0x20 at the inner bottom; without either,
        // the vertical middle between the borders is used.
        int startY = (item.getCount2() & 0x10) != 0 ? item.getBorderRight() : ((item.getCount2() & 0x20) != 0 ? item.getHeight() - item.getBorderBottom() : item.getBorderRight() + (item.getHeight() - item.getBorderRight() - item.getBorderBottom()) / 2);
        int x = startX;
        int y = startY;

        Item item2 = item;

        ScrollingText scrollingText = (ScrollingText) item2;
        if (item2.getFontStyle() != null) {
            graphics.setFont(item2.getFontStyle());
        }
        String drawText = null;
        if ((drawText = scrollingText.text) != null) {
            if (scrollingText.isSelected()) {
                graphics.setColor(scrollingText.measureHeight(noTabStops));
            } else {
                graphics.setColor(color);
            }
            int scrollOffset = scrollingText.scrollOffset;

            // For scrolling text, x is moved so that the text's left edge begins at getBorderTop
            // whatever the anchor. Text 80 wide with flag 0x8 and border 4 gives x = 84, so the
            // right-anchored text spans 4 to 84 before the offset is applied.
            if (scrollingText.scrolled) {
                if ((scrollingText.getCount2() & 0x1) != 0) {
                    x = graphics.getFont().stringWidth(drawText) / 2 + scrollingText.getBorderTop();
                } else if ((scrollingText.getCount2() & 0x8) != 0) {
                    x = graphics.getFont().stringWidth(drawText) + scrollingText.getBorderTop();
                }

            }
            // Subtracting the scroll offset slides the text left; with offset 10 the span above
            // becomes -6 to 74, and the clip hides the part past the border.
            int drawX = x - scrollOffset;
            int drawY1 = y;

            int clipWidth = scrollingText.getWidth() - scrollingText.getBorderTop() - scrollingText.getBorderLeft();

            int clipHeight = scrollingText.getHeight() - scrollingText.getBorderRight() - scrollingText.getBorderBottom();
            // The clip is the inner area between the four borders, so shifted or long text cannot
            // paint over them.
            graphics.clipRect(scrollingText.getBorderTop(), scrollingText.getBorderRight(), clipWidth, clipHeight);
            // Truncation gets the inner clip width as its limit and is told whether the text
            // scrolls.
            String textToDraw = truncateText(drawText, clipWidth, graphics.getFont(), scrollingText.scrolled);
            graphics.drawString(textToDraw, drawX, drawY1, scrollingText.getCount2());
            graphics.reset();
            graphics.getFont().charsWidth(drawText.toCharArray(), 0, drawText.length());
        }
    }

    protected final void handleUpdate(GraphicsCanvas graphics, boolean focused, Item item) {
        Item item2 = item;
        int theme;
        // A theme id of -1 means no themed resource; the item's own image for this focus state is
        // used instead.
        int themeId = ((ScrollingText) item2).measure(focused);
        RouteHost themeImage = themeId != -1 ? this.locator.loadStyledResource(themeId, 0, this.locator.getStyle()) : ((ScrollingText) item2).getImage(focused);
        if (themeImage != null) {
            graphics.drawImage(themeImage, 0, 0, 20);
        } else if (!this.locator.isLayerVisible(theme = ((ScrollingText) item2).measureWidth(focused))) {
            graphics.setColor(theme);
            graphics.setClip(0, 0, ((ScrollingText) item2).getWidth(), ((ScrollingText) item2).getHeight());
        }
    }

    protected String truncateText(String text, int maxWidth, TextLayoutSource font, boolean scrolling) {
        return TextTruncator.truncate(text, maxWidth, font, scrolling);
    }

    public final void onBind(Item item) {
        Item item2 = item;
        int textWidth = ((ScrollingText) item2).getTextWidth();
        RouteHost themeImage = null;
        // Text-based sizing applies only when there is no themed resource and no item image.
        if (((ScrollingText) item2).measure(false) == -1 && ((ScrollingText) item2).getImage(false) == null) {
            // Width is recomputed from the text plus both side borders, unless the minimum width
            // holds one of the two sentinel values.
            if (((ScrollingText) item2).getMinWidth() != Integer.MAX_VALUE && ((ScrollingText) item2).getMinWidth() != 2147483646) {

                ((ScrollingText) item2).setWidth(textWidth + ((ScrollingText) item2).getBorderTop() + ((ScrollingText) item2).getBorderLeft());

            }
            // Height is the font height plus top and bottom borders, under the same sentinel rule
            // for the minimum height.
            if (((ScrollingText) item2).getMinHeight() != Integer.MAX_VALUE && ((ScrollingText) item2).getMinHeight() != 2147483646) {
                ((ScrollingText) item2).setHeight(((ScrollingText) item2).getFontStyle().getHeight() + ((ScrollingText) item2).getBorderRight() + ((ScrollingText) item2).getBorderBottom());

                return;
            }
        } else {
            // An image-backed item takes the image's size instead, and its text size is ignored.
            themeImage = ((ScrollingText) item2).measure(false) != -1 ? this.locator.loadStyledResource(((ScrollingText) item2).measure(false), 0, this.locator.getStyle()) : ((ScrollingText) item2).getImage(false);

            if (themeImage != null) {
                ((ScrollingText) item2).setWidth(themeImage.getSize());
                ((ScrollingText) item2).setHeight(themeImage.getHeight());
            }
        }
    }
}
