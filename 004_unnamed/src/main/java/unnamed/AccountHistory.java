package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The recent entries of one account as the server sent them. status is "ok", "empty", "error" or
 * "notSupported"; timestamp is when the server read them.
 */
public final class AccountHistory {
    public long id;
    public String accountName = "";
    public Money balance = new Money();
    public String status = "error";
    public long timestamp;
    public AccountHistoryItem[] entries = new AccountHistoryItem[0];

    public static AccountHistory fromHashtable(Hashtable h) {
        AccountHistory history = new AccountHistory();
        history.id = ((Long) h.get("accountId")).longValue();
        history.accountName = (String) h.get("accountName");
        history.balance = Money.fromHashtable((Hashtable) h.get("balance"));
        history.status = (String) h.get("status");
        history.timestamp = ((Long) h.get("timestamp")).longValue();
        Vector items = (Vector) h.get("entries");
        history.entries = new AccountHistoryItem[items == null ? 0 : items.size()];
        for (int i = 0; i < history.entries.length; i++) {
            history.entries[i] = AccountHistoryItem.fromHashtable((Hashtable) items.elementAt(i));
        }
        return history;
    }
}
