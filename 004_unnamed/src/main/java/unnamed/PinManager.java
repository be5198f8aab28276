/*
 * Protects a subscriber key and an online key behind a six-digit PIN and keeps a limited count of
 * login attempts, all in one byte array. setPin turns the PIN into three passwords, and
 * buildRawSecurityData encrypts the keys, a salt check block and the attempt count into sections
 * indexed by a five-byte header. loadSecurityData reads the salt and count back. login tries the
 * passwords to recover subscriberKey and onlineKey, while the offline and online login states and
 * three counters feed getEffectiveAttempts, which blocks further tries at 3.
 */
package unnamed;

public final class PinManager {
    private byte[] subscriberKey;
    private byte[] salt;
    /**
     * Header bytes 0 to 4 give section starts; the sections in order are the salt, subscriberKey
     * encrypted with pinDigits as password, the salt encrypted under subscriberKey, the encoded
     * attempt count, and onlineKey encrypted with pinChars as password, which runs to the end.
     */
    private byte[] rawSecurityData;
    private Encryptor crypto = new Encryptor();


    private char[] pinDigits;
    /**
     * Set by setPin and by a login through onlinePinBits, so the next build re-encrypts every
     * section.
     */
    private boolean needsRebuild;

    /**
     * Encodes getEffectiveAttempts() as one byte through decryptWithSalt, which calls
     * crypto.encrypt; loadSecurityData decodes it with encryptWithSalt.
     */
    private byte[] encryptAttemptCount() {
        byte[] rawAttemptCount = new byte[]{(byte)getEffectiveAttempts()};
        return decryptWithSalt(rawAttemptCount);
    }

    public final byte[] getSalt(){
        return salt;
    }

    public final String getDeviceId() {
        return crypto.randomHexToken();
    }

    /**
     * Header byte 3, the start of the attempt-count section; header bytes are read as signed
     * values, so every getter is only right while section starts stay below 128.
     */
    private int getSaltOffset() {
        return rawSecurityData[3];
    }

    private int getDataOffset() {
        return rawSecurityData[0];
    }

    private int getKeyOffset() {
        return rawSecurityData[1];
    }

    private int getCheckOffset() {
        return rawSecurityData[4];
    }

    private byte[] copyRawSlice(int start, int length){
        byte[] returnData = new byte[length];
        System.arraycopy(rawSecurityData, start, returnData, 0, returnData.length);
        return returnData;
    }


    public final synchronized void clearRawData() {
        rawSecurityData = null;
    }


    /**
     * Returns the held array itself, so changes made by the caller alter this state.
     */
    public final synchronized byte[] buildRawSecurityData() {
        // The fast path patches only the attempt-count section in place, so the new encoding must
        // match the old section's length.
        if(!needsRebuild && rawSecurityData != null){
            byte[] encodedAttemptCount = encryptAttemptCount();
            System.arraycopy(encodedAttemptCount, 0, rawSecurityData, getSaltOffset(), encodedAttemptCount.length);
            return rawSecurityData;
        }
        // Needs pinDigits, pinChars and onlineKey from setPin and initialize or login, plus
        // subscriberKey and salt.
        byte[] pinDigitsEncrypted = crypto.encryptWithPassword(pinDigits, salt, subscriberKey);
        byte[] onlineKeyEncrypted = crypto.encrypt(subscriberKey, salt);
        byte[] encryptedAttempts = encryptAttemptCount();
        byte[] pinStringEncrypted = crypto.encryptWithPassword(pinChars, salt, onlineKey);

        // Sections follow the five header bytes; example: a 16-byte salt starts at 5 and the next
        // section at 21.
        int offset = 5;
        byte[] securityData = new byte[offset + salt.length + pinDigitsEncrypted.length + onlineKeyEncrypted.length + encryptedAttempts.length + pinStringEncrypted.length];
        int saltStart = offset;
        offset += salt.length;
        int keyStart = offset;
        offset += pinDigitsEncrypted.length;
        int saltStart2 = offset;
        offset += onlineKeyEncrypted.length;
        int checkStart = offset;
        offset += encryptedAttempts.length;

        // Section offsets
        securityData[0] = (byte) saltStart;
        securityData[1] = (byte) keyStart;
        securityData[2] = (byte) saltStart2;
        securityData[3] = (byte) checkStart;
        securityData[4] = (byte) offset;
        // The data
        System.arraycopy(salt, 0, securityData, saltStart, salt.length);
        System.arraycopy(pinDigitsEncrypted, 0, securityData, keyStart, pinDigitsEncrypted.length);
        System.arraycopy(onlineKeyEncrypted, 0, securityData, saltStart2, onlineKeyEncrypted.length);
        System.arraycopy(encryptedAttempts, 0, securityData, checkStart, encryptedAttempts.length);
        System.arraycopy(pinStringEncrypted, 0, securityData, offset, pinStringEncrypted.length);
        // needsRebuild is cleared only once the new array is stored, so a failing encrypt call
        // keeps the rebuild pending.
        rawSecurityData = securityData;
        needsRebuild = false;
        return rawSecurityData;
    }


