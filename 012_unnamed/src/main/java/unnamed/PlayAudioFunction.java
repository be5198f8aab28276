package unnamed;

/**
 * playAudio(url): plays the sound, reading it first when needed.
 */
public final class PlayAudioFunction extends Function {

	public PlayAudioFunction() {
		super("playAudio()");
	}

	public final Function evaluate(CommandCall execution) throws CommandException {
		try {
			CommandCall args = (CommandCall) execution.pop();
			ObjectCache.get(ScriptEngine.evaluateString(args)).play();
			return new CommandResult();
		} catch (Exception e) {
			throw new CommandException(execution.position);
		}
	}
}
