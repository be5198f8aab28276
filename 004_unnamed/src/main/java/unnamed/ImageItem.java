/*
 * A widget that draws one image placed within its bounds and never takes focus. Its natural size
 * is the image plus inset and border across and gap and spacing down, and paint places the image
 * by minColumns (horizontal) and maxColumns (vertical).
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageItem extends Widget
{
  private Image image;

  public ImageItem(final Image image, final int align)
  {
    super();
    this.image = image;
    setGap(0);
    // align goes into minColumns: 1 left at the inset, 2 centred, 3 right inside the border; the
    // one-argument constructor uses 2.
    this.minColumns = align;
  }

  public ImageItem(final Image image)
  {
    this(image, 2);
  }

  public final int getAnchor()
  {
    // Without an image, the -1 meaning no fixed size is returned unchanged.
    return anchor == -1 && image != null ? image.getWidth() + inset + border : anchor;
  }

  public final int getCount()
  {
    return count == -1 && image != null ? image.getHeight() + gap + spacing : count;
  }

  public final void paint(final Graphics g)
  {
    if(image != null)
    {
      int currentX = 0;
      int currentY = 0;

      switch(minColumns)
      {
        case 1:
          currentX = inset;
          break;

        case 2:
          currentX = (width - image.getWidth()) / 2;
          break;

        case 3:
          currentX = width - image.getWidth() - border;
          break;
      }

      // maxColumns 2 centres vertically, e.g. height 50 and image 30 give 10; 4 puts the image at
      // gap and 5 puts it above spacing; any other value leaves y at 0.
      switch(maxColumns)
      {
        case 2:
          currentY = (height - image.getHeight()) / 2;
          break;

        case 4:
          currentY = gap;
          break;

        case 5:
          currentY = height - image.getHeight() - spacing;
          break;

      }
      g.drawImage(image, currentX, currentY, 0);
    }
  }

  public final boolean isFocusable()
  {
    return false;
  }
}
