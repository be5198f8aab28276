/*
 * Adds no members of its own; it only names a kind of ItemContainer.
 */
package unnamed;

public interface Callback extends ItemContainer {
}
