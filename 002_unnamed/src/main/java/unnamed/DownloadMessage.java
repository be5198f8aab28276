package unnamed;

/**
 * This is the message passed to the DownloadThread.
 */
public final class DownloadMessage extends QueueItem
{
    /** Context-dependent value. */
    public String name;
    
    /** Context-dependent value. */
    public String value;
    
    /** Context-dependent value. */
    public String extra;
    
    /** payload to send to the pc client, if applicable. */
    public String payload;
    
    /** count, depends on context. */
    public int count;
    
    /** code, such as for password requests. */
    public int code;
    
    /** Listener for this message. */
    public DatabaseDownloadListener callback;
    
    /** general flag. */
    public boolean flag = false;

    /**
     * Creates a new DownloadMessage object.
     *
     * @param downloadTypeIn the download type
     */
    public DownloadMessage(int downloadTypeIn)
    {
        // The type picks the handler in DownloadThread, whose table has slots 0 to 6. Name and
        // callback are left null.
        this(downloadTypeIn, null, null);
    }

    /**
     * Alternate DownloadMessage constructor.
     *
     * @param downloadTypeIn the download type
     * @param receiver the one to hear back from us
     */
    public DownloadMessage(int downloadTypeIn, DatabaseDownloadListener receiver)
    {
        this(downloadTypeIn, null, receiver);
    }

    /**
     * Creates a message of the given type with a name and a listener.
     *
     * @param type the message type
     * @param messageFileA_in the name value
     * @param messageOwner_in the listener
     */
    public DownloadMessage(
        int type,
        String messageFileA_in,
        DatabaseDownloadListener messageOwner_in)
    {        
        super(type);
        
        // Both name and callback may be null. All other fields keep their defaults until the
        // sender sets them.
        name = messageFileA_in;
        callback = messageOwner_in;        
    }

}
