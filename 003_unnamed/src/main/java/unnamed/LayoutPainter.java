/*
 * Paints a gradient between two resource colours across a frame, by default the current display's
 * root. Only the clipped area is filled, and its end colours are computed from its offset within
 * the frame, so a partial repaint matches the full gradient.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LayoutPainter implements Painter {
    private int fromValue;
    private int toValue;
    private Color fromCx;
    private Color toCx;
    private Component frame;
    private boolean horizontal;

    public LayoutPainter(int value1, int value2, boolean isHorizontal) {
        this(value1, value2, isHorizontal, Display.current.root);
    }

    private LayoutPainter(int value1, int value2, boolean isHorizontal, Component container) {
        horizontal = isHorizontal;
        frame = container;
        fromValue = value1;
        toValue = value2;
    }

    public final void paint(Graphics g, Rect clipArea) {
        Rect bounds = frame.bounds;
        Rect clip = clipArea.intersect(GraphicsUtil.clipRect);
        int start;
        int end;
        int size;
        if (horizontal) {
            // Offsets are relative to the frame: a clip 40 pixels into a 200-pixel frame passes 40
            // and 40 plus the clip size, each out of 200, to blendTo.
            start = clip.y - bounds.y;
            end = start + clip.height;
            size = bounds.height;
        } else {
            start = clip.x - bounds.x;
            end = start + clip.width;
            size = bounds.width;
        }

        Color colorFrom = fromCx;
        Color colorTo = toCx;
        // fromCx and toCx are never assigned in this class, so the colours are looked up from the
        // resource ids on every paint.
        if (colorFrom == null) {
            colorFrom = Resources.getColor(fromValue);
            colorTo = Resources.getColor(toValue);
        }

        // Colours at both ends of the visible part of the frame's gradient
        Color startColor = colorFrom.blendTo(colorTo, start, size);
        Color endColor = colorFrom.blendTo(colorTo, end, size);
        GraphicsUtil.fillGradient(g, clip.x, clip.y, clip.width, clip.height, startColor, endColor, horizontal);
    }
}
