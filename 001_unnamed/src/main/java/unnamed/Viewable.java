package unnamed;

/**
 * Adds no members to Executable.
 */
public interface Viewable
extends Executable
{
}
