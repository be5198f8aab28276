/*
 * Holds the hint shown for typing an address.
 */
package unnamed;

public final class Tips {
    public static String addressHint = "Type the street, then the city and state, or the zip.";
}
