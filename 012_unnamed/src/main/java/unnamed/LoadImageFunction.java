package unnamed;

/**
 * loadImage(url): reads the image into the cache and the store.
 */
public final class LoadImageFunction extends Function {

	public LoadImageFunction() {
		super("loadImage()");
	}

	public final Function evaluate(CommandCall execution) throws CommandException {
		try {
			CommandCall args = (CommandCall) execution.pop();
			ImageCache.getImage(ScriptEngine.evaluateString(args));
			return new CommandResult();
		} catch (Exception e) {
			throw new CommandException(execution.position);
		}
	}
}
