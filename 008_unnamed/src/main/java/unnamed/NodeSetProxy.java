/*
 * Wraps an array of node ids with a cursor and exposes them through numbered method ids, which
 * invokeMethod dispatches and answers through a Callback. The cursor starts at -1, before the
 * first node. Cases 6, 7, 9 and 10 move or report the cursor, while the string-argument cases pass
 * the current node and the string to the attached NodeSource. attach must run before any lookup
 * case, because those cases dereference source; attach also registers the source with context(),
 * and detach unregisters it.
 */
package unnamed;

public final class NodeSetProxy extends HandlerBase {

    /**
     * -1 means before the first node; the first advance moves it to 0.
     */
    private int currentIndex = -1;
    private int[] nodes = null;
    private NodeSource source;

    private static Boolean FALSE_VALUE = new Boolean(false);
    private static Boolean TRUE_VALUE = new Boolean(true);

    public NodeSetProxy(Object target) {
        super(target);
    }

    /**
     * Cases that need an int or string argument read it with readArguments first; if that returns
     * false, no result is set. Unknown ids go to unsupported.
     */
    public final void invokeMethod(int id, int methodId, Callback callback) {

        switch (methodId) {
            case 10:
                Object[] indexArgs = { HandlerBase.INT_TYPE };
                
                if (callback.readArguments(indexArgs)) {
                    int idx = ((Integer) indexArgs[0]).intValue();
                    boolean failed = true;
                    if (nodes != null) {
                        if (nodes.length > 0) {
                            // Example: with 3 nodes, idx 2 moves the cursor and the result is
                            // true, while idx 3 leaves it unchanged and the result is false.
                            if (idx < nodes.length) {
                                currentIndex = idx;
                                failed = false;
                            }
                        }
                    }
                    
                    callback.setResult(new Boolean(!failed));
                }

                break;
            case 0:
                Object[] lookupArgs = { HandlerBase.STRING_TYPE };
                
                if (callback.readArguments(lookupArgs)) {
                    // passed as a single value, not as an argument array
                    callback.setResult((Object) source.lookup(currentNode(), (String) lookupArgs[0]));
                }

                break;
            case 9:
                callback.setResult(new Integer(currentIndex));
                break;
            case 8:
                callback.setResult(new Integer(nodes == null ? 0 : nodes.length));
                break;
            case 7:
                // Rewinds so that the next case-6 call lands on index 0; no result is set here.
                currentIndex = -1;
                break;
            case 6:
                callback.setResult (advance() ? TRUE_VALUE : FALSE_VALUE);
                break;
            case 5:
              Object[] selectArgs = { HandlerBase.STRING_TYPE };
                
                if (callback.readArguments(selectArgs)) {
                    // select yields another proxy, which is wrapped in a DataEvent with 0 as its
                    // second argument.
                    NodeSetProxy proxy = source.select(currentNode(), (String) selectArgs[0]);
                    callback.setResult(new DataEvent(proxy, 0));
                }

                break;
            case 4:
                Object[] hasArgs = { HandlerBase.STRING_TYPE };
                
                if (callback.readArguments(hasArgs)) {
                    // A non-negative index from the source means the string was found for the
                    // current node.
                    int index = source.indexOf(currentNode(), (String) hasArgs[0]);
                    callback.setResult(new Boolean(index >= 0));
                }

                break;
            case 3:
                Object[] childrenArgs = { HandlerBase.STRING_TYPE };
                
                if (callback.readArguments(childrenArgs)) {
                    // passed as a single value, not as an argument array
                    callback.setResult((Object) source.lookupChildren(currentNode(), (String) childrenArgs[0]));
                }

                break;

            case 2:
                Object[] textArgs = { HandlerBase.STRING_TYPE };
                
                if (callback.readArguments(textArgs)) {
                    callback.setResult(source.lookupText(currentNode(), (String) textArgs[0]));
                }
                break;

            case 1:
                Object[] valueArgs = { HandlerBase.STRING_TYPE };
                
                if (callback.readArguments(valueArgs)) {
                    callback.setResult(source.lookupValue(currentNode(), (String) valueArgs[0]));
                }

                break;
            default:
                callback.unsupported();
        }
    }

    public final int getMethodIndex(String methodName) {
        if ("XMLNodeSet".compareTo(methodName) == 0) {
            return 0;
        }
        return -1;
    }

    /**
     * Returns -1 when there is no array or the cursor is outside it, for instance before the first
     * advance; that -1 is still passed to the source as the node.
     */
    private int currentNode() {
        if (nodes != null) {
            if (currentIndex < nodes.length) {
                if (currentIndex >= 0) {
                    return nodes[currentIndex];
                }
            }
        }
        return -1;
    }

    /**
     * The source is registered before the array is stored; nodes may be null, which the cursor
     * methods treat as an empty set.
     */
    public final void attach(NodeSource source, int[] nodes) {
        this.source = source;
        context().register(this.source);
        this.nodes = nodes;
    }

    private boolean advance() {
        boolean failed = true;
        if (nodes != null) {
            if (nodes.length > 0) {
                // Example: with 2 nodes, the cursor goes from -1 to 0, then to 1; a third call
                // returns false and leaves it at 1.
                if (currentIndex + 1 < nodes.length) {
                    currentIndex++;
                    failed = false;
                }
            }
        }
        return !failed;
    }

    public final void detach() {
        context().unregister(source);
    }
}
