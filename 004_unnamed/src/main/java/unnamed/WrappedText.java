package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Widget that breaks its text into TextLine rows of bitmap glyphs from the shared static font. An
 * optional icon at the top left narrows the rows beside it.
 */
public final class WrappedText extends Widget {
    private static Font font;
    private String text;
    private Vector lines;
    private Image sideIcon = null;
    
    /**
     * Each row takes the font height plus 2 pixels of leading. This reads the static font, so
     * initFont must have run before any WrappedText is built.
     */
    private int lineHeight = 2 + getLineHeight();
    
    public final boolean isFocusable() {
        return false;
    }
    
    public static int textWidth(final String s) {
        return totalWidth(toGlyphs(s));
    }
    
    private int getContentWidth() {
        return width - inset - border;
    }
    
    public static int getLineHeight() {
        return WrappedText.font.height;
    }
    
    public static TextLine makeLine(final String s) {
        final Glyph[] toGlyphs = toGlyphs(s);
        return new TextLine(toGlyphs, totalWidth(toGlyphs), WrappedText.font.height);
    }
    
    public WrappedText() {
        this("");
    }
    
    // True when the given line overlaps the icon vertically
    private boolean isBesideIcon(final int i) {
        if (sideIcon != null) {
            final int gap = this.gap;
            final int n = gap + sideIcon.getHeight();
            // Row i starts at i * lineHeight + gap. With lineHeight 12, gap 2 and a 20-pixel icon,
            // rows 0 and 1 overlap it, while row 2 (starting at 26, past 22) does not.
            final int n2 = i * lineHeight + this.gap;
            if (n2 + lineHeight >= gap && n2 <= n) {
                return true;
            }
        }
        return false;
    }
    
    public static void initFont() {
        if ("yes".equals("yes")) {
            WrappedText.font = Font.defaultFont();
        }
        else if (!UiManager.isCompact()) {
            WrappedText.font = Font.normalFont();
        }
        else {
            WrappedText.font = Font.compactFont();
        }
    }
    
    /**
     * Sums glyph widths plus one pixel between neighbours and none after the last, so widths 3, 4,
     * 5 give 14. The sum is kept in a short.
     */
    private static short totalWidth(final Glyph[] array) {
        short n = 0;
        for (short n2 = 0; n2 < array.length; ++n2) {
            n += array[n2].width;
            if (n2 < array.length - 1) {
                ++n;
            }
        }
        return n;
    }
    
    /**
     * Uses the same spacing as totalWidth, but characters the font lacks add nothing. toGlyphs
     * draws those as spaces, so this can come out narrower than the drawn line.
     */
    public static int measureWidth(final String s) {
        int n = 0;
        final char[] charArray = s.toCharArray();
        for (int i = 0; i < s.length(); ++i) {
            final Glyph glyph = WrappedText.font.glyph(charArray[i]);
            if (glyph != null) {
                n += glyph.width;
                if (i < s.length() - 1) {
                    ++n;
                }
            }
        }
        return n;
    }
    
    /**
     * Produces one glyph per character. Characters the font lacks become the space glyph, so the
     * font needs a glyph for ' '.
     */
    private static Glyph[] toGlyphs(final String s) {
        final char[] charArray = s.toCharArray();
        final Glyph[] array = new Glyph[s.length()];
        for (int i = 0; i < s.length(); ++i) {
            final Glyph glyph = WrappedText.font.glyph(charArray[i]);
            if (glyph == null) {
                array[i] = WrappedText.font.glyph(' ');
            }
            else {
                array[i] = glyph;
            }
        }
        return array;
    }
    
