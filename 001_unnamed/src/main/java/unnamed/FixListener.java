package unnamed;

/**
 * Receives the location fixes of one request (LocationProvider2 from a tracker, then its caller).
 */
public interface FixListener {

    void onLocationResult(LocationFix[] fixes, int errorCode, byte flags);
}
