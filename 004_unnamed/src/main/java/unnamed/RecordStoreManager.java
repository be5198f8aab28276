/*
 * Persists the application's data in three MIDP record stores (a main store, a logo store and a
 * store holding a single first-run value) and caches parts of it in memory. Every stored record
 * starts with one type byte, so many kinds of record share one store; readers pick records through
 * a filter built for that type and strip the byte. The rest of a record is either kept as is or
 * transformed by the PinManager, and each reader must use the same crypto type as its writer.
 * Saves and deletes clear the matching cache so that the next getter reads the store again.
 * migrateSchema sets flags that make the getters read older record layouts.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Manages a MIDP RecordStore.
 */
public final class RecordStoreManager {
	/**
	 * Lazily filled caches of the getters below. null means the next getter call reads the store
	 * again, which is why every save and delete of these kinds sets its field back to null.
	 */
	private Transfer[] transfers;
	private P2pPayment[] reminders;
	private P2pPaymentCredit[] templates;
	private BillPayment[] bills;
    /**
     * While true, the getters read transfers, bills, reminders, templates and institutions in
     * their 1.0 layout. Only migrateSchema sets it, and its finally block clears it again.
     */
    private boolean migrating10;
    /**
     * While true, getBills reads through readFromWithOptionalId. migrateSchema sets it around the
     * 1.3.13 bill fix and clears it afterwards.
     */
    private boolean migrated13;
	/**
	 * null both before the first load and when the store holds no institutions, so an empty store
	 * is read again on every getInstitutions call; saveInstitutions stores the given array here
	 * directly.
	 */
	private FinancialInstitution[] institutions;
	/**
	 * Newest-first list maintained by addCategory and rebuilt by getCategories.
	 */
	private TransactionDetail[] categories;
	/**
	 * Logos from the separate logo store, loaded by loadLogos and cleared by saveLogos.
	 */
	private Logo[] logos;
	/**
	 * Held only in memory and never written to a store; findLogin matches only this one entry's
	 * id.
	 */
	private AccountHistory login;
	private PinManager crypto;
	private Features[] profiles;
	/**
	 * Cache for getIds; saveIds resets it so the next read reflects the new record.
	 */
	private long[] ids;
	/**
	 * Main store, the target of every helper that takes no store name.
	 */
	private static final String STORE_NAME = "ftap_rs";
	/**
	 * Holds only records of type LOGOS, stored without encryption.
	 */
	private static final String STORE_NAME_LOGOS = "ftap_rs3";
	/**
	 * Holds only the FIRST_RUN record, which setCounter writes.
	 */
	private static final String STORE_NAME_FIRST = "ftap_rs2";
	// crypto types of stored records
	private static final byte LOCAL_KEY_ENCRYPTED = 0;
	/**
	 * Records of this crypto type go through the PinManager's subscriber calls; decryptBytes
	 * always uses this transformation.
	 */
	private static final byte REQUIRES_SUBSCRIBER_KEY = 1;
	/**
	 * Used as a crypto type, this value means the bytes are stored and read unchanged. The record
	 * type that holds the data version is the separate DATA_VERSION_TYPE.
	 */
	private static final byte DATA_VERSION = 2;
	// record types in the main store
	private static final byte BLOB_TYPE = 0;
	private static final byte SCHEMA_VERSION_TYPE = 1;
	private static final byte LAST_BACKUP = 2;
	private static final byte TRANSACTION_COUNTER = 5;
	private static final byte COUNTER = 6;
	private static final byte FLAG_ID = 7;
	private static final byte TRANSFER = 8;
	private static final byte REMINDER = 9;
	private static final byte BILL_PAYMENT = 10;
	private static final byte TEMPLATE = 11;
	private static final byte ARCHIVED_MEMO = 12;
	private static final byte DATA_VERSION_TYPE = 13;
	private static final byte BASE_TEMPLATE = 14;
	private static final byte MEMO = 15;
	private static final byte BUDGET = 16;
	private static final byte ALERT = 17;
	private static final byte GOAL = 18;
	private static final byte SYNC_TIME = 19;
	private static final byte PROFILES = 20;
	private static final byte UPGRADE_NEEDED = 21;
	private static final byte INSTS = 22;
	private static final byte CATEGORY = 23;
	private static final byte SYNC_INTERVAL = 24;
	private static final byte FLAGGED = 25;
	private static final byte UNIQUE_IDS = 26;
	private static final byte CONTENT_PROVIDERS_SETTINGS = 27;
	/**
	 * These types live in the first-run and logo stores, so reusing 0 does not clash with
	 * BLOB_TYPE in the main store.
	 */
	private static final byte FIRST_RUN = 0;
	private static final byte LOGOS = 0;
	/**
	 * Compared with Logo.logoType in findLogo. hasMissingLogos needs HIDE_LOGO and DISPLAY_LOGO
	 * for each institution and UNASSIGNED_LOGO under institution id 0.
	 */
	private static final byte HIDE_LOGO = 1;
	private static final byte DISPLAY_LOGO = 2;
	private static final byte UNASSIGNED_LOGO = 4;

	private synchronized Logo getLogo(long institutionId, int logoType) {
		return findLogo(institutionId, logoType);
	}

	/**
	 * Expects at most one record of the type. No record gives null, one gives its bytes with the
	 * type stripped but still in stored form, and two or more throw IllegalStateException.
	 */
	private byte[] readRecord(String recordStoreName, byte type) {
		byte[][] bytes = readAllRecords(recordStoreName, type);
		if (bytes.length != 1) {
    		if(bytes.length == 0) return null;
    		else throw new IllegalStateException("There should only be " +
				"one record of type " + type);
		}
		return bytes[0];
	}
	
    public final AccountHistory findLogin(long login) {
        return this.login != null && this.login.id == login ? this.login : null;
    }

	/**
	 * @return true if the first-run record of the secondary store holds 0
	 */
	public final synchronized boolean isFirstRun() {
		// Read in plain form from the first-run store. The only writer here is setCounter, which
		// stores 0, so this returns true once setCounter has run; with no record it returns false.
		Long value = readLongRecord(STORE_NAME_FIRST, FIRST_RUN, DATA_VERSION);
		if (value != null	&& value.longValue() == 0) {
			return true;	
		}
		return false;
	}

    public final synchronized boolean isUpgradeNeeded() {
        // Plain-format record, written by resetUpgradeFlag in the same format; with no record the
        // result is false.
        Long value = readStoredLong(UPGRADE_NEEDED, DATA_VERSION);
        return value != null	&& value.longValue() == 0;
    }

