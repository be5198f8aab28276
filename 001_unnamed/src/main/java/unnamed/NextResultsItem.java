/*
 * Draws a fixed "Next 9 Results" label through TagLayout, with image 315 and font segment 2. The
 * label's bottom sits PADDING above the given y. The inherited visible flag starts false, while
 * drawing is controlled only by visibleFlag.
 */
package unnamed;

public final class NextResultsItem extends SizedComponent
{
  private int batchSize = 9;
  private static char SEPARATOR_CHAR = '*';
  
  private static int LINE_LIMIT = 2;
  private String labelText;
  private static int PADDING = 4;
  
  private RouteHost iconRef;
  
  private TextLayoutSource fontRef;
  
  private TagLayout richText;
  
  private boolean visibleFlag = true;
  
  public NextResultsItem(ContextFactory resources, BundleLoader bundle)
  {
    super(-1, -1, resources);
    // Built once at construction, so a later change to batchSize does not reach the label.
    labelText = new StringBuffer().append("Next ").append(batchSize).append(" Results").toString();
    
    visible = false;
    
    // Puts the separator in Digit tags, then a Gap tag, then the label in String tags.
    String markup = new StringBuffer().append("<Digit>").append(SEPARATOR_CHAR).append("</Digit>").append("<Gap>").append("").append("</Gap>").append("<String>").append(labelText).append("</String>").toString();
    
    iconRef = ImageLayer.loadImage(315, resources, bundle);
    fontRef = resources.getSegment(LINE_LIMIT);
    
    richText = new TagLayout(markup, iconRef, fontRef);
  }
  


  public final void draw(GraphicsCanvas canvas, int x, int y)
  {
    if (visibleFlag) {
      // The top is y minus the layout height minus 4: a layout 18 high at y=100 starts at 78.
      richText.draw(canvas, iconRef, 2237479, 2237479, fontRef, resources, y - richText.getLayoutHeight() - PADDING, x);
    }
  }
  

  public final void setVisible(boolean b)
  {
    visibleFlag = b;
  }
}
