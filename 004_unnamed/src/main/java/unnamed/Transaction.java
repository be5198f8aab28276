package unnamed;

/**
 * A payment or transfer. clientTransactionId is given by the client and identifies the queued
 * record; 0 means not yet given.
 */
public class Transaction extends FinancialItem {
    public long clientTransactionId;
    public boolean receiptMessageNeeded;

    public final boolean isNew() {
        return clientTransactionId == 0;
    }
}
