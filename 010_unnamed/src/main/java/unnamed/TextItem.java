/*
 * A Component that draws either a string, in the default or a bold system font, or an image at its
 * top-left corner, with width and height sized to what it shows.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A line of text, or an image, placed in a Container.
 */
public class TextItem extends Component {
    public String text;
    public Image image;
    public int alignment;
    private Font font = Font.getDefaultFont();

    public TextItem(String text, int maxWidth) {
        this.text = text == null ? "" : text;
        setFont(0);
        // setFont has just set the full string width, which is then clipped to maxWidth. Calling
        // setFont again later restores the unclipped width.
        width = Math.min(maxWidth, font.stringWidth(this.text));
    }

    public TextItem(Image image) {
        this.image = image;
        width = image == null ? 0 : image.getWidth();
        height = image == null ? 0 : image.getHeight();
    }

    public void setFont(int fontId) {
        // Id 3 gives the bold medium system font; any other id gives the default font.
        font = fontId == 3 ? Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM) : Font.getDefaultFont();
        height = font.getHeight();
        width = font.stringWidth(text);
    }

    public void paint(Graphics g) {
        if (image != null) {
            g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setColor(0x000000);
            g.setFont(font);
            g.drawString(text, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }
}