    private byte[] onlineKey;
    private char[] onlinePinBits;


    /**
     * Marks online state 1 and counts a reset; getEffectiveAttempts adds resetCount whenever
     * online state is 1.
     */
    private void resetOnlineState() {
        onlineKey = null;
        onlineKey = null;
        onlineLoginState = 1;
        resetCount++;
    }

    /**
     * Always throws ProcessingException(9); getEffectiveAttempts then reports 3 until unlock runs.
     */
    public final synchronized void lockOut() {
        resetOnlineState();
        locked = true;
        throw new ProcessingException(9);
    }

    /**
     * Example: offline state 1, online state 0, baseAttempts 1 and failureCount 2 give 3, so this
     * throws.
     */
    private void checkNotLocked() {
        if(getEffectiveAttempts()>=3){
            throw new ProcessingException(3);
        }
    }

    private void resetCounters() {
        baseAttempts = 0;
        failureCount = 0;
        resetCount = 0;
    }

    public final synchronized void unlock() {
        locked = false;
        resetCounters();
    }

    /**
     * Drops both keys until a later login, then counts the failure; the check may throw, so login
     * raises ProcessingException(3) rather than returning false once the count reaches 3.
     */
    private void recordOfflineFailure() {
        onlineKey = null;
        subscriberKey = null;
        offlineLoginState = 1;

        failureCount++;//another failure
        checkNotLocked();// can't attempt when it reaches 3.
    }


    /**
     * PIN text from the latest login; setOnline(true) copies it into storedPin, so it is null if
     * login never ran.
     */
    private String enteredPin;
    /**
     * derivePinKeys throws on a bad PIN before any state here changes.
     */
    public final synchronized void setPin(char[] pin) {
        derivePinKeys(pin);
        needsRebuild = true;
        onlineLoginState = offlineLoginState = 2; // effective attempts are now 0.
        storedPin = new String(pin);
    }


    public final synchronized void setOnline(boolean online) {
        if (online) {
            // successful synchronization with the rest of the world,
            // local and remote settings must match.
            onlineLoginState = 2;

            // Force = 0 effective attempts. By definition there is no failures if we are already
            // fully in sync with the server.
            resetCounters();
            storedPin = enteredPin;
        } else {
            resetOnlineState();
        }
    }


    public final synchronized byte[] decryptForSubscriber(byte[] data) {
        if (subscriberKey == null) {
            throw new IllegalStateException("The subscriber is not logged in. Accessing enrypted data is not allowed.");
        }
        return crypto.decrypt(subscriberKey, data);
    }

    /**
     * Uses the same seeded key as decryptWithSalt but calls crypto.decrypt; loadSecurityData uses
     * it to read the attempt byte.
     */
    public final synchronized byte[] encryptWithSalt(byte[] data) {
        if (salt == null) {
            throw new IllegalStateException("Illegal security state.");
        }
        byte[] copy = crypto.seededBytes(salt);
        return crypto.decrypt(copy, data);
    }


    public final byte[] mixKeys(byte[] cipherSalt, byte[] key){
        return crypto.hmac(cipherSalt, key);
    }

    public final byte[] transformPlain(byte[] data){
        return crypto.digest(data);
    }

    public final synchronized byte[] encryptForSubscriber(byte[] data) {
        return crypto.encrypt(subscriberKey, data);
    }

    /**
     * Keyed by onlineKey once it is set, otherwise by the salt.
     */
    public final synchronized byte[] encryptDeviceData(byte[] data){
        if ( onlineKey == null ) {
            return crypto.hmac(salt, data);
        } else {
            return crypto.hmac(onlineKey, data);
        }
    }

    private byte[] decryptWithPin(char[] pinBits) {
        byte[] rawpinEncrypted = copyRawSlice(getKeyOffset(), getKeyEnd() - getKeyOffset());
        return crypto.decryptWithPassword(pinBits, salt, rawpinEncrypted);
    }

    private int failureCount;
    private int resetCount;
    private int offlineLoginState;
    private int onlineLoginState;
    private int baseAttempts;
    private boolean locked;

