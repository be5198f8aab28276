package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The record stores keep their entries in a cache that may not overwrite: when it is full, a new
 * key is refused and what it holds stays.
 */
public class FixedCacheTest {

    @Test
    public void aFullCacheRefusesANewKeyAndKeepsItsEntries() {
        FixedCache cache = new FixedCache(2, false);
        cache.put(new Integer(1), "first");
        cache.put(new Integer(2), "second");
        try {
            cache.put(new Integer(3), "third");
            fail("a full cache took a new key");
        } catch (Exception expected) {
        }
        assertEquals("first", cache.get(new Integer(1)));
        assertEquals(2, cache.size());
    }
}
