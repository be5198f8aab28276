/*
 * Fixed ItemMetrics that chooses between two stored widths and two heights by the compact flag. It
 * never supplies a font, and getCount reports the weight given at construction.
 */
package unnamed;

public class DualSizeSpec
  implements ItemMetrics
{
  private int widthPrimary;
  private int widthSecondary;
  private int heightPrimary;
  private int heightSecondary;
  private int weight;

  public DualSizeSpec(int x, int x1, int y1, int wt)
  {
    widthPrimary = x;
    widthSecondary = x1;
    // The compact height is always -1, whatever the constructor is given.
    heightPrimary = -1;
    heightSecondary = y1;
    weight = wt;
  }

  public final int measureWidth(boolean compact)
  {
    if (compact) {
      return widthPrimary;
    }
    return widthSecondary;
  }

  public final int measureHeight(boolean compact)
  {
    if (compact) {
      return heightPrimary;
    }
    return heightSecondary;
  }

  /**
   * Both branches give null, so callers always get no font from this spec.
   */
  public final TextLayoutSource getFont(boolean compact) {
    TextLayoutSource font = null;
    if (compact) {
      font = null;
    } else {
      font = null;
    }
    return font;
  }

  public final int getCount()
  {
    return weight;
  }
}
