package unnamed;

/**
 * A widget that draws rich text (RichTextLayout) over its background colour.
 */
public class TextWidget extends AbstractWidget {
    protected RichTextLayout textBox;

    public TextWidget(int tag, WidgetFactory host) {
        super(tag, (Window) host);
        textBox = new RichTextLayout(host);
    }

    /** Fills the widget with its background colour. */
    protected void paintBackground(GraphicsCanvas canvas) {
        canvas.setColor(getBackgroundColor(isFocused()));
        canvas.setClip(0, 0, contentWidth, contentHeight);
    }
}
