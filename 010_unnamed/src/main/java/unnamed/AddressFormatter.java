/*
 * Fills numbered ${n} slots in prompt text, and hands spoken prompt codes one by one to the shared
 * MediaManager.
 */
package unnamed;

/**
 * Prompt texts with ${n} slots, and the spoken prompts by code, queued on the MediaManager.
 */
public final class AddressFormatter {
    private static AddressFormatter formatter = new AddressFormatter();

    public static AddressFormatter instance() {
        return formatter;
    }

    /**
     * Only the first occurrence of each slot is replaced, in index order. Slots numbered past
     * values.length are left as they are: format("${0} to ${1}", {"Go"}) gives "Go to ${1}".
     */
    public static String format(String text, String[] values) {
        for (int i = 0; i < values.length; i++) {
            String slot = "${" + i + "}";
            int at = text.indexOf(slot);
            if (at >= 0) {
                text = text.substring(0, at) + values[i] + text.substring(at + slot.length());
            }
        }
        return text;
    }

    public String serverUrl() {
        return AppContext.midlet == null ? null : AppContext.midlet.getAppProperty("Server-URL");
    }

    /**
     * Negative codes are skipped, and a failing player is ignored, so playAll goes on with the
     * next code.
     */
    public void play(int code) {
        if (code >= 0) {
            try {
                MediaManager.getInstance().startPlayer(null, String.valueOf(code));
            } catch (Exception e) {
            }
        }
    }

    public void playAll(int[] codes) {
        for (int i = 0; i < codes.length; i++) {
            play(codes[i]);
        }
    }

    public void stopPlayback() {
        MediaManager.getInstance().pause();
    }
}
