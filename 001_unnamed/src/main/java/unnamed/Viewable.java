package unnamed;

/**
 * Adds no members to Task2.
 */
public interface Viewable
extends Task2
{
}
