/*
 * Declares a listener type that adds no members beyond those of Item.
 */
package unnamed;

public interface SessionListener extends Item {
}
