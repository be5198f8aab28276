package unnamed;

/**
 * Adds nothing to ItemContainer4; it serves as a type only.
 */
public interface Listener2 extends ItemContainer4 {}
