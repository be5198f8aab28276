/*
 * Bundles a font, colour, flag, index and count; equals compares the font by identity, the colour
 * by equals and the flag, and ignores index and count.
 */
package unnamed;

public final class CacheKey {
    public BitmapFont keyType;
    public Color keyValue;
    public int index;
    public int count;
    public boolean flag;

    public CacheKey(BitmapFont keyType, Color keyValue, boolean flag, int index, int count) {
        this.keyType = keyType;
        this.keyValue = keyValue;
        this.flag = flag;
        this.index = index;
        this.count = count;
    }

    public final boolean equals(Object other) {
        // An argument that is not a CacheKey makes this cast throw.
        CacheKey o = (CacheKey) other;
        if (keyType == o.keyType && keyValue.equals(o.keyValue) && flag == o.flag) {
            return true;
        }
        return false;
    }
}
