package unnamed;

/**
 * Receives a failed request: its id, the error code and the message to show.
 */
public interface ErrorListener {
    void onMessage(int requestId, int code, String message);
}
