package unnamed;

/**
 * Base of the script host's plug-ins: each one is made for an owner, the host context through
 * which it asks for data, hands results back and creates or registers objects.
 */
public abstract class HandlerBase {

    /** Argument type markers for {@link Callback#readArguments}. */
    public static final Class INT_TYPE = Integer.class;
    public static final Class STRING_TYPE = String.class;

    /** Key of a request whose caller names none. */
    public static final String DEFAULT_KEY = "default";

    private final HostContext owner;

    protected HandlerBase(Object owner) {
        this.owner = (HostContext) owner;
    }

    public final HostContext context() {
        return owner;
    }
}
