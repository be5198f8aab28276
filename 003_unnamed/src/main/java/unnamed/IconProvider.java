package unnamed;

/**
 * Gives the icon of a list item; a null item asks for the size every icon has.
 */
public interface IconProvider {
    SpriteSheet getIcon(Object item);
}