    public final synchronized boolean isFlagSet() {
        // setFlag writes 1 or 0; any non-zero value counts as set, and a missing record counts as
        // unset.
        Long value = readStoredLong(FLAGGED, REQUIRES_SUBSCRIBER_KEY);
        return value != null && value.longValue() != 0;
    }

    public final synchronized int getInterval() {      
        // With no record, 0 is written first, so later calls find a stored value. Only setInterval
        // writes this record from an int, so the cast does not lose bits.
        Long interval = readStoredLong(SYNC_INTERVAL, REQUIRES_SUBSCRIBER_KEY);
        if(interval == null) {
            setInterval(0);
            return 0;
        }
        
        return (int)interval.longValue();
    }

    public final synchronized Long getSyncTime() {
        Long syncTime = readStoredLong(SYNC_TIME, REQUIRES_SUBSCRIBER_KEY);
        // Callers get 0 instead of null when no sync time has been stored.
        if(syncTime == null) { return new Long(0); }
        return syncTime;
    }
    
    public final synchronized void setSyncTime(Long time) {
        // A null time is ignored and the stored value stays.
        if(time != null) {
            writeLongRecord(SYNC_TIME, REQUIRES_SUBSCRIBER_KEY, time.longValue());
        }
          
    }
    
    public final synchronized long nextFlagId() {
        // Returns the stored value and stores the next one. With 5 stored it returns 5 and writes
        // 6; with no record it returns 1 and writes 2. Read and write happen under the manager's
        // lock, so two callers on one instance never get the same id.
        Long next = readStoredLong(FLAG_ID, REQUIRES_SUBSCRIBER_KEY);
        long ret = next != null ? next.longValue() : 1;
        
        writeLongRecord(FLAG_ID, REQUIRES_SUBSCRIBER_KEY, ret + 1);
        return ret;
    }
    
    public final synchronized long nextCounter() {
        // Same scheme as nextFlagId but on its own record, so the two sequences advance
        // independently.
        Long next = readStoredLong(TRANSACTION_COUNTER, REQUIRES_SUBSCRIBER_KEY);
        long ret = next != null ? next.longValue() : 1;
        
        writeLongRecord(TRANSACTION_COUNTER, REQUIRES_SUBSCRIBER_KEY, ret + 1);
        return ret;
    }
	
	/**
	 * Maps a crypto type to the PinManager call that undoes the stored form. The plain type
	 * returns the same array, and an unknown type throws IllegalArgumentException.
	 */
	private byte[] decryptRecord(byte dataVersionFormat, byte[] record) {
		switch (dataVersionFormat) {
			case DATA_VERSION:
				return record;
			case REQUIRES_SUBSCRIBER_KEY:
				return crypto.decryptForSubscriber(record);
			case LOCAL_KEY_ENCRYPTED:
				return crypto.encryptWithSalt(record);
			default:
				throw new IllegalArgumentException("Unrecognized crypto type.");
		}
	}

	/**
	 * Counterpart of decryptRecord, applied before the type byte is prepended.
	 */
	private byte[] encryptRecord(byte dataVersionFormat, byte[] record) {
		switch (dataVersionFormat) {
			case DATA_VERSION:
				return record;
			case REQUIRES_SUBSCRIBER_KEY:
				return crypto.encryptForSubscriber(record);
			case LOCAL_KEY_ENCRYPTED:
				return crypto.decryptWithSalt(record);
			default:
				throw new IllegalArgumentException("Unrecognized crypto type.");
		}
	}

	/**
	 * Appends one subscriber-encrypted record without removing the others of its type. Saving an
	 * entity again therefore adds a second copy unless the caller deletes the old one first, as
	 * migrateSchema does.
	 */
	private void saveRecord(HessianSerializable entity, byte type) {
		HessianSerializable[] entities = new HessianSerializable[] {entity};
		replaceRecords(entities, type, REQUIRES_SUBSCRIBER_KEY, false);
	}

	/**
	 * Replaces every record of the type with the given array; an empty array leaves none.
	 */
	private void saveRecords(HessianSerializable[] entities, byte type) {
		replaceRecords(entities, type, REQUIRES_SUBSCRIBER_KEY, true);
	}

	/**
	 * Stored plain, which is why loadSettings parses the records without decrypting them.
	 */
	public final synchronized void saveSettings(ContentProviderInfo[] contents) {
		replaceRecords(contents, CONTENT_PROVIDERS_SETTINGS,
				DATA_VERSION, true);
	}

	/**
	 * Stored plain; the cache is cleared so that getProfiles reads the new records.
	 */
	public final synchronized void saveProfiles(Features[] profiles) {
		replaceRecords(profiles, PROFILES,
				DATA_VERSION, true);
		this.profiles = null;
	}

	/**
	 * Written with the local-key type that getInstitutions decrypts with; the cache takes the
	 * given array instead of being read again.
	 */
	public final synchronized void saveInstitutions(FinancialInstitution[] institutions) {
		replaceRecords(institutions, INSTS, LOCAL_KEY_ENCRYPTED, true);
		this.institutions = institutions;
	}

	/**
	 * Written as BASE_TEMPLATE, read back by getBaseTemplates and not by getTemplateList, which
	 * reads TEMPLATE records.
	 */
	public final synchronized void saveTemplates(P2pPaymentCredit[] templates) {
		saveRecords(templates, BASE_TEMPLATE);
	}
	
    /**
     * Memos, alerts, goals and budgets have no cache; their getters read the store on every call,
     * so these saves clear nothing.
     */
    public final synchronized void saveMemos(Bill[] memos) {
        saveRecords(memos, MEMO);
    }

    public final synchronized void saveAlerts(Alert[] alerts) {
    	saveRecords(alerts, ALERT);
    }

    public final synchronized void saveGoals(Biller[] goals) {
        saveRecords(goals, GOAL);
    }

    public final synchronized void saveBudgets(Account[] budgets) {
        saveRecords(budgets, BUDGET);
    }
    
    /**
     * Appends one ARCHIVED_MEMO record, read by getArchivedMemos and removed by
     * deleteArchivedMemo.
     */
    public final synchronized void saveMemo(Bill memo) {
        saveRecord(memo, ARCHIVED_MEMO);
    }

	public final synchronized void saveTransfer(Transfer t) {
		saveRecord(t, TRANSFER);
        transfers = null;
	}

	public final synchronized void saveBill(BillPayment billPayment) {
		saveRecord(billPayment, BILL_PAYMENT);
        bills = null;
	}

	public final synchronized void saveTemplate(P2pPaymentCredit base) {
		saveRecord(base, TEMPLATE);
        templates = null;
	}

	public final synchronized void saveReminder(P2pPayment reminder) {
		saveRecord(reminder, REMINDER);
        reminders = null;
	}

