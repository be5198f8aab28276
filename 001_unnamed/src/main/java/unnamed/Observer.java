/*
 * Declares Observer as an ItemContainer subtype with no members of its own.
 */
package unnamed;

public interface Observer extends ItemContainer
{
}
