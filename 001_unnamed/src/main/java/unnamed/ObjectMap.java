/*
 * Implements ObjectCache by passing each call straight to one private Hashtable, so Hashtable
 * rules apply: null keys or values are rejected and each call is synchronized on the table.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

final class ObjectMap implements ObjectCache
{
    private Hashtable table = new Hashtable();
    
    protected ObjectMap()
    {
    }
    
    public final int size()
    {
        return table.size();
    }
    
    public final Enumeration keys()
    {
        return table.keys();
    }

    public final Object get(Object key)
    {
        return table.get(key);
    }
    
    public final Object put(Object key, Object value)
    {
        return table.put(key, value);
    }
    
    public final Object remove(Object key)
    {
        return table.remove(key);
    }
    
    public final void clear()
    {
        table.clear();
    }
    
    /**
     * Checks keys only, unlike Hashtable.contains, which looks at values.
     */
    public final boolean contains(Object key)
    {
        return table.containsKey(key);
    }
}
