/*
 * Adds no members; it marks item containers as a distinct kind.
 */
package unnamed;

public interface MarkerItem extends ItemContainer {
}
