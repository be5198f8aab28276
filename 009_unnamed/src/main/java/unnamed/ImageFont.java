/*
 * Draws and measures byte strings using glyphs cut from one image, either from a uniform grid
 * (mode 0) or from a rectangle per glyph (mode 1). loadFont and loadFontWithPadding parse a
 * resource stream into one of the two factory calls, and the mode fixed in the constructor picks
 * the branch in every method. drawText limits the run with clipLength, shifts the start with
 * alignOffset (which calls measureText), then places each glyph with drawGlyph, advancing by
 * getAdvance plus spacing and, in mode 1 with kerning on, kerningAdjust. measureText repeats the
 * same advance arithmetic, so aligned text matches what is drawn.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Variable-width or fixed-width frame font drawer. */
public final class ImageFont {
    /**
     * Mode 0 cuts glyphs from a grid; mode 1, written as a literal elsewhere, reads per-glyph
     * rectangles from frames.
     */
    public static final int FONT_MODE_FIXED = 0;

    /**
     * Alignment bits for drawText and alignOffset, equal to the MIDP Graphics anchors HCENTER,
     * VCENTER, RIGHT and BOTTOM; RIGHT wins over HCENTER and VCENTER over BOTTOM, and with no bit
     * set text hangs left and top from the point.
     */
    public static final int DRAW_VCENTER      = 0x02;
    public static final int DRAW_RIGHT        = 0x08;
    public static final int DRAW_HCENTER      = 0x01;
    public static final int DRAW_BOTTOM       = 0x20;

    private int mode;
    private Image image;
    /**
     * Glyph height in both modes; also the grid row step in mode 0 and the basis of VCENTER and
     * BOTTOM shifts.
     */
    public int height;
    /**
     * Extra pixels after each glyph, taken off once from measured totals so no trailing gap
     * counts.
     */
    public int spacing;

    /**
     * Mode 0 only: the width and advance of every cell, with columns giving the cells per grid
     * row.
     */
    private int frameWidth;
    private int columns;
    private boolean hasKerning;

    /**
     * Mode 1 only: one row per glyph code holding source x, source y and width; null for fixed
     * fonts.
     */
    private int[][] frames;

    /**
     * The image must hold cols cells per row, each frameW wide and height tall, since drawGlyph
     * finds cells by code.
     */
    public static final ImageFont createFixed(Image img, int height, int spacing, byte space, int frameCount, int frameW, int cols) {
        return new ImageFont(FONT_MODE_FIXED, img, height, spacing, space, frameCount, frameW, cols, null, false);
    }

    /**
     * The -1 grid arguments are not stored in mode 1, which never reads frameWidth or columns.
     */
    public static final ImageFont createVariable(Image img, int height, int spacing, byte space, int frameCount, int[][] frames, boolean kerning) {
        return new ImageFont(1, img, height, spacing, space, frameCount, -1, -1, frames, kerning);
    }

    private ImageFont(int type, Image img, int height, int spacing, byte space, int frameCount, int frameW, int cols, int[][] frames, boolean kerning) {
        mode = type;
        image = img;
        this.height = height;
        this.spacing = spacing;
        // Mode 0 has no break, so it falls into the mode 1 branch and also stores frames (null)
        // and kerning (false).
        switch (mode) {
            case FONT_MODE_FIXED:
                frameWidth = frameW;
                columns = cols;
            case 1:
                this.frames = frames;
                hasKerning = kerning;
                break;
        }
    }

    /**
     * A negative byte acts as a terminator: clipLength ends the run there or at the array end.
     */
    public final void drawText(Graphics g, byte[] text, int offset, int length, int x, int y, int align) {
        int count = clipLength(text, offset, length);
        int pos = (offset >= 0) ? offset : 0;
        x = alignOffset(text, pos, count, x, align);

        // e.g. height 12 with VCENTER moves y up 6; BOTTOM moves it up 12.
        if ((align & DRAW_VCENTER) != 0) {
            y -= height >> 1;
        } else if ((align & DRAW_BOTTOM) != 0) {
            y -= height;
        }

        // Glyph i lands at x + i*(frameWidth + spacing): frameWidth 6 and spacing 1 give x, x+7,
        // x+14.
        if (mode == FONT_MODE_FIXED) {
            int stepX = frameWidth + spacing;
            for (int i = 0; i < count; i++) {
                drawGlyph(g, text[pos++], x + i * stepX, y);
            }
        } else {
            // kern stays 0 unless hasKerning is set, then is recomputed for each pair; advance 5,
            // spacing 1 and kern -2 draw the glyph 2 px left and move x on by 4.
            int kern = 0;
            int glyph = 0;
            for (int i = 0; i < count; i++) {
                glyph = text[pos];
                if (i > 0) {
                    int prev = text[pos - 1];
                    if (hasKerning) {
                        kern = kerningAdjust(prev, glyph);
                    }
                }
                drawGlyph(g, glyph, x + kern, y);
                x += getAdvance(glyph) + kern + spacing;
                pos++;
            }
        }
    }

