/*
 * Maps theme keys to entries and serves colours by palette index.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Named theme entries and the numbered colour palette.
 */
public final class ResourceTable extends Hashtable {
    private Color[] colors;

    public ResourceTable(Color[] colors) {
        this.colors = colors;
    }

    public final Renderable getRenderable(String key) {
        return (Renderable) get(key);
    }

    public final Color getColor(int index) {
        // An index outside the palette throws ArrayIndexOutOfBoundsException.
        return colors[index];
    }
}
