/*
 * Holds favorites, categories and recent places in memory. They are filled once from the
 * "favorites" record store by load and written back whole by save after each change to the lists.
 * Each record starts with a long tag: 1 for the category names, 2 for a favorite, 3 for a recent
 * place. write and read keep the field order of favorite and recent records in step. The methods
 * that read or change the held lists call load first, so the first such call reads the store, and
 * reload forces a fresh read. sync also merges favorites from the navigation server.
 */
package unnamed;

import java.util.Calendar;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Favorites, their categories and the recent places, kept in the record store "favorites": one
 * record of the categories, then one record per favorite and per recent place.
 */
public final class FavoritesStorage {
    public static boolean synced;
    private static Vector favorites;
    private static Vector recents;
    private static Vector categoryList;
    /**
     * store trims the recent list to this many entries, dropping the oldest.
     */
    private static final int MAX_RECENTS = 20;

    private static synchronized void load() {
        // A non-null favorites list is the loaded flag. The other two lists are built in the same
        // step, so reload only needs to clear this one.
        if (favorites != null) {
            return;
        }
        favorites = new Vector();
        recents = new Vector();
        categoryList = new Vector();
        try {
            RecordStore store = RecordStore.openRecordStore("favorites", true);
            // Record ids start at 1. Ids below getNextRecordID that were deleted throw on
            // getRecord and are skipped, as are records that don't parse.
            for (int id = 1; id < store.getNextRecordID(); id++) {
                DataBuffer record;
                try {
                    record = DataBuffer.fromBytes(store.getRecord(id));
                } catch (Exception e) {
                    continue;
                }
                // Tag 2 goes to favorites; any other tag except 1, normally 3, goes to the recent
                // places.
                if (record.getLong(0) == 1L) {
                    for (int i = 0; i < record.stringCount(); i++) {
                        Category category = new Category();
                        category.name = record.getString(i);
                        categoryList.addElement(category);
                    }
                } else {
                    Favorite favorite = read(record);
                    (record.getLong(0) == 2L ? favorites : recents).addElement(favorite);
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    private static synchronized void save() {
        RecordStore store = null;
        int first = 0;
        try {
            store = RecordStore.openRecordStore("favorites", true);
            // New records get ids from first on. The old records below first are deleted only
            // after every new record is added, so a failure part way leaves the old set in place.
            first = store.getNextRecordID();
            DataBuffer names = new DataBuffer();
            names.putLong(1L);
            for (int i = 0; i < categoryList.size(); i++) {
                names.putString(((Category) categoryList.elementAt(i)).name);
            }
            byte[] data = names.toBytes();
            store.addRecord(data, 0, data.length);
            for (int i = 0; i < favorites.size() + recents.size(); i++) {
                boolean favorite = i < favorites.size();
                Favorite entry = (Favorite) (favorite ? favorites.elementAt(i) : recents.elementAt(i - favorites.size()));
                data = write(entry, favorite ? 2L : 3L).toBytes();
                store.addRecord(data, 0, data.length);
            }
            // Ids already gone throw on deleteRecord, and the inner catch lets the loop go on.
            for (int id = 1; id < first; id++) {
                try {
                    store.deleteRecord(id);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            try {
                // On failure, the records added in this call (ids from first on) are deleted
                // again. first stays 0 when the store didn't open, and then the loop does nothing.
                for (int id = first; first > 0 && id < store.getNextRecordID(); id++) {
                    store.deleteRecord(id);
                }
            } catch (Exception ignored) {
            }
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
    }

    private static DataBuffer write(SavedPlace entry, long tag) {
        DataBuffer record = new DataBuffer();
        // Layout: longs for tag and kind; strings for label, origin, originDetail and the category
        // names; one place record; then the listing's name and phone as strings 4 and 5 when there
        // is a listing.
        record.putLong(tag);
        record.putLong(entry.kind);
        record.putString(entry.label);
        record.putString(entry.origin);
        record.putString(entry.originDetail);
        StringBuffer names = new StringBuffer();
        for (int i = 0; i < entry.categories.size(); i++) {
            // Each name ends with a newline, so Home and Work give "Home\nWork\n", which read
            // splits back.
            names.append(entry.categories.elementAt(i)).append('\n');
        }
        record.putString(names.toString());
        record.putRecord(entry.record().toRecord());
        if (entry.listing != null) {
            record.putString(entry.listing.details.name);
            record.putString(entry.listing.details.phone);
        }
        return record;
    }

    private static Favorite read(DataBuffer record) {
        Favorite favorite = new Favorite();
        // Long 0 is the tag, so kind sits at long 1; strings and records are indexed by their own
        // counts.
        favorite.kind = (int) record.getLong(1);
        favorite.label = record.getString(0);
        favorite.origin = record.getString(1);
        favorite.originDetail = record.getString(2);
        String names = record.getString(3);
        // Takes the text before each newline. Text after the last newline would be dropped, but
        // write always ends each name with one.
        for (int end; (end = names.indexOf('\n')) >= 0; names = names.substring(end + 1)) {
            favorite.categories.addElement(names.substring(0, end));
        }
        PlaceRecord place = PlaceRecord.fromRecord(record.recordAt(0));
        // Kinds 0 and 2 keep the place inside a listing, with name and phone from strings 4 and 5;
        // other kinds keep it as a plain place.
        if (favorite.kind == 0 || favorite.kind == 2) {
            favorite.listing = new SearchResult();
            favorite.listing.details.place = place;
            favorite.listing.details.name = record.getString(4);
            favorite.listing.details.phone = record.getString(5);
        } else {
            favorite.place = place;
        }
        return favorite;
    }

    public static Vector favorites() {
        load();
        return favorites;
    }

    public static Vector recentPlaces() {
        load();
        return recents;
    }

    public static Favorite copyFavorite(SavedPlace source) {
        // The category list is a new Vector, so editing the copy's categories leaves the source
        // alone. place and listing are the same objects as the source's.
        Favorite copy = new Favorite();
        copy.kind = source.kind;
        copy.label = source.label;
        copy.place = source.place;
        copy.listing = source.listing;
        copy.origin = source.origin;
        copy.originDetail = source.originDetail;
        copy.categories = new Vector();
        for (int i = 0; i < source.categories.size(); i++) {
            copy.categories.addElement(source.categories.elementAt(i));
        }
        return copy;
    }

    public static SavedPlace copy(SavedPlace source) {
        return copyFavorite(source);
    }

    public static Favorite favoriteFor(SavedPlace source, boolean fresh) {
        return copyFavorite(source);
    }

    public static Favorite favoriteFor(PlaceRecord place, boolean fresh) {
        return (Favorite) fromPlace(place, fresh);
    }

    /** A plain place (kind 1), labelled by its name, its address or its city. */
    public static SavedPlace fromPlace(PlaceRecord place, boolean fresh) {
        Favorite entry = new Favorite();
        entry.kind = 1;
        entry.place = place;
        // Label fallback: the title if not empty, else the subtitle if not empty, else the city.
        // An empty title and a subtitle "12 Main St" give "12 Main St"; a null place gives an
        // empty label.
        entry.label = place == null ? "" : place.title != null && place.title.length() > 0 ? place.title
                : place.subtitle != null && place.subtitle.length() > 0 ? place.subtitle : place.city;
        return entry;
    }

    /** A business listing (kind 0), labelled by its name. */
    public static SavedPlace fromResult(SearchResult listing, boolean fresh) {
        Favorite entry = new Favorite();
        entry.kind = 0;
        entry.listing = listing;
        entry.label = listing.details.name;
        return entry;
    }

    /** Puts the place first among the recent places. */
    public static synchronized void store(SavedPlace entry) {
        load();
        // Entries without a place record are ignored, since the matching below needs one.
        if (entry == null || entry.record() == null) {
            return;
        }
        // Going backwards lets removeElementAt drop each earlier entry for the same place without
        // skipping the next one.
        for (int i = recents.size() - 1; i >= 0; i--) {
            if (((SavedPlace) recents.elementAt(i)).record().matches(entry.record(), false)) {
                recents.removeElementAt(i);
            }
        }
        // A copy is stored, so later changes to the caller's entry don't reach the recent list.
        // With 20 entries already there, the 21st is the oldest and is cut.
        recents.insertElementAt(copyFavorite(entry), 0);
        if (recents.size() > MAX_RECENTS) {
            recents.setSize(MAX_RECENTS);
        }
        save();
    }

    public static void saveResult(SearchResult listing) {
        store(fromResult(listing, false));
    }

    public static synchronized void deleteRecent(Favorite entry) {
        load();
        recents.removeElement(entry);
        save();
    }

    /** Adds the favorite, or replaces the one with its label. */
    public static synchronized void updateFavorite(Favorite favorite) {
        load();
        for (int i = 0; i < favorites.size(); i++) {
            // Labels match ignoring case, so "home" replaces "Home" in its slot and keeps the
            // order.
            if (((Favorite) favorites.elementAt(i)).label.equalsIgnoreCase(favorite.label)) {
                favorites.setElementAt(favorite, i);
                save();
                return;
            }
        }
        favorites.addElement(favorite);
        save();
    }

    public static synchronized void renameFavorite(Favorite favorite, String label) {
        load();
        // The change reaches the store only if favorite is an entry of the held list, since save
        // writes that list.
        favorite.label = label;
        save();
    }

    public static synchronized void deleteFavorite(Favorite favorite) {
        load();
        favorites.removeElement(favorite);
        save();
    }

    public static boolean labelInUse(String label) {
        load();
        for (int i = 0; i < favorites.size(); i++) {
            if (((Favorite) favorites.elementAt(i)).label.equalsIgnoreCase(label)) {
                return true;
            }
        }
        return false;
    }

    public static Vector categories() {
        load();
        return categoryList;
    }

    public static Category category(String name) {
        load();
        for (int i = 0; i < categoryList.size(); i++) {
            if (((Category) categoryList.elementAt(i)).name.equalsIgnoreCase(name)) {
                return (Category) categoryList.elementAt(i);
            }
        }
        return null;
    }

    public static boolean categoryExists(String name) {
        // A name that matches any held category or the all-favorites name, ignoring case, counts
        // as taken.
        return category(name) != null || Constants.ALL_FAVORITES.equalsIgnoreCase(name);
    }

    public static synchronized void addCategory(Category category) {
        load();
        categoryList.addElement(category);
        save();
    }

    public static synchronized void renameCategory(Category category, String name) {
        load();
        for (int i = 0; i < favorites.size(); i++) {
            Vector names = ((Favorite) favorites.elementAt(i)).categories;
            // Favorites hold category names, not Category objects, so each favorite's name entry
            // is changed before the Category itself. Names compare with exact case here.
            int index = names.indexOf(category.name);
            if (index >= 0) {
                names.setElementAt(name, index);
            }
        }
        category.name = name;
        save();
    }

    /** Deletes the category, and with withFavorites the favorites that are only in it. */
    public static synchronized void deleteCategory(Category category, boolean withFavorites) {
        load();
        categoryList.removeElement(category);
        for (int i = favorites.size() - 1; i >= 0; i--) {
            Favorite favorite = (Favorite) favorites.elementAt(i);
            // removeElement returns true only when the favorite was in the category. With
            // withFavorites, the favorite is then deleted if no category other than the
            // all-favorites name remains.
            if (favorite.categories.removeElement(category.name) && withFavorites && categoriesOf(favorite).size() == 0) {
                favorites.removeElementAt(i);
            }
        }
        save();
    }

    /** The names of the favorite's own categories. */
    public static Vector categoriesOf(SavedPlace favorite) {
        Vector names = new Vector();
        for (int i = 0; i < favorite.categories.size(); i++) {
            if (!Constants.ALL_FAVORITES.equals(favorite.categories.elementAt(i))) {
                names.addElement(favorite.categories.elementAt(i));
            }
        }
        return names;
    }

    /** Adds the name to the list of names unless it is there. */
    public static void storeMembers(String name, Vector names) {
        if (!names.contains(name)) {
            names.addElement(name);
        }
    }

    /** All favorites: the categories first; a category: the favorites in it. */
    public static Vector favoritesIn(String name) {
        load();
        Vector list = new Vector();
        // For the all-favorites name, the result starts with the Category objects, then every
        // favorite. For any other name it holds only favorites whose category names contain it
        // exactly.
        if (Constants.ALL_FAVORITES.equals(name)) {
            for (int i = 0; i < categoryList.size(); i++) {
                list.addElement(categoryList.elementAt(i));
            }
        }
        for (int i = 0; i < favorites.size(); i++) {
            Favorite favorite = (Favorite) favorites.elementAt(i);
            if (Constants.ALL_FAVORITES.equals(name) || favorite.categories.contains(name)) {
                list.addElement(favorite);
            }
        }
        return list;
    }

    /**
     * Sends the favorites (label|address fields|categories) to the server and adds the ones it
     * answers that are not held here; false when the server can't be reached.
     */
    public static synchronized boolean sync() {
        load();
        StringBuffer body = new StringBuffer();
        for (int i = 0; i < favorites.size(); i++) {
            Favorite favorite = (Favorite) favorites.elementAt(i);
            PlaceRecord place = favorite.record();
            // One line per favorite: label|subtitle|city|region|postcode|latitude|longitude|, then
            // each category name followed by ';'. Each favorite needs a place record here.
            body.append(favorite.label).append('|').append(place.subtitle).append('|').append(place.city).append('|')
                    .append(place.region).append('|').append(place.postcode).append('|').append(place.latitude).append('|')
                    .append(place.longitude).append('|');
            for (int j = 0; j < favorite.categories.size(); j++) {
                body.append(favorite.categories.elementAt(j)).append(';');
            }
            body.append('\n');
        }
        String device = AppContext.midlet.getAppProperty("Device-Id");
        Vector lines = AppContext.fetch("/sync?device=" + AppContext.encode(device), body.toString());
        // With no answer, nothing is saved and the server's favorites aren't merged.
        if (lines == null) {
            return false;
        }
        for (int i = 0; i < lines.size(); i++) {
            String[] fields = AppContext.fields((String) lines.elementAt(i));
            // Lines with fewer than eight fields are skipped, as are labels already used here
            // (ignoring case), so held favorites are never overwritten.
            if (fields.length < 8 || labelInUse(fields[0])) {
                continue;
            }
            Favorite favorite = new Favorite();
            favorite.kind = 1;
            favorite.label = fields[0];
            // The label is taken from field 0, then field 0 is emptied before the fields go to
            // AppContext.place.
            fields[0] = "";
            favorite.place = AppContext.place(fields);
            // Only names ended by ';' are kept: "Home;Work;" gives Home and Work, while
            // "Home;Work" gives only Home.
            for (String names = fields[7]; names.indexOf(';') >= 0; names = names.substring(names.indexOf(';') + 1)) {
                favorite.categories.addElement(names.substring(0, names.indexOf(';')));
            }
            favorites.addElement(favorite);
        }
        save();
        return true;
    }

    /** Drops what is held in memory, so the next call reads the store again. */
    public static synchronized void reload() {
        // Dropping the favorites list is enough, since load rebuilds all three lists whenever it
        // is null.
        favorites = null;
    }

    public static String timestamp() {
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the + 1: March 5 gives "Place 3/5 " followed by the
        // clock text.
        return "Place " + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.DAY_OF_MONTH) + " " + DisplayFormat.formatClock(System.currentTimeMillis());
    }
}
