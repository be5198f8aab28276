/*
 * Package-private holder pairing a Vector of items with a byte of flags, initially zero.
 */
package unnamed;

import java.util.Vector;

public final class EntryList2 
{
    Vector items;
    
    byte flags = 0;

    EntryList2()
    {
    }

}
