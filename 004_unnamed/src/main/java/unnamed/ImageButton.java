/*
 * A focusable widget that draws one image and, when key 14 arrives, calls save on the Command
 * stored as its first child. Its preferred size is the image plus padding unless anchor or count
 * were set. paint uses minColumns as the horizontal alignment of the image and maxColumns as the
 * vertical one. It is also a Command itself, with a fixed label and a save that does nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageButton extends Widget implements Command {

    private static final String LABEL = new String("Select");

    private Image image = null;

    public void save() {
        // does nothing
    }

    public String getLabel() {
        return LABEL;
    }

    public ImageButton(Image image, Command command) {
        this.image = image;
        this.focusable = true;
        this.minColumns = 1; // left
        this.maxColumns = 2; // center
        children.addElement(command);
    }

    /**
     * Returning true for key 14 tells ScrollPanel.handleKey that the key was used, so the panel
     * skips its own navigation. Every other key gives false.
     */
    public boolean onKeyPressed(int keyCode) {
        switch (keyCode) {
            case 14:
                if (children.elementAt(0) != null) {
                    ((Command) children.elementAt(0)).save();
                    return true;
                }
                break;
        }

        return false;
    }

    /**
     * -1 means unset: a 40-pixel-wide image with inset 2 and border 3 yields 45. getCount works
     * the same way from the image height, gap and spacing. Without an image, -1 is returned.
     */
    public int getAnchor() {
        if (this.anchor == -1 && this.image != null) {
            return this.image.getWidth() + this.inset + this.border;
        }
        return this.anchor;
    }

    public int getCount() {
        if (this.count == -1 && this.image != null) {
            return this.image.getHeight() + this.gap + this.spacing;
        }
        return this.count;
    }

    /**
     * Left and right alignment use inset and border, and top and bottom use gap and spacing, the
     * same paddings that the size getters add. Centring a 40-pixel image in a width of 60 gives x
     * = 10. Any other alignment value leaves that coordinate at 0.
     */
    public void paint(Graphics g) {
        if (this.isSelected()) {
            g.setColor(UiManager.frameColor);
            g.drawRect(0, 0, width - 1, height - 1);
            g.drawRect(1, 1, width - 3, height - 2);
        }
        if (this.image != null) {
            int x = 0, y = 0;
            switch (minColumns) {
                case 1: // left
                    x = inset;
                    break;
                case 2: // center
                    x = (width - image.getWidth()) / 2;
                    break;
                case 3: // right
                    x = (width - image.getWidth() - border);
                    break;
            }
            switch (maxColumns) {
                case 2: // center
                    y = (height - image.getHeight()) / 2;
                    break;
                case 4: // top
                    y = gap;
                    break;
                case 5: // bottom
                    y = height - image.getHeight() - spacing;
                    break;
            }
            g.drawImage(image, x, y, 0);
        }
    }
}
