/*
 * An unchecked wrapper that adds nothing to NestedRuntimeException beyond its own type.
 */
package unnamed;

public final class NestedException extends NestedRuntimeException {
    public NestedException(Throwable t) {
        super(t);
    }
}
