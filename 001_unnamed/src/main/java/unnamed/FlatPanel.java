/*
 * Final ListMenu whose paintLayer sets the inherited dirty flag before running ListMenu's own
 * painting.
 */
package unnamed;

public final class FlatPanel extends ListMenu { 
    public FlatPanel(int style, MenuView direction, Window factory) {
        super(style, direction, factory);
    }
    
    protected final void paintLayer(GraphicsCanvas g) {
        dirty = true;
        super.paintLayer(g);
    }
}
