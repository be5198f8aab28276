/*
 * Keeps range results in two caches of 100 entries keyed by their value: secondary for results
 * flagged isUnselected, default for the rest. An entry counts as fresh only while the current time
 * is before its expiresAt. ensureCached submits a request when any boundary tile is stale in
 * either cache, toBytes builds the request body from stale tile ids, and onChanged decodes the
 * reply, stores each result in its cache and can trigger a route refresh.
 */
package unnamed;

import java.util.Vector;

public final class ResponseCache implements TripEventListener {

    private SocketEndpoint owner;
    private ResourceProvider recordStore;
    private ObjectCache defaultCache;
    private ObjectCache secondaryCache;
    private NavigationController context;

    /**
     * When false, toBytes sends an empty secondary group instead of collecting secondary ids.
     */
    protected boolean includeSecondary = true;

    private static int CACHE_SIZE = 100;

    public ResponseCache(SocketEndpoint owner, NavigationController context) {
        System.currentTimeMillis();

        this.owner = owner;
        this.context = context;
        this.recordStore = context.resourceFactory;

        defaultCache = this.recordStore.getImageResource(CACHE_SIZE, true);
        secondaryCache = this.recordStore.getImageResource(CACHE_SIZE, true);
    }

    protected final void clearCaches() {
        defaultCache.clear();
        secondaryCache.clear();
    }

    private void cacheEntry(RangeResult entry, boolean secondary) {
        // A result whose key is already fresh is not replaced, so a newer one waits until the old
        // one expires; any exception from the cache is swallowed.
        ObjectCache cache = secondary ? secondaryCache : defaultCache;

        try {
            if (!isFresh(entry.value, secondary)) {
                Long key = new Long(entry.value);
                cache.put(key, entry);
            }
        } catch (Throwable t) {
            // Ignore
        }
    }

    protected final RangeResult getEntry(long key, boolean secondary) {
        Long cacheKey = new Long(key);
        ObjectCache cache = secondary ? secondaryCache : defaultCache;
        RangeResult value = (RangeResult) cache.get(cacheKey);

        // A fresh hit is put back under the same key before being returned; expired or missing
        // entries give null.
        if (value != null && System.currentTimeMillis() < value.expiresAt) {
            try {
                cache.put(cacheKey, value);
            } catch (Exception e) {}

            return value;
        }

        return null;
    }

    private boolean isFresh(long key, boolean secondary) {
        Long cacheKey = new Long(key);
        ObjectCache cache = secondary ? secondaryCache : defaultCache;
        RangeResult value = (RangeResult) cache.get(cacheKey);

        return value != null && System.currentTimeMillis() < value.expiresAt;
    }

    private Vector collectIds(boolean secondary) {
        // Gathers [id, level] pairs for tiles stale in the chosen cache. Samples from rings 1 to 3
        // count only if nonzero, present in the boundary's tileKeys and not already collected; if
        // that yields nothing, every stale tile key is used instead, in tileKeys order. Each pair
        // carries the boundary's current level.
        BoundaryTracer boundaryTracer = context.getRouteOverlay();
        RangeSampler boundary = boundaryTracer.boundary;
        Vector result = new Vector();

        int level = boundary.level;
        System.currentTimeMillis();

        for (int ring = 1; ring < 4; ring++) {
            long[] samples = boundary.sampleAround(ring);

            if (samples == null) continue;

            for (int i = 0; i < samples.length; i++) {
                long id = samples[i];
                if (samples[i] == 0) continue;

                boolean found = false;
                for (int j = 0; j < boundary.tileCount; j++) {
                    if (boundary.tileKeys[j] == id) {
                        found = true;
                        break;
                    }
                }

                boolean skip = false;
                for (int j = 0; j < result.size(); j++) {
                    long[] existing = (long[]) result.elementAt(j);
                    if (existing[0] == id) {
                        skip = true;
                        break;
                    }
                }

                if (!skip && found && !isFresh(id, secondary)) {
                    long[] entry = new long[2];
                    entry[0] = id;
                    entry[1] = level;
                    result.addElement(entry);
                }
            }
        }

        if (result.size() == 0) {
            for (int i = 0; i < boundary.tileCount; i++) {
                long id = boundary.tileKeys[i];

                if (!isFresh(id, secondary)) {
                    long[] entry = new long[2];
                    entry[0] = id;
                    entry[1] = level;
                    result.addElement(entry);
                }
            }
        }

        return result;
    }

