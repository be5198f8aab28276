package unnamed;

/**
 * Receives a failed request: its id, the error code and the message to show.
 */
public interface MessageListener2 {
    void onMessage(int requestId, int code, String message);
}
