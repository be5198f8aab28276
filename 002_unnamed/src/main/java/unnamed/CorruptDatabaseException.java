package unnamed;

import java.io.IOException;

/**
 * The song database on the card cannot be read as a database; DatabaseMenu asks for a rebuild.
 */
public final class CorruptDatabaseException extends IOException {
    public CorruptDatabaseException(String message) {
        super(message);
    }
}
