/*
 * Coordinates the banking MIDlet: the constructor wires display, theme, loading screen,
 * BankingClient and six Controller screen factories, and start() restores cached data and picks
 * the first screen. Commands reach processRequest, which stamps lastActivityTime, shows the
 * loading screen and starts a RequestTask; dispatchRequest maps each request code to a screen and
 * shows it. Failures go to handleException by ProcessingException code, or to handleError. Methods
 * share one static DeviceSettings, so codes stored in defaultTimeout and displayVersion steer
 * later retries and events. openSmsPort and openPushConnection set up SMS push, and incoming
 * messages go to a NotifyTask thread.
 */
package unnamed;

import biz.jalnetra.ftap.client.midlet.FtapMidlet;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;

public final class MainMidlet implements MessageListener, ResultHandler, RandomSource
{

    public FtapMidlet midlet;
    public BankingClient params;
    public LoadingScreen session;
    public AppDescriptor descriptor;
    /**
     * Result of the latest PushRegistry.listConnections(false) call; openSmsPort and
     * openPushConnection both overwrite it and read only its first entry.
     */
    private String connectionNames[];
    /**
     * Static, so every MainMidlet instance and every static helper here sees the same settings;
     * the static initializer creates it, so getState and getDeviceSettings both return that one
     * object.
     */
    private static DeviceSettings state;
    public UiController controller;
	/**
	 * At most one SMS connection is held at a time; closeSmsConnection sets it back to null, and
	 * that null is what lets openPushConnection open it again.
	 */
	private static MessageConnection smsConnection;
	/**
	 * Volatile because notifyIncomingMessage runs on the message listener's thread while start()
	 * reads the flag; the code here only ever sets it to true.
	 */
	private volatile boolean pendingMessage;
	public Image offlineImage;
	/**
	 * Milliseconds from System.currentTimeMillis(); seeded at class load, refreshed on each
	 * processRequest, or set directly through setLastActivity.
	 */
	private static long lastActivityTime;
	public Controller mainScreens;
	public Controller formScreens;
	public Controller listScreens;
	/**
	 * Private and used here only for the mobile history screens of requests 1051 and 5023.
	 */
	private Controller extraScreens;
	public Controller profileScreens;
	public Controller menuScreens;
    public Display display;
    static
    {
    	lastActivityTime = System.currentTimeMillis();
    	state = new DeviceSettings();
    }
    
    public static DeviceSettings getState()
    {
    	return state;
    }
    
    public static DeviceSettings getDeviceSettings()
    {
    	return state;
    }
    
    /**
     * Sets backlightOn, one of the flags updateState checks before choosing between a reset and
     * exit.
     */
    public static void setStateFlag(boolean enabled)
    {
    	state.backlightOn = enabled;
    }
    
    /**
     * Length of the dollars text of the given Money; a null money throws NullPointerException.
     */
    public static int labelLength(Money money)
    {
    	return money.dollarsText().length();
    }
    
    public final void resumeController()
    {
        controller.resume();
    }
    
    /**
     * Replays the request code saved in state.displayVersion rather than a caller-given one; for
     * example after request 1024 stored 1024 there, a retry shows the transactions menu again.
     */
    private void retryRequest(Hashtable map)
    {
        dispatchRequest(state.displayVersion, map);
    }
    
    /**
     * Always pauses the UiController; only a true argument also shuts it down, so endSession
     * leaves it resumable by resumeController while exit tears it down.
     */
    private void finishControllers(boolean session)
    {
    	controller.pause();
        if(session)
        {
        	controller.shutdown();
        }
    }
    
    /**
     * Static entry point that lets other classes run the private dispatchRequest on a given
     * MainMidlet.
     */
    public static void dispatchFor(MainMidlet main, int commandId, Hashtable params)
    {
    	main.dispatchRequest(commandId, params);
    }
    
    /**
     * Same pattern for the private displayScreen, and below for showGenericError.
     */
    public static void showScreenFor(MainMidlet midlet, Screen s)
    {
    	midlet.displayScreen(s);
    }
    
    public static void showGenericErrorFor(MainMidlet midlet)
    {
    	midlet.showGenericError();
    }
    
    /**
     * Unless defaultTimeout holds 2018, 2019, 2020, 2021 or 2049, or backlightOn is set, it clears
     * soundEnabled and resets all client data, and only while touchEnabled is still false does it
     * set that flag and show the splash screen; later calls show nothing. Otherwise the
     * application exits. Example: defaultTimeout 2020, stored by request 1059, leads to exit();
     * defaultTimeout 1003 with backlightOn false leads to a reset and, once, the splash screen.
     */
    public static void updateState(MainMidlet midlet)
    {
        LoadingScreen screen = midlet.session;
        if (state.defaultTimeout != 2020 && state.defaultTimeout != 2021 && 
            state.defaultTimeout != 2019 && state.defaultTimeout != 2018 &&
            state.defaultTimeout != 2049 && !state.backlightOn)
        {
            state.soundEnabled = false;
            midlet.params.resetAll();
            if (!state.touchEnabled)
            {
                state.touchEnabled = true;
                midlet.displayScreen(midlet.mainScreens.splashScreen(state));
                return;
            }
        } else
        {
            midlet.exit();
        }
    }
    
	/**
	 * Returns the value it stored, as an assignment expression does.
	 */
	public static long setLastActivity(long time)
    {
        return lastActivityTime = time;
    }
    
