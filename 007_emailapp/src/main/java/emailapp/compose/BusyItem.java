/*
 * Draws a selectable bordered row with an icon beside one frame from a sprite set, the set chosen
 * by the mail store's connection state and focus; in state 3 it draws a white panel with a
 * three-dot spinner instead. Its own action command steps the frame through frameCount sprites and
 * repaints the form. In state 3, selection changes move the spinner on and repaint only this item.
 * Fill and border colours are static, so setColors changes every instance at once.
 */
package emailapp.compose;

import emailapp.lang.Strings;
import emailapp.store.MailStore;
import emailapp.util.StringUtil;
import emailapp.widget.CanvasForm;
import emailapp.widget.Widget;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BusyItem extends Widget {

    /**
     * Drawing mode: 1 paints the icon row, 3 paints the spinner, and 1 or 4 enable the action
     * command; create sets it to 1.
     */
    private short state;
    private Image icon;
    private int height;
    /**
     * Index into the current sprite set, kept in 0..frameCount-1 by handleCommand.
     */
    private short frame = 0;

    /**
     * Spinner position 0..7, used as the index of the leading dot in spinOffsets.
     */
    private int spinPhase = 0;
    private Command actionCommand;

    /**
     * Sprites per set; the second set starts frameCount images after MailStore.iconBase.
     */
    private static short frameCount = 3;
    private static int fillColor = 16244653;
    private static int borderColor = 15819813;

    private static final int[] spinColors = new int[] {
        18085,
        8364754,
        15068406
    };

    // x/y pairs of the eight spinner dot positions
    private static final short[] spinOffsets = new short[] {
        22, 0,
        38, 6,
        44, 22,
        38, 38,
        22, 44,
        6, 38,
        0, 22,
        6, 6
    };

    private BusyItem(CanvasForm form) {
        this.form = form;
    }

    public static BusyItem create(CanvasForm form) {
        BusyItem item = new BusyItem(form);
        item.state = 1;
        item.icon = StringUtil.loadImage(1117968);
        // Row height is the sprite height plus 10, leaving room for the border drawn 2 pixels in
        // and the fill drawn 4 pixels in.
        item.height = StringUtil.loadImage(MailStore.iconBase).getHeight() + 10;
        item.selectable = true;
        item.enabled = true;
        item.actionCommand = form.createCommand(Strings.getMessage(185));
        return item;
    }

    public static void setColors(int fill, int border) {
        fillColor = fill;
        borderColor = border;
    }

    protected final void paint(Graphics g, boolean focused, boolean hovered) {
        Image sprite;
        int baseSpriteId;

        if (this.state == 1) {
            int bgColor = 0;
            int circleColor = 0;
            bgColor = fillColor;
            circleColor = borderColor;

            final int statusId = MailStore.getConnectionState();
            int spriteIndex = 0;

            if (focused) {
                // A focused row paints both border and fill in the form's focus colour.
                circleColor = bgColor = CanvasForm.focusColor;
            }

            g.setColor(circleColor);
            g.drawRect(2, 2, g.getClipWidth() - 4 - 1, height - 4 - 1);
            g.setColor(bgColor);
            g.fillRect(4, 4, g.getClipWidth() - 8, height - 8);
            g.drawImage(this.icon, 8, 4, Graphics.TOP | Graphics.LEFT);

            // Connection states 1, 2 and 3 select sprite index 1; any other state, including -1,
            // leaves it at 0.
            if (statusId != -1) {
                if ((short) statusId == 7) {
                    spriteIndex = 0;
                }

                if ((short) statusId == 2) {
                    spriteIndex = 1;
                } else if ((short) statusId == 1) {
                    spriteIndex = 1;
                } else if ((short) statusId == 3) {
                    spriteIndex = 1;
                }
            }

            baseSpriteId = MailStore.iconBase;
            // Only a focused row with sprite index 0 uses the first set; otherwise frameCount is
            // added, e.g. unfocused with frameCount 3 and frame 2 loads iconBase + 5.
            if (focused && spriteIndex != 0 || !focused) {
                baseSpriteId += frameCount;
            }

            sprite = StringUtil.loadImage(baseSpriteId + this.frame);
            // The sprite sits 2 pixels right of the icon and is centred vertically in the row
            // height.
            g.drawImage(sprite, 8 + this.icon.getWidth() + 2,
                (this.height - sprite.getHeight()) / 2,
                Graphics.TOP | Graphics.LEFT);
        }

        if (this.state == 3) {
            final int h = g.getClipHeight();
            final int w = g.getClipWidth();

            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, w, h);

            final int cx = (w - 44) / 2 - 4;
            final int cy = (h - 44) / 2 - 4;

            int currentPhase = this.spinPhase;

            // Three dots trail backwards from spinPhase and wrap below 0: phase 1 draws indices 1,
            // 0 and 7, coloured by spinColors in order.
            for (int i = 0; i < 3; ++i) {
                g.setColor(spinColors[i]);
                int phaseIndex = currentPhase--;

                if (phaseIndex < 0) {
                    phaseIndex += 8;
                }

                g.fillArc(cx + spinOffsets[phaseIndex << 1],
                    cy + spinOffsets[(phaseIndex << 1) + 1],
                    4, 4, 0, 360);
            }
        }
    }

    protected final Command getDefaultCommand() {
        // The action command is offered only when there is more than one frame to step through.
        if ((this.state == 1 || this.state == 4) && frameCount > 1) {
            return this.actionCommand;
        }
        return null;
    }

    protected final Command[] getCommands() {
        return null;
    }

    protected final int getHeight() {
        return this.height;
    }

    protected final int getMinHeight() {
        return this.height;
    }

    protected final int getWidth() {
        return -1;
    }

    protected final boolean handleCommand(Command cmd) {
        if ((this.state == 1 || this.state == 4)) {
            if (cmd == this.actionCommand) {
                this.frame++;
                // Wraps the frame, so with frameCount 3 it runs 0, 1, 2, 0.
                if (this.frame >= frameCount) {
                    this.frame = 0;
                }

                this.form.repaint();
                return true;
            }
        }
        return false;
    }

    protected final void onSelectionChanged(boolean selected) {
        if (this.state == 3) {
            // Advances the spinner one position modulo 8 on every selection change, whatever the
            // selected flag.
            this.spinPhase++;
            if (this.spinPhase >= 8) {
                this.spinPhase = 0;
            }

            this.form.repaintItem(this, false);
        }
    }

    public final boolean handleKey(int keyCode) {
        return super.handleKey(keyCode);
    }
}
