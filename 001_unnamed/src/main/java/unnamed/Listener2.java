package unnamed;

/**
 * Adds nothing to RenderableContainer; it serves as a type only.
 */
public interface Listener2 extends RenderableContainer {}
