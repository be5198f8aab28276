/*
 * Contract for an element drawn on a GraphicsCanvas that reports its size, takes events and
 * belongs to a container.
 */
package unnamed;

public interface Renderable {
   int getHeight(boolean flag);

   void render(GraphicsCanvas canvas, boolean first, boolean second, int value);

   void setOwner(RenderableContainer owner);

   void handleEvent2(ActionEvent event);

   boolean isActive();

   CommandEntry[] getChildren(int index);

   void invalidate();

   void reset();

   int getWidth(boolean flag);
}
