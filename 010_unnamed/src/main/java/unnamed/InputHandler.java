package unnamed;

/**
 * Session store that belongs to a page and hears the status of the requests it starts.
 */
public class InputHandler extends SessionStore {
    public InputHandler(BasePage page) {
        listener = page;
    }

    public void onKeyPressed(DataBuffer buffer, int code) {
    }

    public void handleStatus(DataBuffer buffer, int code) {
    }

    public long onStatus(DataBuffer buffer, int code) {
        handleStatus(buffer, code);
        return 0L;
    }
}
