package unnamed;

/**
 * What a business listing tells about its place.
 */
public class PlaceDetails {
    public PlaceRecord place = new PlaceRecord();
    public String name = "";
    public String phone = "";
    public String summary = "";
    public String description = "";
    public int distance;
}
