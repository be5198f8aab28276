package unnamed;

import java.util.Vector;

/** A host context that keeps what the plug-ins ask of it. */
class RecordingHost implements HostContext {
    final Vector calls = new Vector();
    Object[] dispatched;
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

    /** A script call with the given arguments; result and refusal are kept. */
    static final class Call implements Callback {
        final Object[] arguments;
        Object result;
        boolean unsupported;

        Call(Object... arguments) {
            this.arguments = arguments;
        }

        public boolean readArguments(Object[] slots) {
            for (int i = 0; i < slots.length; i++) {
                Class type = slots[i] instanceof Class ? (Class) slots[i] : slots[i].getClass();
                if (i < arguments.length && type.isInstance(arguments[i])) {
                    slots[i] = arguments[i];
                } else if (slots[i] instanceof Class) {
                    return false;
                }
            }
            return true;
        }

        public void unsupported() {
            unsupported = true;
        }

        public void setResult(Object result) {
            this.result = result;
        }
    }
}
