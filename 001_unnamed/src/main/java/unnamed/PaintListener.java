package unnamed;

/**
 * Marker interface extending ServiceLocator2.
 */
public interface PaintListener extends ServiceLocator2
{
}