    /**
     * Removes the one record matching the type and id. When no record matches, nothing changes but
     * the cache is still cleared.
     */
    public final synchronized void deleteReminder(long recordId) {
        replaceLongRecord(REMINDER, recordId);
        reminders = null;
    }

    public final synchronized void deleteTemplate(long recordId) {
        replaceLongRecord(TEMPLATE, recordId);
        templates = null;
    }

    public final synchronized void deleteBill(long recordId) {
        replaceLongRecord(BILL_PAYMENT, recordId);
        bills = null;
    }

    public final synchronized void deleteTransfer(long recordId) {
        replaceLongRecord(TRANSFER, recordId);
        transfers = null;
    }

    public final synchronized void deleteMemo(long recordId) {
        replaceLongRecord(MEMO, recordId);
    }
    
    public final synchronized void deleteArchivedMemo(long recordId) {
        replaceLongRecord(ARCHIVED_MEMO, recordId);
    }

    public final synchronized void setLastBackup(long time) {
        writeLongRecord(LAST_BACKUP, REQUIRES_SUBSCRIBER_KEY, time);
    }

    public final synchronized void setCounter(long newCounter) {
        // The counter is written local-key encrypted, then a plain 0 goes to the first-run store,
        // which isFirstRun tests.
        writeLongRecord(COUNTER, LOCAL_KEY_ENCRYPTED, newCounter);
        writeLongRecordTo(STORE_NAME_FIRST, FIRST_RUN, DATA_VERSION, 0);
    }

    private void writeLongRecord(byte type, byte dataVersionFormat, long value) {
        writeLongRecordTo(STORE_NAME, type, dataVersionFormat, value);
    }

	private void replaceRecords(HessianSerializable[] entities, byte type,
			byte dataVersionFormat, boolean deleteOldEntities) {
		replaceRecordsTo(STORE_NAME, entities, type, dataVersionFormat,
				deleteOldEntities);
	}

    public final synchronized void saveLogos(Logo[] newLogos) {
        // replaceLogos first removes the stored logos that the LogoFilter picks for the new set;
        // the new ones are then appended plain, and the cache is dropped.
        replaceLogos(newLogos);
		replaceRecordsTo(STORE_NAME_LOGOS, newLogos, LOGOS, DATA_VERSION, false);
        logos = null; // force it to be re-read from the store.
    }

	public final synchronized void saveBlob(byte[] blob) {
		 // Stored without any crypto transformation, replacing an earlier blob; loadBlob returns
		 // the bytes as stored.
		 writeRecord(blob, BLOB_TYPE);
	}

	private byte[][] readRecords(byte type) {
		return readAllRecords(STORE_NAME, type);
	}

	public final synchronized byte[] loadBlob() {
		return readRecord(STORE_NAME, BLOB_TYPE);
	}

    public final synchronized Long getCounter() {
        return readStoredLong(COUNTER, LOCAL_KEY_ENCRYPTED);
    }

    public final synchronized Features getActiveProfile() {
        // getProfiles gives null when no profiles are stored, and that null is passed to
        // selectActive.
        return Features.selectActive(getProfiles());
    }

    /**
     * Static accessors that take the manager as an argument; stripTypeByte ignores it and only
     * drops the first byte.
     */
    public static boolean isMigrating10(RecordStoreManager rsm) {
        return rsm.migrating10;
    }

	public static boolean isMigrated13(RecordStoreManager rsm) {
        return rsm.migrated13;
    }

    public static byte[] stripTypeByte(RecordStoreManager rsm, byte[] data) {
        return stripTypeByte(data);
    }

    /**
     * Always applies the subscriber transformation, whatever crypto type the data was written
     * with.
     */
    public static byte[] decryptWith(RecordStoreManager rsm, byte[] data)
    {
        return rsm.decryptBytes(data);
    }

    public final void setLogin(AccountHistory dm) {
        login = dm;
    }

    public final void clearLogin() {
        login = null;
    }


    /**
     * Deletes eight record types from the main store and clears their three caches. Transfers,
     * bills, reminders, templates, archived memos, counters, settings and logos stay, and their
     * caches are left as they were.
     */
    public final synchronized void clearAll() {
        deleteRecords(BASE_TEMPLATE);
        deleteRecords(MEMO);
        deleteRecords(BUDGET);
        deleteRecords(ALERT);
        deleteRecords(GOAL);
        deleteRecords(INSTS);
        deleteRecords(CATEGORY);
        deleteRecords(PROFILES);
        institutions = null; categories = null; profiles = null;
    }

    public final synchronized void resetUpgradeFlag() {
        writeLongRecord(UPGRADE_NEEDED, DATA_VERSION, 0);
    }

    public final synchronized void setInterval(int interval) {
        writeLongRecord(SYNC_INTERVAL, REQUIRES_SUBSCRIBER_KEY, interval);
    }
    
	/**
	 * Creates a new RecordStoreManager
	 * @param crypto The pin manager used to encrypt and decrypt the stored data. Must
	 * be non-null
	 */
    public RecordStoreManager(PinManager crypto) {
		// No store is opened here; each method opens and closes the store it needs.
		this.crypto = crypto;
	}
    

	private byte[] decryptBytes(byte[] bytes) {
		return crypto.decryptForSubscriber(bytes);
	}
	
	/**
	 * Drops the leading type byte: {8, a, b} becomes {a, b}. A zero-length row makes the array
	 * size negative and throws.
	 */
	private static byte[] stripTypeByte(byte[] row) {
		byte[] strippedRow = new byte[row.length - 1]; 
		System.arraycopy(row, 1, strippedRow, 0, strippedRow.length);
		return strippedRow;
	}
	
	/**
	 * Builds the stored form: row {a, b} with type 8 becomes {8, a, b}.
	 */
	private static byte[] prependType(byte[] row, byte type) {
		byte[] typedRow = new byte[row.length + 1];
		typedRow[0] = type;
		System.arraycopy(row, 0, typedRow, 1, row.length);
		return typedRow;
	}

	private Long readStoredLong(byte type, byte pinType) {
		return readLongRecord(STORE_NAME, type, pinType);
	}
	
	/**
	 * Opens with create set to true, so reading a store that was never written creates an empty
	 * one and yields no records. RecordStoreException is rethrown as the unchecked AppException.
	 */
	private static RecordStore openStore(String recordStoreName) {
		try {
			return RecordStore.openRecordStore(recordStoreName, true);
		} catch(RecordStoreException rse) {
			throw new AppException(rse);
		}
	}

    public final synchronized Long getLastBackup() {
        // Callers get 0 instead of null when no backup time has been stored.
        Long lastBackup = readStoredLong(LAST_BACKUP, REQUIRES_SUBSCRIBER_KEY);
        if (lastBackup == null) {
            return new Long(0);
        }
        return lastBackup;
    }

