package unnamed;

/** A value handed to the script with an event: the data object and its kind. */
public final class DataEvent {
    public final Object data;
    public final int kind;

    public DataEvent(Object data, int kind) {
        this.data = data;
        this.kind = kind;
    }
}
