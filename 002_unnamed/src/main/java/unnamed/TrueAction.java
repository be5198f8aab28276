package unnamed;

/**
 * Always returns true.
 */
public final class TrueAction implements Action {
	public boolean execute() {
		// This returns true on every call and has no side effects.
		return true;
	}
}
