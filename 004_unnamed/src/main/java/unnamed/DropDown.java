/*
 * A selection widget that shows the current item of a list next to an arrow box, backed by a
 * ScrollableList popup with one cell per item. setItems builds the cells with each one's index
 * attached, key code 14 opens the popup on the screen's content pane, and handleResponse selects
 * the index that comes back under "backingObject". The selection lives in the popup's currentIndex
 * and selectedIndex, which every setter sets together; getValue reads currentIndex back from the
 * item vector.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DropDown extends Widget
  implements ResultHandler, Restorable
{
  /**
   * Created once for the class and shared by every instance; its width feeds both the natural
   * width and the arrow box in paint.
   */
  private static Image arrowImage = UiManager.createIcon();
  private Vector items;

  public final void handleResponse(final int i, final Hashtable parameters)
  {
    // The Integer is unboxed, so the "backingObject" entry must be present.
    setSelectedIndex((Integer) parameters.get("backingObject"));
  }

  public final void setSelectedIndex(final int index)
  {
    popup.currentIndex = index;
    ((ScrollableList) popup).selectedIndex = index;
  }

  public final void setBackgroundColor(final int c)
  {
  }


  public final Object getValue()
  {
    // Vector.elementAt throws ArrayIndexOutOfBoundsException when the list is empty or the index
    // is out of range.
    return items.elementAt(popup.currentIndex);
  }

  public final void setSelectedItem(final Object o)
  {
    // indexOf matches by equals; an absent object yields -1, which is stored as is.
    final int i = items.indexOf(o);
    popup.currentIndex = i;
    ((ScrollableList) popup).selectedIndex = i;
  }


  public DropDown(final Vector items)
  {
    super();

    setPopup(new ScrollableList());
    setItems(items);
    setGap(3);
    focusable = true;
    // setBackgroundColor ignores its argument, so this white background is fixed for the life of
    // the widget.
    backgroundColor = 0xFFFFFFFF;
  }


  public final void setItems(final Vector items)
  {
    this.items = items;
    // Each cell keeps its position as an Integer for handleResponse. Cells from any earlier
    // list are removed first, so cell positions match the new list.
    popup.items.removeAllElements();
    for(int i = 0; i < items.size(); i++)
    {
      final Object obj = items.elementAt(i);
      // The label is the item's toString, so the vector must hold no null elements.
      popup.addItem(new ViewNode(0, this, obj.toString(), new Integer(i)));
    }
  }

  public DropDown()
  {
    this(new Vector());
  }

  public final Vector getChildren()
  {
    // popup is set in the constructor, so null appears only before setPopup has run.
    return popup != null ? popup.items : null;
  }

  // Inherited

  public final boolean onKeyPressed(final int keyCode)
  {
    switch(keyCode)
    {
      case 14:
        screen.contentPane.setPopup(popup);
        return true;

      default:
        return false;
    }
  }

  public final int getAnchor()
  {
    // -1 means no fixed width; the natural width is five insets plus the widest cell plus the
    // arrow, e.g. inset 2, cell 60 and arrow 10 give 80.
    if(anchor == -1)
    {
      return inset * 5 + ((ScrollableList) popup).maxCellWidth
        + arrowImage.getWidth();
    }
    else
    {
      return anchor;
    }
  }

  public final int getCount()
  {
    if(count == -1)
    {
      // -1 means no fixed height; the natural height is one text line plus gap above and spacing
      // below.
      return gap + spacing + WrappedText.getLineHeight();
    }
    else
    {
      return count;
    }
  }

  public final void paint(final Graphics g)
  {
    g.setColor(backgroundColor);
    g.fillRect(0, 0, width, height);

    int currentX = 0;
    int currentY = 0;

    // Width of the arrow box at the right: arrow, one inset and one border.
    int chiselWidth = arrowImage.getWidth() + inset + border;

    final TextLine textLine = ((ScrollableList) popup).currentCell();

    final int textWidth = textLine.width;

    // minColumns picks the horizontal placement: 1 left at the inset, 2 centred in the space left
    // of the arrow box, 3 right against it; any other value leaves x at 0.
    switch(minColumns)
    {
      case 1:
        currentX = inset;
        break;

      case 2:
        // For example, width 100, arrow box 16 and text 40 give (100 - 16 - 40) / 2 = 22.
        currentX = (width - chiselWidth - textWidth) / 2;
        break;

      case 3:
        currentX = width - chiselWidth - textWidth - border;
        break;
    }

    // maxColumns picks the vertical placement: 2 centred, 4 top at gap, 5 bottom above spacing;
    // any other value leaves y at 0.
    switch(maxColumns)
    {
      case 2:
        currentY = (height - WrappedText.getLineHeight()) / 2;
        break;

      case 4:
        currentY = gap;
        break;

      case 5:
        currentY = height - WrappedText.getLineHeight() - spacing;
        break;
    }

    WrappedText.drawLine(g, textLine, 0xFF000000, currentX, currentY);

    final int chiselX = width - chiselWidth - border;
    final int chiselY = height - gap - spacing;

    // The arrow box is filled with the background after the text, so long text is cut off at the
    // box; the shadow and the vertically centred arrow go on top.
    g.setColor(backgroundColor);
    g.fillRect(chiselX - 1, 0, chiselWidth + border, height);
    g.setColor(UiManager.shadowColor);
    g.fillRect(chiselX, height - chiselY - spacing, chiselWidth, chiselY);
    g.drawImage(arrowImage, width - inset - border - arrowImage.getWidth(),
                (height - arrowImage.getHeight()) / 2, 0);


    // Selected widgets get a two-pixel frame in the frame colour; the others get a one-pixel black
    // frame.
    if(isSelected())
    {
      g.setColor(UiManager.frameColor);
      g.drawRect(0, 0, width - 1, height - 1);
      g.drawRect(1, 1, width - 3, height - 3);
    }
    else
    {
      g.setColor(0xFF000000);
      g.drawRect(0, 0, width - 1, height - 1);
    }
  }
}
