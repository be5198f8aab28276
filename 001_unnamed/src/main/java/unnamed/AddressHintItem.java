/*
 * Draws one of two views for a list entry: a one-line hint naming the key range that toggles
 * addresses or, after setExpanded(true), a tooltip for the bound record labelled with its number.
 * The hint text is laid out once in the constructor, so setIndexAndModel changes only what the
 * tooltip shows.
 */
package unnamed;

/**
 * Shows a hint for toggling the addresses, or the address tooltip when
 * expanded.
 */

public final class AddressHintItem extends SizedComponent {

    private static int ICON_GAP = 5;
    private static int LINE_GAP = 2;
    private static String PRESS_TEXT = "Press";
    private static String HIDE_TEXT = "to Show / Hide Addresses";
    private static String SPACE = " ";
    private static String DASH = "-";
    private static String PERIOD = ".";
    private static int ADDRESS_FONT = 2;
    private static int HINT_X = 5;
    private static int HINT_Y = 4;

    private ParsedRecord model;
    private boolean expanded = false;

    private ContextFactory screen;
    private RouteHost font;
    private TextLayoutSource fontMetrics;
    private TagLayout textBlock;
    private int index;

    public AddressHintItem(ParsedRecord model, int curIdx, int index,
                           ContextFactory screen, BundleLoader i18n) {

        super(-1, -1, screen);

        // The component starts hidden through the inherited visible flag.
        visible = false;
        this.model = model;
        this.screen = screen;
        this.index = index;

        String count;
        // The key range reads from 1 to curIdx, so curIdx 3 gives "Press 1-3 to Show / Hide
        // Addresses", while curIdx 1 gives "Press 1 to Show / Hide Addresses".
        if (1 != curIdx) {
            count = (new StringBuffer()).append(1).append(DASH).append(
                    curIdx).toString();
        } else {
            count = (new StringBuffer()).append(1).append("").
                                 toString();
        }

        String tagStr = (new StringBuffer()).append("<String>").
                append(PRESS_TEXT).
                append(SPACE).
                append(count).
                append(SPACE).
                append(HIDE_TEXT).
                append("</String>").
                toString();

        // Image 315 and font segment 2 are handed to TagLayout together with the tag string, which
        // lays out the hint.
        font = ImageLayer.loadImage(315, screen, i18n);
        fontMetrics = screen.getSegment(ADDRESS_FONT);
        textBlock = new TagLayout(tagStr, font, fontMetrics);
    }

    public final void setIndexAndModel(int index, ParsedRecord model) {
        this.index = index;
        this.model = model;
    }

    final public void draw(GraphicsCanvas c, final int deviceW, int viewH) {
        if (expanded) {
            // The tooltip takes its two fonts from screen segments 5 and 4, and its label is the
            // index plus a period, so index 2 is labelled "2.".
            TextLayoutSource font1 = screen.getSegment(HINT_X);
            TextLayoutSource font2 = screen.getSegment(HINT_Y);

            TooltipRenderer.drawTooltip(c, screen,
                                        model, font1,
                                        font2, LINE_GAP,
                                        deviceW,
                                        index + PERIOD);
        } else {
            textBlock.draw(c, font, 2237479,
                           2237479, fontMetrics,
                           screen, ICON_GAP, deviceW);
        }
    }

    public final void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public final boolean isExpanded() {
        return expanded;
    }
}