    /**
     * ResultHandler callback; results go straight back through processRequest, so they get the
     * same loading screen and activity stamp as user commands.
     */
    public final void handleResponse(int requestCode, Hashtable params)
    {
        processRequest(requestCode, params);
    }
    
	/**
	 * Runs a parameterless request through processRequest, so internal redirects such as 5024 to
	 * 1011 also show the loading screen and start a new RequestTask.
	 */
	private void requestAction(int id)
    {
        processRequest(id, null);
    }
    
    public final void endSession()
    {
        finishControllers(false);
    }
    
    /**
     * Controllers and the loading screen are stopped before the SMS connection is closed, and
     * notifyDestroyed comes last because it tells the platform the MIDlet has entered the
     * destroyed state.
     */
    public final void exit()
    {
        finishControllers(true);
        session.stop();
        closeSmsConnection();
        midlet.notifyDestroyed();
    }
    
    public final void notifyIncomingMessage(MessageConnection conn)
    {
		// Set before the thread starts so that start(), if still running, sees the message and
		// waits for it.
		pendingMessage = true;
		final MessageConnection tempConn = conn;
		// The work goes to a NotifyTask on its own thread so the listener callback returns at
		// once.
		new Thread(new NotifyTask(this, tempConn)).start();
    }

    public static long getLastActivity()
    {
        return lastActivityTime;
    }
    
	private void showGenericError()
    {
        displayScreen(createErrorScreen("There was an error processing your request."));
    }
    
    /**
     * The recovery argument becomes disableExit, so true suppresses the contact sentence; forceOk
     * is always false here.
     */
    public final Screen createMessageScreen(String text, int nextCommand, boolean recovery)
    {
        return buildMessageScreen(text, nextCommand, recovery, false);
    }
    
    /**
     * Out-of-memory errors get their own message and anything else the generic one; both go
     * through createErrorScreen, so the screen and its OK target follow the current state flags.
     */
    public final void handleError(Throwable throwable)
    {
        throwable.printStackTrace();
        String s;
        if (throwable instanceof OutOfMemoryError)
            s = "The application has run out of memory.  Please try again.";
        else
            s = "There was an error processing the request.  Please try again.";
        displayScreen(createErrorScreen(s));
    }
    
    /**
     * A non-null item switches the client to its institution id; with null it throws only when
     * keepCached is true and no institution is current, otherwise it does nothing. dispatchRequest
     * passes false, so this IllegalStateException cannot arise from those calls.
     */
    public final void selectInstrument(FinancialItem fi, boolean keepCached)
    {
        if (fi != null)
        {
            params.setInstitutionId(fi.financialInstitutionId);
        } else
        {
            if (params.getCurrentInstitution() == null && keepCached)
                throw new IllegalStateException("There is no current FI.");
        }
    }
    
    /**
     * Zero stands for no current institution; handleEvent case 6 relies on that by testing for a
     * value above zero.
     */
    public final long getCurrentInstitutionId()
    {
        FinancialItem financialitem = params.getCurrentInstitution();
        if (financialitem == null)
            return 0L;
        else
            return financialitem.financialInstitutionId;
    }
    
    /**
     * Static because the connection is static; a Throwable from close is swallowed so shutdown and
     * reopening carry on.
     */
    private static void closeSmsConnection()
    {
        try
        {
            if (smsConnection != null)
            {
                smsConnection.close();
                smsConnection = null;
            }
        }
        catch (Throwable throwable)
        {
            return;
        }
    }
    
    public static Controller getMainScreens(MainMidlet midlet)
    {
        return midlet.mainScreens;
    }
    
    public static BankingClient getParams(MainMidlet midlet)
    {
        return midlet.params;
    }
    
    /**
     * UiManager is initialised with the MIDlet before the theme and ticker are set up, and the
     * loading screen is created before BankingClient, which takes it along with the descriptor and
     * the MIDlet-Version property.
     */
    public MainMidlet(FtapMidlet midlet)
    {
        this.midlet = midlet;
        controller = new UiController(this, this);
        descriptor = new AppDescriptor(this.midlet);
        display = Display.getDisplay(this.midlet);
        UiManager.init(midlet);
        UiManager.applyTheme(descriptor.getProperty("Jalnetra-Theme"));
        UiManager.startTicker();
        session = new LoadingScreen(this);
        params = new BankingClient(this, session, descriptor,  descriptor.getProperty("MIDlet-Version"));
        mainScreens = new Controller(this, false, false, false, false);
        formScreens = new Controller(this, false);
        listScreens = new Controller(this, false, false);
        extraScreens = new Controller(this, false, false, false, false, false);
        profileScreens = new Controller(this);
        menuScreens = new Controller(this, false, false, false);
        new PkcsPadding(this);
		// On a fresh instance the field is null here; if loading /offline.png fails the exception
		// is ignored and offlineImage stays null.
		if (offlineImage == null)
		{
			try
			{
				offlineImage = FtapMidlet.loadImage("/offline.png");
			}
			catch(Exception x)
			{
			}
		}
    }
    
	/**
	 * With soundEnabled the message screen's OK leads to request 1067 (main menu) and the contact
	 * sentence is added; otherwise with vibrateEnabled OK leads to 1057 (splash) and the recovery
	 * flag suppresses the contact sentence; with neither flag the mainScreens error screen is
	 * used. In the first two, state.modified still turns the OK target into 1005.
	 */
	private Screen createErrorScreen(String s)
    {
        if (!state.soundEnabled)
            if (state.vibrateEnabled)
                return createMessageScreen(s, 1057, true);
            else
                return mainScreens.reportError(s, false);
        else
            return createMessageScreen(s, 1067, false);
    }
    
