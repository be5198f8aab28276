package unnamed;

/**
 * Labels of the preset options, by the ids the pages pass.
 */
public final class PresetTable {
    public static final String[] labels = new String[66];

    static {
        for (int i = 0; i < labels.length; i++) {
            labels[i] = "";
        }
        labels[32] = "Save";
        labels[49] = "Cancel";
        labels[52] = "Category Only";
        labels[53] = "Category & Favorites";
        labels[61] = "Remove";
        labels[64] = "Yes";
        labels[65] = "No";
    }
}
