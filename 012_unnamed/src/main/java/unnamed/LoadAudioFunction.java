package unnamed;

/**
 * loadAudio(url): reads the sound into the cache and the store.
 */
public final class LoadAudioFunction extends Function {

	public LoadAudioFunction() {
		super("loadAudio()");
	}

	public final Function evaluate(CommandCall execution) throws CommandException {
		try {
			CommandCall args = (CommandCall) execution.pop();
			ObjectCache.get(ScriptEngine.evaluateString(args));
			return new CommandResult();
		} catch (Exception e) {
			throw new CommandException(execution.position);
		}
	}
}
