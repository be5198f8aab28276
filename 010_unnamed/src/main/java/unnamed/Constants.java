package unnamed;

public final class Constants {
    public static final String ALL_FAVORITES = "All Favorites";
    public static final String DEFAULT_CATEGORY = "My Places";
    /** Route style setting meaning "ask for a style". */
    public static final int NO_STYLE = 0;
}
