/*
 * Marker type: a Screen that adds no members.
 */
package unnamed;

public interface TxChannel extends Screen {
}
