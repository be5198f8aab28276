package unnamed;

/** Command objects; events are matched against them by identity. */
public final class Strings {
	public static final String defaultCommand = new String("OK");
	public static final String enterCommand = new String("Enter");
}
