package unnamed;

/**
 * Something that paints itself over the whole width of a screen (HeaderLabel).
 */
public interface Painter {
}
