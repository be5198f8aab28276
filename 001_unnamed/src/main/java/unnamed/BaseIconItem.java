/*
 * Abstract base for runnable items that carry an icon, a painter, a navigation controller and an
 * optional command labelled from a string resource; subclasses supply execute and may override the
 * empty render and handleEvent.
 */
package unnamed;

/** Base class for items with an icon, an optional labelled command and a painter. */
public abstract class BaseIconItem extends AbstractTask implements Viewable {
  public TileView icon;
  protected CommandEntry command;
  public NavigationController style;
  public NavigationScreen painter;

  public BaseIconItem(
    int requestId,
    int labelRes,
    int labelStyle,
    TileView icon,
    BundleLoader res,
    WidgetFactory locator1,
    NavigationScreen painter,
    NavigationController locator2) {
    super(requestId, res, locator1);
    this.icon = icon;
    this.painter = painter;
    this.style = locator2;
    // A labelRes of -1 means no command, so getCommand returns null; a missing string falls back
    // to "DEFAULT".
    if (labelRes != -1) {
      String label = res.getString(labelRes);
      if (label == null) {
        label = "DEFAULT";
      }
      command = locator1.createLabel(requestId, label, labelStyle);
    }
  }

  public final void setPainter(NavigationScreen painter) {
    this.painter = painter;
  }

  public abstract void execute();

  public final CommandEntry getCommand() {
    return command;
  }

  public void render(TileRequest request) {}

  public boolean handleEvent(ActionEvent ev) {
    return false;
  }
}
