package unnamed;

/**
 * The name the renderers use for a Size.
 */
public final class Dimension extends Size {
    public Dimension(int width, int height) {
        super(width, height);
    }
}
