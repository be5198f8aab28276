package unnamed;

import com.lanbedex.midlet.Remix;

/**
 * Downloads files and processes data from the pc client.
 */
public final class DownloadThread extends Thread 
{
    /** The singleton instance. */
    private static final DownloadThread instance = new DownloadThread();

    /** Current network state; 1 is online. */
    private static volatile int state = 1;
    /**
     * While this is false and a hash is stored, sendHashRequest queues a type 2 message instead of
     * the client info request.
     */
    public static boolean configLoaded = false;
    
    /** Delay between offline retries, in milliseconds. */
	private static long retryInterval = 5000L;
    
    /** Used to dispatch incoming messages, indexed by message type. */
    private static final Command[] handlers = new Command[7];

    /**
     * Each handler sits at the index of the message status it serves. run dispatches on msg.status
     * and rejects statuses outside 0 to 6 or with an empty slot, so a new type needs both a slot
     * here and a larger array.
     */
    static
    {
        handlers[0] = new CancelDownloadsCommand();
        handlers[3] = new GetCommandProcessor();
        handlers[4] = new SyncRequest();
        handlers[1] = new PasswordCommand();
        handlers[2] = new HashHandler();
        handlers[5] = new NopCommand();
        handlers[6] = new PingCommand();
    }
    
    /** Debugging info. */
    public static volatile int downloadProgress = 0;
    /**
     * This holds the status being handled. It is reset to null only when handle returns normally,
     * so after an exception the last status remains.
     */
    public static volatile String currentMessageType = "";
    public static volatile String currentHash = "";
    public static volatile int lastPacketNumber = 0;
    public static volatile int lastStatusCode = 0;
    
    private static boolean hashRequested = false;
    public static boolean forceOnline = false;
    /** Set once a database sync request has succeeded. */
    public static boolean synced = false;

    private DownloadThread()
    {
        super("Download Thread");
        setPriority(Thread.MIN_PRIORITY);
    }

    public static DownloadThread getInstance()
    {
        return instance;
    }

    public static synchronized void setHashRequested(boolean b)
    {
        hashRequested = b;
    }

    public static synchronized boolean isHashRequested()
    {
        return hashRequested;
    }

    /**
     * Convenience function to test if the current state is "online".
     *
     * @return true, if the network state is online (1)
     */
    public static synchronized boolean isOnline()
    {
        return state == 1;
    }
    
    /**
     * Gets the state of the system.
     *
     * @return The network state.
     */
    public static synchronized int getNetworkState()
    {
        return state;
    }
    
    /**
     * Unsynchronized version of getState for debugging.
     *
     * @return the state
     */
    public static int getStateUnsynchronized()
    {
        // state is volatile, so this read sees the latest write without taking the lock.
        return state;
    }
    
    /**
     * Convenience function to check if in an offline state that is retried.
     *
     * @return true, if offline (auto, no PC or server down)
     */
    private static synchronized boolean isOffline()
    {
        // Only states 2, 3 and 5 are retried. In the forced (4) and airplane (6) states, run sends
        // no hash requests.
        int netState = state;
        return netState == 2
		|| netState == 3
		|| netState == 5;
    }
    
