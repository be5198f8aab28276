package unnamed;

/**
 * Receives the location fixes of one request (CurrentLocation from a tracker, then its caller).
 */
public interface FixListener {

    void onLocationResult(LocationFix[] fixes, int errorCode, byte flags);
}
