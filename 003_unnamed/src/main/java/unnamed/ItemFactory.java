package unnamed;

import java.util.Vector;

public final class ItemFactory {
    /**
     * Fixed command ids: 100 for OK and 101 for cancel.
     */
    public static int getOkId() {
        return 100;
    }

    public static int getCancelId() {
        return 101;
    }

    public static ParentRef createLabel(final int n) {
        final ParentRef parentRef;
        (parentRef = new ParentRef(AppUtil.getPropertyById(n), Resources.getFont("Font.smallWhite"))).setColor(Resources.getColor(64));
        return parentRef;
    }

    private static ParentRef createWhiteLabel(final String s) {
        final ParentRef parentRef;
        (parentRef = new ParentRef(s, Resources.getFont("Font.smallWhite"))).setColor(Resources.getColor(65));
        return parentRef;
    }

    public static Component createTextItem(final int n, final String s) {
        return new SplitPanel(createLabel(n), createWhiteLabel(s), 5);
    }

    public static Component createChoiceItem(final int n, final FixedPoint fixedPoint) {
        return new SplitPanel(createLabel(n), new DifficultyItem(fixedPoint, false), 5);
    }

    public static TextField addTextField(final Panel panel, final int n, final String s, final int n2, final int n3) {
        final TextField textField = new TextField(s, n2, n3);
        panel.add(createLabel(n));
        panel.add(textField);
        // A 6 by 6 spacer follows each field so that consecutive fields stay apart.
        panel.add(new SpacerItem(6, 6));
        return textField;
    }
    
    // Splits text into lines no wider than the given width; the last allowed line ends with "...".
    public static Vector wrapText(final String s, final BitmapFont bitmapFont, final int n, final int n2) {
        // n is the maximum line width and n2 the maximum number of lines. At most n2 lines are
        // returned.
        final Vector vector = new Vector(n2);
        final char[] charArray = AppUtil.toCharArray(s);
        final StringBuffer sb = new StringBuffer(300);
        int n3 = 0;
        for (int i = 0; i < s.length(); ++i) {
            final char c = charArray[i];
            // The char that overflows a line goes to the next line.
            if ((n3 += bitmapFont.charWidth(c)) > n) {
                // With n2 - 1 lines already stored, the current line's last char is swapped for
                // "..." and the rest of the text is dropped. With n2 = 1 this happens on the first
                // overflow.
                if (vector.size() + 1 >= n2) {
                    sb.deleteCharAt(sb.length() - 1);
                    sb.append("...");
                    break;
                }
                vector.addElement(sb.toString());
                sb.setLength(0);
                n3 = bitmapFont.charWidth(c);
            }
            sb.append(c);
        }
        // The last line is always added, so empty text yields one empty line.
        vector.addElement(sb.toString());
        return vector;
    }
}
