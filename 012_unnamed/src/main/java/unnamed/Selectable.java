package unnamed;

/**
 * Marker of the widget classes (ListView and its kinds).
 */
public interface Selectable {
}
