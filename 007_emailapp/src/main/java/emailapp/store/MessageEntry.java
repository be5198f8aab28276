package emailapp.store;

/** The loaded body of one message. */
public final class MessageEntry {
    public String text = "";
    public boolean loaded;
    public boolean ended;
}
