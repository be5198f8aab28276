/*
 * A focusable list entry that shows two wrapped text blocks, with optional images at its right
 * edge, and holds one or more commands. The layout value picks how the texts are arranged: 1
 * stacks them, 2 puts them side by side in halves, and 3 gives both the full width beside the
 * images. setWidth, getCount and paint all branch on it. Key 14 runs a lone command directly or
 * opens a popup listing several, and onShow turns a side-by-side dialog into a stacked one.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OptionDialog extends Widget implements Command
{
    private static final String defaultLabel;
    private WrappedText bottomText;
    private int layout;
    private Command[] items;
    private WrappedText topText;
    public Image topImage;
    public Image bottomImage;
    
    private OptionDialog(final Command[] array, final String s, final String s2, final String s3, final int n) {
        this(array, s, s2, s3, n, true);
    }
    
    private OptionDialog(final Command command, final String s, final String s2, final String s3) {
        this(command, s, s2, s3, 3);
    }
    
    public OptionDialog(final Command command, final String s, final String s2, final String s3, final int n) {
        this(new Command[] { command }, s, s2, s3, n);
    }
    
    public OptionDialog(final String s, final String s2, final int n) {
        this(new Command[0], s, s2, "", n);
    }
    
    public final String getLabel() {
        return OptionDialog.defaultLabel;
    }
    
    public OptionDialog(final Command command) {
        this(command, command.getLabel(), "", OptionDialog.defaultLabel);
    }
    
    public final void save() {
    }
    
    public final int getAnchor() {
        // Reports the wider of the two texts' preferred widths.
        return Math.max(topText.getAnchor(), bottomText.getAnchor());
    }
    
    public final void setHeight(final int n) {
        super.setHeight(n);
        // Each text is sized to its own computed height, not to the dialog's.
        topText.setHeight(topText.getCount());
        bottomText.setHeight(bottomText.getCount());
    }
    
    public final boolean onKeyPressed(final int mode) {
        switch (mode) {
            default: {
                return false;
            }
            case 14: {
                // A lone command runs at once, and several open the popup built in the
                // constructor. With none, the key is still consumed.
                if (items.length == 1) {
                    items[0].save();
                }
                else if (items.length != 0) {
                    screen.contentPane.setPopup(popup);
                }
                return true;
            }
        }
    }
    
    public final void onShow() {
        if (layout == 2) {
            // Side-by-side becomes stacked, and the width is applied again so both texts get the
            // full width less the images. The bottom text's alignment becomes 1, which places it
            // at its inset on the left.
            setWidth((layout = 1) == 1 ? width : this.width);
            bottomText.minColumns = 1;
        }
    }
    
    public final void setWidth(final int width) {
        super.setWidth(width);
        if (layout == 3 || layout == 1) {
            int topImageWidth = 0;
            if (topImage != null) {
                topImageWidth = topImage.getWidth();
            }
            int bottomImageWidth = 0;
            if (bottomImage != null) {
                bottomImageWidth = bottomImage.getWidth();
            }
            // The texts share the width left beside the wider image, so a width of 200 with images
            // 40 and 30 wide leaves 160.
            final int textWidth = this.width - Math.max(topImageWidth, bottomImageWidth);
            topText.setWidth(textWidth);
            bottomText.setWidth(textWidth);
            return;
        }
        // Side by side, each text gets half the width.
        final int halfWidth = this.width / 2;
        topText.setWidth(halfWidth);
        bottomText.setWidth(halfWidth);
    }
    
    public final int getCount() {
        int dialogHeight;
        // Stacked texts add their heights, and otherwise the taller one counts.
        if (layout == 1) {
            dialogHeight = topText.getCount() + bottomText.getCount();
        }
        else {
            dialogHeight = Math.max(topText.getCount(), bottomText.getCount());
        }
        // Images stack on the right with 3 pixels each, and having any image adds 3 more. For
        // example, stacked texts of 20 and 15 give 35, a 10-pixel top image needs 13, so the
        // result is 35 + 3 = 38.
        if (topImage != null) {
            int imagesHeight = topImage.getHeight() + 3;
            if (bottomImage != null) {
                imagesHeight += bottomImage.getHeight() + 3;
            }
            dialogHeight = Math.max(dialogHeight, imagesHeight);
        }
        else if (bottomImage != null) {
            dialogHeight = Math.max(dialogHeight, bottomImage.getHeight() + 3);
        }
        if (topImage != null || bottomImage != null) {
            dialogHeight += 3;
        }
        return dialogHeight;
    }
    
    public final void paint(final Graphics graphics) {
        // Unselected entries get black text on the highlight colour. Selected ones get colour -1
        // text on the frame colour, and drawLine maps -1 to the light glyph sheet.
        if (!this.isSelected()) {
            topText.setForegroundColor(-16777216);
            topText.backgroundColor = UiManager.highlightColor;
            bottomText.setForegroundColor(-16777216);
            bottomText.backgroundColor = UiManager.highlightColor;
            graphics.setColor(UiManager.highlightColor);
            graphics.fillRect(0, 0, width, height);
        }
        else {
            topText.setForegroundColor(-1);
            topText.backgroundColor = UiManager.frameColor;
            bottomText.setForegroundColor(-1);
            bottomText.backgroundColor = UiManager.frameColor;
            graphics.setColor(UiManager.frameColor);
            graphics.fillRect(0, 0, width, height);
        }
        topText.paint(graphics);
        // The bottom text is drawn by shifting the origin right by the top text's width, or down
        // by its height, and then shifting back.
        if (layout == 2) {
            final int width = topText.width;
            graphics.translate(width, 0);
            bottomText.paint(graphics);
            graphics.translate(-width, 0);
        }
        else if (layout == 1) {
            final int count = topText.getCount();
            graphics.translate(0, count);
            bottomText.paint(graphics);
            graphics.translate(0, -count);
        }
        if (topImage != null) {
            // Images are inset 3 pixels from the right, the top one from the top edge and the
            // bottom one from the bottom edge.
            graphics.drawImage(topImage, width - topImage.getWidth() - 3, 3, 0);
        }
        if (bottomImage != null) {
            graphics.drawImage(bottomImage, width - bottomImage.getWidth() - 3, height - bottomImage.getHeight() - 3, 0);
        }
    }
    
    public OptionDialog(final Command[] items, final String text, final String text2, final String s, int n, final boolean b) {
        this.layout = 3;
        this.topImage = null;
        this.bottomImage = null;
        // layout takes n before the debug check below, which changes only the n used for the
        // bottom text's alignment.
        this.layout = n;
        this.focusable = true;
        if (UiManager.isDebug() && n == 2) {
            n = 1;
        }
        super.setGap(3);
        this.items = items;
        // A lone command shows as a ViewNode child when b is true. Several commands become popup
        // entries and replace the children with a vector of the commands.
        if (items.length == 1) {
            if (b) {
                children.addElement(new ViewNode(items[0], s));
            }
        }
        else if (items.length != 0) {
            final ScrollableList popup = new ScrollableList();
            this.setPopup(popup);
            final Vector children = new Vector();
            for (int i = 0; i < items.length; ++i) {
                popup.addItem(items[i]);
                children.addElement(items[i]);
            }
            this.children = children;
        }
        (this.topText = new WrappedText(text, UiManager.highlightColor, -16777216)).setGap(this.inset);
        (this.bottomText = new WrappedText(text2, UiManager.highlightColor, -16777216)).setGap(this.border);
        // Side-by-side layout right-aligns the bottom text, since WrappedText reads minColumns 3
        // as right alignment.
        if (n == 2) {
            this.bottomText.minColumns = 3;
        }
    }
    
    static {
        defaultLabel = new String("Select");
    }
}
