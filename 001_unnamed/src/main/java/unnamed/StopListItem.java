/*
 * Renders one numbered entry of a stop list. setup turns an end marker, a first stop or a turn
 * instruction into markup text, and draw wraps that text and paints it in a frame with the index
 * in front. The box is centred horizontally on x = 0 and drawn above y = 0, so coordinates are
 * relative to the point under the box's centre. buildLabel turns a stop into lines for the current
 * location, a subtitle, and a name or provider line.
 */
package unnamed;

public final class StopListItem extends SizedComponent {
    private static int paddingLeft = 4;
    private static int paddingRight = 4;
    private static int paddingTop = 6;
    private static int paddingBottom = 6;
    private static int wrapGap = 2;
    private static int indexFontSize = 5;
    private String text;
    private int index;
    private boolean visible = true;
    private String label;
    private RichTextLayout textRenderer;

    public StopListItem(int w, int h, int idx, int turnType, String label, ItemState stop, boolean isEndMarker, ContextFactory frame) {
        super(w, h, frame);
        this.setup(w, h, idx, turnType, label, stop, isEndMarker);
        this.textRenderer = new RichTextLayout(frame);
    }

    /**
     * Returns an empty string for null and only the current-location label for the current
     * location. Otherwise an optional subtitle line is followed by the name with the message, or,
     * without a name, provider, source and message; the result can still be empty.
     */
    private static String buildLabel(ItemState stop) {
        String result = "";
        if (stop == null) {
            return result;
        } else if (CurrentLocation.isLocationValid(stop)) {
            StringBuffer sb = new StringBuffer();
            sb.append("<br>");
            sb.append(CurrentLocation.currentLocationLabel);
            sb.append("</br>");
            result = sb.toString();
            return result;
        } else {
            if (stop.linked != null && stop.linked.subtitle != null) {
                StringBuffer sb = new StringBuffer();
                result = sb.append(result).append("<br>").append(stop.linked.subtitle).append("</br>").toString();
            }

            ErrorRecord stopRec = PoiUtil.toRecord(stop);
            String stopName = stopRec.getDisplayText();
            StringBuffer sb;
            if (stopName != null && stopName.trim().length() > 0) {
                sb = new StringBuffer();
                result = sb.append(result).append("<br>").append(stopName).append(". ").append(stopRec.message).append("</br>").toString();
            } else if (stopRec.provider != null && stopRec.provider.length() > 0) {
                sb = new StringBuffer();
                result = sb.append(result).append("<br>").append(stopRec.provider).append(", ").append(stopRec.source).append(" ").append(stopRec.message).append("</br>").toString();
            }

            return result;
        }
    }

    /**
     * Overwrites width, height, index and label each time it is called. The start heading applies
     * only to index 1 with a stop. Any other entry goes through the formatter, with the label text
     * wrapped in a line tag, or empty when the label is null or empty.
     */
    public final void setup(int w, int h, int idx, int turnType, String label, ItemState stop, boolean isEndMarker) {
        super.width = w;
        super.height = h;
        this.index = idx;
        if (isEndMarker) {
            this.label = "<bold>End at</bold>";
            this.label = this.label + buildLabel(stop);
        } else if (idx == 1 && stop != null) {
            this.label = "<bold>Start at</bold>";
            this.label = this.label + buildLabel(stop);
        } else {
            this.text = label;
            if (this.text == null) {
                this.text = "";
            }

            String detailedText = this.text.length() > 0 ? "<br>" + this.text + "</br>" : "";
            this.label = TurnInstructionFormatter.formatInstruction(idx, turnType, detailedText, false);
        }
    }

    public final void draw(GraphicsCanvas g, int yBase, int yOffset) {
        if (!this.visible) {
            return;
        } else {
            String indexString = this.index + ". ";
            TextLayoutSource indexFont = this.resources.getSegment(indexFontSize);
            int indexWidth = indexFont.stringWidth(indexString);
            // yBase is used as the available width: the text wraps to it minus both paddings and
            // the index width. A value of 200 with a 20-pixel index leaves 172.
            int maxWrapWidth = yBase - paddingLeft - paddingRight - indexWidth;
            int[] dims = this.textRenderer.measure(this.label, maxWrapWidth, wrapGap);
            int actualWidth = dims[0];
            int actualHeight = dims[1];
            int containerH = actualHeight + (paddingTop + paddingBottom);
            int containerW2 = actualWidth + indexWidth;
            // The frame ends at y = 0 and is centred on x = 0. For text measuring 150 by 40 with a
            // 20-wide index it starts at (-85, -52) and is 170 by 52. The returned offset lifts
            // both the index and the text.
            int offsetY = BorderPainter.paintFrameWithButtons(g, this.resources, -containerW2 / 2, -containerH, containerW2, containerH);
            g.setFont(indexFont);
            g.setColor(-16777216);
            // Anchor 20 is TOP|LEFT. The index starts at the frame's left edge and shares the
            // text's top, which is paddingTop below the frame top.
            g.drawString(indexString, -(indexWidth + dims[0]) / 2, -dims[1] - paddingBottom - offsetY, 20);
            // Text starts right after the index, with no height limit because the frame was
            // already sized from the measurement.
            this.textRenderer.draw(this.label, g, (indexWidth - dims[0]) / 2, -containerH - offsetY + paddingTop, containerW2, Integer.MAX_VALUE, wrapGap);
            return;
        }
    }
}
