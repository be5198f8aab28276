package unnamed;

/** The script host as its plug-ins see it. */
public interface HostContext {

    /** Asks for the data named by key; the answer comes back through the plug-in's resolveRequest. */
    void request(String key, String tag);

    void cancel(String key, String tag);

    /** Hands an event back to the script: a plug-in event id, a code and its values. */
    void dispatch(int eventId, int code, Object[] values);

    /** Makes a host object of the named kind ("XMLData" gives an {@link XmlNode}). */
    Object create(String kind);

    /** The plug-in no longer holds the object it had created; null is ignored. */
    void release(Object object);

    void register(NodeSource source);

    void unregister(NodeSource source);
}