    /**
     * Draws from x = n at top y = n2, advancing by each glyph's width plus 1. Color -1 picks the
     * light glyph sheet and any other value the dark one, and the pixels come from that sheet.
     * Spaces are not drawn but still advance.
     */
    public static void drawLine(final Graphics graphics, final TextLine textLine, final int color, int n, final int n2) {
        graphics.setColor(color);
        if (textLine != null) {
            final Glyph[] glyphs = textLine.glyphs;
            if (glyphs != null) {
                for (short n3 = 0; n3 < glyphs.length; ++n3) {
                    final Glyph glyph = glyphs[n3];
                    if (glyph != null) {
                        final int width = glyph.width;
                        Image image;
                        if (color == -1) {
                            image = WrappedText.font.imageLight;
                        }
                        else {
                            image = WrappedText.font.imageDark;
                        }
                        // If drawRegion throws, the error is dropped and that glyph's advance is
                        // skipped.
                        try {
                            if (!glyph.text.equals(" ")) {
                                graphics.drawRegion(image, glyph.sourceX, 0, glyph.width, WrappedText.font.height, 0, n, n2, 0);
                            }
                            n += width + 1;
                        }
                        catch (Exception ex) {}
                    }
                }
            }
        }
    }
    
    /**
     * Width -1 means not yet laid out and keeps the previous lines, while width 0 or empty text
     * leaves none. Tokens from UiManager.wrapText are fed in order with the running row index,
     * which wrapWord needs to narrow rows beside the icon.
     */
    private void updateLines() {
        if (width != -1) {
            lines.removeAllElements();
            if (width != 0 && text != null && !"".equals(text)) {
                final StringBuffer sb = new StringBuffer();
                final Vector wrapText = UiManager.wrapText(text);
                int wrapWord = 0;
                for (int i = 0; i < wrapText.size(); ++i) {
                    wrapWord = this.wrapWord((String)wrapText.elementAt(i), wrapWord, lines, sb);
                }
                // Flush the last, unterminated row.
                if (sb.length() > 0) {
                    lines.addElement(makeLine(sb.toString()));
                }
            }
        }
    }
    
    // Adds a word to the current line, breaking lines as needed; returns the new line index
    private int wrapWord(final String s, int n, final Vector vector, final StringBuffer sb) {
        int n2 = 0;
        int contentWidth;
        if (this.isBesideIcon(n)) {
            contentWidth = this.getContentWidth() - sideIcon.getWidth();
        }
        else {
            contentWidth = this.getContentWidth();
        }
        // A newline token always ends the row, so consecutive newlines make empty rows.
        if (s.equals("\n")) {
            vector.addElement(makeLine(sb.toString()));
            sb.delete(0, sb.length());
            ++n;
        }
        else {
            if (sb.length() != 0) {
                // Measuring the two parts separately misses the one-pixel gap at the join: widths
                // 10 and 5 sum to 15, but the joined line measures 16.
                n2 = measureWidth(sb.toString());
            }
            final int measureWidth = measureWidth(s);
            // A word wider than a whole row is split at the longest prefix that fits the room
            // left. A prefix over 3 characters stays on this row and the rest continues on the
            // next. A shorter prefix is not split off, and the whole word is retried on a fresh
            // row.
            if (measureWidth > contentWidth) {
                int measureWidth2 = 0;
                int n3 = 1;
                final int n4 = contentWidth - n2;
                while (n3 <= s.length()) {
                    measureWidth2 = measureWidth(s.substring(0, n3));
                    if (measureWidth2 > n4) {
                        final int n5 = n3 - 1;
                        if (n5 > 3) {
                            sb.append(s.substring(0, n5));
                            vector.addElement(makeLine(sb.toString()));
                            sb.delete(0, sb.length());
                            return this.wrapWord(s.substring(n5, s.length()), n + 1, vector, sb);
                        }
                        vector.addElement(makeLine(sb.toString()));
                        sb.delete(0, sb.length());
                        return this.wrapWord(s, n + 1, vector, sb);
                    }
                    else {
                        ++n3;
                    }
                }
                throw new IllegalArgumentException("Invalid word length: " + measureWidth2);
            }
            // The word fits a row but not the remaining room, so this row ends and the word is
            // retried at the next index, whose width may differ once past the icon.
            if (measureWidth + n2 > contentWidth) {
                vector.addElement(makeLine(sb.toString()));
                sb.delete(0, sb.length());
                return this.wrapWord(s, n + 1, vector, sb);
            }
            sb.append(s);
        }
        return n;
    }
    
