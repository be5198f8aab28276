/*
 * A marker subtype of Item that adds no members of its own.
 */
package unnamed;

public interface ListItemMarker extends Item {

}