	/**
	 * With closeOnExit set only the offline result is shown. A TRUE result that is the very object
	 * in state.lastResult goes to balances (1003); any other TRUE replays displayVersion through
	 * retryRequest; null or FALSE shows the outbox when payments are queued, else the main menu.
	 */
	private void handleConditionalRequest(Hashtable props, Boolean result)
    {
        if (!state.closeOnExit)
        {
            if (result != null && result.booleanValue())
            {
                // Identity check with ==: case 1065 passes state.lastResult itself, so TRUE there
                // always matches, while case 1066 passes loggedIn, which request 5011 sets to a
                // fresh Boolean that matches only if lastResult is that same object.
                if (state.lastResult == result)
                {
                    requestAction(1003);
                    return;
                }
                retryRequest(props);
                return;
            }
            if (params.getQueuedPayments().length <= 0)
                displayScreen(mainScreens.mainMenu(state, false));
            else
                displayScreen(menuScreens.outboxScreen(state));
        } else
        {
            displayScreen(menuScreens.offlineResult(state));
        }
    }
    
	/**
	 * Opens the first registered push connection and listens on it, but only when no connection is
	 * held and the client's pending count is not 1; any failure is printed and otherwise ignored,
	 * leaving no listener attached.
	 */
	private void openPushConnection()
    {
        try
        {
            if(params.getPendingCount() != 1)
            {
            	if (smsConnection == null)
                {
                    connectionNames = PushRegistry.listConnections(false);
                    if (connectionNames.length > 0)
                    {
                        smsConnection = (MessageConnection)Connector.open(connectionNames[0]);
                        smsConnection.setMessageListener(this);
                        return;
                    }
                }
            }
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }
    }

    /**
     * currentTransfer is cleared before branching, whatever the result; TRUE replays
     * displayVersion, anything else shows the outbox.
     */
    private void handleFlaggedRequest(Hashtable props, Boolean result)
    {
        state.currentTransfer = null;
        if (result != null && result.booleanValue())
            retryRequest(props);
        else
            displayScreen(menuScreens.outboxScreen(state));
	}    

    /**
     * Null or empty text becomes a default sentence. The contact sentence is added only when
     * disableExit is false and the client has an institution code; for text T, code C and name N
     * it reads "T Please contact C at N for assistance with this request.". state.modified
     * replaces the OK command's code with 1005, and forceOk adds a left-hand Exit command (1045).
     */
    public final Screen buildMessageScreen(String text, int type, boolean disableExit, boolean forceOk)
    {
        StringBuffer builder = new StringBuffer();
        if (P2pPaymentCredit.isNullOrEmpty(text))
        {
            builder.append("There was an error processing the request.");
        } else
        {
            builder.append(text);
        }
        if (!disableExit && params.getInstitutionCode() != null)
        {
            builder.append(" Please contact ");
            builder.append(params.getInstitutionCode());
            builder.append(" at ");
            builder.append(params.getInstitutionName());
            builder.append(" for assistance with this request.");
        }
        if (state.modified) {
        	type = 1005;
        }
        ViewNode menuItem = new ViewNode(type, this, "OK");
        Screen screen = DialogBuilder.messageDialog(builder.toString(), menuItem); 
        if (forceOk) {
        	screen.setLeftCommand(new ViewNode(1045, this, "Exit"));
        }        
        return screen;
    }

	/**
	 * Returns the SMS port the client will use, or 0 when none could be set up, storing it with
	 * update mode 2 on success and setting update mode 1 on failure.
	 */
	public final int openSmsPort()
    {
        int port = 0;
        closeSmsConnection();
        connectionNames = PushRegistry.listConnections(false);
        smsConnection = null;
        if(connectionNames.length != 0)
        {
            // an already registered connection looks like "sms://:<port>"
            port = Integer.parseInt(connectionNames[0].substring(7));
        }
        else
        {
            try
            {
                boolean connectionFoundOrRetry = true; 
                int retryCount = 0;
                // try up to five ports, 10 apart, starting at 20400
                for(int smsPort = 20400; connectionFoundOrRetry == true;)
                {
                    try
                    {
                        // retryCount counts attempts, so the tries run 20400, 20410, 20420, 20430,
                        // 20440, and the fifth failure breaks out with port still 0.
                        retryCount++;
                        smsConnection = (MessageConnection)Connector.open((new StringBuffer()).append("sms://:").append(smsPort).toString());
                        // Registration names the FtapMidlet class and the "*" sender filter, so
                        // the platform can launch the MIDlet for an SMS from any sender to this
                        // port.
                        PushRegistry.registerConnection((new StringBuffer()).append("sms://:").append(Integer.toString(smsPort)).toString(), "biz.jalnetra.ftap.client.midlet.FtapMidlet", "*");
                        connectionFoundOrRetry = false;
                        port = smsPort;
                        // continue re-tests the loop condition, which is now false, so the loop
                        // ends with the connection open and port set.
                        continue;
                    }
                   catch(IOException ioException)
                    { 
                        // A failed open or registration closes whatever was opened before the next
                        // port is tried.
                        closeSmsConnection();
                        if(retryCount < 5) {
                            smsPort += 10;
                        } else {
                            ioException.printStackTrace();
                            break;
                        }
                    }
                }
            }
            catch (Throwable throwable)
            {
                throwable.printStackTrace();
                port = 0;
            }
        }
        // The connection opened for registration is closed and reopened through
        // openPushConnection, which also attaches this object as message listener, unless the
        // client's pending count is 1.
        closeSmsConnection();
        openPushConnection();
        if(port != 0)
        {
            params.setSmsPort(port);
        	params.setUpdateMode(2);
            return port;
        }
        else
        {
        	params.setUpdateMode(1);
        	return port;
        }
    }

