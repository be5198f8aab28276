/*
 * Wraps a char buffer into lines no wider than bounds.width and tracks a text cursor by line,
 * pixel offset and pixel y. layout fills lineStarts and sets the height, measureChars moves the
 * cursor by one character or one line using those starts, and paint draws each line plus the
 * cursor. A listener, when set, gets 65561 after a height change and 65560 after a layout or
 * cursor move, so layout must run before cursor moves or paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class WrappedText extends TextRenderer
{
    /**
     * Entry i is the index where line i ends and line i+1 starts; after layout, entry lineCount-1
     * holds the text length.
     */
    private int[] lineStarts;
    private int lineCount;
    private int cursorLine;
    private int cursorOffset;
    private int cursorY;
    private int lineHeight;
    /**
     * Set from bit 0 of style; when set, paint rules a line under each text row.
     */
    private boolean centered;
    public boolean wordWrap;

    public WrappedText(final BitmapFont font, final Rect area, final int alignment, final int style)
    {
        super(font, area, alignment);
        centered = (style & 0x1) != 0x0;
        cursorOffset = 0x0;
        cursorY = 0x0;
        cursorLine = 0x0;
        lineStarts = new int[0x4];
        lineHeight = font.getHeight();
        wordWrap = true;
    }

    public final String getText()
    {
        return "roman";
    }

    public final int measureLine(final char[] text, final int len, final int maxWidth, final int cursor)
    {
        // Runs a full layout at the given width and returns the resulting height.
        bounds.width = maxWidth;
        layout(text, len, 0x0, cursor);
        return bounds.height;
    }

    public final void layout(final char[] text, final int len, final int prefix, final int cursor)
    {
        int endX = 0x0;
        int lineWidth = 0x0;
        int lastSpace = 0x0;
        int startIndex;
        // With a prefix, lines wholly before it are kept and scanning restarts one line earlier,
        // since an edit can pull a word back onto the previous line. For starts 10, 20 and 30 and
        // prefix 25, the count drops to 1 and scanning resumes at 10.
        if(prefix > 0x0 && lineCount > 0x0) {
            for(int k = 0x0; k < lineCount; k++) {
                if(lineStarts[k] <= prefix) {
                    continue;
                }
                lineCount = k;
                break;
            }

            if(lineCount > 0x0) {
                lineCount--;
            }
            startIndex = lineCount != 0x0 ? lineStarts[lineCount - 0x1] : 0x0;
        } else {
            startIndex = 0x0;
            lineCount = 0x0;
        }
        if(wordWrap) {
            for(int pos = startIndex; pos < len; pos++) {
                if(text[pos] == '\n') {
                    addLineStart(pos + 0x1);
                    lineCount++;
                    lineWidth = 0x0;
                    lastSpace = 0x0;
                    endX = 0x0;
                    continue;
                }
                int width = super.font.charWidth(text[pos]);
                if(text[pos] == ' ') {
                    lastSpace = pos;
                    endX = 0x0;
                } else {
                    endX += width;
                }
                lineWidth += width;
                if(lineWidth > bounds.width) {
                    // lastSpace 0 means no space on this line yet, so a space at index 0 counts as
                    // none; the line then breaks before the current character.
                    if(lastSpace == 0x0) {
                        addLineStart(pos);
                        lineWidth = width;
                    } else {
                        // Otherwise the break goes after the last space, and the new line holds
                        // only the characters after it, measured in endX. At width 50 with
                        // 10-pixel chars, "abcd efgh" overflows at e, so the second line starts at
                        // 5 with width 10.
                        addLineStart(lastSpace + 0x1);
                        lineWidth = pos != lastSpace ? endX : 0x0;
                        if(cursor >= lastSpace + 0x1) {
                            cursorLine = lineCount + 0x1;
                            cursorOffset = super.font.measureChars(text, lastSpace + 0x1, cursor - lastSpace - 0x1);
                        }
                    }
                    lineCount++;
                    lastSpace = 0x0;
                }
                // The cursor sits before its character, so its offset is the line width minus that
                // character's width.
                if(cursor == pos) {
                    cursorLine = lineCount;
                    cursorOffset = lineWidth == 0x0 ? 0x0 : lineWidth - width;
                }
            }
        }

        // A cursor at the end of the text sits after the last character of the last line.
        if(cursor == len) {
            cursorLine = lineCount;
            cursorOffset = lineWidth;
        }

        cursorY = lineHeight * cursorLine;
        // The final start is the text length; empty text keeps lineCount 0 yet still reports one
        // line of height.
        addLineStart(len);
        if(len > 0x0) {
            lineCount++;
        }
        int fontHeight = super.font.getHeight();
        int height = Math.max(lineCount * fontHeight, fontHeight);
        if(height != bounds.height) {
            bounds.height = height;
            if(listener != null) {
                listener.handleCommand(65561, this);
            }
        }
        if(listener != null) {
            listener.handleCommand(65560, null);
        }
    }

    public final Rect getMargins()
    {
        return new Rect(bounds.x + cursorOffset, bounds.y + cursorY, 0x1, super.font.getHeight());
    }

    public final int measureChars(final char[] text, final int len, final int key, int cursor)
    {
        int start = cursor;
        int result = start;
        switch(key)
        {
            default:
                result = start;
                break;

            case 65540:
                int ndx = cursor;
                if(ndx <= 0) {
                    break;
                }
                // At the first character of a line the cursor moves to the previous line, landing
                // before that line's final character.
                if(cursorLine > 0 && ndx == lineStarts[cursorLine - 0x1]) {
                    cursorLine--;
                    int k = 0x0;
                    if(cursorLine != 0x0) {
                        k = lineStarts[cursorLine - 0x1];
                    }
                    cursorY -= lineHeight;
                    cursorOffset = super.font.measureChars(text, k, (ndx - 0x1) - k);
                } else {
                    cursorOffset -= super.font.charWidth(text[ndx - 0x1]);
                }
                result = ndx - 0x1;
                break;

            case 65541:
                if(cursor >= len) {
                    break;
                }
                // Stepping onto the next line's start moves the cursor to offset 0 of that line,
                // unless it is already on the last line.
                if(cursorLine < lineCount - 0x1 && cursor + 0x1 == lineStarts[cursorLine]) {
                    cursorLine++;
                    cursorOffset = 0x0;
                    cursorY += lineHeight;
                } else {
                    cursorOffset += super.font.charWidth(text[cursor]);
                }
                result = cursor + 0x1;
                break;

            case 65538:
            case 65539:
                int step = cursorOffset;
                cursorLine += key == 65539 ? 0x1 : -0x1;
                int maxLineIndex = lineCount - 0x1;
                // The top clamp comes last, so an empty text (no lines) stays on line 0.
                if(cursorLine > maxLineIndex) {
                    cursorLine = maxLineIndex;
                }
                if(cursorLine < 0x0) {
                    cursorLine = 0x0;
                }
                int lineStart = cursorLine == 0x0 ? 0x0 : lineStarts[cursorLine - 0x1];
                int endddddd = lineStart;
                do {
                    // Walks from the line start while the remaining distance is at least half the
                    // next character, which picks the nearest boundary; with 10-pixel chars an
                    // offset of 14 lands at 10.
                    if(step <= 0 || endddddd >= lineStarts[cursorLine]) {
                        break;
                    }
                    int width = super.font.charWidth(text[endddddd]);
                    if(width - step > step) {
                        break;
                    }
                    step -= width;
                    endddddd++;
                } while(true);
                // Landing at a line's end, except at the end of the text, backs off one so the
                // cursor stays before that line's last character.
                if(endddddd > lineStart && endddddd == lineStarts[cursorLine] && endddddd < len) {
                    endddddd--;
                }
                cursorOffset = super.font.measureChars(text, lineStart, endddddd - lineStart);
                cursorY = cursorLine * lineHeight;
                result = endddddd;
                break;
        }
        // Listeners hear only moves that changed the index.
        if(result != start && listener != null) {
            listener.handleCommand(65560, null);
        }
        return result;
    }

    public final void paint(final Graphics graphics, final char[] text, final boolean flag, final boolean selected)
    {
        if(centered) {
            int fontHeight = super.font.getHeight();
            int lines = bounds.height / fontHeight;
            int ypos = bounds.y + fontHeight - 0x1;
            graphics.setColor(Resources.getColor(17).rgb);
            for(int lineno = 0x0; lineno < lines; lineno++)
            {
                GraphicsUtil.drawHLine(graphics, bounds.x, ypos, bounds.width);
                ypos += fontHeight;
            }

        }
        Color color = selected ? super.highlightColor : normalColor;
        graphics.setColor(color.rgb);
        int yy = bounds.y;
        int yhigh = yy + bounds.height;
        int lineStart = 0x0;
        for(int i = 0x0; i < lineCount && yy <= yhigh; i++)
        {
            int lineEnd = lineStarts[i];
            int count = lineEnd - lineStart;
            char endchar = text[lineEnd - 0x1];
            // A trailing newline or space is not drawn.
            if(endchar == '\n' || endchar == ' ') {
                count--;
            }
            if(count > 0) {
                int xx = bounds.x;
                // maxWidth selects alignment: 0 left, 1 centred on bounds, anything else
                // right-aligned.
                if(maxWidth != 0x0) {
                    int w = super.font.measureChars(text, lineStart, count);
                    int h = maxWidth != 0x1 ? bounds.x + bounds.width : bounds.centerX();
                    int shift = maxWidth != 0x1 ? w : w / 0x2;
                    xx = h - shift;
                }
                super.font.drawChars(graphics, text, lineStart, count, xx, yy);
            }
            lineStart = lineEnd;
            yy += lineHeight;
        }

        if(flag) {
            // The cursor is a vertical line one pixel shorter than a row, drawn at the tracked
            // offset and y.
            GraphicsUtil.drawVLine(graphics, bounds.x + cursorOffset, bounds.y + cursorY, lineHeight - 0x1);
        }
    }

    /**
     * Writes at index lineCount without advancing it, doubling the array when full; callers
     * increment lineCount themselves.
     */
    private void addLineStart(final int ndx)
    {
        int length = lineStarts.length;
        if(lineCount == length) {
            int newlen = length * 0x2;
            int[] newStarts = new int[newlen];
            AppUtil.copyArray(lineStarts, 0x0, newStarts, 0x0, length);
            lineStarts = newStarts;
        }
        lineStarts[lineCount] = ndx;
    }
}
