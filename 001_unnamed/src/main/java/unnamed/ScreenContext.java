package unnamed;

/**
 * Adds no members; any implementation is just a WidgetFactory.
 */
public interface ScreenContext extends WidgetFactory {
    
}
