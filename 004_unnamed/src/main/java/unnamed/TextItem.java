/*
 * A single-line text label that never takes focus. setText prepares the rendered line once, and
 * paint fills the background and draws that line placed by minColumns (horizontal) and maxColumns
 * (vertical). Its natural size is the text width plus inset and border across and one line height
 * plus gap and spacing down.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextItem extends Widget
{
  private String text;
  private TextLine renderedText;

  public final boolean isFocusable()
  {
    return false;
  }

  private TextItem(final String s,
            final int anchor,
            final int position,
            final int width,
            final int gap)
  {
    super();

    // anchor, position and gap are not used; only width is, as the inset.
    setText(s);

    this.setInset(width);
    // The default placement is left (1) and bottom (5); the public constructors pass 1 as width,
    // so the inset is 1.
    this.maxColumns = 5;
    this.minColumns = 1;
  }

  public TextItem()
  {
    this("");
  }

  public TextItem(final String s)
  {
    this(s, 1, 1, 1, 1);
  }

  public final void setText(final String s)
  {
    this.text = s;
    // Null or empty text leaves renderedText null, so paint then only fills the background.
    if(text != null && !text.equals(""))
    {
      renderedText = WrappedText.makeLine(text);
    }
    else
    {
      renderedText = null;
    }
  }

  public final int getAnchor()
  {
    return anchor == -1 ? (WrappedText.textWidth(text) + inset + border) : anchor;
  }

  public final int getCount()
  {
    return count == -1 ? (gap + spacing + WrappedText.getLineHeight()) : count;
  }

  public final void paint(final Graphics g)
  {
    int currentX = 0;
    int currentY = 0;

    g.setColor(backgroundColor);
    g.fillRect(0, 0, width, height);

    if(renderedText != null)
    {
      switch(minColumns)
      {
        case 1:
          currentX = inset;
          break;

        case 2:
          // Centres between inset and border: width 100, inset 1, border 1 and text 40 give 1 +
          // (100 - 40 - 1 - 1) / 2 = 30.
          currentX = inset + (width - renderedText.width - inset - border) / 2;
          break;

        case 3:
          currentX = width - renderedText.width - border;
          break;
      }

      switch(maxColumns)
      {
        case 4:
          currentY = gap;
          break;

        case 2:
          // Centres the line between gap and spacing rather than across the whole height.
          currentY = gap + (height - gap - WrappedText.getLineHeight() - spacing) / 2;
          break;

        case 5:
          currentY = height - WrappedText.getLineHeight() - spacing;
          break;

      }
      WrappedText.drawLine(g, renderedText, foregroundColor, currentX, currentY);
    }

    // The frame is never drawn for plain text
    if(false)
    {
      g.setColor(alpha);
      g.drawRect(0, 0, width - 1, height - 1);
    }
  }
}
