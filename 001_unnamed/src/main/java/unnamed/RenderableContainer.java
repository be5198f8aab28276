/*
 * Item exposing indexed Renderables, their count, an ItemMetrics and a mode.
 */
package unnamed;

public interface RenderableContainer extends Item {

	public abstract Renderable itemAt(int index);

	public abstract int getCount();

	public abstract ItemMetrics getRenderer();

	public abstract int getMode();
}
