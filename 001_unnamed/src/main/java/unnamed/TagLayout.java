/*
 * Parses a tag string of Digit, String and Gap segments into parallel kind and text vectors,
 * measures the total width once in the constructor, and draw paints a frame centred in totalWidth,
 * then lays the segments out left to right. Digits draw on a background image or in a box of text
 * width plus 4, and '#' or '*' use a glyph image when one is available. Gaps add a parsed pixel
 * count, 5 by default. draw should get the same digitBg and font as the constructor, since
 * textWidth was measured with them.
 */
package unnamed;

import java.util.Vector;

public final class TagLayout {
  private static int defaultGap = 5;
  private static int topPadding = 6;
  private static int gapWidth = 5;
  private static int rowSpacing = 4;
  private static int columnSpacing = 3;
  private static final Integer digitKind = new Integer(0);
  private static final Integer stringKind = new Integer(1);
  private static final Integer gapKind = new Integer(2);
  private Vector segmentKinds = new Vector();
  private Vector segmentTexts = new Vector();
  private int textWidth;
  private int layoutHeight;

  public TagLayout(String tagSpec, RouteHost digitBg, TextLayoutSource font) {
    // Without a font nothing is parsed, so width and height stay 0.
    if (font == null) {
      return;
    }

    parseSegments(tagSpec, segmentKinds, segmentTexts);
    textWidth = measureWidth(digitBg, font);
    // Height is 4 + 3 padding plus the taller of background and font, e.g. 7 + max(16, 12) = 23;
    // with no background it is only the font height.
    layoutHeight = rowSpacing + columnSpacing;
    if (digitBg != null) {
      layoutHeight += Math.max(digitBg.getHeight(), font.getHeight());
    } else {
      layoutHeight = font.getHeight();
    }
  }

  public final void draw(GraphicsCanvas canvas, RouteHost digitBg, int digitColor, int textColor, TextLayoutSource font, ContextFactory clip, int y, int totalWidth) {
    int startX = (totalWidth - textWidth) >> 1;
    BorderPainter.paintFrame(canvas, clip, startX, y, textWidth, layoutHeight);
    int by = y + (layoutHeight / 2);
    int bx = startX + topPadding;
    for (int s = 0; s < segmentKinds.size(); s++) {
      Integer kind = (Integer) segmentKinds.elementAt(s);
      String text = (String) segmentTexts.elementAt(s);
      // Identity comparison works because parseSegments only stores the three shared Integer
      // constants.
      if (kind == digitKind) {
        drawn:
        {
          if (text != null && text.length() != 0) {
            // '#' and '*' use their own glyph images when available
            if (text.equals("#") || text.equals("*")) {
              int glyph = text.equals("#")?58:149;
              RouteHost glyphImage;
              if ((glyphImage = FontFactory.create(glyph, 0)) != null) {
                canvas.drawImage(glyphImage, bx, by, 6);
                bx += glyphImage.getSize();
                break drawn;
              }
            }

            canvas.setColor(digitColor);
            canvas.setFont(font);
            int cellWidth = digitBg != null ? digitBg.getSize() : font.stringWidth(text) + 4;
            if (digitBg != null) {
              canvas.drawImage(digitBg, bx, by, 6);
            }
            // Text is centred inside the digit background, or inside its text width plus 4 without one.
            canvas.drawString(text, bx + (cellWidth - font.stringWidth(text)) / 2, by, 6);
            bx += cellWidth;
          }
        }
      } else if (kind == stringKind) {
        canvas.setFont(font);
        canvas.setColor(textColor);
        canvas.drawString(text, bx, by, 6);
        bx += font.stringWidth(text);
      } else if (kind == gapKind) {
        int gapValue = defaultGap;
        if (text != null && text.length() > 0) {
          try {
            gapValue = Integer.parseInt(text);
          } catch (Exception ex) {
          }
        }

        bx += gapValue;
      }
    }

  }

  private void parseSegments(String tag, Vector kinds, Vector texts) {
    int open = tag.indexOf("<");
    // Needs two characters after '<'; the character after it picks the kind, with anything other
    // than S or G taken as a digit. Text before '<' is skipped and an unclosed tag ends parsing.
    if (open != -1 && open <= (tag.length() - 3)) {
      String closeTag = "</Digit>";
      Integer kind = digitKind;
      char nextChar = tag.charAt(open + 1);
      if (nextChar == 'S') {
        closeTag = "</String>";
        kind = stringKind;
      } else if (nextChar == 'G') {
        closeTag = "</Gap>";
        kind = gapKind;
      }

      int close = tag.indexOf(closeTag, open + 1);
      if (close != -1) {
        kinds.addElement(kind);
        // closeTag length minus 1 equals the opening tag's length: for "<Digit>5</Digit>" the text
        // runs from 7 to 8, giving "5".
        texts.addElement(tag.substring(open + closeTag.length() - 1, close));
        parseSegments(tag.substring(close + closeTag.length()), kinds, texts);
      }

    }
  }

  private int measureWidth(RouteHost digitBg, TextLayoutSource font) {
    // Starts with 6 left padding and 5 right gap; e.g. one digit of text width 6 without a
    // background plus a gap of 10 gives 11 + 10 + 10 = 31.
    int total = topPadding + gapWidth;

    for (int s = 0; s < segmentKinds.size(); s++) {
      Integer kind = (Integer) segmentKinds.elementAt(s);
      String val = (String) segmentTexts.elementAt(s);
      if (kind == digitKind) {
        if (digitBg != null) {
          total += digitBg.getSize();
        } else {
          total += font.stringWidth(val) + 4;
        }
      } else if (kind == stringKind) {
        total += font.stringWidth(val);
      } else if (kind == gapKind) {
        int extraGap = defaultGap;
        if (val != null && val.length() > 0) {
          try {
            extraGap = Integer.parseInt(val);
          } catch (Exception ex) {
          }
        }

        total += extraGap;
      }
    }

    return total;
  }

  public final int getLayoutHeight() {
    return layoutHeight;
  }
}
