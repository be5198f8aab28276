/*
 * Base for requests: holds the numeric request id and supplies the parameter builder.
 */
package unnamed;

public abstract class BaseRequest {
    public int requestId;

    public BaseRequest(int requestId) {
        this.requestId = requestId;
    }

    public abstract UrlBuilder buildParams();
}