    public final synchronized void setFlag(boolean isSet) {
        if(isSet) {
            writeLongRecord(FLAGGED, REQUIRES_SUBSCRIBER_KEY, 1);
        } else
            writeLongRecord(FLAGGED, REQUIRES_SUBSCRIBER_KEY, 0 );
    }
    
    
    /**
     * Deletes the stored record of the given transaction.
     */
    public final synchronized void saveEntity(Transaction entity) {
        // The entity's clientTransactionId is the key of the deleted record. Only the first
        // matching instanceof branch runs, and other Transaction types change nothing.
        if (entity instanceof Transfer) {
            deleteTransfer(entity.clientTransactionId);
        } else if (entity instanceof BillPayment) {
            deleteBill(entity.clientTransactionId);
        } else if (entity instanceof P2pPayment) {
            deleteReminder(entity.clientTransactionId);
        } else if (entity instanceof P2pPaymentCredit) {
            deleteTemplate(entity.clientTransactionId);
        }
    }

    public final synchronized void addCategory(TransactionDetail trxCategory) {
        // The cache must be loaded because the shift below copies old entries from it.
        if (categories == null) {
            categories = getCategories();
        }
        
        // Counts the stored records rather than the cached array.
        int dbLen = readRecords(CATEGORY).length;
        
        // keeps at most five categories, newest first
        TransactionDetail[] dbCategories;
        // With 5 or more stored, the length stays the same and the oldest entry drops off; with 2
        // stored, the array grows to 3. For example, with 5 stored, the new entry goes to index 0
        // and old entries 0 to 3 move to 1 to 4.
        if(dbLen >= 5) {
            dbCategories = new TransactionDetail[dbLen];
        }else {
            dbCategories = new TransactionDetail[dbLen + 1];
        }
        
        dbCategories[0] = trxCategory;
        for(int i = 0; i < dbCategories.length -1; i++) {
            dbCategories[i + 1] = categories[i];
        }
        
        categories = dbCategories;
        // saveRecords deletes the previous CATEGORY records before writing the new list.
        saveRecords(categories, CATEGORY);
    }

