package unnamed;

/**
 * The favorites page's values by slot. sync sends the favorites to the navigation server, adds
 * those the server holds and this device lacks, and tells the page with result 1 (synced) or 2
 * (failed).
 */
public class FavoritesModel extends AlertEvent {
    public FavoritesModel(BasePage page) {
        listener = page;
    }

    public void discard() {
        reset();
    }

    public void sync() {
        new Thread() {
            public void run() {
                int result = FavoritesStorage.sync() ? 1 : 2;
                BasePage.dismiss();
                listener.dispatch(FavoritesModel.this, result);
            }
        }.start();
    }

    /** The address line after a favorite's label (which stands for the place's name, street or city). */
    public static String describe(SavedPlace favorite) {
        PlaceRecord place = favorite.record();
        String line = place == null ? "" : ConfigProvider.format(place);
        if (place != null && line.startsWith(place.title + "@") && !place.title.equals(place.subtitle)) {
            line = line.substring(place.title.length() + 1);
        }
        if (line.startsWith(favorite.label + "@") || line.startsWith(favorite.label + ",")) {
            line = line.substring(favorite.label.length() + 1).trim();
        }
        return line.replace('@', ',');
    }

    /** The entries whose label or address holds the text, ignoring case. */
    public static java.util.Vector filter(String text, java.util.Vector list) {
        java.util.Vector found = new java.util.Vector();
        String wanted = text == null ? "" : text.toLowerCase();
        for (int i = 0; i < list.size(); i++) {
            Object entry = list.elementAt(i);
            String shown = entry instanceof Category ? ((Category) entry).name
                    : ((SavedPlace) entry).label + " " + describe((SavedPlace) entry);
            if (shown.toLowerCase().indexOf(wanted) >= 0) {
                found.addElement(entry);
            }
        }
        return found;
    }
}
