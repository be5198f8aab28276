/*
 * A RenderableContainer subtype declaring no members of its own.
 */
package unnamed;

public interface Observer2 extends RenderableContainer {
}
