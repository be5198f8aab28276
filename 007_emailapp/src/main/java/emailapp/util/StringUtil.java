package emailapp.util;

import emailapp.widget.CanvasForm;
import emailapp.widget.FormItem;
import emailapp.widget.Widget;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/** Text helpers, packed resource ids and the key click of the application. */
public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** Splits at each separator; with trim each part is trimmed and empty parts are dropped. */
    public static String[] split(String s, char separator, boolean trim) {
        if (s == null) {
            return null;
        }
        Vector parts = new Vector();
        int start = 0;
        while (true) {
            int end = s.indexOf(separator, start);
            String part = end < 0 ? s.substring(start) : s.substring(start, end);
            if (trim) {
                part = part.trim();
            }
            if (!trim || part.length() > 0) {
                parts.addElement(part);
            }
            if (end < 0) {
                break;
            }
            start = end + 1;
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /** Joins the non-empty parts with the separator; with spaced a blank follows each separator. */
    public static String join(String[] parts, char separator, boolean spaced) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; parts != null && i < parts.length; i++) {
            if (isEmpty(parts[i])) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(separator);
                if (spaced) {
                    sb.append(' ');
                }
            }
            sb.append(parts[i]);
        }
        return sb.toString();
    }

    public static String removeChar(char c, String s) {
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) != c) {
                sb.append(s.charAt(i));
            }
        }
        return sb.toString();
    }

    /** Appends count copies of c. */
    public static void fillBuffer(StringBuffer sb, char c, short count) {
        for (int i = 0; i < count; i++) {
            sb.append(c);
        }
    }

    /** The text with line breaks normalised to '\n'; with trim, leading and trailing blanks go. */
    public static String toText(char[] chars, boolean trim) {
        String s = new String(chars);
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\r') {
                if (i + 1 < s.length() && s.charAt(i + 1) == '\n') {
                    continue;
                }
                c = '\n';
            }
            sb.append(c);
        }
        return trim ? sb.toString().trim() : sb.toString();
    }

    /**
     * One text item per row of the text: a paragraph wider than the form goes on over as many rows
     * as it needs, cut after a word. A paragraph with a web address or a phone number becomes a
     * link that opens it.
     */
    public static Widget[] appendTextItems(CanvasForm form, char[] chars, boolean focusable, boolean bold, short align) {
        String[] lines = split(toText(chars, false), '\n', false);
        Vector items = new Vector();
        Font font = bold ? Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM) : CanvasForm.defaultFont;
        int width = form.getWidth() - 2 * CanvasForm.leftMargin - 4;
        for (int i = 0; i < lines.length; i++) {
            String[] words = split(lines[i], ' ', true);
            Widget link = null;
            for (int w = 0; w < words.length && link == null; w++) {
                String word = trimPunctuation(words[w]);
                String lower = word.toLowerCase();
                if (lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("www.")) {
                    link = FormItem.createLink(form, lines[i], word, (short) 10);
                } else if (isPhoneNumber(lines[i].substring(lines[i].indexOf(words[w])))) {
                    link = FormItem.createLink(form, lines[i], phoneNumber(lines[i].substring(lines[i].indexOf(words[w]))),
                            (short) 11);
                }
            }
            if (link != null) {
                items.addElement(link);
                continue;
            }
            String rest = lines[i];
            do {
                int end = rest.length();
                while (end > 1 && font.stringWidth(rest.substring(0, end)) > width) {
                    int space = rest.lastIndexOf(' ', end - 1);
                    end = space > 0 ? space : end - 1;
                }
                FormItem item = FormItem.createTextItem(form, rest.substring(0, end), focusable, bold, 0, false);
                item.setAlignment(align);
                items.addElement(item);
                rest = rest.substring(end).trim();
            } while (rest.length() > 0);
        }
        Widget[] result = new Widget[items.size()];
        items.copyInto(result);
        return result;
    }

    private static String trimPunctuation(String word) {
        int end = word.length();
        while (end > 0 && ",.;:!?)".indexOf(word.charAt(end - 1)) >= 0) {
            end--;
        }
        return word.substring(0, end);
    }

    /** The phone number the text starts with: '+', digits and separators, 7 digits or more. */
    private static String phoneNumber(String text) {
        int end = 0;
        while (end < text.length() && "+0123456789 -()".indexOf(text.charAt(end)) >= 0) {
            end++;
        }
        return text.substring(0, end).trim();
    }

    private static boolean isPhoneNumber(String text) {
        String number = phoneNumber(text);
        int digits = 0;
        for (int i = 0; i < number.length(); i++) {
            digits += Character.isDigit(number.charAt(i)) ? 1 : 0;
        }
        return digits >= 7 && (number.charAt(0) == '+' || number.charAt(0) == '(' || Character.isDigit(number.charAt(0)));
    }

    /** Fonts are addressed by the size class in a packed id: 0x11022x are large icons. */
    public static Font getFont(int id) {
        return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                (id & 0xFFFFF0) == 0x110230 ? Font.SIZE_LARGE : Font.SIZE_MEDIUM);
    }

    /** A packed id: the base names a colour table, the index picks its entry. */
    public static int getResourceId(int base, int index) {
        return COLORS[((base & 0xF) + index) % COLORS.length];
    }

    private static final int[] COLORS = {0x000000, 0x1A3D7C, 0x7C1A1A, 0x1A7C3D, 0x5A2A7C};

    /**
     * Images are addressed by packed ids and load from "/img/<hex id>.png"; an id without a file
     * gives a blank placeholder of the icon size.
     */
    public static Image loadImage(int id) {
        try {
            InputStream in = StringUtil.class.getResourceAsStream("/img/" + Integer.toHexString(id) + ".png");
            if (in != null) {
                try {
                    return Image.createImage(in);
                } finally {
                    try {
                        in.close();
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
        }
        return Image.createImage(16, 16);
    }

    public static boolean isTouchScreen() {
        return false;
    }

    /** Key click; the device gives it no sound of its own. */
    public static void playClick() {
    }
}
