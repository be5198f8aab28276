/*
 * Key-to-value store contract with put, lookup, removal, key enumeration, clearing and a count.
 */
package unnamed;

import java.util.Enumeration;

public interface ObjectCache
{
   Object put(Object obj, Object obj1);
   Object get(Object obj);
   Object remove(Object obj);
   boolean contains(Object obj);
   Enumeration keys();
   void clear();
   int size();
}
