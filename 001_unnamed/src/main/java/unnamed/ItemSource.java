/*
 * Supplies a Vector of items and reports whether there are none.
 */
package unnamed;

import java.util.Vector;

public interface ItemSource
{
   Vector getItems();
   boolean isEmpty();
}
