/*
 * A collapsible group whose items are CommandEntry objects. The constructor takes its painter and
 * background box from the window's PainterSet, creating each only when it is absent, so every list
 * on that set shares them. getSelectedItem maps the inherited selectedIndex to an entry.
 */
package unnamed;

public class SelectableList extends CollapsibleGroup implements Listener2 {

  public int selectedIndex4 = -1;
  public CommandEntry[] items;

  public SelectableList(int label, Window context, boolean usesDirectSelection, boolean isRadioButton) {

    super(label, context, false, false);
    
    this.columnCount = 0;
    this.rowCount = 0;

    setBounds(1, 1, 1, 1);

    // draws select items
    PainterSet app = context.getPainters();
    if (app.primaryPainter == null) {
      app.primaryPainter = new ItemListPainter();
    }
    setLayoutManager(app.primaryPainter);

    // background
    app = context.getPainters();
    if (app.primaryBox == null) {
      app.primaryBox = new BoundsBox(-16776961, -16711681, -16777216, -2368549);
    }
    style = app.primaryBox;
  }

  /**
   * Gets the selectedItem attribute of the SelectableList.
   * 
   * @return The selectedItem value
   */
  @Override
  public CommandEntry getSelectedItem() {
	CommandEntry result = null;
	// Reads the inherited selectedIndex, not selectedIndex4. A null array or an out-of-range index
	// gives null.
	int index = selectedIndex;
    if (items != null && index >= 0 && index < items.length) {
  	  result = items[index];
   	}
	return result;
  }

}
