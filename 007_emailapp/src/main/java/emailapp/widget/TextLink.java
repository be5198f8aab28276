package emailapp.widget;

import emailapp.screen.ScreenManager;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextLink extends Widget
{
    protected String    label;
    protected int       textColor = CanvasForm.defaultTextColor;
    protected int       offsetX = 0;
    protected Font      font = CanvasForm.defaultFont;
    protected boolean   underlined = false;


    /**
     * selectable and focused set those fields. painted starts false so the first paint pass draws the
     * link. actionType 0 means getCommands returns null until a link type is set.
     */
    protected TextLink(String text, boolean selectable, boolean focused)
    {
        label = text;
        enabled = true;
        painted = false;
        actionType = 0;
        timerRunning = false;

        this.focused = focused;
        this.selectable = selectable;
    }

    protected final void paint(Graphics g, boolean soloOrizzontale, boolean soloVerticale)
    {
        // An empty label draws nothing, not even the highlight.
        if (label.length() > 0) {
            int labelX = 0;
            // Only anchor 1 is offset by the margin, and any other anchor draws at x 0.
            if (anchor == 1) {
                labelX = CanvasForm.leftMargin + offsetX;
            }
            // Fill background and set text color
            if (selectable && soloOrizzontale) {
                g.setColor(CanvasForm.highlightColor);
                // The box extends one pixel past the text on each side. Text 40 wide at x 5 fills
                // x 4 to 45.
                g.fillRect(labelX - 1, 2, getWidth() + 2, font.getHeight() + 1);
                g.setColor(CanvasForm.highlightTextColor);
            } else {
                g.setColor(textColor);
            }
            // Draw text
            g.setFont(font);
            g.drawString(label, labelX, 2, Graphics.TOP | Graphics.LEFT);
            if (underlined) {
                final int x = labelX;
                // The underline sits on the last row of the item, at the text's bottom edge.
                final int y2 = 1 + font.getHeight();
                g.drawLine(x, y2, x + getWidth(), y2);
            }
        }
    }

    // Action types: 10 = web address, 11 = phone number, 12 = other link.
    protected final Command[] getCommands()
    {
        if (actionType == 10) {
            return new Command[]{CanvasForm.openUrlCommand};

        } else if (actionType == 11) {
            return new Command[]{CanvasForm.callCommand};

        } else if (actionType == 12) {
            return new Command[]{CanvasForm.linkCommand};

        } else {
            return null;
        }
    }

    protected final boolean handleCommand(Command c)
    {
        final short type = actionType;
        // Any of the three link commands triggers the action for any of the three link types.
        if ((type == 11 || type == 10 || type == 12) && (c == CanvasForm.openUrlCommand || c == CanvasForm.callCommand || c == CanvasForm.linkCommand)) {
            // The target comes from getText(), not from the drawn label, so the text must be set
            // before a command arrives.
            String label = getText();
            if (type == 10) {
                if (label.startsWith("HTTP")) {
                    int end = label.indexOf(':');
                    if (end < 0) {
                        end = 4;
                    }
                    label = label.substring(0, end).toLowerCase() + label.substring(end);
                }
                if (label.toLowerCase().startsWith("http") == false) {
                    label = "http://" + label;
                }
            } else if (type == 11) {
                // "+1 (555) 123-4567" becomes "+15551234567", then "tel:+15551234567". indexOf
                // finds only the first occurrence of each character, so a '+' at index 0 stops the
                // search for later '+' signs.
                String when = ".-()+ ";
                byte[] zap = when.getBytes();
                for (int i = 0; i < zap.length; i++) {
                    int index;
                    if ((index = label.indexOf((char) zap[i])) != -1) {
                        // Removes phone number special characters; a leading '+' and a trailing character are kept.
                        if ((char) zap[i] != '+' || index != 0) {
                            if (index < label.length() - 1) {
                                label = label.substring(0, index) + label.substring(index + 1);
                                i--; // look for the same character again
                            }
                        }
                    }
                }
                label = "tel:" + label;
            }
            // The type is passed on so the opener can tell web, phone and other links apart.
            ScreenManager.instance.openLink(label, type);
            return true;
        } else {
            return false;
        }
    }

    protected final void onSelectionChanged(boolean hasBeenSelected)
    {
    }

    /**
     * This label width also sizes the highlight box and the underline.
     */
    protected final int getWidth()
    {
        return font.stringWidth(label);
    }

    protected final int getMinHeight()
    {
        // The extra 2 pixels match the y offset at which the text is drawn.
        return font.getHeight() + 2;
    }

    protected final int getHeight()
    {
        return font.getHeight() + 2;
    }
}
