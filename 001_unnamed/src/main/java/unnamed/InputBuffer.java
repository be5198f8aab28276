package unnamed;

import java.io.InputStream;
import java.util.zip.InflaterInputStream;

/**
 * The decompressing input stream of the transports: a packet whose header says it is packed
 * (deflate) is read back through this.
 */
public final class InputBuffer extends InflaterInputStream {

    public InputBuffer(InputStream in) {
        super(in);
    }
}