    public final synchronized void wipeStore() {
        try {
            // Opened without create, so a missing store throws; the exception is printed, and the
            // deletion attempt below still runs.
            RecordStore rs
            = RecordStore.openRecordStore(STORE_NAME,
                false );
            
            RecordEnumeration renum
            = rs.enumerateRecords( null, null, false );
            
            // overwrite every record with zeros before the store is deleted
            int n = renum.numRecords();
            // Each record is overwritten with zero bytes of the same length before the store is
            // deleted.
            for ( int i = 0; i < n; i++ ) {
                int recordId = renum.nextRecordId();
                int recordSize = rs.getRecord( recordId ).length;
                byte[] buf = new byte[ recordSize ];
                
                rs.setRecord( recordId, buf, 0, recordSize );
            }
            
            rs.closeRecordStore();
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        
        try {
            // Only the main store is deleted; the logo and first-run stores remain, and no
            // in-memory cache is cleared. A failure here is ignored.
            RecordStore.deleteRecordStore( STORE_NAME );
        } catch ( Exception e ) {
        }
    }

	public final synchronized Account[] loadBudgets(boolean archived) {		
        // Read on every call. With archived true, each budget is marked archived; with false, the
        // flag stays as it was read.
        byte[][] budgetsData = readRecords(BUDGET);
		Account[] budgets = new Account[budgetsData.length];
		for (int i = 0; i < budgets.length; i++) {
			Account budget = Account.readFrom(new ByteArrayInputStream(decryptBytes(budgetsData[i])));
			if(archived) {
				budget.archived = true;
			}
			budgets[i] = budget;				
		}		
		return Account.copyArray(budgets);
	}

	public final synchronized ContentProviderInfo[] loadSettings() {
		byte[][] records = readRecords(CONTENT_PROVIDERS_SETTINGS);
		// No stored settings give null, not an empty array.
		if (records.length == 0) {
			return null;
		}
		ContentProviderInfo[] result = new ContentProviderInfo[records.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = ContentProviderInfo.read(new ByteArrayInputStream(records[i]));
		}
		return result;
	}
	
	private synchronized Logo[] loadLogos() {
		if (logos == null) {
			// Logo records are plain, so they are parsed without decryption. An empty store caches
			// an empty array, which is not read again until saveLogos clears it.
			byte[][] logoData = readAllRecords(STORE_NAME_LOGOS, LOGOS);
			logos = new Logo[logoData.length];
			for (int i = 0; i < logoData.length; i++) {
				logos[i] = Logo.readFrom(new ByteArrayInputStream(
						logoData[i]));
			}
		}
		return logos;
	}
	
    /** 
     * @return true if there are no profiles or no institutions, or an
     * institution has no profile.
     */
    public final synchronized boolean hasUnlinkedInstitutions() {
        // getProfiles returns null only when no profile records exist.
        if ((this.getProfiles() == null)) { //if there are no Profiles
            return true;
        } else {
        	FinancialInstitution[] insts = getInstitutions();
        	if (insts == null) {
        		return true;
        	}
	    	for (int i  = 0; i < insts.length; i++) {
	    		// Each institution needs a profile whose id equals its institution id.
	    		if (getProfile(insts[i].financialInstitutionId) == null) {
	    			return true;
	    		}
	    	}
	    	return false;
        }
    }

    /** 
     * @return true if there are no institutions, an institution lacks one of
     * its logos, or the unassigned logo is missing.
     */
    public final synchronized boolean hasMissingLogos() {
    	FinancialInstitution[] insts = getInstitutions();
    	if (insts == null) {
    		return true;
    	}
    	for (int i = 0; i < insts.length; i++) {
    		long inst = insts[i].financialInstitutionId;
    		if (getLogo(inst, HIDE_LOGO) == null || 
    			getLogo(inst, DISPLAY_LOGO) == null) {
    			return true;
    		}
    	}
    	// Going through getLogoImage means a logo that is stored but has no image data, or whose
    	// data Image.createImage rejects, also counts as missing.
    	if (getLogoImage(0, UNASSIGNED_LOGO) == null) {
    		return true;
    	}    	
    	return false;
    }    
    
    /**
     * Linear scan that returns the first logo with matching institution id and type.
     */
    private Logo findLogo(long institutionId, int logoType) {
    	final Logo[] logos = loadLogos();
    	if (logos != null) {
	        for (int i  = 0; i < logos.length; i++) {
	        	if (logos[i].financialInstitutionId == institutionId
	        			&& (logos[i].logoType == logoType)) {
	        		return logos[i];
	        	}
	        }
    	} 
        return null;
    }
        
    public final synchronized Features getProfile(long id) {
    	Features[] profiles = getProfiles();
        if (profiles != null) {
	        for (int i  = 0; i < profiles.length; i++) {
	        	if (profiles[i].id == id) 
	        		return profiles[i];
	        }
        }  	
        return null;
    }

    /**
     * No logo or no image data gives null, and any exception while decoding also returns null
     * instead of propagating.
     */
    public final synchronized Image getLogoImage(long institutionId, int logoType) {
        Image image = null;
        try {
            Logo l = findLogo(institutionId, logoType);
            if (l != null) {
                byte[] imgData = l.imageData;
                if (imgData != null) {
                    image = Image.createImage(imgData, 0, imgData.length);
                }
            }
        } catch (Exception e) {
        	return null;
        }  	
        return image;
    }

	/**
	 * The store is closed even when destroying the enumeration fails. Only after both attempts
	 * does it throw AppException if either failed. Every openRecordStore needs a matching close,
	 * so callers run this in finally.
	 */
	private static void closeQuietly(RecordStore store, RecordEnumeration enumeration) {
		boolean exceptionOccurred = false;
		try {
			if (enumeration != null) {
				enumeration.destroy();
			}
		} catch (RuntimeException rte) {
			exceptionOccurred = true;
		}
		try {
			if (store != null)
				store.closeRecordStore();
		} catch (RecordStoreException rte) {
			exceptionOccurred = true;
		}
		if (exceptionOccurred) {
			throw new AppException(
					"Exception occurred trying to close RecordStore Resources");
		}
	}

	/**
	 * Deletes every record the enumeration yields. The first failure stops the loop, and earlier
	 * deletions stay.
	 */
	private static void deleteAll(RecordEnumeration e, RecordStore rs) {
		while (e.hasNextElement()) {
			try {
				rs.deleteRecord(e.nextRecordId());
			} catch (RecordStoreException rse) {
				throw new AppException(rse);
			}
		}
	}

	/**
	 * Stored as a plain 4-byte int; with no record the version is 0.
	 */
	public final synchronized int getDataVersion() {
		
		int dataVersion = 0;
		try {				
			byte[] dataVersionBytes = readRecord(STORE_NAME, DATA_VERSION_TYPE);
			if (dataVersionBytes != null) {
				dataVersionBytes = decryptRecord(DATA_VERSION, dataVersionBytes);
				DataInputStream dis = new DataInputStream(
						new ByteArrayInputStream(dataVersionBytes));
				dataVersion = dis.readInt();
			}
		} catch (IOException ioe) {
			throw new AppException(ioe);
		}

		return dataVersion;
	}

	/**
	 * Stored as subscriber-encrypted UTF data; with no record the result is null.
	 */
	public final synchronized String getSchemaVersion() {
		
		String schemaVersion = null;
		try {

			byte[] schemaVersionBytes = readRecord(STORE_NAME, SCHEMA_VERSION_TYPE);
			
			if (schemaVersionBytes != null) {
				schemaVersionBytes = decryptRecord(REQUIRES_SUBSCRIBER_KEY, schemaVersionBytes);
				DataInputStream dis = new DataInputStream(
						new ByteArrayInputStream(schemaVersionBytes));
				schemaVersion = dis.readUTF();
			}
			
		} catch (IOException ioe) {
			throw new AppException(ioe);
		}

		return schemaVersion;
	}

	/**
	 * The record must hold at least 8 bytes once decrypted. A shorter one makes readLong throw
	 * EOFException, which is rethrown as AppException.
	 */
	private Long readLongRecord(String recordStoreName, byte recordType, byte pinType) {
		try {

			byte[] recordIdBytes = readRecord(recordStoreName, recordType);
			if (recordIdBytes != null) {
				recordIdBytes = decryptRecord(pinType, recordIdBytes);
				DataInputStream dis = new DataInputStream(
						new ByteArrayInputStream(recordIdBytes));
				long recordId = dis.readLong();
				return new Long(recordId);
			}
		} catch (IOException ioe) {
			throw new AppException(ioe);
		}
		return null;
	}
 
	/**
	 * Layout is a 4-byte count followed by 8 bytes per id. For {7, 9} that is 4 + 16 = 20 bytes,
	 * 21 once the type byte is prepended. It is stored without encryption through writeRecord,
	 * replacing the previous record.
	 */
	public final synchronized void saveIds(long[] ids) {
		try {
			ByteArrayOutputStream bais = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bais);
			
			dos.writeInt(ids.length);
			for (int i = 0; i < ids.length; i++) {
				dos.writeLong(ids[i]);
			}
			dos.flush();
			
			writeRecord(bais.toByteArray(), UNIQUE_IDS);
            this.ids = null;
		} catch (IOException ioe) {
			throw new NestedRuntimeException(ioe);
		}
	}

	public final synchronized long[] getIds() {
		// Returns the cached array itself, not a copy, so changes by a caller show up in later
		// calls.
		if(this.ids != null) return this.ids;

    	long[] ids = null;
    	try {
    		byte[] bytes = readRecord(STORE_NAME, UNIQUE_IDS);
    		if (bytes != null) {
	    		DataInputStream dis = new DataInputStream(
	        		new ByteArrayInputStream(bytes));
	    		int size = dis.readInt();
	    		ids = new long[size];
	    		for (int i = 0; i < ids.length; i++) {
	    			ids[i] = dis.readLong();
	    		}
    		}
        } catch (IOException ioe) {
            throw new NestedRuntimeException(ioe);
        }
        
        // With no record this stays null, so each call reads the store again.
        this.ids = ids;
        return ids;
	}
    
	/**
	 * Deletes from the logo store every record that the LogoFilter built from the given logos
	 * accepts.
	 */
	private synchronized void replaceLogos(Logo[] unwantedLogos) {
		RecordStore rs = null;
		RecordEnumeration e = null;
		try {
			rs = openStore(STORE_NAME_LOGOS);
			LogoFilter lf = new LogoFilter(this, unwantedLogos); 
			e = rs.enumerateRecords(lf, null, false);
			deleteAll(e, rs);
		} catch (RecordStoreException rse) {
			throw new AppException(rse);
		} finally {
			closeQuietly(rs, e);
		}
	}

