package unnamed;

/**
 * A favorites category.
 */
public class Category {
    public String name = "";
    public int type;
}
