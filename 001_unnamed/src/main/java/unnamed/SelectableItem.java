/*
 * Marker subtype of Item that adds no members of its own.
 */
package unnamed;

public interface SelectableItem extends Item {
}