    /**
     * Removes the stored logos whose institution no longer exists.
     */
	public final synchronized void removeOrphanLogos() {
        Logo[] allLogos = loadLogos();
		Vector orphanLogos = new Vector(allLogos.length);
		for (int i = 0; i < allLogos.length; i++) {
			// Unassigned logos are never treated as orphans.
			if (allLogos[i].isUnassigned()) {
				continue;
			}
			long institutionId = allLogos[i].financialInstitutionId;
			
	    	FinancialInstitution inst = null;
	    	// getInstitutions returns its cache after the first non-null load. With no
	    	// institutions stored, every assigned logo ends up in the orphan list.
	    	FinancialInstitution[] insts = getInstitutions();
	    	for (int j = 0; insts != null && j < insts.length; j++) {
	    		if (insts[j].financialInstitutionId == institutionId) {
	    			inst = insts[j];
	    			break;
	    		}
	    	}
			
	    	if (inst == null) {
				orphanLogos.addElement(allLogos[i]);
	    	}
		}
		if (!orphanLogos.isEmpty()) {
			Logo[] toRemove = new Logo[orphanLogos.size()];
			orphanLogos.copyInto(toRemove);
			replaceLogos(toRemove);
		}
	}

	/**
	 * Replaces all records of the type with a single record, written without any crypto
	 * transformation.
	 */
	private void writeRecord(byte[] bytes, byte recordType) {
		RecordEnumeration e = null;
		RecordStore rs = null;
		try {
			rs = openStore(STORE_NAME);
			e = rs.enumerateRecords(new TypeFilter(this, recordType),
					null, false);
			deleteAll(e, rs);
			
			bytes = prependType(bytes, recordType);
			rs.addRecord(bytes, 0, bytes.length);
		} catch (RecordStoreException rse) {
			throw new AppException(rse);
		} finally {
			closeQuietly(rs, e);
		}			
	}