    private int getKeyEnd() {
        return rawSecurityData[2];
    }



    /**
     * Checks a candidate subscriberKey by decrypting the section between header bytes 2 and 3; a
     * decrypt error gives null, and login compares the result with the salt.
     */
    private byte[] decryptSubscriberBlock() {
        int start = getKeyEnd();
        int subscriberKeyEncryptedLength = getSaltOffset() - start;
        byte[] subscriberKeyEncrypted = copyRawSlice(start, subscriberKeyEncryptedLength);
        try {
            return crypto.decrypt(subscriberKey, subscriberKeyEncrypted);
        } catch (NestedException e) {
            // error means decrypt failed.
            return null;
        }
    }

    /**
     * Offline state 1 follows a failure and online state 1 follows a reset; state 2 follows a
     * success. Example: offline 2, online 1, baseAttempts 0, failureCount 1, resetCount 1 give 2.
     */
    private int getEffectiveAttempts() {
        if (locked) {
            return 3;
        }
        if (offlineLoginState == 0 && onlineLoginState == 0) {
            return baseAttempts;
        }
        if (offlineLoginState == 1 && onlineLoginState == 0) {
            return baseAttempts + failureCount;
        }
        if (offlineLoginState == 2 && onlineLoginState == 0) {
            return baseAttempts;
        }
        if (offlineLoginState == 2 && onlineLoginState == 1) {
            return baseAttempts + failureCount + resetCount;
        }
        if ((offlineLoginState == 1 || offlineLoginState == 0) && onlineLoginState == 1) {
            return baseAttempts + failureCount + resetCount;
        }
        if (offlineLoginState == 2 && onlineLoginState == 2){
            // successful synchronized login.
            return 0;
        }
        
        // Online success alone: baseAttempts and resets are ignored and only failureCount counts.
        if ( ( offlineLoginState == 1 || offlineLoginState == 0 ) && onlineLoginState == 2 ){
            return failureCount;
        }
        throw new IllegalStateException("encountered unexpected sequence of offlineLoginState and onlineLoginState.");
    }


    /**
     * Allowed only before any security data is held.
     */
    public final synchronized void initialize(byte[] newOnlineKey, byte[] newSubscriberKey, byte[] newSalt) {
        if (rawSecurityData != null) {
            throw new IllegalStateException("initialize shouldn't be called when rawSecurityData already exists.");
        }
        onlineKey = newOnlineKey;
        subscriberKey = newSubscriberKey;
        salt = newSalt;
    }

    /**
     * The salt is read first because decoding the attempt count needs it; rawSecurityData stays
     * set even if checkNotLocked throws, so reloading needs clearRawData.
     */
    public final synchronized void loadSecurityData(byte[] securityData){
        if ( rawSecurityData == null){
            rawSecurityData = securityData;
            salt = copyRawSlice(getDataOffset(), getKeyOffset()-getDataOffset());
            byte[] blob = copyRawSlice(getSaltOffset(), getCheckOffset()-getSaltOffset());
            baseAttempts = encryptWithSalt(blob)[0];
            checkNotLocked();
        } else {
            throw new IllegalStateException("setSecurityData shouldn't be called when rawSecurityData already exists.");
        }
    }

    public final synchronized byte[] decryptWithSalt(byte[] encryptedBits) {
        if (salt != null) {
            byte[] copy = crypto.seededBytes(salt);
            return crypto.encrypt(copy, encryptedBits);
        }
        throw new IllegalStateException("Can't call this method when salt is null");
    }

    private String storedPin;

    private char[] pinChars;
    private char[] offlinePinBits;


