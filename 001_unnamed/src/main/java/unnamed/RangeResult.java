package unnamed;

/**
 * One map tile range of a reply (request 199), as RangeNodeEncoder.decodeRange reads it: the tile
 * key, its level, the image bytes and whether it was asked as an unselected (overlay) range.
 */
public final class RangeResult {
    public long value;
    public int kind;
    public byte[] data;
    public boolean isUnselected;
    /** No expiry is decoded, so a range stays fresh until ResponseCache sets one. */
    public long expiresAt = Long.MAX_VALUE;
}
