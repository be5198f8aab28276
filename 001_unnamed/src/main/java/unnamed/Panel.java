/*
 * Marker interface that adds no members to Item, only a separate type name.
 */
package unnamed;

public interface Panel extends Item
{
}
