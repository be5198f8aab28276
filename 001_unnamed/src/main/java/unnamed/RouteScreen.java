package unnamed;

public final class RouteScreen extends LayoutPanel implements EventListener {
    private ScrollingText label;
    public ProgressTracker contentArea;

    /**
     * The locator must also be a UiFactory, because it is cast for the parent constructor. The
     * height is computed before the label and tracker are added.
     */
    public RouteScreen(String str, Font2 font, ServiceLocator2 locator) {
        super(0, (UiFactory) locator);
        setPadding(Config.current.panelPaddingLeft, Config.current.panelPaddingRight, Config.current.panelPaddingTop, 0);
        setMargin(Config.current.panelMargin);
        setPosition(-1, -1);
        background = Config.current.panelBackground;
        setHeight(computeHeight());
        label = locator.createHit(str, 1);
        label.setFocusable(false);
        label.setFontStyle(font);
        contentArea = locator.createProgressTracker();
        addItem(label);
        addItem(contentArea);
    }
}
