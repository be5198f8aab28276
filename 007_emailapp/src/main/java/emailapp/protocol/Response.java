package emailapp.protocol;

/** A reply of the server to one request: the HTTP status and the body text. */
public class Response {
    public int httpStatus;
    public String body = "";
}
