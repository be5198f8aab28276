package unnamed;

/**
 * A command on the page snapshot that snapShot() keeps.
 */
public class ActionCommand extends Function {

	private static Device snapshot = new Device((byte[]) null);

	public ActionCommand(String name) {
		super(name);
	}

	public static Device snapshot() {
		return snapshot;
	}
}
