package unnamed;

/**
 * removeImage(url): drops the image from the cache.
 */
public final class RemoveImageFunction extends Function {

	public RemoveImageFunction() {
		super("removeImage()");
	}

	public final Function evaluate(CommandCall execution) throws CommandException {
		try {
			CommandCall args = (CommandCall) execution.pop();
			ImageCache.removeImage(new ResourceLocator(ScriptEngine.evaluateString(args), false).getName());
			return new CommandResult();
		} catch (Exception e) {
			throw new CommandException(execution.position);
		}
	}
}
