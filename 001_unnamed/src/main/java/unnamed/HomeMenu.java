/*
 * Adapts a result list screen to the Renderable contract. The size queries ignore the visible
 * flag, setOwner and handleEvent2 do nothing, and isActive always returns false. render only hands
 * the canvas to the listener, when one is set.
 */
package unnamed;

public final class HomeMenu extends ResultListScreen implements Renderable {

    public HomeMenu(final WidgetFactory owner) {
        // The owner must be a Window, because it is cast before being passed up.
        super(0, (Window) owner);
    }  

    @Override
    public final void setOwner(final RenderableContainer owner) {
    }  
    
    @Override
    public final int getHeight(final boolean visible) {
        return getHeight();
    }
    
    @Override
    public final int getWidth(final boolean visible) {
        return getWidth();
    }
    
    @Override
    public final void render(final GraphicsCanvas screen,final boolean draw,final boolean overlays, final int clipper) {
        
        if (listener != null) {
            listener.dispatchUpdate(screen, false,this);
        }
    }
    
    @Override
    public final boolean isActive() {
        return false;
    }
    
    @Override
    public final void handleEvent2(final ActionEvent event) {
    }
}
