import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** The game's text: the device's small fonts, drawn in white. Index 0 is bold, others plain. */
public class GameFont {
  public static Font getFont(int index) {
    return Font.getFont(Font.FACE_PROPORTIONAL, index == 0 ? Font.STYLE_BOLD : Font.STYLE_PLAIN, Font.SIZE_SMALL);
  }

  public static int stringWidth(int index, String text) {
    return getFont(index).stringWidth(text);
  }

  /** Draws in white and leaves the Graphics' colour as it was. */
  public static void drawString(int index, String text, Graphics g, int x, int y, int anchor) {
    int colour = g.getColor();
    g.setFont(getFont(index));
    g.setColor(0xFFFFFF);
    g.drawString(text, x, y, anchor);
    g.setColor(colour);
  }

  /**
   * Joins the pieces into one text and breaks it into lines no wider than width: at each "<BR>"
   * and between words. Returns the lines as Strings.
   */
  public static Object[] wrapText(int index, String[] text, int width) {
    Font font = getFont(index);
    StringBuffer all = new StringBuffer();
    for (int i = 0; i < text.length; i++) {
      all.append(text[i]).append(' ');
    }
    Vector lines = new Vector();
    String rest = all.toString();
    while (rest != null) {
      int br = rest.indexOf("<BR>");
      String paragraph = br < 0 ? rest : rest.substring(0, br);
      rest = br < 0 ? null : rest.substring(br + 4);
      String line = "";
      int start = 0;
      while (start <= paragraph.length()) {
        int end = paragraph.indexOf(' ', start);
        if (end < 0) {
          end = paragraph.length();
        }
        String word = paragraph.substring(start, end);
        start = end + 1;
        if (word.length() == 0) {
          continue;
        }
        String longer = line.length() == 0 ? word : line + " " + word;
        if (font.stringWidth(longer) > width && line.length() > 0) {
          lines.addElement(line);
          line = word;
        } else {
          line = longer;
        }
      }
      lines.addElement(line);
    }
    Object[] result = new Object[lines.size()];
    lines.copyInto(result);
    return result;
  }
}
