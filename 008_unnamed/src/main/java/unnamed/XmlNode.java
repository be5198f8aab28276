/*
 * Builds an XML document out of parse events, one element at a time, and answers path queries over
 * it. Parallel vectors indexed by element id hold each element's name, parent id, text buffer and
 * attribute pairs. current tracks the element that is open, so start and end events push and pop
 * through the parent ids. Queries resolve a path one step at a time over the whole element list,
 * with node -1 as the document. select wraps what a query reaches in a new node set made for
 * owner.
 */
package unnamed;

import java.util.Vector;

/**
 * The document that XmlLoader builds, one parse event at a time, and the {@link NodeSource} that
 * node sets walk. Elements are numbered in document order from 0, the root.
 */
public final class XmlNode implements NodeSource {

    /** The request key the document was loaded under. */
    public Object key;

    /**
     * Passed to every node set that select makes.
     */
    private final Object owner;
    /**
     * Names, parents, texts and attributes always grow together, so element id i is the same index
     * in all four.
     */
    private final Vector names = new Vector();
    private final Vector parents = new Vector();
    private final Vector texts = new Vector();
    /**
     * Each entry is a flat list that alternates attribute name and value.
     */
    private final Vector attributes = new Vector();
    /**
     * -1 while no element is open: before the root starts and after it closes.
     */
    private int current = -1;

    /** A document whose node sets are made for owner, the host context. */
    public XmlNode(Object owner) {
        this.owner = owner;
    }

    public void startElement(String name) {
        names.addElement(name);
        // Records the enclosing element before current moves, so the root gets parent -1.
        parents.addElement(new Integer(current));
        texts.addElement(new StringBuffer());
        attributes.addElement(new Vector());
        // Ids follow the order of start tags. For list(item, item, end) they are list 0, item 1,
        // item 2 and end 3, and each item and end has parent 0.
        current = names.size() - 1;
    }

    public void addAttribute(String name, String value) {
        // Applies to the element most recently started and still open, so attributes must come
        // before that element's first child.
        Vector list = (Vector) attributes.elementAt(current);
        list.addElement(name);
        list.addElement(value);
    }

    /** Text outside every element (before or after the root) is dropped. */
    public void addText(String text) {
        if (current >= 0) {
            ((StringBuffer) texts.elementAt(current)).append(text);
        }
    }

    public void endElement() {
        // After the root closes, current returns to -1, and text that follows is dropped.
        current = parent(current);
    }

    /** The last event has been added. */
    public void finish() {
        // Only shrinks capacity; the document is expected to receive no more events.
        names.trimToSize();
        parents.trimToSize();
        texts.trimToSize();
        attributes.trimToSize();
    }

    private int parent(int node) {
        return ((Integer) parents.elementAt(node)).intValue();
    }

    /**
     * Starts from {node}, except that the document with an empty path reaches nothing, because it
     * has no entry of its own. Each step keeps the elements whose parent is in the set and whose
     * name matches or the step is "*". Example: (-1, "list/item") goes {-1}, then {0}, then {1,
     * 2}.
     */
    private Vector reach(int node, String path) {
        Vector found = new Vector();
        if (node >= 0 || path.length() > 0) {
            found.addElement(new Integer(node));
        }
        int start = 0;
        while (start < path.length()) {
            int end = path.indexOf('/', start);
            if (end < 0) {
                end = path.length();
            }
            String step = path.substring(start, end);
            Vector children = new Vector();
            for (int i = 0; i < names.size(); i++) {
                if (found.contains(new Integer(parent(i))) && ("*".equals(step) || step.equals(names.elementAt(i)))) {
                    // Scanning by id keeps every result in document order.
                    children.addElement(new Integer(i));
                }
            }
            found = children;
            start = end + 1;
        }
        return found;
    }

    private int first(int node, String path) {
        Vector found = reach(node, path);
        // The first match is the lowest id, the earliest element in the document.
        return found.isEmpty() ? -1 : ((Integer) found.elementAt(0)).intValue();
    }

    private String text(int node) {
        // Holds only text added while this element was innermost; a child's text stays with the
        // child.
        return texts.elementAt(node).toString();
    }

    public String[] lookup(int node, String path) {
        Vector found = reach(node, path);
        String[] result = new String[found.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = text(((Integer) found.elementAt(i)).intValue());
        }
        return result;
    }

    public String lookupValue(int node, String attribute) {
        // The document itself has no attributes, so node -1 gives null.
        if (node >= 0) {
            Vector list = (Vector) attributes.elementAt(node);
            for (int i = 0; i < list.size(); i += 2) {
                if (attribute.equals(list.elementAt(i))) {
                    return (String) list.elementAt(i + 1);
                }
            }
        }
        return null;
    }

    public String lookupText(int node, String path) {
        int found = first(node, path);
        return found < 0 ? null : text(found);
    }

    public String[] lookupChildren(int node, String path) {
        // With an empty path the node itself is the parent, so node -1 lists the root.
        int parent = path.length() == 0 ? node : first(node, path);
        Vector children = new Vector();
        for (int i = 0; i < names.size(); i++) {
            // Keeps a path that reaches nothing (first returns -1) from listing the root. For
            // example, (0, "missing") gives an empty array.
            if (parent(i) == parent && (parent >= 0 || path.length() == 0)) {
                children.addElement(names.elementAt(i));
            }
        }
        String[] result = new String[children.size()];
        children.copyInto(result);
        return result;
    }

    public int indexOf(int node, String path) {
        return first(node, path);
    }

    public NodeSetProxy select(int node, String path) {
        Vector found = reach(node, path);
        int[] ids = new int[found.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ((Integer) found.elementAt(i)).intValue();
        }
        // Each call gives a new node set over the ids reached, which may be none.
        NodeSetProxy proxy = new NodeSetProxy(owner);
        proxy.attach(this, ids);
        return proxy;
    }
}
