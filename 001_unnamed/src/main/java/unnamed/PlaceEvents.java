/*
 * PlaceEvents extends Screen and adds no members of its own.
 */
package unnamed;

public interface PlaceEvents extends Screen
{
}