    /**
     * Copies one glyph top-left anchored at (x, y) with transform 0; the code must index frames or
     * a cell inside the grid.
     */
    public final void drawGlyph(Graphics g, int glyph, int x, int y) {
        int w = (mode == FONT_MODE_FIXED) ? frameWidth : frames[glyph][2];
        if (mode == FONT_MODE_FIXED) {
            // e.g. columns 10 and glyph 23 give column 3, row 2, so the source is (3*frameWidth,
            // 2*height).
            int col = glyph % columns;
            int row = glyph / columns;
            g.drawRegion(image, frameWidth * col, height * row, w, height, 0, x, y, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawRegion(image, frames[glyph][0], frames[glyph][1], w, height, 0, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Negative codes, and in mode 1 codes beyond frames, have width 0; mode 0 returns frameWidth
     * without a range check.
     */
    public final int getAdvance(int glyph) {
        int w = 0;
        if (glyph >= 0) {
            if (mode == FONT_MODE_FIXED) {
                w = frameWidth;
            } else {
                if (glyph < frames.length) {
                    w = frames[glyph][2];
                }
            }
        }
        return w;
    }

    /**
     * Returns the width drawText covers for the same run: spacing between glyphs counted, after
     * the last glyph not.
     */
    public final int measureText(byte[] text, int offset, int length) {
        // Mode 0 multiplies without inspecting bytes: 4 glyphs at frameWidth 6 and spacing 1 give
        // 4*7-1 = 27.
        if (mode == FONT_MODE_FIXED) {
            return length * (frameWidth + spacing) - spacing;
        }
        if (length == 0) return 0;
        int total = 0;
        int kern = 0;
        int glyph = 0;
        // Stops at a negative byte like clipLength and applies the same kerning as drawText.
        for (int i = 0; i < length && text[offset] >= 0; i++, offset++) {
            glyph = text[offset];
            if (i > 0) {
                int prev = text[offset - 1];
                if (hasKerning) {
                    kern = kerningAdjust(prev, glyph);
                }
            }
            total += getAdvance(glyph) + kern + spacing;
        }
        return total - spacing;
    }

    /**
     * Returns the number of bytes from offset to draw: at most length, ending before a negative
     * byte or the array end.
     */
    public final int clipLength(byte[] text, int offset, int length) {
        int n = 0;
        while (n < length && offset + n < text.length && text[offset + n] >= 0) {
            n++;
        }
        if (n < length) length = n;
        // e.g. array length 10, offset 8, length 5: the scan stops at 2, 8+2 is not below 10, so
        // 10-8 = 2 is returned.
        if (offset + length < text.length) {
            return length;
        }
        return text.length - offset;
    }

    /**
     * Moves x so the run ends at it (RIGHT) or centres on it (HCENTER, width halved by a shift, so
     * 27 px moves x by 13).
     */
    public final int alignOffset(byte[] text, int offset, int length, int x, int align) {
        if ((align & DRAW_RIGHT) != 0) {
            x -= measureText(text, offset, length);
        } else if ((align & DRAW_HCENTER) != 0) {
            x -= measureText(text, offset, length) >> 1;
        }
        return x;
    }

    /**
     * Returns a negative correction for listed code pairs in mode 1, else 0; only prev is
     * remapped, so prev codes in 81..106 follow the rules for 32..57 while next is compared as
     * given.
     */
    public final int kerningAdjust(int prev, int next) {
        int result = 0;
        // e.g. prev 92 becomes 43, and with next 51 the result is -2.
        if (prev >= 81 && prev <= 106) {
            prev -= 49;
        }

        if (mode == FONT_MODE_FIXED) {
            result = 0;
        } else if (prev == 43 || prev == 32) {
            if (next == 51 || next == 56) {
                result = -2;
            } else if (next == 34 || next == 38 || next == 53) {
                result = -1;
            }
        } else if (prev == 35 || prev == 50) {
            if (next == 51 || next == 53 || next == 56) {
                result = -1;
            }
        } else if (prev == 47 || prev == 51 || prev == 56) {
            if (next == 32 || next == 41 || next == 23 || next == 21) {
                result = -2;
            }
        }
        return result;
    }

    /**
     * Same as loadFontWithPadding with kerning off.
     */
    public static final ImageFont loadFont(ResourceBank rb, int id, int spacing) {
        return loadFontWithPadding(rb, id, spacing, new int[4], false);
    }

    /**
     * Stream layout: short index into ImageIds.imageIds, short mode, short height, one byte, short
     * glyph count, then for mode 0 shorts frame width and columns, or for mode 1 count rows of
     * three shorts (x, y, width). Other modes and IOException yield null; an opened stream is
     * closed in finally.
     */
    public static final ImageFont loadFontWithPadding(ResourceBank rb, int id, int spacing, int[] padding, boolean kerning) {
        DataInputStream in = null;
        try {
            in = new DataInputStream(rb.openStream(id));
            short imgIdx = in.readShort();
            int imageId = ImageIds.imageIds[imgIdx];
            short type = in.readShort();
            short height = in.readShort();
            Image img = rb.loadImage(imageId);

            if (type != 0 && type != 1) {
                return null;
            }

            byte extra = in.readByte();
            short count = in.readShort();

            switch (type) {
                case FONT_MODE_FIXED: {
                    int frameW = in.readShort();
                    int cols = in.readShort();
                    return ImageFont.createFixed(img, height, spacing, extra, count, frameW, cols);
                }
                case 1: {
                    int[][] frames = new int[count][3];
                    for (int i = 0; i < frames.length; i++) {
                        for (int j = 0; j < frames[i].length; j++) {
                            frames[i][j] = in.readShort();
                        }
                    }
                    return ImageFont.createVariable(img, height, spacing, extra, count, frames, kerning);
                }
                default:
                    return null;
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
