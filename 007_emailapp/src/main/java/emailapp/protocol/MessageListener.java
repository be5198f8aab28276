package emailapp.protocol;

/** Told of a request's progress: a text to show, a percentage, and the reply when it is in. */
public interface MessageListener {
    void report(String text, int progress, Response response, Object context);
}
