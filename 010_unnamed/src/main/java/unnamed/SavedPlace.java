package unnamed;

import java.util.Vector;

/**
 * A remembered place: a favorite or a recent place. Kinds 0 and 2 hold a business listing, kinds
 * 1 and 3 a plain place.
 */
public class SavedPlace {
    public int kind;
    public String label = "";
    public PlaceRecord place;
    public SearchResult listing;
    public Vector categories = new Vector();
    public String origin = "";
    public String originDetail = "";
    public boolean saved = true;
    public boolean hidden;

    /** The place shown for this entry. */
    public PlaceRecord record() {
        return listing != null ? listing.details.place : place;
    }
}
