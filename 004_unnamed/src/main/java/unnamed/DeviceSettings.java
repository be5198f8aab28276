/*
 * Mutable holder of device and session settings, shared through public fields with no checks, plus
 * one lazily computed platform test.
 */
package unnamed;

import java.util.Hashtable;

public final class DeviceSettings {
	
    public Hashtable cachedProperties;

    public boolean networkAvailable;
    public boolean allowRotation;
    public boolean fullScreen;
    public boolean secureMode;
    public boolean compactMode;
    public boolean soundEnabled;
    public boolean vibrateEnabled;
    public boolean backlightOn;
    public boolean touchEnabled;
    public boolean debugMode;
    public boolean closeOnExit;
    public boolean logEnabled;

    public Account[] buttonStyles;
    public Account activeButton;

    public Transfer currentTransfer;
    public BillPayment currentAddress;

    public boolean modified;
    public int screenWidth;

    public Bill primaryFont;
    public Bill secondaryFont;

    public int defaultTimeout = -1000;
    
    public int displayVersion = 1011;

    public long lastActiveTime;

    public int retryCount;

    /**
     * Cached platform code: null until isBlackBerry first runs, then 1, 2 or 0 depending on the
     * platform property.
     */
    private Integer platformType;

    public Boolean lastResult;

    public Boolean loggedIn;

    public String languageCode;



    /**
     * Reads microedition.platform only on the first call and caches the code; a missing property,
     * or one containing neither "RIM" nor "Nokia", gives 0. Only code 1 makes this true; example:
     * a value containing both "RIM" and "Nokia" gives 1 because "RIM" is checked first.
     */
    public final boolean isBlackBerry(){
        if ( platformType == null ) {
            String platform = System.getProperty("microedition.platform");

            if ( platform != null ) {
                if ( platform.indexOf("RIM") != -1 ) {
                    platformType = new Integer(1);
                } else if ( platform.indexOf("Nokia") != -1 ) {
                    platformType = new Integer(2);
                } else {
                    platformType = new Integer(0);
                }
            } else {
                platformType = new Integer(0);
            }
        }
        return platformType.intValue() == 1;
    }
}
