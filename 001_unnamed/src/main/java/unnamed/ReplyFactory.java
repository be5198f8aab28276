/*
 * Creates empty ErrorRecord instances, or builds one from a TxNode through ErrorRecord.readFrom.
 */
package unnamed;

public class ReplyFactory {
    static {
        new Object();
    }

    protected ReplyFactory() {
    }

    public static ErrorRecord create() {
        return new ErrorRecord();
    }

    public ErrorRecord toReply(final TxNode txNode) {
        return ErrorRecord.readFrom(txNode);
    }
}
