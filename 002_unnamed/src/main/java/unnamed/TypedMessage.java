package unnamed;

/**
 * Message created with a given type.
 */
public class TypedMessage extends Message {
    /**
     * Create a message.
     * @param kind the message type.
     */
    public TypedMessage(final int kind) {
        // The type is passed to Message unchanged.
        super(kind);
    }
}
