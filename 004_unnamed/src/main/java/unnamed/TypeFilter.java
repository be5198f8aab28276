package unnamed;

import javax.microedition.rms.RecordFilter;

/**
 * Accepts the records of one type: every record begins with its type byte.
 */
public final class TypeFilter implements RecordFilter {
    private byte type;

    public TypeFilter(RecordStoreManager manager, byte type) {
        this.type = type;
    }

    public final boolean matches(byte[] candidate) {
        return candidate.length > 0 && candidate[0] == type;
    }
}