	public final void processRequest(int requestCode, Hashtable props)
    {
        // Stamped before anything else, so even a request turned away below counts as activity.
        lastActivityTime = System.currentTimeMillis();
        session.layoutPopup();
        // The loading screen goes up first and remains until another screen is shown.
        UiManager.show(session, display);
        try
        {
            // While debugMode is set (handleException sets it for ProcessingException code 1),
            // only 1001, 1002 and 1045 go through; any other request falls back to the splash
            // screen.
            if (!state.debugMode || requestCode == 1002 || requestCode == 1001 || requestCode == 1045)
            {
                // 1028 is handled here without a RequestTask: the platform opens the download URL
                // and the application exits; if the platform cannot handle the URL an error screen
                // is shown instead.
                if (requestCode == 1028)
                    try
                    {
                        midlet.platformRequest(params.getDownloadUrl());
                        exit();
                    }
                    catch (ConnectionNotFoundException notFound)
                    {
                        displayScreen(createErrorScreen("The server could not be contacted to update the client."));
                    }
                else
                    new RequestTask(this, requestCode, props).start();
                return;
            }
            displayScreen(mainScreens.splashScreen(state));
            return;
        }
        catch (ProcessingException pex)
        {
            // A ProcessingException keeps its request code and parameters so handleException can
            // store them for a later replay.
            handleException(pex, requestCode, props);
        }
        catch (Throwable throwable)
        {
            handleError(throwable);
        }
        return;
    }

    public final void handleException(ProcessingException pex, int returnCmd, Hashtable props)
    {
        // Clears the loading screen's busy state before any of the screens below is shown.
        session.resetBusy();
        switch (pex.code)
        {
        case 1: // '\001'
            // Code 1: the failed request code and parameters are kept in retryCount and
            // cachedProperties, and debugMode makes processRequest turn away other requests until
            // it is cleared.
            state.soundEnabled = false;
            state.debugMode = true;
            state.retryCount = returnCmd;
            state.cachedProperties = props;
            displayScreen(mainScreens.invalidPinScreen());
            break;

        case 4:
            displayScreen(createErrorScreen(pex.getUserMessage()));
            break;

        case 5: // '\005'
            displayScreen(mainScreens.resetPhoneNumberScreen());
            break;

        case 2: // '\002'
            state.soundEnabled = false;
            state.defaultTimeout = 1093;
            displayScreen(mainScreens.disabledScreen());
            break;

        case 101: 
            displayScreen(mainScreens.updateScreen());
            break;

        case 102: 
            showGenericError();
            break;

        case 103: 
            showGenericError();
            break;

        case 104: 
            displayScreen(createErrorScreen(pex.getMessage()));
            break;

        case 105:
            displayScreen(mainScreens.errorScreen("There was an error processing the request.  Please try again.", 1067, true, state)); 
			break;

        case 3: // '\003'
            // Code 3 alone wipes all client data before the shared locked-out handling.
            params.resetAll();
            // falls through to the shared locked-out handling
        case 9: // '\t'
            state.soundEnabled = false;
            displayScreen(mainScreens.lockedOutScreen());
            break;
			
        default:
            // Any other code is treated as an unexpected error and gets the generic message.
            handleError(pex);
            break;
        }
    }

    
	/**
	 * Synchronized so concurrent events update the shared flags one at a time; an unknown event
	 * type throws a RuntimeException.
	 */
	public final synchronized void handleEvent(int eventType)
    {
        switch (eventType)
        {
        case 0: // '\0'
            state.networkAvailable = true;
            break;

        case 1: // '\001'
            state.logEnabled = true;
            break;

        case 2: // '\002'
        	state.closeOnExit = true;
            break;

        case 3: // '\003'
        	state.closeOnExit = false;
            break;

        case 4: // '\004'
        	state.compactMode = false;
        	break;
        	
        case 5: // '\005'
        	state.compactMode = true;
            break;

        case 6: // '\006'
            // Event 6 first checks that the current institution still exists in the client; if the
            // lookup throws IllegalArgumentException the main menu (1067) is requested instead.
            if (getCurrentInstitutionId() > 0L)
                try
                {
                    params.getInstitutionById(getCurrentInstitutionId());
                }
                catch (IllegalArgumentException illegalArgument)
                {
                    requestAction(1067);
                    return;
                }
            // It then re-requests the screen whose code dispatchRequest left in defaultTimeout;
            // for example after balances (1003) were shown the balances request is replayed. Any
            // other value, including the -1000 reset, does nothing.
            switch (state.defaultTimeout)
            {
            case 1003:
                requestAction(1003);
                return;

            case 1011:
                requestAction(1011);
                return;

            case 1013:
                requestAction(1013);
                return;

            case 1025:
                requestAction(1025);
                return;

            case 1067:
                requestAction(1067);
                return;
            }
            break;

        case 9: // '\t'
        case 10: // '\n'
            break;

        case 8: // '\b'
        	state.secureMode = false;
        	break;
        case 7: // '\007'
            
            break;

        case 11: // '\013'
            if (state.defaultTimeout == 1075)
                displayScreen(profileScreens.providersScreen(state));
            break;

        case 12: // '\f'
            displayScreen(profileScreens.notConnectedScreen(1078));
            break;

        case 13: // '\r'
            displayScreen(profileScreens.notConnectedScreen(1075));
            break;

        case 14: // '\016'
        	state.fullScreen = true;
        	break;
        default:
            throw new RuntimeException((new StringBuffer()).append("Unknown event type encountered:").append(eventType).toString());
        }
    }
    
