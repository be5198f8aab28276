/*
 * A footer hint that shows the '#' key beside the word Details. It is laid out once from markup
 * with an icon set and font loaded at construction. setVisible switches drawing; the inherited
 * visible field stays false.
 */
package unnamed;

/**
 * Map All's footer while an address is open: the '#' key, which opens that place's details.
 */
public final class DigitHintWidget extends SizedComponent
{
  private static int LINE_LIMIT = 2;
  private static int PADDING = 4;

  private RouteHost iconRef;

  private TextLayoutSource fontRef;

  private TagLayout richText;

  private boolean visibleFlag = true;

  public DigitHintWidget(ContextFactory resources, BundleLoader bundle)
  {
    super(-1, -1, resources);
    visible = false;

    iconRef = ImageLayer.loadImage(315, resources, bundle);
    fontRef = resources.getSegment(LINE_LIMIT);

    richText = new TagLayout("<Digit>#</Digit><Gap></Gap><String>Details</String>", iconRef, fontRef);
  }

  public final void draw(GraphicsCanvas canvas, int x, int y)
  {
    if (visibleFlag) {
      // Bottom-aligned: the top of the hint sits its layout height plus four pixels above y.
      richText.draw(canvas, iconRef, 2237479, 2237479, fontRef, resources, y - richText.getLayoutHeight() - PADDING, x);
    }
  }

  public final void setVisible(boolean b)
  {
    visibleFlag = b;
  }
}
