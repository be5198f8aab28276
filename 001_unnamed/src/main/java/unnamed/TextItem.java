package unnamed;

/**
 * Field that draws read-only text through a RichTextLayout; it takes no focus unless made focusable
 * (a route step) and has no width limit.
 */
public final class TextItem extends AbstractWidget implements TextConsumer {
    private RichTextLayout editor;
    private String text;

    public TextItem(String string, int n, WidgetFactory widgetFactory) {
        super(n, (Window)widgetFactory);
        this.minWidth = Integer.MAX_VALUE;
        this.focusable = false;
        this.text = string;
        this.editor = new RichTextLayout(widgetFactory);
    }

    public final void setFontStyle(TextLayoutSource textLayoutSource) {
        super.setFontStyle(textLayoutSource);
        this.editor.setFont(textLayoutSource);
    }

    public final void setAlign(int n) {
        super.setAlign(n);
        // Alignment changes re-measure the text, and element 1 of the result becomes both the
        // preferred and the content height.
        int[] arrn = this.editor.measure(this.text, n, this.anchor);
        this.minHeight = arrn[1];
        this.setContentHeight(arrn[1]);
    }

    public final void paintTo(GraphicsCanvas canvas, boolean bl) {
        // Draws only when dirty or when a redraw is forced, then clears dirty.
        if (!this.dirty && !bl) {
            return;
        }
        // Focused, it fills its focused background and draws the text in its plain background's colour.
        boolean focused = this.isVisible();
        if (focused) {
            canvas.setColor(this.measureWidth(true));
            canvas.setClip(0, 0, this.width, this.height);
        }
        this.editor.setColor(this.measureWidth(!focused));
        this.editor.draw(this.text, canvas, this.paddingLeft, this.paddingTop, this.width - this.paddingLeft - this.paddingRight, this.height - this.paddingTop - this.paddingBottom, this.anchor);
        this.dirty = false;
    }

    @Override
    public final void showMessage(String string) {
        // Replaces the text, then refreshes layout and clears items.
        this.text = string;
        this.update();
        this.clearItems();
    }
}