    /**
     * Null screens are ignored; dispatchRequest relies on this for cases such as 1045 or 5024 that
     * leave screen null.
     */
    private void displayScreen(Screen screen)
    {
    	if(screen != null)
    	{
    		UiManager.show(screen, display);
    	}
    }
    
    /**
     * 1057 (splash) when vibrateEnabled is set, which start() fills from restoreCache, else 1058
     * (update or phone number screen).
     */
    public static int getStatusCode() 
    {
		if(!state.vibrateEnabled)
		{
			return 1058;
		}
		else
		{
			return 1057;
		}
    }
    
    private void dispatchRequest(int requestCode, Hashtable props)
    {
    	// Reset on every dispatch so only the cases below that store a code leave one; handleEvent
    	// case 6 and updateState read what is left.
    	state.defaultTimeout = -1000;
        // A FinancialItem or Account in the parameters becomes the current institution before any
        // screen is built.
        Object backingObject = BankingClient.getBackingObject(props);
        if (backingObject != null && (backingObject instanceof FinancialItem))
        {
            selectInstrument((FinancialItem)backingObject, false);
        }
        Account acc = BankingClient.getParamAccount(props);
        if (acc != null)
        {
        	selectInstrument(acc, false);
        }
        Screen screen = null;
        switch (requestCode)
        {
		case 1045: 
			exit();
			break;
            
        case 1001: 
            // Request 1001 exits at once unless both vibrateEnabled and soundEnabled are set; with
            // queued payments it warns through the outbox with an Exit command, otherwise it asks
            // for confirmation.
            if (!state.vibrateEnabled || !state.soundEnabled)
            {
            	exit();
            } else
            if (params.getQueuedPayments().length > 0)
            {
                Hashtable map = new Hashtable();
                Integer integer = new Integer(1045);
                map.put("request", integer);
                screen = menuScreens.outboxMessageScreen(new ViewNode(1045, this, "Exit"));
            } else
            {
                screen = profileScreens.exitConfirmScreen();
            }
            break;

        case 1056:
			screen = mainScreens.timeZoneScreen();
			break;

        case 1002: 
            screen = mainScreens.login(BankingClient.getErrorMessage(props), state);
            break;

        case 1040:
        	mainScreens.startWorker(state);
        	screen = mainScreens.mainMenu(state, false);
        	break;

        case 1042:
        	screen = mainScreens.informationMenu(state);
        	break;

        case 1057:
        	controller.resume();
        	screen = mainScreens.splashScreen(state);
			break;        	
        
        case 1003:
        	state.defaultTimeout = 1003;
        	screen = formScreens.balancesScreen(state);
        	break;
            
        case 1004: 
        	state.defaultTimeout = 1003;
            // Same balances screen as 1003, but also sets allowRotation.
            state.allowRotation = true;
            screen = formScreens.balancesScreen(state);
            break;

        case 5005:
            screen = formScreens.accountHistoryScreen((Account)BankingClient.getBackingObject(props), BankingClient.isForceRefresh(props), state);
            break;

        case 5028:
            // The same backing object is passed as both the from and the to account.
            screen = formScreens.transferFromAccounts((Account)BankingClient.getBackingObject(props), (Account)BankingClient.getBackingObject(props), state);
            break;

        case 5006:
            params.refreshState();
            // After the refresh, the main menu is shown if displayVersion last recorded 1067,
            // otherwise balances.
            if (state.displayVersion == 1067)
            	screen = mainScreens.mainMenu(state, false);
            else
            	screen = formScreens.balancesScreen(state);
            break;

        case 1005: 
        	screen = formScreens.transferFromAccounts(BankingClient.getFromAccount(props), BankingClient.getToAccount(props), state);
            break;

        case 5001:
            screen = formScreens.processTransfer(BankingClient.getIdentifier(props), BankingClient.getJoinMessage(props), BankingClient.getKeyMessage(props), BankingClient.getLegalText(props), state);
            break;
            
        case 5002: 
            screen = formScreens.accountHistoryScreen(state.activeButton, false, state);
            break;

        case 5003: 
            screen = formScreens.accountHistoryScreen(state.activeButton, true, state);
            break;

        case 5004:
            screen = formScreens.statementScreen((AccountHistoryItem)BankingClient.getBackingObject(props));
            break;

        case 1058: 
        	// 2018 is one of the codes that make updateState exit rather than reset; the update
        	// screen is chosen when a download URL is known, and either screen is shown directly,
        	// bypassing the shared display step.
        	state.defaultTimeout = 2018;
        	this.controller.resume();
        	if (params.getDownloadUrl() != null) {
        		displayScreen(this.mainScreens.updateScreen());
        		return;
        	} else {
        		displayScreen(mainScreens.phoneNumberScreen());
        		return;
        	}
            
        case 1020:
        	state.defaultTimeout = 2018;
        	screen = mainScreens.registerDevice(BankingClient.getPhoneText(props), BankingClient.getStatusMessage(props), BankingClient.getExtraMessage(props));
            break;

        case 1067: 
        	state.defaultTimeout = 1067;
        	// Storing 1067 in displayVersion makes a later retryRequest show the main menu again.
        	state.displayVersion = requestCode;
        	screen = mainScreens.mainMenu(state, false);
            break;
            
        case 1068: 
        	screen = profileScreens.activate(BankingClient.getWarningText(props), state);
            break;

        case 1069: 
        	screen = profileScreens.activateScreen();
            break;

        case 1021: 
        	screen = mainScreens.createPin(BankingClient.getRefNumber(props), BankingClient.getSubjectText(props), state);
            break;

        case 1041: 
            screen = mainScreens.changePin(BankingClient.getTransferMessage(props), BankingClient.getUsageText(props), BankingClient.getVersionText(props));
            break;

        case 1044:
        	screen = menuScreens.offlineResult(state);
			break;
        
        case 1051:
        	screen = extraScreens.mobileHistoryScreen();
        	break;

        case 1054:
        	screen = mainScreens.changeTimeZoneScreen(BankingClient.getDetailText(props), state);
        	break;

        case 1055: 
            screen = mainScreens.versionScreen();
            break;

        case 2009: 
        	screen = formScreens.transferConfirmation(BankingClient.getClientTransactionResult(props));
            break;
        
        case 1072: 
        	screen = mainScreens.supportScreen();
            break;
            
        case 1082:
        	screen = mainScreens.lockedOutScreen();
        	break;

        case 1083: 
        	screen = mainScreens.accountListScreen();
            break;

        case 1059:
        	state.defaultTimeout = 2020;
        	screen = mainScreens.exitScreen();
			break;

        case 1081: 
        {
            FinancialInstitution financialinstitution[] = params.getInstitutions();
            // A null or empty result from getInstitutions falls back to getInstitutionList; each
            // institution gets one image, fetched with argument 2, at the same index.
            if (financialinstitution == null || financialinstitution.length == 0)
                financialinstitution = params.getInstitutionList();
            Image aimage[] = new Image[financialinstitution.length];
            for (int j = 0; j < financialinstitution.length; j++)
                aimage[j] = params.getImageFor(financialinstitution[j].financialInstitutionId, 2);

            ViewNode exitCommand = new ViewNode(1045, this, "Exit");
            ViewNode backCommand = new ViewNode(1082, this, "Back");
            new ViewNode(1081, this);
            Screen istScreen = DialogBuilder.institutionListDialog(financialinstitution, aimage, exitCommand, backCommand, descriptor.getDefaults(), this);
            displayScreen(istScreen);            
        }
		return;

        case 1024:
        	state.displayVersion = requestCode;
 			screen = mainScreens.transactionsMenu();
 			break;
        
        case 1011: 
        	state.defaultTimeout = 1011;
            screen = mainScreens.optionsMenu(state);
            break;

        case 1016:
			screen = this.listScreens.billPaymentScreen(BankingClient.getMidletBillPayment(props), state, false);
			break;            

        case 1025: 
        	state.defaultTimeout = 1025;
        	screen = menuScreens.inboxScreen();
            break;

        case 5013:
        	screen = menuScreens.inboxItemScreen((P2pPaymentCredit) BankingClient.getBackingObject(props));
        	break;

        case 5020:
        	screen = menuScreens.acceptPayment((P2pPaymentCredit) BankingClient.getBackingObject(props), BankingClient.getJoinMessage(props));
        	break;

        case 1017:
        	screen = listScreens.payAnyoneScreen();
        	break;

        case 5019:
        	screen = listScreens.processPayAnyone(BankingClient.getP2pPayee(props), BankingClient.getKeyMessage(props), BankingClient.getLegalText(props), BankingClient.getIdentifier(props));
        	break;
            
        case 1019: 
        {
        	Hashtable params = new Hashtable();
            // The local Hashtable shadows the BankingClient field, so this.params names the client
            // here. Only a sync result of 1 goes on; any other shows the offline message.
            int synchroResult = this.params.syncAll(true);
            if (synchroResult == 1)
            {
                // A non-zero lastActiveTime is used as an institution id: it becomes current and
                // is then cleared to 0 so it applies once.
                if (state.lastActiveTime != 0L)
                {
                    this.params.setInstitutionId(state.lastActiveTime);
                    params.put("bankName", this.params.getInstitutionById(state.lastActiveTime).displayName);
                    state.lastActiveTime = 0L;
                    screen = mainScreens.optionsMenu(state);
                } else
                if (this.params.getQueuedPayments().length > 0)
                {
                    screen = menuScreens.outboxMessageScreen(new ViewNode(1023, this, "Back"));
                    state.secureMode = false;
                } else
                {
                    screen = mainScreens.syncScreen("Synchronization complete.");
                }
            } else
            {
                screen = mainScreens.messageScreen("The application is currently offline. Synchronization cannot be performed.");
            }
           	break;
        }

        case 1023: 
            screen = mainScreens.settingsMenu(state);
            break;

        case 1013: 
        	state.defaultTimeout = 1013;
            screen = this.listScreens.eBillsScreen();        	
            break;

        case 5010:
        	Long themeId = null;
        	// themeId stays null when there is no current address.
        	if(state.currentAddress != null)
			{
        		themeId = new Long(state.currentAddress.clientTransactionId); 
			}
        	screen = this.listScreens.processBillerPayment(BankingClient.getMemoText(props), themeId, BankingClient.getKeyMessage(props), BankingClient.getLegalText(props), BankingClient.getIdentifier(props), state);
            break;
        
        case 5007:
			screen =  this.listScreens.processEBillPayment(BankingClient.getKeyMessage(props), BankingClient.getLegalText(props), BankingClient.getIdentifier(props), state);
			break;
        
        case 5011:
        	// A fresh TRUE is stored for requests 1064 and 1066 to consume; the backing object
        	// must be a Long biller id.
        	state.loggedIn = new Boolean(true);
			long billerId = ((Long) BankingClient.getBackingObject(props)).longValue();
			screen =  this.listScreens.eBillPayment(this.params.getBillById(billerId), state);
			break;        

        case 1061:
            handleConditionalRequest(props, null);
            return;

        case 1066: 
            // loggedIn and lastResult are one-shot: each is cleared right after being passed on,
            // so a later request sees null.
            handleConditionalRequest(props, state.loggedIn);
            state.loggedIn = null;
            return;

        case 1065: 
            handleConditionalRequest(props, state.lastResult);
            state.lastResult = null;
            return;

        case 1064: 
            handleFlaggedRequest(props, state.loggedIn);
            state.loggedIn = null;
            return;

        case 1063: 
            handleFlaggedRequest(props, state.lastResult);
            state.lastResult = null;
            return;

        case 1062: 
            retryRequest(props);
            return;

        case 1060: 
            state.defaultTimeout = 2049;
            screen = mainScreens.resetPhoneNumberScreen();
            break;

        case 5009: 
            screen = this.listScreens.transferOrOutbox(state);
            break;
        
        case 5008: 
            screen = this.listScreens.eBillsOrOutbox(state);
            break;

        case 5012: 
        	DeviceSettings privateState = state;
        	// Without a current address a new e-bill payment is started from primaryFont;
        	// otherwise that stored payment is offered for retry.
        	if (privateState.currentAddress == null) {
        		screen = this.listScreens.eBillPayment(privateState.primaryFont, privateState);
        		break;
        	} else {
        		screen = menuScreens.retryBillPayment(privateState.currentAddress, privateState);
        		break;
        	}           
  
        case 1030: 
            screen = menuScreens.outboxScreen(state);
            break;

        case 1049: 
            screen = DialogBuilder.billPaymentDialog(this, this.params.getDefaultBillPayment());
            break;

        case 2071: 
            screen = DialogBuilder.billDetailDialog(this, this.params.getDefaultBillPayment().billId, this.params.getDefaultBillPayment().creationDate);
            break;

        case 2072:
            screen = DialogBuilder.billerDetailDialog(this, this.params.getDefaultBillPayment().billerId, this.params.getDefaultBillPayment().creationDate, this.params.getDefaultBillPayment().amount);
            break;

        case 1073: 
        	screen = profileScreens.welcomeScreen();
            break;

        case 1075: 
            screen = profileScreens.providersScreen(state);
            break;

        case 1077: 
            screen = profileScreens.providerDetailScreen((ContentProviderInfo)BankingClient.getBackingObject(props));
            break;

        case 1078: 
            screen = profileScreens.introScreen(state);
            break;
            
    	case 2073:
			screen = DialogBuilder.autoSetupDialog(this);
			break;
			
    	case 2074:
			screen = DialogBuilder.autoPayIntroDialog(this);
			break;

    	case 2075:
			screen = DialogBuilder.autoPayTermsDialog(this);
			break;

    	case 2076:
			screen = DialogBuilder.autoPayEnrollDialog(this, true);        	
			break;

    	case 2077:
			screen = DialogBuilder.autoPayAccountDialog(this);
			break;

    	case 2078:
			screen = DialogBuilder.autoPayAmountDialog(this);
			break;
			
		case 2079:
			screen = DialogBuilder.autoPayEnrollDialog(this, false);
			break;
			
		case 2080:
			screen= DialogBuilder.autoPayDateDialog(this);
			break;

		case 2081:
			screen= DialogBuilder.autoPayConfirmDialog(this);
			break;

		case 2082:
			screen= DialogBuilder.addBillerAutopayDialog(this);
			break;
			
		case 2083:
			screen= DialogBuilder.autoPayLimitDialog(this, params.getDefaultBillPayment().reference);
			break;
			
		case 2084:
			screen = DialogBuilder.autoPayStatusDialog(this);
			break;
			
		case 2085:
			screen= DialogBuilder.autoPayCancelDialog(this);
			break;
			
		case 2086:
			screen = DialogBuilder.autoPayHistoryDialog(this);
			break;
			
		case 2087:
			screen= DialogBuilder.autoPayHelpDialog(this);
			break;
			
		case 2088:
			screen = DialogBuilder.goHomeDialog(this);
			break;

		case 5014: 
        	Transaction tx = ((Transaction) BankingClient.getBackingObject(props));
            // Transfers and bill payments each get their own detail screen; any other transaction,
            // including null since instanceof is false for it, throws NestedRuntimeException.
            if(!(tx instanceof Transfer))
            {
            	if((tx instanceof BillPayment))
            	{
            		screen = menuScreens.billPaymentDetail((BillPayment) tx);
            	}
            	else
            	{
            		throw new NestedRuntimeException("Received an index selection that has not been mapped to an action.");
            	}
            }
            else
            {
            	screen = menuScreens.transferDetail((Transfer) tx);
            }
        	break;
        	
        case 5015:
        	screen = formScreens.transferScreen((Transfer) BankingClient.getBackingObject(props), state);
        	break;
        	
        case 1085: 
        	screen = DialogBuilder.helpOverviewDialog(this);
            break;

        case 1086: 
        	screen = DialogBuilder.helpAccountsDialog(this);
            break;

        case 1087: 
        	screen = DialogBuilder.helpBillsDialog(this);
            break; 
        
        case 1088: 
        	screen = DialogBuilder.helpTransfersDialog(this);
            break;

        case 1089:
			screen = DialogBuilder.helpPaymentsDialog(this);
			break;

        case 1090:
			screen = DialogBuilder.helpAlertsDialog(this);
			break;

        case 1091:
			screen = DialogBuilder.helpSecurityDialog(this);
			break;        
        
        case 1092:
        	screen = DialogBuilder.helpContactDialog(this);
        	break;
        
        case 5016 : 
        	screen = menuScreens.deleteOutboxItem(BankingClient.getResultCode(props),  state);
        	break;
        	
        case 5017 :
        	BillPayment bp = (BillPayment) BankingClient.getBackingObject(props);
        	screen = menuScreens.retryBillPayment(bp, state);
        	break;
        	
        case 5018 :
        	BillPayment payment = (BillPayment) BankingClient.getBackingObject(props);
        	screen = menuScreens.saveBillPayment(payment, state);
        	break;

        case 5023:
        	screen = extraScreens.mobileHistoryDetail((TransactionDetail) BankingClient.getBackingObject(props));
        	break;

        case 5024:
        	// 5024 and 5025 redirect through requestAction, so the loading screen and a new task
        	// run again while screen stays null here.
        	requestAction(1011);
        	break;

        case 5025:
        	requestAction(1049);
        	break;
        	
        case 5026 :
        	screen = menuScreens.newPaymentsScreen();
        	break;
        	
        case 5029:
        	screen = mainScreens.moveAccountDown((Account) BankingClient.getBackingObject(props));
        	break;
        	
        case 5030:
        	screen = mainScreens.moveAccountUp((Account) BankingClient.getBackingObject(props));
        	break;
    		
        case 5031:
        	screen = mainScreens.clickToCall((ContentProviderDetail) BankingClient.getBackingObject(props), state);
    		break;

        case 5032:
        	screen = mainScreens.callProvider((String) BankingClient.getBackingObject(props), state);
    		break;
        	
        default:
            // An unmapped request code throws a RuntimeException naming it.
            throw new RuntimeException((new StringBuffer()).append("Unknown request type encountered:").append(requestCode).toString());
        } 
        displayScreen(screen);
        return;
    }

