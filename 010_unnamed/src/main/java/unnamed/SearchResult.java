package unnamed;

/**
 * One business listing of a search.
 */
public class SearchResult {
    public PlaceDetails details = new PlaceDetails();
    public boolean selected;
    public boolean hidden;
    public boolean hasReviews;
    public int reviewCount;
}
