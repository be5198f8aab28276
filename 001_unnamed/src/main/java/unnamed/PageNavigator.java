/*
 * Draws a one-line hint in which the P and N keys are marked as digits around " Previous | Next ";
 * TagLayout lays the hint out once, in the constructor.
 */
package unnamed;

/**
 * Shows the previous / next page hint.
 */

public final class PageNavigator extends SizedComponent {

    private static int DIGIT_GAP = 5;
    private static int BUTTON_GAP = 2;
    private static String NAV_LABEL = " Previous | Next ";

    private RouteHost label;
    private TextLayoutSource font;
    private TagLayout textBlock;
    private boolean visible2 = true;

    public PageNavigator(ContextFactory screen, BundleLoader i18n) {

        super(-1, -1, screen);

        // The inherited visible flag starts false, while draw checks only visible2, which starts
        // true.
        visible = false;

        String tagStr = (new StringBuffer()).
                append("<Digit>P</Digit><String>").
                append(NAV_LABEL).
                append("</String>").
                append("<Digit>").
                append("N").
                append("</Digit>").
                toString();

        label = ImageLayer.loadImage(315, screen, i18n);
        font = screen.getSegment(BUTTON_GAP);
        textBlock = new TagLayout(tagStr, label, font);

    }

    final public void draw(GraphicsCanvas c, final int lineW, int h) {

        if (visible2) {
            // The value 2237479 is passed for both of those arguments, along with DIGIT_GAP 5 and
            // the line width.
            textBlock.draw(c, label, 2237479,
                           2237479, font, resources,
                           DIGIT_GAP, lineW);
        }
    }
}
