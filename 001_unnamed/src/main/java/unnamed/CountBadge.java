/*
 * Draws a number on top of a badge image fetched from FontFactory, using font segment 5 from the
 * resources; setVisible can turn the drawing off.
 */
package unnamed;

public final class CountBadge extends SizedComponent
{
  private static int BADGE_ICON_ID = 5;
  
  private int count;
  
  private boolean visibleFlag = true;
  
  public CountBadge(int width, int height, int count, ContextFactory localizationSource) {
    super(width, height, localizationSource);
    this.count = count;
  }
  
  public final void setVisible(boolean visibleFlag) {
    this.visibleFlag = visibleFlag;
  }
  

  public final void draw(GraphicsCanvas canvas, int x, int y)
  {
    if (!visibleFlag) return;
    RouteHost badge;
    // Nothing is drawn when FontFactory returns no image.
    if ((badge = FontFactory.create(66, 0)) != null) {
      canvas.drawImage(badge, 0, 0, 33);
      canvas.setColor(0);
      
      canvas.setFont(resources.getSegment(BADGE_ICON_ID));
      
      // The number is raised by three fifths of the badge height: a badge 20 high puts the text at
      // y = -12.
      canvas.drawString(new StringBuffer().append(count).append("").toString(), 0, -badge.getHeight() * 3 / 5, 3);
    }
  }
}
