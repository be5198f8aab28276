/*
 * Shows a message of at most two wrapped lines in a box, optionally over a background image and
 * with an icon left of the text. setMessage wraps and trims the text and marks the widget for
 * repaint, and paintTo draws only when dirty or forced, taking its layout values from
 * Config.defaults.
 */
package unnamed;

import java.util.Vector;

public final class MessageDialog extends AbstractWidget {

    private boolean showToggle;
    private Vector lines = new Vector();

    /**
     * Creates a new message dialog box.
     *
     * @param m message to wrap and show inside the box
     * @param f font of the message
     * @param resources resource object
     */
    public MessageDialog(String m, TextLayoutSource f,
                         WidgetFactory resources) {
        super(0, (Window) resources);
        // The width is the row's. The height is image 53's (getMinHeight), the text a top inset below its top.
        minWidth = Integer.MAX_VALUE;
        setSize(0xff000000, 0xff000000);
        setBounds(Config.defaults.dialogInsetX, Config.defaults.dialogInsetY, Config.defaults.dialogInsetTop,
                 minHeight);
        setMessage(m, f, true);
    }

    public final void setMessage(String msg, TextLayoutSource font,
                                 boolean showToggle) {
        this.owner = font;
        this.showToggle = showToggle;
        // Cleared first so that lines from a previous message never remain.
        lines.removeAllElements();
        TextUtil.wrapText(msg, font,
                                Config.defaults.textWidth,
                                lines);
        // Any wrapped line past the second is discarded, so a five-line wrap keeps only lines one
        // and two.
        if (lines.size() > 2) {
            lines.setSize(2);
        }
        invalidate();
        clearItems();
    }

    private TextLayoutSource owner;
    public final void paintTo(GraphicsCanvas canvas, boolean redraw) {
        if (!dirty && !redraw) {
            return;
        }
        int w = 0;
        RouteHost toggle = null;
        // Image 53 is drawn as the background only when it loads and the toggle is shown;
        // otherwise the colour and clip are set to cover the whole box.
        if ((toggle = FontFactory.create(53, 0)) != null &&
            showToggle) {
            canvas.drawImage(toggle, 0, 0, 20);
        } else {
            canvas.setColor(Config.defaults.backgroundColor);
            canvas.setClip(0, 0, width, height);
        }

        int dx = Config.defaults.textX;
        int dy = paddingTop;
        canvas.setColor(measureHeight(isVisible()));
        canvas.setFont(owner);

        if (showToggle) {
            // Image 61 sits iconOffset to the left of the text, with its y at half the font height
            // below the top padding.
            toggle = FontFactory.create(61, 0);
            canvas.drawImage(toggle,
                             dx - Config.defaults.iconOffset,
                             dy + (owner.getHeight() / 2),
                             10);
        }

        w = 0;
        if (lines.size() > 0) {
            for (int i = 0; i < lines.size(); ++i) {
                String line = (String) lines.elementAt(i);

                // The second line is cut to textWidth minus iconSpace, which leaves room beside
                // the text.
                if (i == 1) {
                    line = TextTruncator.truncate(line,
                            Config.defaults.textWidth -
                            Config.defaults.iconSpace,
                            owner, false);
                }
                if (i == lines.size() - 1) {
                    w = canvas.getFont().stringWidth(line);
                }
                // a single short line is centred vertically
                if (lines.size() == 1 &&
                    w + Config.defaults.iconSpace <=
                    Config.defaults.textWidth) {
                    dy += owner.getHeight() / 2;
                }
                canvas.drawString(line, dx, dy, 20);
                dy += canvas.getFont().getHeight();
            }
            if (lines.size() <= 1 &&
                w + Config.defaults.iconSpace >
                Config.defaults.textWidth) {
            	canvas.getFont().getHeight();
            }

        }

    }

    /**
     * Keeps the stored minHeight when image 53 is unavailable.
     */
    public final int getMinHeight() {
        RouteHost toggle = null;
        toggle = FontFactory.create(53, 0);
        if (toggle != null) {
            minHeight = toggle.getHeight();
        }
        return minHeight;
    }
}
