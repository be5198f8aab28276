/*
 * Formats places as display text and builds one-row message screens. The shared instance keeps the
 * last code sent and reads the server URL from the application properties.
 */
package unnamed;

/**
 * Place text and tips: format gives a place as "address@city, state zip" ('@' breaks the line).
 */
public class ConfigProvider {
    private static ConfigProvider provider = new ConfigProvider();
    private int lastCode;

    public static ConfigProvider instance() {
        return provider;
    }

    public static ConfigProvider getInstance() {
        return provider;
    }

    public static String format(PlaceRecord place) {
        if (place == null) {
            return "Current Location";
        }
        StringBuffer text = new StringBuffer();
        // The title is left out when it repeats the street or the city.
        if (place.title != null && place.title.length() > 0 && !place.title.equals(place.subtitle)
                && !place.title.equals(place.city)) {
            text.append(place.title).append('@');
        }
        if (place.subtitle != null && place.subtitle.length() > 0) {
            text.append(place.subtitle).append('@');
        }
        text.append(place.city == null ? "" : place.city);
        if (place.region != null && place.region.length() > 0) {
            text.append(", ").append(place.region);
        }
        if (place.postcode != null && place.postcode.length() > 0) {
            text.append(' ').append(place.postcode);
        }
        String line = text.toString();
        // An empty city with no state or zip would leave a trailing '@': a place with only the
        // street "1 Main St" gives "1 Main St". A full place gives "Home@1 Main St@Springfield, IL
        // 62701".
        return line.endsWith("@") ? line.substring(0, line.length() - 1) : line;
    }

    public static void showTip(int id, String text, ListScreen screen) {
        screen.tipMessage = text;
    }

    public static void showHelp(ListScreen screen) {
    }

    public static void show(ListScreen screen) {
    }

    public static PageScreen createMessage(int id, String title, String text, int icon, int kind, BasePage owner, String extra, int softKey) {
        // The message is a one-row list whose commandId is id, so its owner tells it apart in
        // onScreenCommand.
        ListScreen screen = new ListScreen();
        screen.owner = owner;
        screen.commandId = id;
        screen.setTitle(title);
        screen.addItem(text, kind, -1);
        screen.setSoftKey(softKey);
        return screen;
    }

    public void sendCode(int code) {
        // Only the latest code is kept; each call overwrites the last.
        lastCode = code;
    }

    public String url() {
        return AppContext.midlet == null ? null : AppContext.midlet.getAppProperty("Server-URL");
    }
}
