package unnamed;

/**
 * A width and a height, as a Renderable measures a component.
 */
public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
