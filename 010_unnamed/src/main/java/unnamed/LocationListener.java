package unnamed;

import java.util.Vector;

/**
 * Hears the answer of a location request: the fixes found, or that none came.
 */
public interface LocationListener {
    void onLocationFound(Vector fixes) throws Exception;

    void onLocationLost() throws Exception;
}
