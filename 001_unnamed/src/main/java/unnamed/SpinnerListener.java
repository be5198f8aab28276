/*
 * SpinnerListener extends Listener and adds no members of its own.
 */
package unnamed;

public interface SpinnerListener extends Listener
{
}
