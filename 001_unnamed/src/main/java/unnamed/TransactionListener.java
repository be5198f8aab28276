package unnamed;

/**
 * Told how a session's request ended: a reply, a network error or a failed transaction.
 */
public interface TransactionListener {

    void onSuccess(DataSource response, int code);

    void onError(DataSource response, int code, int status);

    void onFailure(DataSource response, int code);
}
