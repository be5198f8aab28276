/*
 * A widget that word-wraps a string into lines of glyphs from one shared bitmap font and paints
 * the lines that fall inside the clip. setText, setWidth and setIcon each rebuild the lines.
 * updateLines splits the text with UiManager.wrapText and hands each piece to wrapWord, which
 * fills a shared buffer and emits a TextLine whenever the next piece does not fit. The static
 * helpers build and measure TextLines for other widgets. initFont must run before any instance is
 * made, because the lineHeight field and getLineHeight read the static font.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WrappedText extends Widget {
    private static Font font;
    private String text;
    private Vector lines;
    private Image sideIcon = null;
    
    /**
     * Row pitch: the font height plus 2 pixels of spacing between lines.
     */
    private int lineHeight = 2 + getLineHeight();
    
    public final boolean isFocusable() {
        return false;
    }
    
    public static int textWidth(final String s) {
        return totalWidth(toGlyphs(s));
    }
    
    private int getContentWidth() {
        // Width left for text after the inset and the border.
        return width - inset - border;
    }
    
    public static int getLineHeight() {
        return WrappedText.font.height;
    }
    
    public static TextLine makeLine(final String s) {
        final Glyph[] glyphs = toGlyphs(s);
        return new TextLine(glyphs, totalWidth(glyphs), WrappedText.font.height);
    }
    
    public WrappedText() {
        this("");
    }
    
    // True when the given line overlaps the icon vertically
    private boolean isBesideIcon(final int i) {
        if (sideIcon != null) {
            final int iconTop = this.gap;
            final int iconBottom = iconTop + sideIcon.getHeight();
            // Rows start at gap and are lineHeight apart. With lineHeight 12, gap 2 and a 20-pixel
            // icon, row 0 (top 2) and row 1 (top 14) reach the icon, which ends at 22, while row 2
            // (top 26) does not.
            final int rowTop = i * lineHeight + this.gap;
            if (rowTop + lineHeight >= iconTop && rowTop <= iconBottom) {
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
    
    private static short totalWidth(final Glyph[] array) {
        // Adds the glyph widths plus one pixel between neighbours, so widths 5, 4 and 6 give 17.
        // The sum is kept in a short.
        short total = 0;
        for (short i = 0; i < array.length; ++i) {
            total += array[i].width;
            if (i < array.length - 1) {
                ++total;
            }
        }
        return total;
    }
    
    public static int measureWidth(final String s) {
        int total = 0;
        final char[] charArray = s.toCharArray();
        // Unlike toGlyphs, this adds no width for characters the font lacks, so such a string can
        // measure narrower than textWidth reports.
        for (int i = 0; i < s.length(); ++i) {
            final Glyph glyph = WrappedText.font.glyph(charArray[i]);
            if (glyph != null) {
                total += glyph.width;
                if (i < s.length() - 1) {
                    ++total;
                }
            }
        }
        return total;
    }
    
    private static Glyph[] toGlyphs(final String s) {
        final char[] charArray = s.toCharArray();
        final Glyph[] array = new Glyph[s.length()];
        for (int i = 0; i < s.length(); ++i) {
            final Glyph glyph = WrappedText.font.glyph(charArray[i]);
            // Characters the font has no glyph for are drawn as spaces.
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
     * Draws from x at top y, advancing by each glyph's width plus 1. Color -1 picks the
     * light glyph sheet and any other value the dark one, and the pixels come from that sheet.
     * Spaces are not drawn but still advance.
     */
    public static void drawLine(final Graphics graphics, final TextLine textLine, final int color, int x, final int y) {
        graphics.setColor(color);
        if (textLine != null) {
            final Glyph[] glyphs = textLine.glyphs;
            if (glyphs != null) {
                for (short i = 0; i < glyphs.length; ++i) {
                    final Glyph glyph = glyphs[i];
                    if (glyph != null) {
                        final int width = glyph.width;
                        Image image;
                        if (color == -1) {
                            image = WrappedText.font.imageLight;
                        }
                        else {
                            image = WrappedText.font.imageDark;
                        }
                        try {
                            if (!glyph.text.equals(" ")) {
                                graphics.drawRegion(image, glyph.sourceX, 0, glyph.width, WrappedText.font.height, 0, x, y, 0);
                            }
                            x += width + 1;
                        }
                        catch (Exception ex) {}
                    }
                }
            }
        }
    }
    
    private void updateLines() {
        // Width -1 means not yet laid out, so the old lines are kept. Width 0 or empty text leaves
        // no lines.
        if (width != -1) {
            lines.removeAllElements();
            if (width != 0 && text != null && !"".equals(text)) {
                final StringBuffer sb = new StringBuffer();
                final Vector wrapText = UiManager.wrapText(text);
                // lineIndex carries across pieces so wrapWord knows which rows sit beside the
                // icon.
                int lineIndex = 0;
                for (int i = 0; i < wrapText.size(); ++i) {
                    lineIndex = this.wrapWord((String)wrapText.elementAt(i), lineIndex, lines, sb);
                }
                // Text left in the buffer after the last piece becomes the final line.
                if (sb.length() > 0) {
                    lines.addElement(makeLine(sb.toString()));
                }
            }
        }
    }
    
    // Adds a word to the current line, breaking lines as needed; returns the new line index
    private int wrapWord(final String word, int lineIndex, final Vector vector, final StringBuffer sb) {
        int lineWidth = 0;
        int contentWidth;
        // Rows beside the icon lose the icon's width.
        if (this.isBesideIcon(lineIndex)) {
            contentWidth = this.getContentWidth() - sideIcon.getWidth();
        }
        else {
            contentWidth = this.getContentWidth();
        }
        // A newline piece ends the current line, even an empty one, and starts the next.
        if (word.equals("\n")) {
            vector.addElement(makeLine(sb.toString()));
            sb.delete(0, sb.length());
            ++lineIndex;
        }
        else {
            if (sb.length() != 0) {
                lineWidth = measureWidth(sb.toString());
            }
            final int wordWidth = measureWidth(word);
            // A piece wider than a whole line is split at the longest prefix that fits the room
            // left. If more than 3 characters fit, they finish this line and the rest wraps;
            // otherwise the line ends and the whole piece is retried on the next. For example,
            // content 50 and line width 30 leave 20. With 4-pixel glyphs an n-character prefix
            // measures 5n - 1, so 4 characters fit and close the line.
            if (wordWidth > contentWidth) {
                int prefixWidth = 0;
                int prefixLength = 1;
                final int room = contentWidth - lineWidth;
                while (prefixLength <= word.length()) {
                    prefixWidth = measureWidth(word.substring(0, prefixLength));
                    if (prefixWidth > room) {
                        final int fitLength = prefixLength - 1;
                        if (fitLength > 3) {
                            sb.append(word.substring(0, fitLength));
                            vector.addElement(makeLine(sb.toString()));
                            sb.delete(0, sb.length());
                            return this.wrapWord(word.substring(fitLength, word.length()), lineIndex + 1, vector, sb);
                        }
                        vector.addElement(makeLine(sb.toString()));
                        sb.delete(0, sb.length());
                        return this.wrapWord(word, lineIndex + 1, vector, sb);
                    }
                    else {
                        ++prefixLength;
                    }
                }
                throw new IllegalArgumentException("Invalid word length: " + prefixWidth);
            }
            // A piece that fits a line but not the room left on this one goes to a fresh line.
            if (wordWidth + lineWidth > contentWidth) {
                vector.addElement(makeLine(sb.toString()));
                sb.delete(0, sb.length());
                return this.wrapWord(word, lineIndex + 1, vector, sb);
            }
            // Pieces are appended as they come, with no separator added.
            sb.append(word);
        }
        return lineIndex;
    }
    
    public final void paint(final Graphics graphics) {
        graphics.setColor(backgroundColor);
        graphics.fillRect(0, 0, width, height);
        if (sideIcon != null) {
            graphics.drawImage(sideIcon, 2 * inset, gap, 0);
        }
        // Lines outside the clip are skipped, and the loop stops at the first line that starts
        // below it.
        final int clipTop = graphics.getClipY();
        final int clipBottom = clipTop + graphics.getClipHeight();
        int y = gap;
        for (int i = 0; i < lines.size(); ++i) {
            final TextLine textLine = (TextLine)lines.elementAt(i);
            if (y > clipBottom) {
                break;
            }
            if (y <= clipBottom && y + textLine.height >= clipTop) {
                int x = 0;
                final int width = textLine.width;
                // minColumns picks the alignment: 1 is left at the inset, 2 is centred and 3 is
                // right at the border. Any other value draws at x 0.
                switch (minColumns) {
                    case 1: {
                        x = inset;
                        break;
                    }
                    case 2: {
                        x = (this.width - width) / 2;
                        break;
                    }
                    case 3: {
                        x = this.width - width - border;
                        break;
                    }
                }
                int iconShift = 0;
                if (this.isBesideIcon(i)) {
                    // Lines level with the icon move right by its width plus twice the inset,
                    // matching the icon drawn at x = 2 * inset.
                    iconShift = sideIcon.getWidth() + 2 * inset;
                }
                drawLine(graphics, textLine, foregroundColor, x + iconShift, y);
            }
            y += lineHeight;
        }
    }
    
    public final int getAnchor() {
        // -1 means no anchor was set, and 50 is then the preferred width.
        if (anchor != -1) {
            return anchor;
        }
        return 50;
    }
    
    public final int getCount() {
        if (count == -1) {
            if (lines.size() != 0) {
                // One line counts just the font height, without the 2-pixel line spacing, and more
                // lines count lineHeight each. With a 10-pixel font and gap 2, one line gives 12 +
                // spacing and three give 2 + spacing + 36. No lines give 0.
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
    
    public final void setText(String text) {
        if (text == null) {
            text = "";
        }
        // A single trailing newline is dropped before wrapping.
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
    
    public final void setWidth(final int width) {
        super.setWidth(width);
        this.updateLines();
    }
    
    public final void setIcon(final Image sideIcon) {
        this.sideIcon = sideIcon;
        this.updateLines();
    }
    
    public WrappedText(final String s) {
        lines = new Vector();
        setText(s);
        setGap(2);
        // Width -1 leaves the lines unbuilt until a real width is set through setWidth.
        setWidth(-1);
    }
    
    public WrappedText(final String s, final int backgroundColor, final int foregroundColor) {
        this(s);
        this.backgroundColor = backgroundColor;
        setForegroundColor(foregroundColor);
    }
    
    public final void setLineSpacing(final int spacing) {
        // The spacing value is stored as the inset, which moves left-aligned lines and the icon.
        setInset(spacing);
    }
}
