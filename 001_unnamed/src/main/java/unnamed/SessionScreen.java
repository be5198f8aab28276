/*
 * Runs a status-update transaction using a stored or newly generated user name and reports the
 * outcome to its listener. start sends the status. handleResult saves the name, or a
 * session-request value, and reports code 10. onError and onFailure report 11 for a SessionRequest
 * and 13 for any other transaction.
 */
package unnamed;

public final class SessionScreen extends TransactionHandler
{
    private String userName;
    protected StatusUpdate session;

    protected SessionScreen(CommandScreen home)
    {
        super(home);
    }

    protected final void handleResult(DataSource transaction, int flag)
    {
        RecordCache cache = AppContext.getLocale();

        if ((transaction instanceof StatusUpdate))
        {
            cache.setRecord((byte)1, (byte)0, this.userName);
            cache.flush();
            AppServices.getMainController().initCommands();
        }
        else if ((transaction instanceof SessionRequest))
        {
            cache.putRecord(113, transaction.getNext());
            cache.flush();
        }
        // Every result, whatever its kind, is refreshed before the listener receives code 10.
        transaction.refresh();
        this.listener.onResult(10, null);
    }

    public final void onError(DataSource transaction, int flag, int error)
    {
        int flagType = (transaction instanceof SessionRequest) ? 11 : 13;
        this.listener.onResult(flagType, null);
    }

    public final void onFailure(DataSource transaction, int flag)
    {
        int flagType = (transaction instanceof SessionRequest) ? 11 : 13;
        this.listener.onResult(flagType, null);
    }

    public final void start()
    {
        AppContext.getInstance();

        this.session = new StatusUpdate(TransactionHandler.session, this.cache, this);

        this.userName = AppContext.getLocale().getString((byte)1, (byte)0);

        // A missing name, or one of three or fewer characters after trimming, is replaced by "0"
        // followed by the last nine digits of the current time in milliseconds, which gives a
        // ten-character name.
        if ((this.userName == null) || (this.userName.trim().length() <= 3))
        {
            String time = String.valueOf(System.currentTimeMillis());
            this.userName = ("0" + time.substring(time.length() - 9));
        }

        this.session.sendStatus(this.userName, "", "", "", 0, "");
    }
}
