/*
 * Non-focusable item with border 3 that holds a title image. It uses the style's shared label
 * painter as its layout manager, creating an ItemRenderer for that painter set the first time one
 * is needed.
 */
package unnamed;

public final class TitledItem extends AbstractWidget
  implements LayerItem
{
  public RouteHost titleText;

  public TitledItem(int x, Window style, RouteHost title)
  {
    super(x, style);
    focusable = false;
    titleText = title;
    setBorder(3);
    PainterSet painters = style.getPainters();
    // Later items with the same style reuse this renderer.
    if (painters.labelPainter == null) {
      painters.labelPainter = new ItemRenderer();
    }
    setLayoutManager(painters.labelPainter);
  }
}
