package unnamed;

/**
 * Tidies the text of an address that a reply brought: surrounding blanks are dropped.
 */
public final class StreetNameFormatter {

    public static void normalizeAddress(ErrorRecord record) {
        if (record.name != null) {
            record.name = record.name.trim();
        }
        if (record.location != null) {
            record.location = record.location.trim();
        }
    }
}
