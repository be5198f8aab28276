package unnamed;

/**
 * The result of a transfer or payment: whether the server completed it, and its history entry.
 */
public final class Settings {
    public boolean success;
    public TransactionDetail history;

    /**
     * The confirmation shown to the user.
     */
    public final String message() {
        StringBuffer text = new StringBuffer("The transaction was completed.");
        if (history != null && history.description != null) {
            text.append(' ').append(history.description);
        }
        if (history != null && history.confirmationNumber != null) {
            text.append(" Confirmation number: ").append(history.confirmationNumber);
        }
        return text.toString();
    }
}
