package unnamed;

/**
 * The empty result of a statement or call; its value is null.
 */
public final class CommandResult extends BaseCommand {

	public final Object getValue() {
		return null;
	}

	public final Function evaluate(CommandCall execution) {
		return this;
	}
}
