package unnamed;

/** A script call into a plug-in: its arguments in, its result or refusal out. */
public interface Callback {

    /**
     * Fills the array with the call's arguments. Each slot holds a type marker
     * ({@link HandlerBase#INT_TYPE}, {@link HandlerBase#STRING_TYPE}), or a default value that an
     * argument of its type replaces. False when an argument of a marked type is missing.
     */
    boolean readArguments(Object[] arguments);

    /** The plug-in does not serve this call. */
    void unsupported();

    void setResult(Object result);
}