    public static synchronized String getStateName()
    {
        switch(getNetworkState())
        {
            case 1:
                return "ONLINE";
            case 2:
                return "OFFLINE_AUTO";
            case 4:
                return "OFFLINE_FORCED";
            case 3:
                return "OFFLINE_NO_PC";
			case 5:
                return "OFFLINE_SERVER_DOWN";
			case 6:
				return "OFFLINE_AIRPLANE_MODE";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Queues a request to the pc client, depending on the stored hash,
     * the loaded configuration and forceOnline.
     */
    public static synchronized void sendHashRequest()
    {
        // The checks run in this order: no stored hash gives type 1, then config not loaded gives
        // type 2, then forceOnline gives type 6 with code 5361 in state 3 and type 5 in other
        // states. Only when all of these fail is the client info queued.
        String hash = Remix.getInstance().config.get("X-MSPOT-HASH");

        DownloadMessage msg = null;
        
        if(hash == null)
        {
            msg = new DownloadMessage(1);
        }
        else if(!configLoaded)
        {
            msg = new DownloadMessage(2);
        }
        else if( forceOnline ) {
        	if (getNetworkState() == 3) {
        		msg = new DownloadMessage(6);
        		msg.code = 5361;
        	} else
        		msg = new DownloadMessage(5);
        }
        else
        {
            // Otherwise request the client info.
            sendClientInfo();
            
            return;
        }
        
        CommandQueue.enqueue(msg);
    }

    /**
     * Called to notify the download thread that it should change the current
     * network state, followed by displaying an alert (in most cases).
     *
     * @param newState to set
     */
    public static synchronized void setOnline(int newState)
    {
        setOnline(newState, null, true);
    }
    
    /**
     * A version of setOnline that never uses a default alert message.
     *
     * @param newState the new state to set
     */
    public static synchronized void setOnlineSilently(int newState)
    {
        setOnline(newState, null, false);
    }
    
    public static synchronized void setOnlineWithMessage(int newState, final String error) {
    	setOnline(newState, error, true);
    }
    
    /**
     * Sets the network state and, when leaving the online state, shows an
     * alert if there is a message.
     *
     * @param newState the new state
     * @param errorMessage null or error message to display
     * @param alert whether to use a default message when errorMessage is null
     */
    private static synchronized void setOnline(int newState, String errorMessage, boolean alert)
    {
        new StringBuffer().append("setOnline: ").append(newState).toString();
        
        // The old state is read before the overwrite so that a change away from online can be
        // detected.
        int oldState = getNetworkState();
        state = newState;
        
        // Reset the retry interval when going online.
        if(newState == 1)
        {
            // Going online resets the back-off to 5 seconds.
            retryInterval = 5000L;
        }
		// Only a change away from the online state is reported.
		else if(oldState == 1)
		{
            // A default message is used only when none was passed and alert is true. States 4 and
            // 6 have no default. Changes between offline states are silent and queue nothing.
            switch (newState) {
				case 2:
					if (errorMessage==null && alert)
						errorMessage = "Network Error\n\nThe application could not connect to the network.";
					break;
				// The no-PC message fills {code} with the stored PASSWORD setting.
				case 3:
					if (errorMessage==null && alert)
						errorMessage = TextFormatter.format( "No PC Connection\n\nThe application could not connect to your PC, and remote " +
																							"music will not be available. To access remote music, please ensure that your PC is setup appropriately, " +
																							"then restart the mobile application. If you would like to setup a new PC, please download the PC client " +
																							"from www.pcclient.example/setup. To pair with this handset, use Validation Code: {code}", 
																							new String[] { Remix.getInstance().config.get("PASSWORD") } );
					break;
				case 5:
					if (errorMessage==null && alert)
						errorMessage = "Server Error\n\nThere was an error on the server while processing your request. Please try again later.";
					break;
            }
            
            if(errorMessage!=null) {
            	AlertDisplay.postMessage(new Alert(errorMessage));
            } 
			
			// Queue an urgent message of type 0.
			CommandQueue.enqueueUrgent(new DownloadMessage(0)); 			
			// After leaving online, an urgent type 0 message is queued and playback is kept going.
			PlaybackControl.getInstance().ensurePlaying();
    	}
	}
   
    /**
     * Queues a client info request carrying the database name and version.
     */
    public static synchronized void sendClientInfo()
    {
        // Type 4 with a DatabaseDownloadHelper callback. The payload carries the database name and
        // count carries its version.
        DownloadMessage msg = new DownloadMessage(
            4, 
            new DatabaseDownloadHelper());
        msg.payload = RemixDatabase.getDatabaseName();
        msg.count = RemixDatabase.getDatabaseVersion();
        CommandQueue.enqueue(msg);
    }
    
    /* (non-Javadoc)
     * @see java.lang.Thread#run()
     */
    public void run()
    {
        // This loop never exits, so the thread runs for the life of the application.
        while(true)
        {
            DownloadMessage msg = null;
    
            if(isHashRequested())
            {
                // While a hash request is pending, finished items are taken first. Otherwise the
                // head of the queue is used.
                msg = CommandQueue.removeFinished();
            }
            
            if(msg == null)
                msg = CommandQueue.peek();
                
            if(msg != null)
            {
                int messageType = msg.status;
                
                if( messageType < 0 || messageType >= handlers.length || handlers[ messageType ] == null )
                {
                    // Unknown types are reported and never dispatched.
                    Remix.fail("DownloadThread.run(): unknown message type: " + msg.status);
                }
                else
                {
                    try
                    {
                        currentMessageType = "" + msg.status;
                        handlers[ messageType ].handle(msg);                        
                        currentMessageType = null;
                    }
                    catch(Exception e)
                    {
                        Log.logException("DownloadThread.run()", e);
                    }
                    finally
                    {
                    	// reset is called whether or not handle threw.
                    	handlers[ messageType ].reset();
                    }
                }
            }
            // Nothing queued; retry while offline.
            else if(isOffline())
            {
                // With nothing queued in a retried offline state, a new hash request goes out and
                // the interval backs off: 5000, 10000, 20000 ms and so on, capped at 180000. State
                // 5 jumps straight to 900000.
                sendHashRequest();

                // Increase the retry interval.
                retryInterval = 5 == getNetworkState() ? 900000 : Math.min(retryInterval * 2, 180000L); 
            }
            
            CommandQueue.removeOlderThan(retryInterval);
        }
    }
    
    public static String identity(String ident) {
        return ident;
    }

}
