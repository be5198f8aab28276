/*
 * Marks a kind of Item that adds no members of its own.
 */
package unnamed;

public interface ItemContainer2 extends Item
{
}
