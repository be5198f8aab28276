package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Reads properties declared in the MIDlet descriptor.
 */
public final class AppProperties {

    /**
     * Names of the descriptor properties used by the application.
     */
    public static final String[] PROPERTY_NAMES = {
        "MIDlet-Name",
        "MIDlet-Vendor",
        "MIDlet-Version",
        "Mspot-UsePlayerTimer",
        "Mspot-AnimationPeriod",
        "CarrierDeviceId",
        "Mspot-DownloadPlaybackMethod",
        "Mspot-CanSetMediaTime",
        "Mspot-MemoryCardRoot",
        "Mspot-ImageSize",
        "Mspot-HeaderHeight",
        "Mspot-FooterHeight",
        "Mspot-ScrollSpeed",
        "Mspot-ScrollWait",
        "Mspot-LetterDisplayTime",
        "Mspot-SupportedCodecs",
        "Mspot-LowMemory",
        "Mspot-PublishMediaTimePeriod",
        "Mspot-Model",
        "Mspot-ServerURL",
        "Mspot-TransitionSteps",
        "Mspot-FirstRepeatedKeypressDelay",
        "Mspot-RepeatedKeypressDelay",
        "Mspot-BackKey",
        "Mspot-DormancyPeriod",
        "Mspot-UseDormancyTimer",
        "Mspot-CallbacksOnClose",
        "Mspot-MaxPacketSize",
        "Mspot-OptimalPacketSize",
        "Mspot-2MbMemPhone",
        "Mspot-800kbMemPhone",
        "Mspot-VolumeIncrement",};

    /**
     * Standard descriptor properties.
     */
    public static final String[] DEFAULTS = {
        "midp2_template",
        "MIDP=2.0",
        "SPRINT_EXTENSIONS=0"};

    /**
     * The MIDlet whose properties are read.
     */
    private static MIDlet midlet;

    /**
     * A class that statically contains utility methods; do not instantiate.
     */
    private AppProperties() {
    }

    /**
     * Assigns the reference to the midlet.
     */
    public static synchronized void setMidlet(MIDlet midlet) {
        // Must run before any lookup; the Remix constructor calls it. All methods synchronize on
        // the class, so setting and reading are serialized.
        AppProperties.midlet = midlet;
    }

    /**
     * Retrieves a required boolean property.
     * @param key the name of the property to retrieve.
     * @return true if property is boolean and has value true.
     * @throws an IllegalStateException when the property with the
     * specified key is missing from the descriptor or has an illegal
     * value.
     */
    public static synchronized boolean requireBoolean(String key) {
        // An absent property throws in lookup. A present one is re-read by getBoolean, so its
        // default is never used.
        lookup(key, true);
        return getBoolean(key, false);
    }

    /**
     * Retrieves a boolean property, if available.
     * @param key the name of the property to retrieve.
     * @param defaultValue the value to return when the property is absent
     * @return true if property is boolean and has value true. The default
     * value if the property is absent.
     * @throws an IllegalStateException when the property with the specified
     * key has an illegal value (something other than true/false).
     */
    public static synchronized boolean getBoolean(
            String key,
            boolean defaultValue) {
        String retCode = lookup(key, false);
        if (retCode == null) {
            return defaultValue;
        }

        // Case is ignored, so "TRUE" is accepted. Values such as "yes" or "1" throw
        // IllegalStateException.
        if (retCode.equalsIgnoreCase("true")) {
            return true;
        } else if (retCode.equalsIgnoreCase("false")) {
            return false;
        } else {
            String msg =
                    "ApplicationDescriptor.getBooleanProperty(): "
                    + "Value not true or false: " + retCode;
            throw new IllegalStateException(msg);
        }
    }

    /**
     * Retrieves a required integer property.
     * @param key the name of the property to retrieve.
     * @return the value of the property as an int.
     * @throws IllegalStateException when the required property with the 
     * specified key is absent from the descriptor.
     */
    public static synchronized int requireInt(String key) {
        // A present but non-numeric value, such as "12px", throws NumberFormatException rather
        // than IllegalStateException.
        return Integer.parseInt(lookup(key, true));
    }

    /**
     * Retrieves an integer property, if available.
     * @param key the name of the property to retrieve.
     * @param defaultValue the value to return when the property is absent.
     * @return the default value if the property is absent, otherwise the
     * value of the property as an int.
     */
    public static synchronized int getInt(
            String key,
            int defaultValue) {
        String retCode = lookup(key, false);
        if (retCode == null) {
            return defaultValue;
        }
        // Only absence falls back to the default; a non-numeric value throws
        // NumberFormatException.
        return Integer.parseInt(retCode);
    }

    /**
     * Retrieves a required string property.
     * @param key the name of the property to retrieve.
     * @return the string value of the property.
     * @throws IllegalStateException when the property with the specified key 
     * is absent from the descriptor.
     */
    public static synchronized String requireString(String key) {
        return lookup(key, true);
    }

    /**
     * Retrieves a string property, if available.
     *
     * @param key the name of the property to retrieve.
     * @param def the value to return when the property is absent.
     * @return If property is absent, returns def, otherwise returns the string
     * value of the property.
     */
    public static synchronized String getString(
            String key,
            String def) {
        String retCode = lookup(key, false);
        if (retCode == null) {
            return def;
        }
        return retCode;
    }
    
    /**
     * Fetches the descriptor property's representation as a string; throws
     * an IllegalStateException if the property is not found and required is
     * true, else returns null.
     *
     * @param key the key in the descriptor to look up
     * @param required true iff the property cannot be absent.
     * @return the property value as a string
     */
    private static String lookup(String key, boolean required) {
        // Throws whether or not the property is required, and before the descriptor is consulted.
        if (midlet == null) {
            String msg =
                    "ApplicationDescriptor.get(): "
                    + "Cannot access jad properties because "
                    + "the MIDlet has not been set!";
            Log.log(msg);
            throw new IllegalStateException(msg);
        }

        // getAppProperty returns null when the key is in neither the descriptor nor the manifest.
        String retCode = midlet.getAppProperty(key);

        // An absent optional property yields null, which the getters replace with their defaults.
        if (retCode == null && required) {
            String msg = "ApplicationDescriptor.get(): The required property \""
                        + key + "\" is absent from the descriptor";
            Log.log(msg);
            throw new IllegalStateException(msg);
        }
        return retCode;
    }
}
