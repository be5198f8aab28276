/*
 * Font-like source of text metrics (height, ascent, descent, character and string widths) and
 * style, able to draw single characters and expose a native font.
 */
package unnamed;

public abstract interface TextLayoutSource
{
  public abstract int getLineCount();

  public abstract boolean isWrapped();

  /**
   * WrappedTextItem adds its lineSpacing to this value to get the step between lines.
   */
  public abstract int getHeight();

  public abstract int getAscent();

  public abstract int getDescent();

  public abstract int charWidth(char ch);

  public abstract int charsWidth(char[] chars, int offset, int length);

  public abstract int stringWidth(String text);

  public abstract boolean isBold();

  public abstract void drawChar(char ch, int x, int y, int anchor, GraphicsCanvas canvas);

  public abstract Object getNativeFont();

  /** True when the text is drawn by the native font of getNativeFont. */
  public abstract boolean isEmpty();
}
