/*
 * Renderable subtype that adds no methods of its own.
 */
package unnamed;

public interface ComponentView extends Renderable {
}