    /**
     * Returns false on a wrong PIN or a length other than 6; throws ProcessingException(3) when
     * locked or when a failure brings the count to 3.
     */
    public final synchronized boolean login(char[] newpin) {
        enteredPin = new String(newpin);
        if(locked){
            throw new ProcessingException(3);
        }

        // A match skips decryption only while both states are 2; a mismatch falls through to the
        // full check.
        if (storedPin != null && offlineLoginState == 2 && onlineLoginState == 2) {
            // short circuit
            if (storedPin.compareTo(enteredPin) == 0) {
                return true;
            }
        }

        if(offlineLoginState==2){ // was fully synced previously, but the other side might not have been.
            offlineLoginState = 0; // resetting.
        }
        // Shadows the field and selects the password for the online-key section below.
        char[] pinChars = null;
        try {
            derivePinKeys(newpin);
        } catch (IllegalArgumentException e) {
            recordOfflineFailure();
            return false;
        }

        boolean success = true;
        // pinDigits is tried first; if the check block does not decrypt to the salt, onlinePinBits
        // is tried.
        subscriberKey = decryptWithPin(pinDigits);
        if (!P2pPaymentCredit.equalBytes(salt, decryptSubscriberBlock())) {

            subscriberKey = decryptWithPin(onlinePinBits);
            if (!P2pPaymentCredit.equalBytes(salt, decryptSubscriberBlock())) {
                recordOfflineFailure();// check if operation is locked out and increment failure count.
                success = false;
            }else{ // online key. have to reset the other side, but our side is fine already.

                offlineLoginState = 2;
                pinChars = offlinePinBits;// new pin decoded. must encrypt storage for new pin.
                needsRebuild = true;
            }
        }else{
                offlineLoginState = 2;
                pinChars = this.pinChars;
        }


        if ( success ) {
            // Reached only with a verified subscriberKey; this section runs from header byte 4 to
            // the end.
            byte[] encryptedOnlineData = copyRawSlice(getCheckOffset(), rawSecurityData.length - getCheckOffset());
            onlineKey = crypto.decryptWithPassword(pinChars, salt, encryptedOnlineData);
        }
        return success;
    }

    /**
     * Derives three passwords from a six-digit PIN: two decimal characters taken from its hashed
     * hex text, and two bit strings that map each digit to two characters.
     */
    private void derivePinKeys(char[] pinBits) {
        if (pinBits.length != 6) {
            throw new IllegalArgumentException("invalid password length");
        }
        StringBuffer onlineKeyBits = new StringBuffer();
        StringBuffer offlineKeyBits = new StringBuffer();
        StringBuffer pinDigits = new StringBuffer();
        StringBuffer hexString = new StringBuffer();

        String paddedPin = new String(pinBits);
        // The & 0x00ff maps negative bytes to 0 to 255, and the padding keeps each byte at two hex
        // characters.
        byte[] rawBits = crypto.digest(paddedPin.getBytes());
        for (int i = 0; i < rawBits.length; i++) {
            String hex = Integer.toHexString(rawBits[i] & 0x00ff);
            if (hex.length() == 1) {
                hex = "0" + hex;
            }
            hexString.append(hex);
        }
        // Take the first two decimal digits of the hex hash.
        int count = 0;
        // Example: hex starting "a30f" gives "30"; hex with fewer than two decimal characters
        // gives a shorter value.
        for (int i = 0; i < hexString.length(); i++) {
            try {
                char ch = hexString.charAt(i);
                if (Character.isDigit(ch)) {
                     pinDigits.append(ch);
                     if(++count==2){
                         break;
                     }
                }
            } catch (NumberFormatException e) {
            }
        }

        // Six digits give twelve characters in each string; example: "120907" gives online
        // "000100100001" and offline "010000010011".
        for (int i = 0; i < pinBits.length; i++) {
            switch (pinBits[i]) {
            case '0':
                onlineKeyBits.append("00");
                offlineKeyBits.append("00");
                break;
           case '1':
                onlineKeyBits.append("00");
                offlineKeyBits.append("01");
                break;
           case '2':
                onlineKeyBits.append("01");
                offlineKeyBits.append("00");
               break;
            case '3':
                onlineKeyBits.append("01");
                offlineKeyBits.append("01");
                break;
            case '4':
                onlineKeyBits.append("00");
                offlineKeyBits.append("10");
                break;
            case '5':
                onlineKeyBits.append("00");
                offlineKeyBits.append("11");
                break;
            case '6':
                onlineKeyBits.append("01");
                offlineKeyBits.append("10");

                break;
            case '7':
                onlineKeyBits.append("01");
                offlineKeyBits.append("11");
                break;
            case '8':
                onlineKeyBits.append("10");
                offlineKeyBits.append("00");
                break;
            case '9':
                onlineKeyBits.append("10");
                offlineKeyBits.append("01");
                break;
            default:
                // Thrown before any field is written, so earlier derived values stay.
                throw new NestedRuntimeException("Non-numeric pin character encountered.");
            }
        }


        // Keeps a reference to the caller's array, not a copy.
        this.pinChars = pinBits;
        this.pinDigits = new char[pinDigits.length()];
        pinDigits.getChars(0, pinDigits.length(), this.pinDigits, 0);
        onlinePinBits  = new char[onlineKeyBits.length()];
        onlineKeyBits.getChars(0, onlineKeyBits.length(), onlinePinBits, 0);
        offlinePinBits = new char[offlineKeyBits.length()];
        offlineKeyBits.getChars(0, offlineKeyBits.length(), offlinePinBits, 0);
    }
}
