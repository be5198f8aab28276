/*
 * Width, height and font per selection state, plus a count.
 */
package unnamed;

public interface ItemMetrics {
    public int measureWidth(boolean selected);
    public int measureHeight(boolean selected);
    public int getCount();
    public TextLayoutSource getFont(boolean selected);
}
