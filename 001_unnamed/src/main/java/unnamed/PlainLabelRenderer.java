/*
 * Renders like LabelRenderer, but passes text through whole; only the clip limits it.
 */
package unnamed;

public final class PlainLabelRenderer extends LabelRenderer {

    public PlainLabelRenderer(WidgetFactory serviceLocator) {
        super(serviceLocator);
    }

    protected final String truncateText(String text, int maxWidth, TextLayoutSource font, boolean scrolling) {
        return text;
    }
}
