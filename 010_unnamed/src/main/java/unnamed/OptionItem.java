/*
 * Draws a menu entry's label over a focused or unfocused background image and passes a select key
 * press to its owning Screen as selectOption(index). Kind 0 gives an item of configured width with
 * an arrow; any other kind fits the width to the text in font 15. Only one icon of the optional
 * pair is drawn at a time: the left icon when focused, the right icon when not.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OptionItem extends Component {
    public String text;
    public int index;
    private int fontId;
    private Image backgroundImage;
    private Image inactiveImage;
    private int padding;
    private boolean hasArrow;
    private int kind;
    private int highlightColor;
    public boolean checked;
    private Image iconLeft;
    private Image iconRight;
    
    /**
     * The label text is looked up in PresetTable.labels by id.
     */
    public OptionItem(int labelId, int index) {
        this(PresetTable.labels[labelId], index, 0);
    }

    public OptionItem(String text, int index) {
        this(text, index, 0);
    }

    public OptionItem(String text, int index, int kind) {
        this(-1, -1, text, index, kind);
    }
    
    public OptionItem(int leftIconId, int rightIconId, String text, int index, int kind) {
        this.index = -1;
        fontId = 3;
        padding = 4;
        hasArrow = false;
        highlightColor = 0x000F4ECE;
        checked = false;
        this.kind = kind;
        this.text = text;
        this.index = index;
        // Both background images are loaded here, and the height always follows the focused image.
        if (backgroundImage == null) {
            backgroundImage = ImageLoader.get(AppContext.images.optionBackground);
            inactiveImage = ImageLoader.get(AppContext.images.optionBackgroundInactive);
        }
        height = backgroundImage.getHeight();
        if (this.kind == 0) {
            width = AppContext.config.itemWidth;
            hasArrow = true;
        }
        else {
            fontId = 15;
            // The width is the text width plus padding on both sides; with padding 4, text 50 px
            // wide gives 58.
            width = AppContext.getFont(fontId).stringWidth(this.text) + padding * 2;
            hasArrow = false;
        }
        // Icons load only when both ids are given; if either is -1, neither is shown.
        if (rightIconId != -1 && leftIconId != -1) {
            iconLeft = ImageLoader.get(leftIconId);
            iconRight = ImageLoader.get(rightIconId);
        }
    }

    public final int measureWidth() {
        // Measures with the current font even for kind 0, whose actual width comes from the config
        // instead.
        return AppContext.getFont(fontId).stringWidth(text) + padding * 2;
    }

    public final void setFontId(int fontId) {
        this.fontId = fontId;
        // Kind 0 keeps its configured width when the font changes.
        if (kind != 0) {
            width = AppContext.getFont(this.fontId).stringWidth(text) + padding * 2;
        }
    }

    public final void paint(Graphics g) {
        TextRenderer renderer = AppContext.getFont(fontId);
        int textX = padding;
        if (isFocused()) {
            // The background is drawn twice through half-width clips, left-aligned in the left
            // half and right-aligned in the right half. Both ends of the image thus frame the item
            // at any width up to twice the image width. Anchor 20 is TOP|LEFT.
            g.setClip(0, 0, width / 2, backgroundImage.getHeight());
            g.drawImage(backgroundImage, 0, 0, 20);
            g.setClip(width / 2, 0, width / 2, backgroundImage.getHeight());
            g.drawImage(backgroundImage, width - backgroundImage.getWidth(), 0, 20);
            // The clip is reset to the whole item before the icons and text are drawn.
            g.setClip(0, 0, width, height);
            g.setColor(0x00FFFFFF);
            if (iconLeft != null) {
                g.drawImage(iconLeft, 0, 0, 20);
                textX += iconLeft.getWidth() + 2;
            }
            if (hasArrow) {
                Image arrow = ImageLoader.get(AppContext.images.arrowIcon);
                if (arrow != null) {
                    // Because shift binds looser than minus, the y here is (height - arrow height)
                    // >> 1, which centres the arrow vertically. The text's y below works the same
                    // way.
                    g.drawImage(arrow, width - arrow.getWidth() - 1, height - arrow.getHeight() >> 1, 20);
                }
            }
        }
        else {
            g.setClip(0, 0, width / 2, inactiveImage.getHeight());
            g.drawImage(inactiveImage, 0, 0, 20);
            g.setClip(width / 2, 0, width / 2, inactiveImage.getHeight());
            g.drawImage(inactiveImage, width - inactiveImage.getWidth(), 0, 20);
            g.setClip(0, 0, width, height);
            if (iconRight != null) {
                g.drawImage(iconRight, 0, 0, 20);
                textX += iconRight.getWidth() + 2;
            }
            // Unfocused text is drawn in the highlight colour when checked and black otherwise; a
            // disabled item is grey whether checked or not.
            if (super.enabled) {
                if (checked) {
                    g.setColor(highlightColor);
                }
                else {
                    g.setColor(0x00000000);
                }
            }
            else {
                g.setColor(0x00808080);
            }
        }
        // The renderer is handed the same background image that was just drawn, with zero offsets,
        // before the text is drawn.
        if (backgroundImage != null && inactiveImage != null) {
            if (isFocused()) {
                renderer.background = backgroundImage;
            }
            else {
                renderer.background = inactiveImage;
            }
            renderer.backgroundOffsetX = 0;
            renderer.backgroundOffsetY = 0;
        }
        // The text is drawn in the colour set above, read back through g.getColor().
        renderer.drawString(g, textX, height - renderer.height >> 1, text, g.getColor(), 20);
    }

    public final boolean handleKey(int keyCode) {
        // Only the configured select key, on an enabled item whose owner is a Screen, is consumed.
        // Other keys return false so the caller can handle them.
        if (keyCode == AppContext.config.selectKey && super.enabled && ((FormField) this).owner instanceof Screen) {
            Screen screen;
            (screen = (Screen) ((FormField) this).owner).selectOption(index);
            return true;
        }
        return false;
    }

    public final boolean isActive() {
        if (super.focusable && super.visible && super.enabled) {
            return true;
        }
        return false;
    }
}
