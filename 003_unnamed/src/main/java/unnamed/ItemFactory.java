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

    public static ParentRef createLabel(final int textId) {
        final ParentRef parentRef;
        (parentRef = new ParentRef(AppUtil.getPropertyById(textId), Resources.getFont("Font.smallWhite"))).setColor(Resources.getColor(64));
        return parentRef;
    }

    private static ParentRef createWhiteLabel(final String text) {
        final ParentRef parentRef;
        (parentRef = new ParentRef(text, Resources.getFont("Font.smallWhite"))).setColor(Resources.getColor(65));
        return parentRef;
    }

    public static Component createTextItem(final int labelId, final String text) {
        return new SplitPanel(createLabel(labelId), createWhiteLabel(text), 5);
    }

    public static Component createChoiceItem(final int labelId, final FixedPoint level) {
        return new SplitPanel(createLabel(labelId), new DifficultyItem(level, false), 5);
    }

    public static TextField addTextField(final Panel panel, final int labelId, final String value, final int format, final int maxLength) {
        final TextField textField = new TextField(value, format, maxLength);
        panel.add(createLabel(labelId));
        panel.add(textField);
        // A 6 by 6 spacer follows each field so that consecutive fields stay apart.
        panel.add(new SpacerItem(6, 6));
        return textField;
    }
    
    // Splits text into lines no wider than the given width; the last allowed line ends with "...".
    public static Vector wrapText(final String text, final BitmapFont bitmapFont, final int maxWidth, final int maxLines) {
        // At most maxLines lines are returned.
        final Vector vector = new Vector(maxLines);
        final char[] charArray = AppUtil.toCharArray(text);
        final StringBuffer sb = new StringBuffer(300);
        int lineWidth = 0;
        for (int i = 0; i < text.length(); ++i) {
            final char c = charArray[i];
            // The char that overflows a line goes to the next line.
            if ((lineWidth += bitmapFont.charWidth(c)) > maxWidth) {
                // With maxLines - 1 lines already stored, the current line's last char is swapped
                // for "..." and the rest of the text is dropped. With maxLines = 1 this happens on
                // the first overflow.
                if (vector.size() + 1 >= maxLines) {
                    sb.deleteCharAt(sb.length() - 1);
                    sb.append("...");
                    break;
                }
                vector.addElement(sb.toString());
                sb.setLength(0);
                lineWidth = bitmapFont.charWidth(c);
            }
            sb.append(c);
        }
        // The last line is always added, so empty text yields one empty line.
        vector.addElement(sb.toString());
        return vector;
    }
}
