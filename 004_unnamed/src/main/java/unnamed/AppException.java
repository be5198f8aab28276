/*
 * Unchecked application exception built from either a cause or a message.
 */
package unnamed;

/**
 * Application wide exception.
 */
public final class AppException extends NestedRuntimeException {
    public AppException(Throwable t){
        super(t);
    }

    public AppException(String msg){
        super(msg);
    }
}
