package unnamed;

/**
 * Nodes by id for a {@link NodeSetProxy}. A path is child element names joined by '/' ("*" is
 * any name, "" the node itself); node -1 stands for the document, whose child is the root.
 */
public interface NodeSource {

    /** The text of every element the path reaches. */
    String[] lookup(int node, String path);

    /** The value of the node's attribute, or null. */
    String lookupValue(int node, String attribute);

    /** The text of the first element the path reaches, or null. */
    String lookupText(int node, String path);

    /** The names of the child elements of the first element the path reaches. */
    String[] lookupChildren(int node, String path);

    /** The id of the first element the path reaches, or -1. */
    int indexOf(int node, String path);

    /** A new node set over every element the path reaches. */
    NodeSetProxy select(int node, String path);
}