    public final void start()
    {
    	// The push listener is opened and the controller resumed before the cache is read.
    	openPushConnection();
    	resumeController();
        try
        {
            // restoreCache's result is kept in vibrateEnabled, which later decides getStatusCode,
            // createErrorScreen and request 1001.
            state.vibrateEnabled = params.restoreCache();
            Thread.yield();
            // If an SMS arrived during launch, the two-second wait gives its NotifyTask thread
            // time to run before a first screen is chosen; an interruption just ends the wait.
            if(pendingMessage) {
            	try
            	{
            		Thread.sleep(2000);
            	}
            	catch(InterruptedException x)
            	{
            		
            	}
            }
            if (state.vibrateEnabled)
            {
            	displayScreen(mainScreens.splashScreen(state));
                return;
            }
            // Without restored cache: no stored data leads to phone-number entry (with 2018) when
            // OTA is enabled or the store is initialised, else to the welcome screen; stored data
            // leads to the reset-phone-number screen.
            if (!params.hasStoredData())
            {
                if (params.isOtaEnabled() || params.isStoreInitialized())
                {
                	state.defaultTimeout = 2018;
                	displayScreen(mainScreens.phoneNumberScreen());
                } else
                {
                	displayScreen(profileScreens.welcomeScreen());
                }
            } else
            {
            	displayScreen(mainScreens.resetPhoneNumberScreen());
            	
            }
        }
        catch (ProcessingException pex)
        {
            // Code 3 tries checkUnlock: splash when it returns true, locked out otherwise. Code 5
            // mirrors the normal branch: locked out without stored data, reset phone number with
            // it. Other codes go to the FtapMidlet's handleError, not this class's.
            if (pex.code != 3)
            {
                if (pex.code == 5)
                {
                    if (!params.hasStoredData())
                        displayScreen(mainScreens.lockedOutScreen());
                    else
                    	displayScreen(mainScreens.resetPhoneNumberScreen());
                } else
                {
                    midlet.handleError(pex);
                }
            } else
            {
                try
                {
                    if (params.checkUnlock()) {
                    	displayScreen(mainScreens.splashScreen(state));
                    } else {
                        displayScreen(mainScreens.lockedOutScreen());
                    }
                }
                catch (ProcessingException processingexception1)
                {
                    // A failing unlock stores 2049 and shows the reset-phone-number screen for
                    // code 5 or the disabled screen for code 2; other codes show nothing new.
                    state.defaultTimeout = 2049;
                    if (processingexception1.code == 5)
                    	displayScreen(mainScreens.resetPhoneNumberScreen()); 
                    if (processingexception1.code == 2)
                    	displayScreen(mainScreens.disabledScreen());
                }
            }
        }
    }

}
