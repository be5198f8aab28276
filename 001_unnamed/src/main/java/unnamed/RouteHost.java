/*
 * Declares access to a canvas, a height, a size and an untyped payload.
 */
package unnamed;

public interface RouteHost {

	public abstract GraphicsCanvas getCanvas();

	public abstract int getHeight();

	public abstract Object getPayload();

	public abstract int getSize();

}