    public final byte[] toBytes(int size) {
        Vector primary = collectIds(false);
        Vector secondary = includeSecondary ? collectIds(true) : new Vector();

        // With nothing stale in either group there is nothing to send and null is returned;
        // encodeRanges gets the primary group first and the secondary second.
        if (secondary.size() <= 0 && primary.size() <= 0) {
            return null;
        }

        RangeNodeEncoder encoder = context.getCompassOverlay();
        Vector groups = new Vector();
        groups.addElement(primary);
        groups.addElement(secondary);

        return encoder.encodeRanges(groups, this.recordStore);
    }

    public final void ensureCached(RangeSampler boundary) {
        boolean hasMissing = false;

        // The secondary cache is checked first, and the default cache only when every tile is
        // fresh there. One stale tile in either leads to a single submit, passing this object
        // twice, the owner and 180000.
        for (int i = 0; i < boundary.tileCount; i++) {
            long id = boundary.tileKeys[i];
            if (!isFresh(id, true)) {
                hasMissing = true;
                break;
            }
        }

        if (!hasMissing) {
            for (int i = 0; i < boundary.tileCount; i++) {
                long id = boundary.tileKeys[i];
                if (!isFresh(id, false)) {
                    hasMissing = true;
                    break;
                }
            }
        }

        if (hasMissing) {
            context.connectionFactory.submit(0, null, this, this, owner, 180000, false, null);
        }
    }

    public final void onChanged(CachedEntry entry, boolean refresh) {
        byte[] data = entry.data;

        context.getCompassOverlay();

        ResourceProvider resource = this.recordStore;
        TxNode node = resource.getResourceFromBytes(data);
        Vector results = new Vector();

        // A reply node without children but with binary data is one range; otherwise each child is
        // decoded. With neither, nothing is stored.
        if (node.childCount == 0) {
            if (node.binary != null) {
                TxNode ref = node;
                results.addElement(RangeNodeEncoder.decodeRange(ref));
            }
        } else {
            for (int i = 0; i < node.childCount; i++) {
                TxNode child = node.getChild(i);
                results.addElement(RangeNodeEncoder.decodeRange(child));
            }
        }

        Vector parsedResults = results;
        for (int i = 0; i < parsedResults.size(); i++) {
            RangeResult result = (RangeResult) parsedResults.elementAt(i);

            // isUnselected results get an expiry of now plus UPDATE_INTERVAL_MS and go to the
            // secondary cache; others keep whatever expiresAt they arrive with and go to the
            // default cache.
            if (result.isUnselected) {
                result.expiresAt = System.currentTimeMillis() + context.UPDATE_INTERVAL_MS;
                cacheEntry(result, true);
            } else {
                cacheEntry(result, false);
            }
        }

        // The route is refreshed only when asked and at least one result was decoded.
        if (refresh && parsedResults.size() > 0) {
            context.refreshRoute();
        }
    }

    public final void onRemoved(CachedEntry entry) {
        // onRemoved refreshes only when the entry still has bytes; onAdded always refreshes, and
        // onEvent does nothing.
        if (entry.getBytes() != null) {
            context.refreshRoute();
        }
    }

    public final void onAdded(CachedEntry entry) {
        context.refreshRoute();
    }

    public final void onEvent(byte type, byte mode, RouteTransaction element) {
    }
}
