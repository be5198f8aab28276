/*
 * Declares no members of its own; it only extends BaseListener.
 */
package unnamed;

public interface ScreenListener extends BaseListener
{
}
