/*
 * Text item that wraps its string to its own width. showMessage and setAlign, which gives the
 * width, trigger rewrap. rewrap refills lines and then fixes minHeight and the height from the
 * line count. The sizes start flexible so that ContainerLayout supplies a width, and after the
 * first wrap the height becomes fixed.
 */
package unnamed;

import java.util.Vector;

public final class WrappedTextItem extends AbstractWidget
  implements TextConsumer
{
  private String text;
  public Vector lines = new Vector();

  public WrappedTextItem(String text, int x, WidgetFactory style)
  {
    this(text, 0, x, style);
  }

  private WrappedTextItem(String text, int rows, int x, WidgetFactory style)
  {
    super(x, (Window)style);
    focusable = false;
    // No upper limit on height; as wide as the layout gives, so that the text wraps to it.
    minHeight = Integer.MAX_VALUE;
    minWidth = Integer.MAX_VALUE;
    setFontStyle(style.getSelected());
    showMessage(text);
  }

  private void rewrap()
  {
    Object object = null;

    // Only the width between the paddings is available for text.
    int availableW = width - paddingRight - paddingLeft;
    
    lines.removeAllElements();
    TextLayoutSource font = getFontStyle();
    // With no font or no text, lines stays empty and the height is left unchanged.
    if ((font != null) && (text != null)) {
      // Text is wrapped only when it is too wide; otherwise it stays on a single line.
      if (font.stringWidth(text) > availableW) {
        TextUtil.wrapText(text, font, availableW, lines);
      } else {
        lines.addElement(text);
      }
      
      int lineH = font.getHeight() + lineSpacing;
      // No spacing follows the last line. For 3 lines of font height 12 with spacing 2 and
      // paddings 4 and 4: 3*14+8-2 = 48.
      int h = lines.size() * lineH + paddingBottom + paddingTop - lineSpacing;
      if (h < 0) {
        h = 0;
      }
      
      minHeight = h;
      setSpacing(h);
    }
  }
  
  public final void setAlign(int width) {
    // Wrapping is redone only when the width actually changes.
    if (width != this.width) {
      super.setAlign(width);
      rewrap();
    }
  }

  public final void showMessage(String text) {
    String str = this.text;
    this.text = text;
    // != compares references, so an equal but distinct string still rewraps, and nothing is
    // wrapped until the width is positive.
    if ((this.width > 0) && (str != this.text))
      rewrap();
  }
}
