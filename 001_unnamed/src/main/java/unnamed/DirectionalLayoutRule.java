/*
 * Configures and paints a one-pixel divider for a ResultListScreen. When selectedIndex is 1 the
 * divider is horizontal and spans the width; for any other value it is vertical and spans the
 * height. The paint color comes from measureHeight of the screen's visible state.
 */
package unnamed;

public final class DirectionalLayoutRule extends AbstractListener
{
  public final void configure(Item item)
  {
    ResultListScreen screen = (ResultListScreen)item;
    item.setSize(-16777216, -16777216);
    
    // The size is set again every time configure runs, so changing selectedIndex takes effect on
    // the next configure.
    if (screen.selectedIndex == 1) {
      item.setWidth(Integer.MAX_VALUE);
      item.setHeight(1);
    } else {
      item.setWidth(1);
      item.setHeight(Integer.MAX_VALUE);
    }
  }

  public final void dispatchUpdate(GraphicsCanvas canvas, boolean isFocusHeld, Item item) {
    ResultListScreen screen = (ResultListScreen)item;
    
    canvas.setColor(screen.measureHeight(screen.isVisible()));
    
    if (screen.selectedIndex == 1) {
      canvas.fillRect(screen.getBorderTop(), screen.getBorderRight(), screen.getWidth() - screen.getBorderLeft(), screen.getBorderRight());
    } else {
      canvas.fillRect(screen.getBorderTop(), screen.getBorderRight(), screen.getBorderTop(), screen.getHeight() - screen.getBorderBottom());
    }
  }
}
