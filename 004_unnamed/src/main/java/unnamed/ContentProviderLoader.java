package unnamed;

/**
 * Refreshes the cached list of content providers from the server in the background; a changed
 * list is shown again (event 11).
 */
public final class ContentProviderLoader extends Thread {
    private BankingClient client;

    public ContentProviderLoader(BankingClient client) {
        this.client = client;
    }

    public final void run() {
        try {
            BankingClient.setSilentFlag(client, true);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
