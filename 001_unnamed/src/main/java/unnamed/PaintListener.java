package unnamed;

/**
 * Marker interface extending WidgetFactory.
 */
public interface PaintListener extends WidgetFactory
{
}