	private void replaceRecordsTo(String storeName,
			HessianSerializable[] entities, byte recordType,
			byte dataVersionFormat, boolean deleteOldEntities) {
		// The deletion always targets the main store and happens before the store is opened for
		// writing.
		if (deleteOldEntities) {
			deleteRecords(recordType);
		}
		
		RecordStore rs = openStore(storeName);
		try {
			// Each entity is serialized with writeTo, encrypted for the given type and prefixed
			// with the type byte. If an add fails midway, the records already added stay and the
			// deleted ones are gone.
			for (int i = 0; i < entities.length; i++) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				entities[i].writeTo(baos);
				byte[] bytes = encryptRecord(dataVersionFormat, baos.toByteArray());
				bytes = prependType(bytes, recordType);
				
				rs.addRecord(bytes, 0, bytes.length);
			}
			
		} catch (RecordStoreException rse) {
			throw new AppException(rse);
		} finally {
			// No enumeration was opened, so only the store is closed.
			closeQuietly(rs, null);
		}
	}

	/**
	 * Deletes all records of the type, then writes the long as 8 big-endian bytes, transforms them
	 * and prepends the type. A value of 6 becomes 9 bytes when stored plain.
	 */
	private void writeLongRecordTo(String storeName, byte recordType,
			byte dataVersionFormat, long newRecordId) {
		RecordStore rs = null;
		RecordEnumeration e = null;
		try {
			rs = openStore(storeName);
			e = rs.enumerateRecords(new TypeFilter(this, recordType), null, false);
			deleteAll(e, rs);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeLong(newRecordId);
			byte[] recordIdBytes = encryptRecord(dataVersionFormat, baos.toByteArray());
			recordIdBytes = prependType(recordIdBytes, recordType);
			rs.addRecord(recordIdBytes, 0, recordIdBytes.length);

		} catch (RecordStoreException rse) {
			throw new AppException(rse);
		} catch (IOException ioe) {
			throw new AppException(ioe);
		} finally {
			closeQuietly(rs, e);
		}
	}

    /**
     * Same steps as writeLongRecordTo, but for a 4-byte int in plain form, which getDataVersion
     * reads without any key.
     */
    public final synchronized void setDataVersion(int dataVersion) {
    	RecordStore rs = null;
    	RecordEnumeration e = null;
    	
        try {
        	rs = openStore(STORE_NAME);
            e = rs.enumerateRecords(new TypeFilter(this, DATA_VERSION_TYPE),
					null, false);
            deleteAll(e, rs);
            
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeInt(dataVersion);
            
            byte[] dataVersionBytes = encryptRecord(
            		DATA_VERSION, baos.toByteArray());
            dataVersionBytes = prependType(dataVersionBytes, DATA_VERSION_TYPE);
            rs.addRecord(dataVersionBytes, 0, dataVersionBytes.length);
            
        } catch (RecordStoreException rse) {
			throw new AppException(rse);
        } catch (IOException ioe) {
			throw new AppException(ioe);
        } finally {
        	closeQuietly(rs, e);
        }
    }

    /**
     * writeUTF stores a 2-byte length before the modified UTF-8 bytes; the result is
     * subscriber-encrypted, matching getSchemaVersion.
     */
    public final synchronized void setSchemaVersion(String schemaVersion) {
    	RecordStore rs = null;
    	RecordEnumeration e = null;
    	
        try {
        	rs = openStore(STORE_NAME);
            e = rs.enumerateRecords(new TypeFilter(this, SCHEMA_VERSION_TYPE),
					null, false);
            deleteAll(e, rs);
            
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeUTF(schemaVersion);
            
            byte[] schemaVersionBytes = encryptRecord(
            		REQUIRES_SUBSCRIBER_KEY, baos.toByteArray());
            schemaVersionBytes = prependType(
            		schemaVersionBytes, SCHEMA_VERSION_TYPE);
            rs.addRecord(schemaVersionBytes, 0, schemaVersionBytes.length);
            
        } catch (RecordStoreException rse) {
			throw new AppException(rse);
        } catch (IOException ioe) {
			throw new AppException(ioe);
        } finally {
           	closeQuietly(rs, e);
        }
    }
	
	private void deleteRecords(byte recordType) {
		RecordEnumeration e = null;
		RecordStore rs = null;
		try {
			rs = openStore(STORE_NAME);
			e = rs.enumerateRecords(new TypeFilter(this, recordType),
					null, false);
			for (int i = 0; i < e.numRecords(); i++) {
				rs.deleteRecord(e.nextRecordId());
			}
		} catch (RecordStoreException rse) {
			throw new AppException(rse);
		} finally {
			closeQuietly(rs, e);
		}
	}

	/**
	 * The filter's type and id are set before the enumeration is built. No match leaves the store
	 * unchanged, one match is deleted, and more than one throws NestedRuntimeException without
	 * deleting anything.
	 */
	private void replaceLongRecord(byte recordType, long toReplace) {
		RecordStore rs = null;
		RecordEnumeration e = null;
		try {
			rs = openStore(STORE_NAME);
			TypeIdFilter tif = new TypeIdFilter(this); 
			tif.type = recordType;
			tif.id = toReplace;
			e = rs.enumerateRecords(tif, null, false);
			int enumSize = e.numRecords();
			if (e.numRecords() == 1) {
				rs.deleteRecord(e.nextRecordId());
			} else {
				if (enumSize != 0) {
					throw new NestedRuntimeException(
			    			"Only expecting one record in result");
				}
			}
		} catch (RecordStoreException rse) {
			throw new AppException(rse);
		} finally {
			closeQuietly(rs, e);
		}
	}

	/**
	 * Returns the records with the type byte stripped but still in stored form; no match gives a
	 * zero-length array, never null. With a null comparator, MIDP leaves the order undefined.
	 */
	private byte[][] readAllRecords(String recordStoreName, byte recordType) {
		RecordStore rs = null;
		RecordEnumeration e = null;
		try {
			byte[][] toReturn;
			rs = openStore(recordStoreName);
			e = rs.enumerateRecords(new TypeFilter(this, 
					recordType), null, false);
			toReturn = new byte[e.numRecords()][]; 
			for (int i = 0; i < toReturn.length; i++) {
				toReturn[i] = stripTypeByte(e.nextRecord());
			}
			return toReturn;
		} catch (RecordStoreException rse) {
			throw new AppException(rse);
		} finally {
			closeQuietly(rs, e);
		}
	}

    /**
	 * Upgrades stored records from older schema versions. For 1.0 data, all
	 * transfers, bill payments, reminders and templates are assigned to the
	 * single stored financial institution. For 1.3.13 data, all bill payments
	 * are assigned to the first stored financial institution.
	 */
	public final synchronized void migrateSchema() {
        // Each getSchemaVersion call reads the store. A null version, or one other than "1.0" or
        // "1.3.13", leaves the data untouched; the else branch below runs for exactly "1.3.13".
        if (this.getSchemaVersion() != null) {
            if (this.getSchemaVersion().compareTo("1.3.13") != 0) {
                if (this.getSchemaVersion().compareTo("1.0") == 0) {
                    // Set before institutions and outbox records are read, so the getters use the
                    // 1.0 readers; the saves below write the current layout.
                    migrating10 = true;
                    try {
                    FinancialInstitution[] fis = this.getInstitutions();
                    if (fis != null) {
		    		    // Zero institutions cannot reach this point because getInstitutions
		    		    // returns null when none are stored.
		    		    if (fis.length == 1) {
		    			    long fiRecordId = fis[0].financialInstitutionId;
		    			
						    //Fix transfers
						    Transfer[] transfers = this.getTransfers();
			    		    // Each record is deleted by its id and appended again in the current
			    		    // format. The local array stays in use even though deleteTransfer
			    		    // clears the cache.
			    		    for (int i = 0; i < transfers.length; i++ ) {
			    			    transfers[i].financialInstitutionId = fiRecordId;
			    			    this.deleteTransfer(transfers[i].clientTransactionId);
			    			    this.saveTransfer(transfers[i]);
			    		    }
			    		
						    //Fix bill payments
						    BillPayment[] bills = this.getBills();
			    		    for (int i = 0; i < bills.length; i++ ) {
			    			    bills[i].financialInstitutionId = fiRecordId;
			    			    this.deleteBill(bills[i].clientTransactionId);
			    			    this.saveBill(bills[i]);
			    		    }
			    		
						    //Fix P2P reminders
						    P2pPayment[] reminders = this.getReminders();
			    		    for (int i = 0; i < reminders.length; i++ ) {
			    			    reminders[i].financialInstitutionId = fiRecordId;
			    			    this.deleteReminder(reminders[i].clientTransactionId);
			    			    this.saveReminder(reminders[i]);
			    		    }
						
						    //Fix P2P templates
						    P2pPaymentCredit[] p2pTemplates = this.getTemplateList();
			    		    for (int i = 0; i < p2pTemplates.length; i++ ) {
			    			    p2pTemplates[i].financialInstitutionId = fiRecordId;
			    			    this.deleteTemplate(p2pTemplates[i].clientTransactionId);
			    			    this.saveTemplate(p2pTemplates[i]);
			    		    }
		    		    } else {
						    //Don't know which FI outbox records belong to - give up.
                            migrating10 = false;
						    // With more than one institution, the owner of each outbox record is
						    // unknown, so migration stops; the finally block clears the flag
						    // either way.
						    throw new IllegalStateException("Illegal number " +
								    "of financial institutions, unable to " +
								    "migrate outbox");		
		    		    }
                        migrating10 = false;
                    }
                    } finally {
                        migrating10 = false;
                    }
                }
			} else {
				// Associating existing bill payments with the first FI
				migrated13 = true;
				// A non-null result holds at least one institution, because empty stores give
				// null, so index 0 exists.
				FinancialInstitution[] fis = this.getInstitutions();
                if(fis != null) {	
					long fiRecordId = fis[0].financialInstitutionId;
					BillPayment[] bills = this.getBills();
					for (int i = 0; i < bills.length; i++ ) {
						bills[i].financialInstitutionId = fiRecordId;
						this.deleteBill(bills[i].clientTransactionId);
						this.saveBill(bills[i]);
					}
                    migrated13 = false;
            	}
                migrated13 = false;
            }
        }
	}

	/**
	 * Loads and caches the stored bill payments.
	 */
	public final synchronized BillPayment[] getBills() {
		if (bills == null) {
			byte[][] billData = readRecords(BILL_PAYMENT);
			this.bills = new BillPayment[billData.length];
			for (int i = 0; i < billData.length; i++) {
				ByteArrayInputStream bais =
						new ByteArrayInputStream(decryptBytes(billData[i]));

                //while migrating, records are read in their older format
                BillPayment payment;
                // The flag passed on tells the reader which of the two older layouts it is
                // reading.
                if (migrating10 | migrated13) {
                    payment = BillPayment.readFromWithOptionalId(bais, migrated13);
                } else {
                    payment = BillPayment.readFrom(bais); 
                }
                this.bills[i] = payment;
            }
		}
		return this.bills;
	}
	
    /**
     * Loads and caches the stored P2P reminders.
     */
    public final synchronized P2pPayment[] getReminders() {
        if (reminders == null) {
            byte[][] reminderData = readRecords(REMINDER);
            this.reminders = new P2pPayment[reminderData.length];
            for (int i = 0; i < reminderData.length; i++) {
                ByteArrayInputStream bais =
                    new ByteArrayInputStream(decryptBytes(reminderData[i]));

                //if we're migrating existing 1.0 records, need to read them using
                //a different, a legacy object.
                P2pPayment reminder;
                // Reminders change layout only for 1.0 data; migrated13 does not affect them.
                if (!migrating10) {
                    reminder = P2pPayment.readFrom(bais);
                } else {
                    reminder = P2pPayment.readLegacyFrom(bais);
                }
                
                this.reminders[i] = reminder; 
            }
        }
        return this.reminders;
    }

    /**
     * Loads and caches the stored P2P templates.
     */
    public final synchronized P2pPaymentCredit[] getTemplateList() {
        if (templates == null) {
            byte[][] templateData = readRecords(TEMPLATE);
            this.templates =
                new P2pPaymentCredit[templateData.length];
            for (int i = 0; i < templateData.length; i++) {
                ByteArrayInputStream bais =
                    new ByteArrayInputStream(decryptBytes(templateData[i]));
                //If we're migrating existing 1.0 P2pPaymentCredit records, 
                //need to read them using a different, legacy object.
                if (!migrating10) {
	                this.templates[i] = P2pPaymentCredit.read(bais);
                } else {
                	this.templates[i] = P2pPaymentCredit.readLegacy(bais);
                }
            }
        }
        return this.templates;
    }

	public final synchronized Transfer[] getTransfers() {
		if (transfers == null) {
			byte[][] transferData = readRecords(TRANSFER);
			this.transfers = new Transfer[transferData.length];
			for (int i = 0; i < transferData.length; i++) {
				ByteArrayInputStream bais = new ByteArrayInputStream(decryptBytes(transferData[i]));
                //if we're migrating existing 1.0 transfer records, then need to read them using
                //a different object.
                if (migrating10) {
                    this.transfers[i] = Transfer.readLegacy(bais);
                } else {
                    this.transfers[i] = Transfer.readFromStream(bais);
                }
	        }		
		}
		return this.transfers;
    }

	public final synchronized FinancialInstitution[] getInstitutions() {
		if (institutions == null) {
			
			byte[][] institutionData = readRecords(INSTS);
			FinancialInstitution[] temp = null;
			if (institutionData.length != 0) {
				temp = new FinancialInstitution[institutionData.length];
				for (int i = 0; i < temp.length; i++) {
					// Institutions are stored local-key encrypted, unlike the subscriber-encrypted
					// outbox records.
					ByteArrayInputStream bais = new ByteArrayInputStream(
							decryptRecord(LOCAL_KEY_ENCRYPTED, institutionData[i]));

					//if we're migrating existing 1.0 institution records, then need to read them using
                    //a different object.
					if (migrating10) {
						temp[i] = FinancialInstitution.readHessian(bais);
					} else {
						temp[i] =  FinancialInstitution.readFrom(bais);
					}										
				}
			}
			// No stored institutions leaves the cache null, so the next call reads the store
			// again.
			this.institutions = temp;		
			if(this.institutions != null) {
				this.institutions =
					FinancialInstitution.cloneArray(this.institutions);
			}
		}
    	return this.institutions;
    }

	public final synchronized TransactionDetail[] getCategories() {
		if (categories == null) {
	    	byte[][] categoriesData = readRecords(CATEGORY);
	    	TransactionDetail[] temp = new TransactionDetail[categoriesData.length];
	    	for (int i = 0; i < temp.length; i++) {
	    		temp[i] = TransactionDetail.read(new ByteArrayInputStream(decryptBytes(categoriesData[i])));
	    	}
			// An empty store caches an empty array, unlike institutions and profiles.
			// The store keeps no order: the entries are sorted newest first, as addCategory keeps them.
			this.categories = TransactionDetail.copyArray((TransactionDetail[]) P2pPaymentCredit.sort(temp));						
		}
		return this.categories;		
	}    
	
    public final synchronized Biller[] getGoals() {
    	// Goals, alerts and memos have no cache and are read and decrypted on every call.
    	byte[][] goalsData = readRecords(GOAL);
    	Biller[] goals = new Biller[goalsData.length];
    	for (int i = 0; i < goals.length; i++) {
    		
    		ByteArrayInputStream bais = new ByteArrayInputStream(decryptBytes(goalsData[i]));
    		goals[i] = Biller.read(bais);
    					   		
    	}
    	return goals;
    }

    public final synchronized Alert[] getAlerts() {
    	byte[][] alertsData = readRecords(ALERT);
    	Alert[] alerts = new Alert[alertsData.length];
    	for (int i = 0; i < alerts.length; i++) {
    		alerts[i] = Alert.read(new ByteArrayInputStream(decryptBytes(alertsData[i])));
    	}
    	return alerts;
    }

    public final synchronized Bill[] getMemos() {
    	byte[][] memosData = readRecords(MEMO);
    	Bill[] memos = new Bill[memosData.length];
    	for (int i = 0; i < memos.length; i++) {   		
    		ByteArrayInputStream bais = new ByteArrayInputStream(decryptBytes(memosData[i]));
    		memos[i] = Bill.read(bais);
    					   		
    	}
    	return memos;
    }
    
    public final synchronized Bill[] getArchivedMemos() {
        byte[][] memosData = readRecords(ARCHIVED_MEMO);
        Bill[] memos = new Bill[memosData.length];
        for (int i = 0; i < memos.length; i++) {                
            ByteArrayInputStream bais = new ByteArrayInputStream(decryptBytes(memosData[i]));
            memos[i] = Bill.read(bais);
                                   
        }
        return memos;
    }
    
    public final synchronized P2pPaymentCredit[] getBaseTemplates() {
		// Reads the BASE_TEMPLATE records that saveTemplates writes.
		byte[][] baseTemplateData = readRecords(BASE_TEMPLATE);
		P2pPaymentCredit[] baseTemplates = new P2pPaymentCredit[baseTemplateData.length];
		for (int i = 0; i < baseTemplates.length; i++) {
			baseTemplates[i] = P2pPaymentCredit.read(new ByteArrayInputStream(decryptBytes(baseTemplateData[i])));					   		
		}
		return baseTemplates;
	}
	
	private synchronized Features[] getProfiles() {
		if (profiles == null) {
	    	byte[][] profilesData = readRecords(PROFILES);
	    	Features[] temp = null;
			if (profilesData.length != 0) {
		    	temp = new Features[profilesData.length];
		    	for (int i = 0; i < temp.length; i++) {
		    		// Profiles are stored plain, so this call returns the bytes unchanged.
		    		byte[] decryptedProfileData = decryptRecord(DATA_VERSION,
		    				profilesData[i]);
		    		temp[i] = Features.read(
		    				new ByteArrayInputStream(decryptedProfileData));
				}
			} 
			// No records leave null here, which hasUnlinkedInstitutions and getProfile treat as
			// having no profiles.
			profiles = temp;
		}
	    return profiles;
    }
}
