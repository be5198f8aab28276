package unnamed;

import biz.jalnetra.ftap.client.midlet.FtapMidlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class BankingClient {

    // pointer back to the MIDlet for callbacks to the UI
    private MainMidlet progressListener;
    
    // Database access objects
    private PinManager cryptoManager;
    private RecordStoreManager dataCache;
    private HessianTransport transactionProcessor;
    private AppDescriptor settings;
    private LoadingScreen sessionState;
    
    /* Model objects. These are loaded from the record store or refreshed through server calls,
     * and saved back to the record store when they change. */
    private Account[] accounts;
    private Alert[] payees;
    private Biller[] billPayPayees;
    private Bill[] presentedBills;
    private P2pPaymentCredit[] p2pPaymentCredits;
    private ContentProviderInfo[] contentProviders;
        
    // current version of the client
    private String clientVersion;
    // URL where a new version of the client can be downloaded when our current clientVersion gets old.
    private String downloadUrl;
    // what port is receiving SMS update messages?
    private int smsPort;
    // unique session ID used for session tracking
    private String sessionId;

    // set by loadAccounts() to whether the last refresh of the list succeeded
    private boolean accountsFresh;
    // set by getAccountHistory() to whether the last history request succeeded
    private boolean historyLoaded;
    // list of institutions for this client
    private FinancialInstitution[] financialInstitutions;
    // current financialInstitution for the session
    public FinancialInstitution currentInstitution;
        
    private static final String PARAM_ACCOUNT = "param_account";
    
    /**
     * These helpers return null for a null table or a missing key, and throw ClassCastException if
     * another type was stored under the key.
     */
    public static Account getParamAccount(Hashtable params) {
        if (params != null) {
            return (Account) params.get(PARAM_ACCOUNT);
        } else {
            return null;
        }
    }
    
    private static final String FROM_ACCOUNT = "fromAccount";
    
    public static Account getFromAccount(Hashtable params) {
        if (params != null) {
            return (Account) params.get(FROM_ACCOUNT);
        } else {
            return null;
        }
    }
    
    private static final String TO_ACCOUNT = "toAccount";
    
    public static Account getToAccount(Hashtable params) {
        if (params != null) {
            return (Account) params.get(TO_ACCOUNT);
        } else {
            return null;
        }
    }
    
    private static final String MIDLET_BILL_PAYMENT = "midletBillPayment";    
    
    public static BillPayment getMidletBillPayment(Hashtable params) {
        if (params != null) {
            return (BillPayment) params.get(MIDLET_BILL_PAYMENT);
        } else {
            return null;
        }
    }
    
    /** The payee chosen on the Pay Anyone form. */
    public static Alert getP2pPayee(Hashtable params) {
        return (Alert) BankingClient.lookupResult(params, 3014);
    }

    private static final String CLIENT_TRANSACTION_RESULT = "clientTransactionResult";
    
    public static Settings getClientTransactionResult(Hashtable params) {
        if (params != null) {
            return (Settings) params.get(CLIENT_TRANSACTION_RESULT);
        } else {
            return null;
        }
    }
    
    /**
     * Returns null when the image cannot be read.
     */
    public final Image getLogoImage() {
        Image i;
        try {
            i = FtapMidlet.loadImage("/att.png");
        } catch (Exception e) {
            i = null;
        }
        return i;
    }
    
    public final String getInstitutionName() {
        if (currentInstitution != null) {
           return currentInstitution.supportNumber.toString(); 
        } else {
            return null;
        }
    }
    
    public final String getInstitutionCode() {
        if (currentInstitution != null) {
           return currentInstitution.displayName; 
        } else {
            return null;
        }
    }
    
    public final boolean hasContentProviders() {
        if (contentProviders != null && contentProviders.length > 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Returns true only when a stored blob exists; it is handed to cryptoManager before any other
     * data is read.
     */
    public final boolean restoreCache() {
        byte blob[] = dataCache.loadBlob();
        if (blob != null) {
            cryptoManager.loadSecurityData(blob);
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Only the exact value "true" enables it.
     */
    public final boolean isOtaEnabled() {
        String otaEnabled = settings.getProperty("Jalnetra-OTA");
        if (otaEnabled != null && otaEnabled.equals("true"))
            return true;
        else
            return false;
    }
    
    /**
     * A missing table or key means false.
     */
    public static boolean isForceRefresh(Hashtable params) {
        if (params != null) {
            Boolean isForceRefresh = (Boolean) params.get("forceRefresh");
            if (isForceRefresh != null) {
                return isForceRefresh.booleanValue();
            }
        }
        return false;
    }
    
    /**
     * Returns the id of the transaction backing the result screen.
     * @return the transaction id, or 4006 if there is no backing transaction.
     */
    public static long getResultCode(Hashtable params) {
        final Transaction item = (Transaction) BankingClient.getBackingObject(params);
        if (item != null) {
            return item.clientTransactionId;
        } else {
            return 4006; 
        }
    }
    
    private static final String RESULT_ID = "resultView";    
    
    
    
    /**
     * Keeps the previous URL when the response has none.
     */
    private void updateDownloadUrl(HessianResponse response) {
        String url = (String) response.get("downloadURL");
        if (url != null) {
            downloadUrl = url;
        }
    }
    
    /**
     * True only while the stored update mode is 2.
     */
    private boolean isSmsListening() {
        return (getPendingCount() == 2);
    }
        
    /**
     * Sends the request once. If the server answers 609, it adds the current salt and sends the
     * same request object again. The second response is returned whatever its code, so there is at
     * most one retry, and fields added earlier, such as requestId, are sent again unchanged.
     */
    private HessianResponse sendRequestWithSalt(RemoteModelRequest request) {
        HessianResponse response = transactionProcessor.send(request);        
        // Detect that the server is asking for the current salt
        if (response.responseCode == 609) { // "add salt".
            request.put("salt", cryptoManager.getSalt());
            response = transactionProcessor.send(request);
        }
        return response;
    }
    
    /**
     * Returns the module configuration of a financial institution.
     * @param institutionId id of the financial institution
     * @return Features object
     */
    public final Features getModuleConfig(long institutionId) {
        return dataCache.getProfile(institutionId);
    }
    
    public final void discardPendingItem(long pendingId) {
        dataCache.deleteTransfer(pendingId);
    }
    
    public final void setDstOffset(int dstOffset) {
        dataCache.setInterval(dstOffset);
    }
    
    /**
     * Stores the update mode.
     * @param mode the new mode.
     */
    public final void setUpdateMode(int mode) {
        dataCache.setDataVersion(mode);
    }
        
    /**
     * Replaces the sort order of the ids of accounts in the accountList.
     * @param ids of sorted accounts - all ids need to be specified.
     */
    public final void setAccountOrder(long[] ids) {
        dataCache.saveIds(ids);
    }
    
    /**
     * This is a network call under the refresh lock; the flag decides whether event 11 is fired
     * and the list reloaded.
     */
    public static void setSilentFlag(final BankingClient client, final boolean returnToHome) {
        client.refreshContentProviders(returnToHome);
    }
    
    public final void setSmsPort(final int smsPort) {
        this.smsPort = smsPort;        
    }
    
    /**
     * Persisted at once so the new pin survives a restart.
     */
    public final void changePin(char [] pin) {            
        cryptoManager.setPin(pin);
        saveCryptoState();
    }
    
    /**
     * Throws NullPointerException when no institution is selected.
     */
    public final Image getLogoImageById(int imageId) {        
        return getImageFor(currentInstitution.financialInstitutionId,imageId);
    }
        
    /**
     *  Returns the current active Financial Institution.
     * @return financialInstitution object
     */     
    public final FinancialInstitution getCurrentInstitution() {
        return currentInstitution;
    }
    
    public final FinancialInstitution[] getInstitutions() {
        return financialInstitutions;
    }
    
    public final String getDownloadUrl() {
        return downloadUrl;
    }
    
    public final boolean isAccountsFresh() {
        return accountsFresh;
    }        
    
    public final boolean isHistoryLoaded() {
        return historyLoaded;
    }
    
    public final boolean isStoreInitialized() {
        return dataCache.isFirstRun();
    }
    
    public final boolean hasStoredData() {
        return dataCache.isUpgradeNeeded();
    }
    
    public final boolean isDstEnabled() {
        return dataCache.isFlagSet();
    }
    
    public final int getSessionState() {
        return dataCache.getInterval();
    }
    
    public final int getPendingCount() {
        return dataCache.getDataVersion();
    }
    
    public final Long getCacheVersion() {
        return dataCache.getLastBackup();
    }
    
    public final Features getDefaultBillPayment() {
        return dataCache.getActiveProfile();
    }
    
    public final long[] getAccountIds() {
        return dataCache.getIds();
    }
     
    public final TransactionDetail[] getP2pCredits() {
        return dataCache.getCategories();
    }
    
    /**
     * Returns the List of Financial Institutions
     */    
    public final FinancialInstitution[] getInstitutionList() {        
        return dataCache.getInstitutions();
    }
    
    /**
     * Returns the saved bill payments for the user.
     * @return The saved bill payments.
     */
    private BillPayment[] getBillPayments() {
        return dataCache.getBills();
    }
    
    public final void refreshState() {
        dataCache.clearLogin();
    }
    
    private void clearSession() {    
        dataCache.wipeStore();
    }
    
    /**
     * Dropping the in-memory lists makes the next getter reload each one from the record store.
     */
    public final void resetAll() {
        accounts = null;
        payees = null;
        billPayPayees = null;
        presentedBills = null;
        p2pPaymentCredits = null;
        contentProviders = null;
        dataCache.clearLogin();
    }
    
    // Saves the state of the cryptoManager to disk.
    private void saveCryptoState() {
        dataCache.saveBlob(cryptoManager.buildRawSecurityData());
    }
   
    /**
     * Each of these getters returns the String value of the Restorable stored under a fixed
     * Integer key, or null when params or the entry is missing.
     */
    public static String getStatusMessage(Hashtable params) {
        String statusMessage = (String) BankingClient.lookupResult(params, 3001);
        return statusMessage;
    }
    
    public static String getErrorMessage(Hashtable params) {
        String errorMessage = (String) BankingClient.lookupResult(params, 3000);
        return errorMessage;
    }
    
    public static String getDownloadUrlFrom(Hashtable params) {
        String downloadUrl = (String) BankingClient.lookupResult(params, 3008);
        return downloadUrl;
    }
    
    public static String getTransferMessage(Hashtable params) {
        String transferMessage = (String) BankingClient.lookupResult(params, 3005);
        return transferMessage;
    }
    
    public static String getLegalText(Hashtable params) {
        String legalText = (String) BankingClient.lookupResult(params, 3013);
        return legalText;
    }
    
    public static String getJoinMessage(Hashtable params) {
        String joinMessage = (String) BankingClient.lookupResult(params, 3011);
        return joinMessage;
    }
    
    public static String getExtraMessage(Hashtable params) {
        String extraMessage = (String) BankingClient.lookupResult(params, 3017);
        return extraMessage;
    }
    
    public static String getKeyMessage(Hashtable params) {
        String keyMessage = (String) BankingClient.lookupResult(params, 3012);
        return keyMessage;
    }
    
    public static String getRefNumber(Hashtable params) {
        String refNumber = (String) BankingClient.lookupResult(params, 3003);
        return refNumber;
    }
    
    public static String getWarningText(Hashtable params) {
        String warningText = (String) BankingClient.lookupResult(params, 3009);
        return warningText;
    }
    
    public static String getUsageText(Hashtable params) {
        String usageText = (String) BankingClient.lookupResult(params, 3006);
        return usageText;
    }
    
    public static String getIdentifier(Hashtable params) {
        String identifier = (String) BankingClient.lookupResult(params, 3010);
        return identifier;
    }
    
    public static String getVersionText(Hashtable params) {
        String versionText = (String) BankingClient.lookupResult(params, 3007);
        return versionText;
    }
    
    public static String getMemoText(Hashtable params) {
        String memoText = (String) BankingClient.lookupResult(params, 3014);
        return memoText;
    }
    
    public static String getSubjectText(Hashtable params) {
        String subjectText = (String) BankingClient.lookupResult(params, 3004);
        return subjectText;
    }
    
    public static String getDetailText(Hashtable params) {
        String detailText = (String) BankingClient.lookupResult(params, 3016);
        return detailText;
    }
    
    public static String getPhoneText(Hashtable params) {
        String phoneText = (String) BankingClient.lookupResult(params, 3002);
        return phoneText;
    }
    
    /**
     * Retrieves the user's schedule of pending transfers, bill payments, p2p payments, and p2p payment credits,
     * all in one array sorted by id.
     * @return An array containing the following Objects: Transfer, BillPayment, P2pPayment, P2pPaymentCredit
     */
    public final Transaction[] getQueuedPayments() {
        
        final Transfer[] pendingTransfers = dataCache.getTransfers();
        final BillPayment[] pendingBillPayments = getBillPayments();
        final P2pPayment[] pendingP2pPayments = dataCache.getReminders();
        final P2pPaymentCredit[] pendingP2pPaymentCredits = dataCache.getTemplateList();
        
        final Transaction[] schedule = new Transaction[
        pendingTransfers.length +
        pendingBillPayments.length +
        pendingP2pPayments.length +
        pendingP2pPaymentCredits.length
        ];
        
        int index = 0;
        System.arraycopy(pendingTransfers, 0, schedule, index, pendingTransfers.length);
        index += pendingTransfers.length;
        System.arraycopy(pendingBillPayments, 0, schedule, index, pendingBillPayments.length);
        index += pendingBillPayments.length;
        System.arraycopy(pendingP2pPayments, 0, schedule, index, pendingP2pPayments.length);
        index += pendingP2pPayments.length;
        System.arraycopy(pendingP2pPaymentCredits, 0, schedule, index, pendingP2pPaymentCredits.length);
        
        // The range is inclusive. With an empty queue, end is -1 and the sort does nothing.
        sortQueue(schedule, 0, schedule.length - 1);
        
        return schedule;
    }
    
   
    public final Image getImageFor(long institutionId, int imageId) {                        
        return dataCache.getLogoImage(institutionId, imageId);
    } 
     
    
    /**
     * Specifies the user's active financial institution.
     */
    public final void setInstitutionId(long institutionId) {
        // An unknown id throws and leaves currentInstitution unchanged.
        currentInstitution = getInstitutionById(institutionId);
    }
    
    /**
     * Creates the client.
     * 
     * @param progressListener receives UI events.
     * @param sessionState tracks busy state between the midlet and the api.
     * @param settings is the midlet configuration on the j2me side.
     * @param clientVersion is the midlet version on the j2me side.
     */    
    public BankingClient(MainMidlet progressListener,LoadingScreen sessionState, AppDescriptor settings, String clientVersion) {
        // cryptoManager is created first because both the record store manager and the transport
        // are built with it.
        this.progressListener = progressListener;
        // Initialize database access objects
        cryptoManager = new PinManager();
        this.settings = settings;
        dataCache = new RecordStoreManager(cryptoManager);
        transactionProcessor = new HessianTransport(sessionState, settings, cryptoManager);
        this.clientVersion = clientVersion;
        this.sessionState = sessionState;
    }
    
    /**
     * Retrieves the institutions, accounts, payees, bills and p2p payment credits from the server.
     *
     * @param isFull if true will perform a full refresh.
     * @return 1 if the latest data was successfully received and cached, 0 otherwise.
     */
    public final int syncAll(boolean isFull) {
        RemoteModelRequest request;
        HessianResponse response;
        int resultFlag;
        try {
            if (isFull) {
                request = new RemoteModelRequest(211);
            } else {
                request = new RemoteModelRequest(209);
            }
            // The server is asked for logos or module configs only when the cache reports them
            // missing.
            if (dataCache.hasMissingLogos()) {
                request.put("needLogos", new Boolean(true));
            }
            if (dataCache.hasUnlinkedInstitutions()) {
                request.put("needModuleConfigList", new Boolean(true));
            }
            // Retrieve important data from the server
            sessionState.beginBusy();
            response = sendRequestChecked(request);
            // Institutions are applied first so the queued-item checks in the later apply steps
            // see the new institution list. The sync time is stored only after every list has been
            // applied.
            applyInstitutions(response);
            applyAccounts(response);
            applyPayeeList(response);
            applyPayPayeeList(response);
            applyBillList(response);
            applyCreditList(response);
            dataCache.setSyncTime((Long) response.get("cacheVersion"));
            sessionState.endBusy();     
            progressListener.handleEvent(6);
            resultFlag = 1;
        } catch (ConnectionException e) {
            sessionState.resetBusy();
            UiManager.getInstance().networkAvailable = false;
            progressListener.handleEvent(6);
            resultFlag = 0;
        }
        return resultFlag;
    }
    
    /**
     * Attempts to complete an item that has been scheduled for future settlement
     * from the transaction queue
     * @param index position of the item in the queue
     */
    public final Hashtable getQueuedItemResults(final int index) {
        final Hashtable params = new Hashtable();
        progressListener.handleEvent(2);
        final Transaction[] queue = getQueuedPayments();
        if (index >= queue.length) {
            progressListener.handleEvent(3);
        } else {
            Settings result = null;
            try {
                // "done" is false and the item is present in every result, so the caller can tell
                // which item was attempted.
                params.put("queuedItem", queue[index]);
                params.put("done", new Boolean(false));
                try {
                    if (queue[index] instanceof P2pPaymentCredit) {
                        params.put(RESULT_ID, new Integer(2010));
                        final P2pPaymentCredit t = (P2pPaymentCredit) queue[index];
                        final RemoteModelRequest request = new RemoteModelRequest(208);
                        request.put("p2pPaymentId", new Long(t.p2pPaymentId));
                        request.put("toAccountId", new Long(t.toAccountId));
                        result = executeTransaction(request);
                        // The local copy is deleted only after the send returns without an
                        // exception. Any failure leaves the item in the queue for a later attempt.
                        dataCache.deleteTemplate(((P2pPaymentCredit)queue[index]).clientTransactionId);
                    } else if (queue[index] instanceof BillPayment ) {
                        params.put(RESULT_ID, new Integer(2003));
                        result = payBillOnline((BillPayment) queue[index]);
                        dataCache.deleteBill(((BillPayment)queue[index]).clientTransactionId);
                    } else if (queue[index] instanceof P2pPayment ) {
                        params.put(RESULT_ID, new Integer(2005));
                        final P2pPayment t = (P2pPayment) queue[index];
                        final RemoteModelRequest request = new RemoteModelRequest(203);
                        request.put("p2pPayment", t);
                        result = executeTransaction(request);
                        dataCache.deleteReminder(((P2pPayment)queue[index]).clientTransactionId);
                    } else if (queue[index] instanceof Transfer) {
                        result = transferInternal((Transfer) queue[index]);
                        dataCache.deleteTransfer(((Transfer)queue[index]).clientTransactionId);
                        // In the Transfer branch, RESULT_ID is set only after the call succeeds.
                        // In the other branches it is set before the send.
                        params.put(RESULT_ID, new Integer(2009));
                    }
                } catch (final Throwable error) {
                    // marks the failure as a generic error before it is handled below
                    params.put("showGenericError", new Boolean(true));
                    throw error;
                }
            } catch (ConnectionException e) {
                // the connection failed, so switch back to offline mode
                sessionState.resetBusy();                
                progressListener.handleEvent(5);
                progressListener.handleEvent(3);
                // Mode 0 tells the caller the client is now offline. The item stays queued.
                params.put("operatingMode", new Integer(0));
                return params;
            } catch (ServerErrorException e) {
                // only errors that are not retryable are reported for this queued item
                if (!e.isRetryable()) {
                    if (e.code == 104) {
                        params.put("serverErrorMessage" , e.getMessage());
                    }
                    params.put("queuedItemErrorIndex", new Integer(index + 1));
                    progressListener.handleEvent(5);
                    return params;
                } else {
                    throw e;
                }
            } catch (final Throwable x) {
                // something else has happened, just report the failed item.
                params.put("queuedItemErrorIndex", new Integer(index + 1));
                progressListener.handleEvent(5);
                return params;
            }
            params.put("operatingMode", new Integer(1));
            params.put(CLIENT_TRANSACTION_RESULT, result);
        }
        
        return params;
    }
    
    /**
     * Retrieves the user's accounts sorted into the desired order
     * @return An array of Accounts
     */
    public final Account[] getAccountsList() {
        boolean updatedSortOrder = false;
        
        Account[] accounts = loadAccounts(false);
        long[] accountIds = getAccountIds();
        
        // If we have none, we want to simply create an array sorted the same as the 
        // server gave us.
        if (accountIds == null || accountIds.length == 0) {
            accountIds = new long[accounts.length];
            for (int i = 0; i < accounts.length; i++) {
                accountIds[i] = accounts[i].id;
            }
            updatedSortOrder = true;
        }
        
        // Place accounts in a map so they can be removed as they are accessed
        final Hashtable accountMap = new Hashtable(accounts.length);
        for (int i = 0; i < accounts.length; i++) {
            accountMap.put(new Long(accounts[i].id), accounts[i]);
        }
        
        // Fills the sorted list with accounts in the correct order
        final Vector sortedAccounts = new Vector(accounts.length);
        for (int i = 0; i < accountIds.length; i++) {
            // remove() rather than get(), so an id listed twice in the stored order yields the
            // account only once, and whatever is left in the map afterwards is exactly the
            // unlisted accounts.
            final Account account = (Account) accountMap.remove(new Long(accountIds[i]));
            if (account != null) {
                sortedAccounts.addElement(account);
            }
        }
        
        // Accounts not found on the existing sort order are added here
        if (!accountMap.isEmpty() || sortedAccounts.size() < accountIds.length) {
            final Account[] unsortedList = new Account[accountMap.size()];
            final Enumeration unsorted = accountMap.elements();
            for (int i = 0; unsorted.hasMoreElements() && i < unsortedList.length; i++) {
                unsortedList[i] = (Account) unsorted.nextElement();
            }
            // Hashtable enumeration order is unspecified, so the leftover accounts are sorted to
            // give a repeatable order.
            P2pPaymentCredit.sort(unsortedList);
            for (int i = 0; i < unsortedList.length; i++) {
                sortedAccounts.addElement(unsortedList[i]);
            }
            // after inserting additional Accounts, a new sort order is created
            accountIds = new long[sortedAccounts.size()];
            for (int i = 0; i < accountIds.length; i++) {
                accountIds[i] = ((Account) sortedAccounts.elementAt(i)).id;
            }
            updatedSortOrder = true;
        }
        
        // If we created a new sort order, we must send it to RMS
        if (updatedSortOrder) {
            setAccountOrder(accountIds);
        }
        
        accounts = new Account[sortedAccounts.size()];
        sortedAccounts.copyInto(accounts);
        return accounts;
    }
    
    /**
     * Synchronized because both the background loader and foreground callers run it. It sends a
     * transformed serialisation of the cached providers, or null when none are cached, and
     * replaces the cache only when the response carries a list.
     */
    private synchronized void refreshContentProviders(boolean returnToHome) {
        try {
        boolean isNew = false;
        final RemoteModelRequest request = new RemoteModelRequest(215);
        // Creates the providerInfo hash for comparison with the server
        byte [] dataBuffer = null;
        // A local snapshot, so the serialisation loop uses one array even if the field is replaced
        // during the call.
        final ContentProviderInfo [] tmpProviders = this.contentProviders;
        if (tmpProviders != null) {
            final ByteArrayOutputStream bos =  new ByteArrayOutputStream();
            for (int i = 0; i < tmpProviders.length; i++) {
                tmpProviders[i].writeTo(bos);
            }
            dataBuffer = cryptoManager.transformPlain(bos.toByteArray());        
        }
        request.put("contentProviderInfoHash", dataBuffer);
        // Retrieves important data from the server
        addCommonFields(request);
        // This goes through sendRequestWithSalt instead of sendRequestChecked, so only isSuccess()
        // is checked. Authentication, logos, module configs and dst are not handled here.
        final HessianResponse response = sendRequestWithSalt(request);        
        if (!response.isSuccess()) {
            throwForResponseCode(response);
        }
        updateDownloadUrl(response);
        // Retrieves the providerInfo list for cache
        final Vector data = (Vector) response.get("contentProviderInfo");
        if (data != null) {
            final ContentProviderInfo[] providerList = new ContentProviderInfo[data.size()];
            for (int i = 0; i < providerList.length; i++) {
                providerList[i] = ContentProviderInfo.fromTable((Hashtable) data.elementAt(i));
            }
            isNew = true;            
            dataCache.saveSettings(providerList);            
            // The field is cleared so the reload below, or the next getContentProviders(), reads
            // the list just saved.
            this.contentProviders = null; // Clear all content to be reloaded.
        }
        if (isNew && returnToHome) {
            progressListener.handleEvent(11);
            this.contentProviders = dataCache.loadSettings();
        }
        } catch (ConnectionException e) {
            sessionState.resetBusy();
            if (this.contentProviders != null) {
                progressListener.handleEvent(13);
            } else {
                progressListener.handleEvent(12);
            }
            return;
        }

        // Reloads and sorts the provider list.
        this.contentProviders = dataCache.loadSettings();
        // An empty array rather than null, so getContentProviders() does not start another network
        // fetch.
        if (this.contentProviders == null) {
            this.contentProviders = new ContentProviderInfo[0];
        } else {
            P2pPaymentCredit.sort(contentProviders);
        }
    }
    
    public static Object getBackingObject(Hashtable params) {
        Object backingObject = null;
        if (params != null) {
            backingObject = params.get("backingObject");
        }
        return backingObject;
    }
    
    /**
     * Looks up a result from the hashtable given the flag indicating which restorable result object is needed.
     * @param params The hashtable holding the restorables, indexed by restorableType.
     * @param restorableType the restorableType value for the restorable object to be returned.
     * @return either the stored value or null if one was not found or
     * the params Hashtable was null.
     */
    private static Object lookupResult(Hashtable params, int restorableType) {
        Object lookupResult = null;
        if (params != null) {
            final Restorable restorable = (Restorable) params.get(new Integer(restorableType));
            if (restorable != null) {
                lookupResult = restorable.getValue();
            }
        }
        return lookupResult;
    }
    
    /**
     * Returns null when the response has no list, which callers treat as "nothing sent", distinct
     * from an empty array.
     */
    private static FinancialInstitution[] parseInstitutions(HessianResponse response) {
        final Vector instList = (Vector) response.get("financialInstitutionList");
        FinancialInstitution[] financialInstitutions = null;
        if (instList != null) {
            financialInstitutions = new FinancialInstitution[instList.size()];
            final int size = instList.size();
            for (int i = 0; i < size; i++) {
                financialInstitutions[i] = FinancialInstitution.fromHashtable((Hashtable) instList.elementAt(i));
            }
        }
        return financialInstitutions;
    }
    
    /**
     * An empty config list is neither saved nor announced with event 7.
     */
    private void refreshModuleConfigs(HessianResponse response) {
        final Vector data = (Vector) response.get("moduleConfigList");
        if (data != null) {
            final Features[] moduleConfigs = new Features[data.size()];
            for (int i = 0; i < moduleConfigs.length; i++) {
                moduleConfigs[i] = Features.fromHashtable((Hashtable) data.elementAt(i));
            }
            if (moduleConfigs.length > 0) {
                dataCache.saveProfiles(moduleConfigs);
                progressListener.handleEvent(7);
            }
        }
    }
    
        
    /**
     * Sends a transaction request and stores the transaction history it returns.
     * 
     * @param request the request to send
     * @return the successful result holding the transaction history
     */
    private Settings executeTransaction(final RemoteModelRequest request) {
        final HessianResponse response = sendRequestChecked(request);
        
        final TransactionDetail t = TransactionDetail.fromTable((Hashtable) response.get("transactionHistory"));        
        final Settings result = new Settings();
        result.success = true;
        result.history = t;
                        
        applyAccounts(response);
        progressListener.handleEvent(9);
        // Saves the transaction history received to the cache.
        dataCache.addCategory(t);
        dataCache.setSyncTime((Long) response.get("cacheVersion"));
        return result;
    }
    
    /**
     * Attempts to activate a content provider using the code specified.
     * @param code
     * @return the contentActivation value returned by the server.
     */
    public final long activateContent(final String code) {
        final RemoteModelRequest request = new RemoteModelRequest(214);
        request.put("contentActivationCode", code);
        final HessianResponse response = sendRequestChecked(request);
        return ((Long) response.get("contentActivation")).longValue();
    }
    
    /**
     * Sends the bill payment to the server.
     * @param billPayment The bill payment to make.
     * @return The result of the transaction.
     */
    private Settings payBillOnline(BillPayment billPayment) {
        RemoteModelRequest request = new RemoteModelRequest(206);
        request.put("billPayment", billPayment);
        return executeTransaction(request);
    }
    
    /**
     * Sends a Bill Payment request to the server.
     * @param billPayment The bill to pay.
     */
    public final Settings payBill(final BillPayment billPayment) {
        if (billPayment.hasBillId()) {
            Bill presentment = null;            
            final Settings result = new Settings();
            result.success = false;
            final boolean isUserMemo = billPayment.isNew();
            if (isUserMemo) {
                presentment = getBillById(billPayment.billId);
            } else {
                presentment = getBillPresentmentById(billPayment.billId);                
            } 
            Settings updatedResult = payBillInternal(billPayment);
            if (isUserMemo) {
                dataCache.deleteMemo(presentment.id);                
            } else {
                dataCache.deleteArchivedMemo(presentment.id);
            }
            
            if (!updatedResult.success) {
                dataCache.saveMemo(presentment);
            }
            // Need to repopulate the memo list
            presentedBills = null;
            return updatedResult;
        } else {
            return payBillInternal(billPayment);
        }
    }
    
    /**
     * A new payment gets a fresh id. A saved one first has its archived bill restored and its
     * queued copy deleted, so it is never queued twice. A connection failure requeues the payment
     * and returns success false, while server errors propagate.
     */
    private Settings payBillInternal(final BillPayment billPayment) {
        final Settings result = new Settings();
        result.success = false;
        if (billPayment.isNew()) {
            billPayment.clientTransactionId = dataCache.nextFlagId();
        } else {
            moveBillToAccount(billPayment.clientTransactionId, billPayment.billId);
        }
        try {
            return payBillOnline(billPayment);
        } catch (ConnectionException e) {
            // payment failed, so refresh the session and save the bill payment
            sessionState.resetBusy();
            dataCache.saveBill(billPayment);
        }
        return result;
    }
    
    /**
     * Sends a transfer request to the server.  If the transfer request fails due to a connection error,
     * the transfer is queued for future processing.
     * @param transfer The transfer instruction.
     * @return The results of this attempted transfer.
     */
    public final Settings transferFunds(final Transfer transfer) {
        Settings clientResult = new Settings();
        clientResult.success = false;
        if (transfer.isNew()) {
            transfer.clientTransactionId = dataCache.nextFlagId();
        } else {
            discardPendingItem(transfer.clientTransactionId);
        }
        try {
            transfer.failed = false;
            clientResult = transferInternal(transfer);
        } catch (ConnectionException e) {
            // transfer failed, so refresh the session and save the transfer
            sessionState.resetBusy();
            transfer.failed = true;
            dataCache.saveTransfer(transfer);
        }
        return clientResult;
    }
    
    /**
     * Sends a Pay Anyone payment (request 203). If the connection fails, the payment waits in the
     * Outbox for Send All.
     */
    public final Settings payAnyone(final P2pPayment payment) {
        final RemoteModelRequest request = new RemoteModelRequest(203);
        request.put("p2pPayment", payment);
        return sendOrQueue(request, payment);
    }

    /**
     * Accepts an incoming payment of the Inbox into credit.toAccountId (request 208). If the
     * connection fails, it waits in the Outbox for Send All. Either way it leaves the Inbox.
     */
    public final Settings acceptPayment(final P2pPaymentCredit credit) {
        final RemoteModelRequest request = new RemoteModelRequest(208);
        request.put("p2pPaymentId", new Long(credit.p2pPaymentId));
        request.put("toAccountId", new Long(credit.toAccountId));
        final Settings result = sendOrQueue(request, credit);
        final Vector inbox = new Vector();
        for (int i = 0; i < p2pPaymentCredits.length; i++) {
            if (p2pPaymentCredits[i].p2pPaymentId != credit.p2pPaymentId) {
                inbox.addElement(p2pPaymentCredits[i]);
            }
        }
        p2pPaymentCredits = new P2pPaymentCredit[inbox.size()];
        inbox.copyInto(p2pPaymentCredits);
        dataCache.saveTemplates(p2pPaymentCredits);
        return result;
    }

    /** Sends a new Pay Anyone item, or queues it while the connection fails (success false). */
    private Settings sendOrQueue(final RemoteModelRequest request, final Transaction item) {
        item.clientTransactionId = dataCache.nextFlagId();
        try {
            return executeTransaction(request);
        } catch (ConnectionException e) {
            sessionState.resetBusy();
            if (item instanceof P2pPayment) {
                dataCache.saveReminder((P2pPayment) item);
            } else {
                dataCache.saveTemplate((P2pPaymentCredit) item);
            }
            return new Settings();
        }
    }

    /**
     * Blocks in receive(). Only a text message starting with "terminate" is checked: the part
     * after the first hyphen is Base64-decoded and compared with the value cryptoManager derives
     * from the salt and the word's bytes. A match wipes the store. A read error returns false.
     */
    public final boolean handleTerminateMessage(final MessageConnection conn) {
        // Set to true if a terminate message is received in the current batch.
        boolean shutdown = false;
        try {
            final Message message = conn.receive();
            if (message instanceof TextMessage) {
                final TextMessage t = (TextMessage) message;
                final String content = t.getPayloadText();
                if (content.startsWith("terminate")) {
                    final int hyphenIndex = content.indexOf('-');
                    final byte[] hmac = Base64.decode(content.substring(hyphenIndex + 1));
                    final byte[] key = cryptoManager.mixKeys(cryptoManager.getSalt(), "terminate".getBytes());
                    shutdown = P2pPaymentCredit.equalBytes(hmac, key);
                    if (shutdown) {
                        clearSession();
                    }
                }
            }
        } catch (IOException e) {
            // if the message can't be read it is not treated as a terminate message
        }
        return shutdown;
    }
    
    /**
     * Checks the server's database to determine if the unlock process is finished.
     * @return The unlock status sent by the server.
     */
    public final boolean checkUnlock() {
        try {
            final HessianResponse response = sendRequestChecked(new RemoteModelRequest(210));
            final Boolean unlocked = (Boolean) response.get("isClientMarkedForUnlock");
            if (unlocked != null && unlocked.booleanValue()) {
                cryptoManager.unlock();
                saveCryptoState();
                return true;
            } else {
                financialInstitutions = parseInstitutions(response);
            }
        } catch (ConnectionException e) {
            // We failed to confirm that the client is unlocked
            sessionState.resetBusy();
        }
        return false;
    }
    
    /**
     * Throws the exception matching the error response code of the server.
     * @param response The server response containing the error.
     * @return None, this method will throw an exception.
     */
    private HessianResponse throwForResponseCode(HessianResponse response) {
        // Code 700 becomes 104 when the server sent an errorMessage and 103 when it did not, so
        // callers such as getQueuedItemResults can show the server's text only for 104.
        if (response.responseCode == 700) {
            String message = (String)response.get("errorMessage");
            if (message != null) {
                throw new ServerErrorException(104, (String)response.get("errorMessage"));
            } else {
                throw new ServerErrorException(103);
            }
        } else if (response.responseCode == 606) {
            throw new ServerErrorException(102);
        } else if (response.responseCode == 607) {
            // The URL is assigned even when it is absent, so a 607 without downloadURL leaves
            // getDownloadUrl() returning null.
            downloadUrl = (String) response.get("downloadURL");
            throw new ServerErrorException(101);
        } else if (response.responseCode == 701) {
            // applies all data contained in the response before failing
            applyInstitutions(response);
            applyPayPayeeList(response);
            applyBillList(response);
            applyAccounts(response);
            refreshModuleConfigs(response);
            applyPayeeList(response);
            applyCreditList(response);
            throw new ServerErrorException(105);
        } else {
            throw new NestedRuntimeException("Received unrecognized responseCode from server.");            
        }         
    }
    
    /** 
     * Initializes the client with the server; without it
     * no interaction with the server is permitted.
     * 
     * @param initializationCode A code provided by the user to indicate who they are.
     * @param cellNumber the user's cell number.
     * @return true if the initialization was successful or false if the action failed.
     */
    public final boolean initializeClient(String initializationCode, String cellNumber) {
        RemoteModelRequest request = new RemoteModelRequest(100);
        request.put("initializationCode", initializationCode);
        request.put("cellNumber", cellNumber);
        HessianResponse response = sendRequestChecked(request);
        long clientId = ((Long) response.get("mobileClientId")).longValue();
        if (clientId != 0) {
            // Stores the keys received from the server
            byte[] newFlagKey = (byte[]) (byte[]) response.get("authenticationKey");
            byte[] newDataKey = (byte[]) (byte[]) response.get("encryptionKey");
            byte[] newSalt = (byte[]) (byte[]) response.get("salt");  
            cryptoManager.initialize(newFlagKey, newDataKey, newSalt);
            dataCache.setSchemaVersion(clientVersion);
            dataCache.setCounter(clientId);
            return true;
        } else if (response.get("errorMessage") != null) {
            throw new ServerErrorException(10, (String)response.get("errorMessage"));
        }
        return false;
}
    
    /**
     * Attempts to log into the pin manager with the provided pin.
     *
     * @param pin as char array
     */
    public final boolean unlockWithPin(char[] pin) {
        boolean twasUnlocked = false;
        try {
            twasUnlocked = cryptoManager.login(pin);
        } finally {
            // the state is saved after every login attempt
            saveCryptoState();
        }
        // clean up the array
        P2pPaymentCredit.zeroFill(pin);
        if (twasUnlocked) {
            String cacheSchemaVersion = dataCache.getSchemaVersion();
            // A version mismatch resets the sync time to 0, migrates the schema and clears the
            // cache. The schema version is written only after a successful login.
            if (!clientVersion.equals(cacheSchemaVersion)) {
                // The client version changed, so the cache is reset.
                dataCache.setSyncTime(new Long(0L));
                dataCache.migrateSchema();
                dataCache.clearAll();
            }
            // Updates the schema version only on successful login
            dataCache.setSchemaVersion(clientVersion);
        }
        return twasUnlocked;
    }

    /**
     * Sends a transfer between two accounts to the server.
     * transferFunds() should be used unless the transfer must not be queued.
     *
     * @param transfer to send to the server.
     * @return the Settings object indicating the success or failure of this operation.
     */
    private Settings transferInternal(final Transfer transfer) {
        final RemoteModelRequest request = new RemoteModelRequest(201);
        request.put("transfer", transfer);
        return executeTransaction(request);
    }
    
    /** 
     * Reloads the list of financial institutions from the server.
     */
    public final void reloadInstitutions() {
        try {
            financialInstitutions = parseInstitutions(sendRequestChecked(new RemoteModelRequest(213)));
        } catch (final Throwable t) {
            t.printStackTrace();
        }
    }
        
    /**
     * Sends a test request to the server.
     * @return true if successful or false if the server reported error code 1
     */   
    public final boolean checkConnection() {
        try {
            RemoteModelRequest request = new RemoteModelRequest(101);
            sendRequestChecked(request);
            return true;
        } catch  (ServerErrorException e) {
            if (e.code == 1 ) {
                return false;
            } else {
                throw e;
            }
        }
    }
    
    /**
     * Any failure returns null, including when no institution is selected.
     */
    public final Features getPrimaryLogo() {
        try {
            return getModuleConfig(currentInstitution.financialInstitutionId);
        } catch (Exception e) {
            // An error probably occurred which the caller can't fix, the calling code will deal.
            return null;
        }
    }
        
    /**
     * Returns the last working copy of the bill memos/reminders that were loaded from the server.
     * @return The last working set of bill memo/reminders.
     */
    private Bill[] getBillBankList() {
        if (presentedBills == null) {
            presentedBills = dataCache.getMemos();
            presentedBills = Bill.copyArray(presentedBills);
        }
        return presentedBills;
    }
        
    /**
     * Returns the last working copy of the bill pay payees that were loaded from the server.
     * @return The last working group of bill pay payees.
     */
    private Biller[] getBillPayPayees() {
        if (billPayPayees == null) {
            billPayPayees = dataCache.getGoals();
            billPayPayees = Biller.copyArray(billPayPayees);
        }
        return billPayPayees;
    }
    
    /**
     * Gets the list of content providers stored in the record store.
     * @return The list of content providers. <code>null</code> if not set.
     */
    public final ContentProviderInfo[] getContentProviders() {
        if (contentProviders == null ) {
            contentProviders = dataCache.loadSettings();
            if (contentProviders != null) {
                P2pPaymentCredit.sort(contentProviders);
                // Looks for updates in the background.
                new ContentProviderLoader(this).start(); 
            } else {
                // This will perform a sync on the initial download.
                refreshContentProviders(false);
            }
        }
        return contentProviders;
    }
    
    /**
     * Returns the MSISDN if it was possible to retrieve it from the cell phone, or null otherwise.
     * @return The MSISDN if it was possible to retrieve it from the cell phone, or null otherwise
     */
    public final String getMsisdn() {
        final Hashtable msisdnJars = new Hashtable();
        msisdnJars.put("MSISDN", "MSISDN");
        msisdnJars.put("phone.msisdn", "phone.msisdn");
        msisdnJars.put("sony", "com.sonyericsson.msisdn");
        final Enumeration keys = msisdnJars.keys();
        while (keys.hasMoreElements()) {
            final String jarKey = (String) msisdnJars.get((String) keys.nextElement());
            final String hwId = System.getProperty(jarKey);                    
            if (hwId != null) {
                return hwId;
            }
        }
        return null;
    }

    // Adds the fields sent with every request.
    private void addCommonFields(RemoteModelRequest request) {
        if (sessionId == null) {
            sessionId = cryptoManager.getDeviceId();
        }
        request.put("sessionId", sessionId);
        request.put("clientVersion", clientVersion);
        if (request.isNotRejectedOrCancelled()) {
            request.put("mobileClientId", dataCache.getCounter());
        }
        String operatorCode = settings.getProperty("Jalnetra-OperatorCode");
        if (operatorCode != null) {
            request.put("operatorCode", operatorCode);
        }
        // cacheVersion and requestId are sent only for requests that are neither pending nor
        // rejected or cancelled.
        if (!request.isPending() && request.isNotRejectedOrCancelled()) {
            request.put("cacheVersion", dataCache.getSyncTime());
            request.put("requestId", new Long(dataCache.nextCounter()));
        }
        if (isSmsListening()) {
            request.put("smsListeningPort", Integer.toString(smsPort));
        }
        final Hashtable IMEIJars = new Hashtable();
        IMEIJars.put("IMEI", "IMEI");
        IMEIJars.put("phone.imei", "phone.imei");
        IMEIJars.put("nokia", "com.nokia.mid.imei");
        IMEIJars.put("motorola", "IMEI");
        IMEIJars.put("sony", "com.sonyericsson.imei");
        IMEIJars.put("samsung", "IMEI");
        IMEIJars.put("siemens", "com.siemens.IMEI");
        IMEIJars.put("siemens2", "device.imei");
        String imei = null;
        Enumeration e = IMEIJars.keys();
        // Hashtable enumeration order is unspecified, so when several of these properties are set,
        // which one is used is not fixed. With none set, "NA" is sent.
        while (e.hasMoreElements()) {
            String jarKey = (String) IMEIJars.get((String) e.nextElement());
            imei = System.getProperty(jarKey);                    
            if (imei != null) {
                break;
            }
        }
        if (imei == null) {
            imei = "NA";
        }
        request.put("imei", imei);                
        
        final String msisdn = getMsisdn();
        if (msisdn == null) {
            request.put("msisdn", "NA");
        } else {
            request.put("msisdn", msisdn);
        }
    }
    
    /**
     * Utility method to look up a financial institution by its ID.
     * @param institutionId
     * @return The financial institution with the requested ID
     * @throws IllegalArgumentException if the institutionId is not valid.
     */
    public final FinancialInstitution getInstitutionById(long institutionId) {
        FinancialInstitution[] institutions = getInstitutionList();
        for (int i = 0; i < institutions.length; i++) {
            if (institutions[i].financialInstitutionId == institutionId) {
                return institutions[i];
            }
        }
        throw new IllegalArgumentException("Invalid financialInstitutionId!");
    }
    
    /**
     * Retrieves the specified bill by going through the cache and examining all of the bills cached.
     * @param billId The id of the bill to pay.
     * @return The specified bill object.
     */
    public final Bill getBillById(long billId) {
        final Bill[] bills = getBillBankList();        
        for (int i = 0; i < bills.length; i++) {
            if (bills[i].id == billId) {
                return bills[i];
            }
        }
    throw new NestedRuntimeException("billId not found in presentedBills list. This should never happen.");
    }
    
    /**
     * Retrieves the specified saved bill payment.
     * @param billTransactionId The id of the bill payment.
     * @return The specified bill payment.
     */
    public final BillPayment getBillPaymentById(long billTransactionId) {
        final BillPayment[] billPayments = getBillPayments();
        for (int i = 0; i < billPayments.length; i++) {
            if (billPayments[i].clientTransactionId == billTransactionId) {
                return billPayments[i];
            }
        }
        throw new IllegalArgumentException("Invalid bill payment transaction id.");
    }
    
    /**
     * Retrieves the specified p2p payee from the cache.
     * @param billId The id of the payee.
     * @return The specified payee, or <code>null</code> if not found.
     */
    public final Alert getBillPresentment(long billId) {
        if (payees == null) {
            this.payees = dataCache.getAlerts();
            this.payees = Alert.copyArray(payees);            
        }
        final Alert[] presentments = payees;
        for (int i = 0; i < presentments.length; i++) {
            if (presentments[i].id == billId) {
                return presentments[i];
            }
        }
        return null;
    }
    
    /**
     * Retrieves the specified content provider.
     * @param contentProviderId The specified content provider.
     * @return The content provider, or <code>null</code> if not found.
     */
    public final ContentProviderDetail getContentProviderDetail(long contentProviderId) {
        final ContentProviderInfo[] contentProviders = getContentProviders();
        if (contentProviders != null) {
            for (int i = 0; i < contentProviders.length; i++) {
                if (contentProviders[i].id == contentProviderId) {
                    ContentProviderDetail detail = contentProviders[i].details;
                    if (detail == null) {
                        // Updates the current list of providers with details
                        final RemoteModelRequest request = new RemoteModelRequest(216);
                        request.put("financialInstitutionId", new Long(contentProviderId));
                        addCommonFields(request);                        
                        // Retrieves important data from the server
                        final HessianResponse response = sendRequestWithSalt(request);
                        if (!response.isSuccess()) {
                            throwForResponseCode(response);
                        }
                        updateDownloadUrl(response);
                        detail = ContentProviderDetail.fromHashtable((Hashtable) response.get("contentProviderDetail"));
                        contentProviders[i].details = detail;
                    }
                    return detail;
                }
            }
        }
        return null;
    }
    
    /**
     * Requests the account history from the cache or the server.  Connection errors are handled here,
     * so callers do not have to handle them.
     * @param accountId The id of the account to look up the history for.
     * @return An AccountHistory object that contains the results of the request, or an empty one
     * if a connection error occurs.
     */
    public final AccountHistory getAccountHistory(long accountId) {
        final Account account = getAccountById(accountId);
        final Features features = getModuleConfig(account.financialInstitutionId);
        AccountHistory history;
        if (features.history) {
            history = dataCache.findLogin(accountId);
            if (history == null) {
                final RemoteModelRequest request = new RemoteModelRequest(212);
                request.put("accountId", new Long(accountId));
                try {
                    HessianResponse response = sendRequestChecked(request);
                    history = AccountHistory.fromHashtable((Hashtable) response.get("midletAccountHistory"));
                    historyLoaded = true;
                    dataCache.setLogin(history);
                } catch (ConnectionException e) {
                    history = new AccountHistory();
                    sessionState.resetBusy();
                    historyLoaded = false;                         }
            }
        } else {
            // When history is disabled for the institution, the result is marked "notSupported"
            // and still counts as loaded.
            history = new AccountHistory();
            history.status = "notSupported";
            historyLoaded = true;
        }
        return history;
    }
    
    /**
     * Requests the account list from either the cache or the server, depending on how the caller wants to
     * retrieve the list.
     * @param refresh true to refresh the list from the server, false to look up the account list in the cache.
     * @return The current information for all accounts.
     */
    private Account[] loadAccounts(boolean refresh) {
        if (refresh) {
            try {
                HessianResponse response = sendRequestChecked(new RemoteModelRequest(200));
                applyInstitutions(response);
                applyAccounts(response);
                dataCache.setSyncTime((Long) response.get("cacheVersion"));
                accountsFresh = true;
            } catch (ConnectionException e) {
                sessionState.resetBusy();
                accountsFresh = false;
            }
        }
        if (accounts == null) {
            accounts = dataCache.loadBudgets(true);
            accounts = Account.copyArray(accounts);            
        }    
    return accounts;
    }
            
    /**
     * Sends a request and handles the server's response code.
     * @param request The request to send to the server.
     * @return The server's responses, which will NOT be an error code if this method returns successfully.
     */
    private HessianResponse sendRequestChecked(RemoteModelRequest request) {
        addCommonFields(request);
        HessianResponse response = sendRequestWithSalt(request);
        // These two codes go straight to the shared mapping, so nothing from such a response is
        // applied locally.
        if ((response.responseCode == 700) ||
            (response.responseCode == 606)) {            
            throwForResponseCode(response);
        } else if (response.responseCode == 604) {
            // The whole record store is wiped before the exception, so the caller cannot read
            // cached data after this point.
            clearSession();
            throw new ServerErrorException(2);
        } else if (response.responseCode == 608) {
            // A full reset: in-memory lists, the record store, the upgrade flag and the raw key
            // data are all cleared before the exception is thrown.
            resetAll();
            dataCache.wipeStore();
            dataCache.resetUpgradeFlag();
            cryptoManager.clearRawData();
            throw new ServerErrorException(5); 
        } else if (response.responseCode == 605) {
            // The institution list is taken from this response, so it stays available even after
            // the lockout.
            try {
                financialInstitutions = parseInstitutions(response);
                cryptoManager.lockOut();
            } finally {
                // The crypto state is saved in finally, so a lockout that throws is still
                // persisted.
                saveCryptoState();
            }
            throw new ServerErrorException(9);
        } else if (response.responseCode == 603) {
            try {
                cryptoManager.setOnline(false);
            } finally {
                saveCryptoState();
            }
            throw new ServerErrorException(1);
        } else if (!((Boolean) response.get("authenticated")).booleanValue()) {
            throw new ServerErrorException(1);
        }
        // Saves all new logos to the database if any exist.
        final Vector logos = (Vector) response.get("logoList");
        if (logos != null) {
            final Logo[] logoArray = new Logo[logos.size()];
            for (int i = 0; i < logoArray.length; i++) {
                logoArray[i] = Logo.fromHashtable((Hashtable) logos.elementAt(i));
            }
            dataCache.saveLogos(logoArray);
        }
        refreshModuleConfigs(response);
        // Request types 100 and 210 never change the dst flag, and neither does a request that is
        // not active-and-not-pending.
        if (request.isActiveAndNotPending() && request.requestType != 100 && request.requestType != 210) {
            // Updates the local dst flag if the server's differs.
            final boolean currentFlag = dataCache.isFlagSet();
            final Long value = (Long) response.get("dst");
            // Only the value 1 enables dst; an absent value or any other number disables it. The
            // record store is written only when the stored flag differs.
            boolean dstEnabled = false;
            if (value != null) {
                if (value.longValue() == 1 ) {
                    dstEnabled = true;
                }
            }                        
            if (currentFlag != dstEnabled) {
                dataCache.setFlag(dstEnabled);
            }
        }
        if (response.responseCode == 600 ||
            response.responseCode == 601 ||
            response.responseCode == 602 ) {
                // While listening, the first successful response stores mode 3, so
                // isSmsListening() becomes false and later requests no longer carry
                // smsListeningPort.
                if (isSmsListening()) {
                    setUpdateMode(3);
                }
                // Request types 100, 210 and 213 never mark the client online.
                if (request.requestType != 100 && 
                    request.requestType != 210 && 
                    request.requestType != 213) {
                    cryptoManager.setOnline(true);
                    saveCryptoState();
                }
            }
        
        // Any code other than 600, 601 and 602 ends in an exception, because throwForResponseCode
        // never returns normally.
        if ((response.responseCode != 600) &&
            (response.responseCode != 601) &&
            (response.responseCode != 602)) {                
            response = throwForResponseCode(response);
        } else if (response.responseCode != 600) {
            downloadUrl = (String) response.get("downloadURL");
            progressListener.handleEvent(0);
        }
        return response;
    }
                    
    /**
     * Saves the p2p payee list, if it is present in the server response.
     * This method does nothing if the payee list is not present.     
     */    
    private void applyPayeeList(HessianResponse response) {
       final Vector data = (Vector) response.get("p2pPayeeList");
        if (data != null) {
            final int size = data.size();
            Alert[] alerts = new Alert[size];
            for (int i = 0; i < size; i++) {
                alerts[i] = Alert.fromHashtable((Hashtable) data.elementAt(i));                
            }
            this.payees = alerts;
            dataCache.saveAlerts(payees);
        }
    }
    
    /**
     * Saves the p2p pay credit list, if it is present in the server response.
     * This method does nothing if the credit list is not present.     
     */    
    private void applyCreditList(HessianResponse response) {
       final Vector data = (Vector) response.get("p2pPaymentCreditList");
        if (data != null) {
            final int size = data.size();
            P2pPaymentCredit[] credits = new P2pPaymentCredit[size];
            for (int i = 0; i < size; i++) {
                credits[i] = P2pPaymentCredit.fromHashtable((Hashtable) data.elementAt(i));                    
            }
            if (size > 0 ) {
                progressListener.handleEvent(1);
            }
            this.p2pPaymentCredits = credits;
            dataCache.saveTemplates(p2pPaymentCredits);                           
        }
    }
    
    /**
     * Populates the local cache of bill memos/reminder using the server's response 
     * message if appropriate. Note that this method will do nothing if the
     * proper data does not appear in the server's response to the bill list request.
     * @param response The HessianResponse from the server to examine.
     */    
    private void applyBillList(HessianResponse response) {
       final Vector data = (Vector) response.get("billList");
        if (data != null) {
            final int size = data.size();
            Bill[] bills = new Bill[size];
            for (int i = 0; i < size; i++) {
                bills[i] = Bill.fromTable((Hashtable) data.elementAt(i));                    
            }
            // Filters out the bills whose id matches the id of an archived bill.
            final Bill[] archivedBills = dataCache.getArchivedMemos();
            final Hashtable index = new Hashtable();
            for (int i = 0; i < archivedBills.length; i++) {
                index.put(new Long(archivedBills[i].id), archivedBills[i]);
            }            
            final Vector untrackedBills = new Vector();
            for (int i = 0; i < size; i++) {
                if (index.get(new Long(bills[i].id)) == null) {
                    untrackedBills.addElement(bills[i]);
                }
            }
            bills = new Bill[untrackedBills.size()];
            for (int i = 0; i < untrackedBills.size(); i++) {
                bills[i] = (Bill) untrackedBills.elementAt(i);
            }
            this.presentedBills = bills;
            dataCache.saveMemos(presentedBills);                           
        }
    }
    
    /**
     * Populates the local cache of bill pay payees using the server's response 
     * message if appropriate. Note that this method will do nothing if the
     * proper data does not appear in the server's response to the bill pay payee list request.
     * @param response The HessianResponse from the server to examine.
     */    
    private void applyPayPayeeList(HessianResponse response) {
       final Vector data = (Vector) response.get("billPayPayeeList");
        if (data != null) {
            final int size = data.size();
            Biller[] billers = new Biller[size];
            for (int i = 0; i < size; i++) {
                billers[i] = Biller.fromHashtable((Hashtable) data.elementAt(i));                    
            }
            this.billPayPayees = billers;
            dataCache.saveGoals(billPayPayees);
            final Transaction[] transactions = getQueuedPayments();
            for (int i = 0; i < transactions.length; i++) {
                boolean isValid = true;
                //re verify the integrity of the transaction objects.                
                if (transactions[i] instanceof BillPayment) { 
                    isValid = isValid && 
                              getBillPayPayeeById(
                              ((BillPayment) transactions[i]).billerId) 
                              != null;
                }  
                if (!isValid) {
                    dataCache.saveEntity(transactions[i]);                    
                }
            }
        }
    }
    
    /**
     * Populates the local cache of accounts using the server's response message if appropriate.
     * If the account list is not present, the accounts are reloaded from the cache.
     * @param response The HessianResponse from the server to examine.
     */
    private void applyAccounts(HessianResponse response) {
        Long lastBackup = (Long)response.get("timestamp");
        dataCache.setLastBackup(lastBackup.longValue());
        Vector data = (Vector) response.get("accountList");
        if (data != null) {
            // Reads in the account list sent from the server
            Account[] accountList = new Account[data.size()];
            for (int i = 0; i < accountList.length; i++) {
                accountList[i] = Account.fromHashtable((Hashtable)data.elementAt(i));
            }
            // Keeps the previously stored copy of linked accounts
            final Account[] updatedAccounts = new Account[accountList.length];
            Account[] oldAccounts = dataCache.loadBudgets(true);
            for (int i = 0; i < accountList.length; i++) {
                Account tmpAccount = (Account)accountList[i];
                // A linked account that was already stored keeps its stored copy, with linked
                // forced true. A newly linked one has its institution cleared.
                if (tmpAccount.linked) {
                    boolean isLinked = false;
                    for (int ii = 0; ii < oldAccounts.length; ii++) {
                        Account oldAccount = (Account)oldAccounts[ii];
                        if (tmpAccount.id == oldAccount.id) {
                            updatedAccounts[i] = oldAccount;
                            updatedAccounts[i].linked = true;
                            isLinked = true;
                        }                        
                    }
                    if (!isLinked) {
                        tmpAccount.institution = null;
                        updatedAccounts[i] = tmpAccount;
                    }
                } else {
                    updatedAccounts[i] = tmpAccount;
                }
            }
            // The field must be set before the queue check, because getAccountById() reads
            // this.accounts through loadAccounts(false).
            this.accounts = updatedAccounts;
            // Saves base account list to disk
            dataCache.saveBudgets(accounts);
            // Checks to see that there are no impossible account changes among queued transactions
            final Account[] tmpAccountList = accounts;
            final Transaction[] transactions = getQueuedPayments();
            for (int i = 0; i < transactions.length; i++) {
                boolean isValid = true;
                // The same test repeats once per account and gives the same answer each time. With
                // an empty account list the loop never runs, so no queued item is flagged.
                for (int ii = 0; ii < tmpAccountList.length; ii++) {
                    if (transactions[i] instanceof Transfer) {                        
                        // A Transfer needs both of its accounts, a P2pPayment its from-account and
                        // a credit its to-account. Any item failing this is handed to
                        // saveEntity().
                        isValid = isValid && 
                                  getAccountById(
                                  ((Transfer) transactions[i]).fromAccountId) 
                                  != null
                                  && 
                                  getAccountById(
                                  ((Transfer) transactions[i]).toAccountId)
                                  != null;
                    }  
                    if (transactions[i] instanceof P2pPayment) { 
                        isValid = isValid && 
                                  getAccountById(
                                  ((P2pPayment) transactions[i]).fromAccountId) 
                                  != null;
                    }  
                    if (transactions[i] instanceof P2pPaymentCredit) { 
                        isValid = isValid && 
                                  getAccountById(
                                  ((P2pPaymentCredit) transactions[i]).toAccountId) 
                                  != null;
                    }                    
                }
                if (!isValid) {
                    dataCache.saveEntity(transactions[i]);                    
                }
            }
            return;
        }
        // This reload uses loadBudgets(false), while the other reads in this class use true.
        this.accounts = dataCache.loadBudgets(false);        
    }
    
    /**
     * Returns all P2pPaymentCredit objects for the specified financial institution.
     * @param target The id of the financial institution.
     * @return The P2pPaymentCredit objects for the specified financial institution.
     */
    
    public final P2pPaymentCredit[] getP2pCreditList(long target) {
        if (p2pPaymentCredits == null) {
            p2pPaymentCredits = dataCache.getBaseTemplates();
            p2pPaymentCredits = P2pPaymentCredit.copyArray(p2pPaymentCredits);
        }
        final P2pPaymentCredit[] allPaymentTemplates = p2pPaymentCredits;
        final Vector allPayments = new Vector();
        for (int i = 0; i < allPaymentTemplates.length; i++) {
            if (allPaymentTemplates[i].financialInstitutionId == target) {
                allPayments.addElement(allPaymentTemplates[i]);
            }
        }
        final P2pPaymentCredit[] payments = new P2pPaymentCredit[allPayments.size()];
        allPayments.copyInto(payments);
        return payments;
    }
    
    /**
     * Returns the Pay Anyone payees of the specified financial institution.
     */
    public final Vector getP2pPayees(long institutionId) {
        if (payees == null) {
            this.payees = Alert.copyArray(dataCache.getAlerts());
        }
        final Vector list = new Vector();
        for (int i = 0; i < payees.length; i++) {
            if (payees[i].financialInstitutionId == institutionId) {
                list.addElement(payees[i]);
            }
        }
        return list;
    }

    /**
     * Returns all memos for the specified account.
     * @param accountId The account to look up the bill memos/reminders for.
     * @return All memos for the specified account.
     */
    public final Bill[] getBillsFor(long accountId) {
        Bill[] list = getBillBankList();
        Vector v = new Vector();
        for (int i = 0; i < list.length; i++) {
            if(list[i].financialInstitutionId == accountId) {
                v.addElement(list[i]);
            }
        }
        list = new Bill[v.size()];
        v.copyInto(list);
        return list;
        }
    
    /**
     * Returns all the accounts associated with an institution contributed by the caller.
     * @param institutionId The target financial institution.
     * @return All accounts associated with that financial institution.
     */
    public final Account[] getAccountsByInstitution(long institutionId, boolean refreshAccounts) {
        final Account[] accountList = loadAccounts(refreshAccounts);
        final Vector accountVector = new Vector();
        for (int i = 0; i < accountList.length; i++) {
            if (accountList[i].financialInstitutionId == institutionId) {
                accountVector.addElement(accountList[i]);
            }
        }
        final Account[] filteredAccountList = new Account[accountVector.size()];
        accountVector.copyInto(filteredAccountList);
        return filteredAccountList;
    }    
    
    /**
     * Returns all of the names of bill pay payees of the specified financial institution.
     * @param accountId The id of the financial institution.
     * @return The names of the bill pay payees.
     */
    public final String[] getPayeeNames(long accountId) {
        final Biller[] allPayees = getBillPayPayees();
        final Vector allRelevantPayees = new Vector();
        for (int i = 0; i < allPayees.length; i++) {
            if (allPayees[i].financialInstitutionId == accountId) {
                allRelevantPayees.addElement(allPayees[i]);
            }
        }
        final Biller[] payees = new Biller[allRelevantPayees.size()];
        allRelevantPayees.copyInto(payees);
        String[] names = new String[payees.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = payees[i].name;
        }
        return names;
    }

    /**
     * Keeps only accounts of kind 1 or 2, in list order.
     */
    public final Vector getAccountsWithKind(long institutionId) {
        Account[] accounts = getAccountsByInstitution(institutionId, false);
        int size = accounts.length;
        Vector z = new Vector();
            for (int j = 0; j < size; j++) {
                 if ((accounts[j].kind == 1) || (accounts[j].kind == 2)) {
                       z.addElement(accounts[j]);
                 }
            }
        return z;
    }

    /**
     * Returns the first account of kind 2, or null.
     */
    public final Account getSecondaryAccount(long institutionId) {
        Account[] accounts = getAccountsByInstitution(institutionId, false);
        int size = accounts.length;                    
            for (int j = 0; j < size; j++) {
                 if ((accounts[j].kind == 2)) {
                       return accounts[j];
                 }
            }            
        return null;
    }
 
    /**
     * This finds the specified bill in the archive if it exists.
     * @param billId The id of the bill presentment to look up.
     * @return The bill presentment.
     */
    public final Bill getBillPresentmentById(long billId) {
        final Bill[] presentments = dataCache.getArchivedMemos();
        for (int i = 0; i < presentments.length; i++) {
            final Bill presentment = presentments[i];
            if (presentment.id == billId) {
                return presentment;
            }
        }
        return null;
    }
    
    public final Biller getBillPayPayeeById(long payeeId) {
        final Biller[] payees = getBillPayPayees();
        for (int i = 0; i < payees.length; i++) {
            final Biller payee = payees[i];
            if (payee.id == payeeId) {
                return payee;
            }
        }
        return null;
    }
    
    /**
     * Returns the specified account.
     * @param accountId The account to look up.
     * @return The specified account.
     */
    public final Account getAccountById(long accountId) {
        final Account[] list = loadAccounts(false);
        for (int i = 0; i < list.length; i++) {
            final Account account = list[i];
            if (account.id == accountId) {
                return account;
            }
        }
        return null;
    }
    
    /**
     * Returns the account of an institution with the given name.
     * @param title The name of the account to look up.
     * @return The specified account, or null if not found.
     */
    public final Account findAccountByName(long institutionId, String title) {        
        final Account[] list = loadAccounts(false);
        for (int i = 0; i < list.length; i++) {
            final Account account = list[i];
            if (account.financialInstitutionId == institutionId && account.name.equals(title)) {
                return account;
            }
        }
        return null;
    }
    
    public final Biller getPayAnyoneBiller(long institutionId, String name) {
        final Biller[] allPayees = getBillPayPayees();
        for (int i = 0; i < allPayees.length; i++) {
            if (allPayees[i].financialInstitutionId == institutionId && allPayees[i].name.equals(name)) {
                return allPayees[i];
            }
        }
        return null;
    }
    
    /**
     * Saves the institution list, if it is present in the server response.
     * This method does nothing if the institution list is not present.
     */
    private void applyInstitutions(HessianResponse response) {
        final FinancialInstitution[] newInstitutions = parseInstitutions(response);
        if (newInstitutions != null) {
            final FinancialInstitution[] oldInstitutions = getInstitutionList();
            dataCache.saveInstitutions(newInstitutions);
            // Checks to see if any of the queued transactions are now impossible
            if (oldInstitutions != null) {
                if (newInstitutions.length != oldInstitutions.length) {
                    final Transaction[] transactions = getQueuedPayments();
                    for (int i = 0; i < transactions.length; i++) {
                        boolean isValid = false;
                        for (int ii = 0; ii < newInstitutions.length; ii++) {
                            if (transactions[i].financialInstitutionId == newInstitutions[ii].financialInstitutionId) {
                                isValid = true;
                            }
                        }
                        if (!isValid) {
                            dataCache.saveEntity(transactions[i]);
                        }
                    }
                    dataCache.removeOrphanLogos();
                }
            }               
        }        
    }

    /* Quicksort of the transactions by id.
     */
    private void sortQueue(final Transaction[] transactions, final int start, final int end) {
        if (end > start) {
            final int left = start;
            final int right = end;
            // (start + end) / 2 stays in range because both bounds are valid array indexes.
            final Transaction pivot = transactions[(start + end) / 2];
            int i = left;
            int j = right;
            while (i <= j) {
                while (i < right && transactions[i].clientTransactionId < pivot.clientTransactionId){
                    i++;
                }
                while (j > left && transactions[j].clientTransactionId > pivot.clientTransactionId){
                    j--;
                }
                if (i <= j) {
                    final Transaction temp = transactions[i];
                    transactions[i] = transactions[j];
                    transactions[j] = temp;
                    i++;
                    j--;
                }
            }
            if (j > start) {
                sortQueue(transactions, left, j);
            }
            if (i < end) {
                sortQueue(transactions, i, right);
            }
        }
    }
    
    /**
     * Moves an archived bill back into the memo list, then deletes the saved bill payment.
     * @param transactionId The id of the bill payment to delete.
     * @param billToCopyId The id of the archived bill to move, or 0 for none.
     */
    public final void moveBillToAccount(long transactionId, long billToCopyId) {
        if (billToCopyId != 0) {
            final Bill[] presentments = dataCache.getArchivedMemos();
            for (int i = 0; i < presentments.length; i++) {
                if (presentments[i].id == billToCopyId) {
                    final Bill bill = presentments[i];
                    final Bill[] originalMemos = dataCache.getMemos();
                    final Bill[] newMemos = new Bill[originalMemos.length + 1];
                    System.arraycopy(originalMemos, 0, newMemos, 0, originalMemos.length);
                    newMemos[newMemos.length - 1] = bill;
                    dataCache.saveMemos(newMemos);
                    presentedBills = dataCache.getMemos();
                    dataCache.deleteArchivedMemo(billToCopyId);
                }
            }
            presentedBills = Bill.copyArray(presentedBills);
        }
        dataCache.deleteBill(transactionId);
    }
        
}
