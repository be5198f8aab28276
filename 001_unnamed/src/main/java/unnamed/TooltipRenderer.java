/*
 * Draws a centred info box for a map item or a parsed record: an optional single-line title in the
 * first font, then name and detail text wrapped in the second font, with an optional prefix in
 * front. Both entry points pick the title and hand a record to drawBox. drawBox computes the
 * usable text width, cuts the title to fit with an ellipsis, and builds and wraps the lines. It
 * then sizes the frame from the widest line and the line count, paints it, and draws text top to
 * bottom. Nothing is drawn when a font or the record is null.
 */
package unnamed;

import java.util.Vector;

public final class TooltipRenderer {
    private static int paddingX = 8;
    private static int paddingY = 8;
    private static int lineSpacing = 5;
    private static int gapSmall = 3;
    private static int gapMedium = 4;
    private static int gapLarge = 4;
    private static int gapTiny = 4;
    private static String ellipsis = "...";

    public static void drawTooltip(GraphicsCanvas g, ContextFactory frame, ItemState item, TextLayoutSource f1, TextLayoutSource f2, int y, int maxWidth) {
        if (f1 == null || f2 == null || item == null) {
            return;
        }
        ItemState s = item;
        String photoText = null;
        // Kinds 0 and 1 use the item's own title. Other kinds use the linked subtitle when there
        // is one, and otherwise have no title.
        if (item.kind == 0 || s.kind == 1) {
            photoText = s.title;
        } else if (s.linked != null) {
            photoText = s.linked.subtitle;
        }
        ErrorRecord rec = PoiUtil.toRecord(item);
        drawBox(g, frame, photoText, rec, f1, f2, y, maxWidth, (String)null, false);
    }

    public static void drawTooltip(GraphicsCanvas g, ContextFactory frame, ParsedRecord rec, TextLayoutSource f1, TextLayoutSource f2, int y, int maxWidth, String prefix) {
        if (f1 == null || f2 == null || rec == null) {
            return;
        }
        String photoText = rec.subtitle;
        // Only this entry point draws the prefix, by passing capsuleStyle true.
        drawBox(g, frame, photoText, rec.image, f1, f2, y, maxWidth, prefix, true);
    }

