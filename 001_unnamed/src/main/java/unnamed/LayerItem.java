/*
 * Declares no members of its own; it only extends ListItemMarker.
 */
package unnamed;

public interface LayerItem extends ListItemMarker {

}
