package unnamed;

public final class Factory
{

    private static Factory instance = null;
    private static Object instanceLock = new Object();

    /**
     * Creates the single instance lazily, taking the lock only while it is still null.
     */
    public static Factory getInstance()
    {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new Factory();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain a Factory.
     */
    private Factory()
    {
    }

    /**
     * Creates the request job of the app: requests go over the TCP socket of the server address.
     */
    public final RequestJob createJob( WorkerPool pool, ResourceProvider owner, ResourceSet config )
    {
        return new RequestJob( new SocketTransport(), new SocketTransport(), new SocketTransport(), pool, owner, config );
    }

    /**
     * Creates a new <code>EventLog</code> from the given values.
     */
    public static EventLog createEntry( String method, String url, String jobDescription, String postfix,
                                 PersistentRecordCache cache, RequestJob futureTask, ResourceProvider reader,
                                 int flushInterval, int cacheMaxSize, TaskQueueRunner jobRunner )
    {
        return new EventLog( method, url, jobDescription, postfix, cache, futureTask,
            reader, flushInterval, cacheMaxSize, jobRunner );
    }
}
