/*
 * Stands in for the script host in the plug-in tests. request and cancel are recorded as "request
 * key tag" and "cancel key tag", register and unregister by name. Only the last dispatch's code
 * and values are kept.
 */
package unnamed;

import java.util.Vector;

/** A host context that keeps what the plug-ins ask of it. */
class RecordingHost implements HostContext {
    final Vector calls = new Vector();
    Object[] dispatched;
    /**
     * -1 means nothing has been dispatched since it was last set, so tests reset it to catch stray
     * dispatches.
     */
    int dispatchedCode = -1;

    public void request(String key, String tag) {
        calls.addElement("request " + key + " " + tag);
    }

    public void cancel(String key, String tag) {
        calls.addElement("cancel " + key + " " + tag);
    }

    public void dispatch(int eventId, int code, Object[] values) {
        dispatchedCode = code;
        dispatched = values;
    }

    public Object create(String kind) {
        return "XMLData".equals(kind) ? new XmlNode(this) : null;
    }

    public void release(Object object) {
    }

    public void register(NodeSource source) {
        calls.addElement("register");
    }

    public void unregister(NodeSource source) {
        calls.addElement("unregister");
    }
}
