/*
 * Used as the host handed to widgets: TextWidget casts it to Window for its superclass and passes
 * it to its RichTextLayout, and ToggleItemFactory keeps one as the context of each ToggleItem it
 * builds. Most methods take a numeric id, a label or flags and return a typed item, while getTimer
 * and setTimer read and replace one KeyMap.
 */
package unnamed;

/**
 * Extends ContextFactory with factories for items, screens and layers, plus access to a shared
 * timer, the view factory and the root source.
 */
public interface WidgetFactory extends ContextFactory {
    boolean isLayerVisible(int layer);

    ActionEvent createEvent(int type, int code, Object source);

    ItemContainer getCache(int id);

    CommandEntry createLabel(int id, String text, int flags);

    Screen getTextures(int id);

    ImageItem createMarker(int id, RouteHost image);

    ListMenu getIcon(int id);

    Task getPalette(int id);

    /**
     * Takes label, initial text, maximum length, constraint bits, a hint and flags, and returns an
     * AddressField, the type whose setCity AirportCodeTest calls.
     */
    AddressField createText(String label, String text, int maxLength, int constraints, String hint, int flags);

    ScrollingText createHit(String text, int flags);

    TitledItem createBitmap(int id, RouteHost image);

    ScrollPanel getBounds(int id);

    ChoiceGroup createItem(String label, int type, int flags);

    ProgressTracker getClock();

    TxSession createRenderer(TileView view);

    ResultListScreen getSprite(int id);

    EntryList createLayer(DisplayWrapper wrapper);

    DisplayWrapper findLayer(Object key);

    KeyMap getTimer();

    void setTimer(KeyMap timer);

    void setPainters(PainterSet painters);

    ItemSource getRoot();
}