    private static void drawBox(GraphicsCanvas g, ContextFactory frame, String photoText, ErrorRecord rec, TextLayoutSource f1, TextLayoutSource f2, int y, int maxWidth, String prefix, boolean capsuleStyle) {
        if (f1 == null || f2 == null || rec == null) {
            return;
        }

        int maxW = maxWidth;
        int width = maxW - paddingX;
        int width2 = width - paddingY;
        int width3 = width2 - gapMedium;
        // The text width is maxWidth minus 24 for padding and gaps, so 200 leaves 176. In capsule
        // style the prefix width plus gapTiny is also taken off.
        int usableWidth = width3 - gapLarge;
        if (capsuleStyle) {
            int width4 = f1.stringWidth(prefix);
            usableWidth -= width4 + gapTiny;
        }

        // prefixH accumulates the box height: 8 for spacing, plus one f1 line for a title and one
        // f2 line per wrapped line.
        int prefixH = lineSpacing + gapSmall;
        int maxW2 = 0;
        if (photoText != null && photoText.length() > 0) {
            int measured = f1.stringWidth(photoText);
            if (measured > usableWidth) {
                // Cut the text so that it fits together with the ellipsis.
                TextLayoutSource font = f1;
                String text = photoText;
                String prefixTrimmed = text;
                if (font.stringWidth(text) >= usableWidth) {
                    int ellipsisWidth = font.stringWidth(ellipsis);
                    // Keeps the longest start of the title whose width stays below the room left
                    // after the ellipsis. The loop stops at the first length whose width reaches
                    // available, and one character less is kept. With usableWidth 100 and a
                    // 12-wide ellipsis, available is 88; if 11 characters first reach 88, the
                    // first 10 are kept and then trimmed.
                    int available = usableWidth - ellipsisWidth;
                    int startCut = 0;
                    if (startCut < text.length()) {
                        int fitLen = 1;
                        for (; fitLen < text.length(); fitLen++) {
                            String candidate = text.substring(startCut, fitLen);
                            int w = font.stringWidth(candidate);
                            if (w >= available) {
                                break;
                            }
                        }
                        // If no shorter prefix reaches available, fitLen ends at the full length
                        // and the last character is still dropped.
                        String truncated = text.substring(startCut, fitLen - 1);
                        prefixTrimmed = truncated.trim() + ellipsis;
                    }
                }
                photoText = prefixTrimmed;
                measured = f1.stringWidth(photoText);
            }
            maxW2 = measured;
            prefixH += f1.getHeight();
        }

        String itemName = rec.getDisplayText();
        StringBuffer sb = new StringBuffer();
        String detail = sb.append(rec.provider).append(", ").append(rec.source).append(" ").append(rec.message).toString();
        Vector vector = new Vector();
        if (itemName != null && itemName.length() > 0) {
            int nameWidth = f2.stringWidth(itemName);
            // A name narrower than the text width gets its own line above the wrapped detail. A
            // wider name is joined with the detail and the two are wrapped as one text.
            if (nameWidth < usableWidth) {
                vector.addElement(itemName);
                Vector wrapped = PoiUtil.wrapText(detail, f2, usableWidth);

                for (int idx = 0; idx < wrapped.size(); ++idx) {
                    String line = (String)wrapped.elementAt(idx);
                    vector.addElement(line);
                }
            } else {
                StringBuffer combined = new StringBuffer();
                combined.append(itemName).append(", ").append(detail);
                vector = PoiUtil.wrapText(combined.toString(), f2, usableWidth);
            }
        } else {
            vector = PoiUtil.wrapText(detail, f2, usableWidth);
        }

        for (int i = 0; i < vector.size(); ++i) {
            String line = (String)vector.elementAt(i);
            int lw = f2.stringWidth(line);
            if (lw > maxW2) {
                maxW2 = lw;
            }
        }

        if (vector.size() >= 1) {
            int totalH = f2.getHeight() * vector.size();
            prefixH += totalH;
        }

        // prefixH2 is the box width: the widest line plus 16 for padding, plus the prefix and
        // gapTiny in capsule style.
        int prefixH2 = maxW2 + (paddingX + paddingY);
        if (capsuleStyle) {
            int twidth = f1.stringWidth(prefix);
            prefixH2 += twidth + gapTiny;
        }

        // Centres the box within maxWidth, with its top at y.
        int cx = (maxWidth - prefixH2) / 2;
        int boxY = y;
        int boxX = cx;
        int totalW = prefixH2;
        BorderPainter.paintFrame(g, frame, boxX, boxY, totalW, prefixH);
        // Text starts lineSpacing below the top and paddingX from the left, with anchor 20
        // (TOP|LEFT) placing each line's top at ty. The title and lines shift right past the
        // prefix when one is drawn.
        int ty = y + lineSpacing;
        int tx = cx + paddingX;
        if (capsuleStyle) {
            g.setColor(2237479);
            g.setFont(f1);
            g.drawString(prefix, tx, ty, 20);
            int pwidth = f1.stringWidth(prefix);
            tx += pwidth + gapTiny;
        }

        if (photoText != null && photoText.length() > 0) {
            g.setColor(2237479);
            g.setFont(f1);
            g.drawString(photoText, tx, ty, 20);
            ty += f1.getHeight();
        }

        g.setColor(2237479);
        g.setFont(f2);

        for (int i = 0; i < vector.size(); ++i) {
            String line = (String)vector.elementAt(i);
            g.drawString(line, tx, ty, 20);
            ty += f2.getHeight();
        }
    }
}
