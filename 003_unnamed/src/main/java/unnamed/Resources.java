/*
 * Lazily creates one shared instance whose table, loaded from a ThemeSetup, backs static lookups
 * of fonts, colours, renderables and integers by key.
 */
package unnamed;

public final class Resources {
    private static Resources instance;
    private ResourceTable table;

    private static Resources getInstance() {
        if (instance == null) {
            instance = new Resources();
        }
        return instance;
    }

    public Resources() {
        init(new ThemeSetup());
    }

    private static ResourceTable getTable() {
        return getInstance().table;
    }

    public static Object get(String key) {
        return getTable().get(key);
    }

    public static Renderable getTableEntry(String key) {
        return getTable().getRenderable(key);
    }

    public static BitmapFont getFont(String key) {
        return (BitmapFont) getTable().get(key);
    }

    public static Color getColor(int index) {
        return getTable().getColor(index);
    }

    public static int getInt(String key) {
        Object value = get(key);
        if (value instanceof String) {
            // Accepts either a numeric string, so "12" gives 12, or an Integer; a value of any
            // other type makes the cast throw.
            return Integer.parseInt((String) value);
        }
        return (Integer) value;
    }

    private void init(ResourceSource source) {
        table = null;
        table = source.load();
        // After the table loads, the canvas receives event 65563 along with this instance.
        Display.canvas.handleEvent(65563, this);
    }
}
