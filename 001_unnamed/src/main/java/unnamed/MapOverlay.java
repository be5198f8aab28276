/*
 * Declares no members of its own; it only extends DataSource.
 */
package unnamed;

public interface MapOverlay extends DataSource {

}
