/*
 * A padded panel with insets, margin and background taken from the config defaults. It shows a
 * non-focusable text label above the factory's clock widget, which is kept in contentArea.
 */
package unnamed;

public final class RouteScreen extends LayoutPanel implements EventListener {
    private ScrollingText label;
    public ProgressTracker contentArea;

    public RouteScreen(String str, TextLayoutSource font, WidgetFactory locator) {
        // The widget factory is cast to Window for the base class, so the object passed must be
        // both.
        super(0, (Window) locator);
        setBounds(Config.defaults.panelPaddingLeft, Config.defaults.panelPaddingRight, Config.defaults.panelPaddingTop, 0);
        setMargin(Config.defaults.panelMargin);
        setPosition(-1, -1);
        setBackgroundColors(Config.defaults.panelBackground, Config.defaults.panelBackground);
        setHeight(getMinHeight());
        label = locator.createHit(str, 1);
        label.setFocusable(false);
        label.setFontStyle(font);
        contentArea = locator.getClock();
        addItem(label);
        addItem(contentArea);
    }
}
