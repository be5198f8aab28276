package unnamed;

/**
 * One entry of a server menu group: an id and a name.
 */
public final class MenuItem {
    public int id;
    public String name;

    /** Reads the id, then the name. */
    public MenuItem(TokenReader reader) {
        id = reader.readInt();
        name = reader.readString();
    }
}