    /**
     * Rows start at y = gap and step by lineHeight. Rows entirely above the clip are skipped, and
     * the loop stops at the first row starting below it.
     */
    public final void paint(final Graphics graphics) {
        graphics.setColor(backgroundColor);
        graphics.fillRect(0, 0, width, height);
        if (sideIcon != null) {
            graphics.drawImage(sideIcon, 2 * inset, gap, 0);
        }
        final int getClipY = graphics.getClipY();
        final int n = getClipY + graphics.getClipHeight();
        int n2 = gap;
        for (int i = 0; i < lines.size(); ++i) {
            final TextLine textLine = (TextLine)lines.elementAt(i);
            if (n2 > n) {
                break;
            }
            if (n2 <= n && n2 + textLine.height >= getClipY) {
                int n3 = 0;
                final int width = textLine.width;
                // minColumns sets the alignment: 1 is left at inset, 2 is centred, and 3 is right
                // against border. Any other value draws at x = 0.
                switch (minColumns) {
                    case 1: {
                        n3 = inset;
                        break;
                    }
                    case 2: {
                        n3 = (this.width - width) / 2;
                        break;
                    }
                    case 3: {
                        n3 = this.width - width - border;
                        break;
                    }
                }
                int n4 = 0;
                // Rows beside the icon shift right by the icon width plus 2 * inset, the icon's
                // own x offset.
                if (this.isBesideIcon(i)) {
                    n4 = sideIcon.getWidth() + 2 * inset;
                }
                drawLine(graphics, textLine, foregroundColor, n3 + n4, n2);
            }
            n2 += lineHeight;
        }
    }
    
    /**
     * -1 means no anchor was set, and 50 is then the default.
     */
    public final int getAnchor() {
        if (anchor != -1) {
            return anchor;
        }
        return 50;
    }
    
    /**
     * A single row leaves out the 2-pixel leading, while several rows take lineHeight each. With
     * font 10 and three rows this gives gap + spacing + 36. No rows gives 0.
     */
    public final int getCount() {
        if (count == -1) {
            if (lines.size() != 0) {
                if (lines.size() == 1) {
                    return gap + spacing + getLineHeight();
                }
                return gap + spacing + lineHeight * lines.size();
            }
        }
        else {
            return count;
        }
        return 0;
    }
    
    /**
     * Null counts as empty, and one trailing newline is dropped. A text of only "\n" leaves the
     * previous text in place.
     */
    public final void setText(String text) {
        if (text == null) {
            text = "";
        }
        if (text.endsWith("\n")) {
            if (text.length() != 1) {
                this.text = text.substring(0, text.length() - 1);
            }
        }
        else {
            this.text = text;
        }
        this.updateLines();
    }
    
    public final void setWidth(final int n) {
        // Wrapping depends on width, so the lines are rebuilt.
        super.setWidth(n);
        this.updateLines();
    }
    
    public final void setIcon(final Image sideIcon) {
        // The icon narrows rows, so the lines are rebuilt.
        this.sideIcon = sideIcon;
        this.updateLines();
    }
    
    public WrappedText(final String s) {
        // lines must exist before setText, which rebuilds it.
        lines = new Vector();
        setText(s);
        setGap(2);
        setWidth(-1);
    }
    
    /**
     * n is the foreground color.
     */
    public WrappedText(final String s, final int backgroundColor, final int n) {
        this(s);
        this.backgroundColor = backgroundColor;
        setForegroundColor(n);
    }
    
    public final void setLineSpacing(final int n) {
        setInset(n);
    }
}
