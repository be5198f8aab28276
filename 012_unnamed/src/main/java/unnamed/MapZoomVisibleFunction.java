package unnamed;

/**
 * mapZoomVisible(): whether the zoom control of the map shows.
 */
public final class MapZoomVisibleFunction extends Function {

	public MapZoomVisibleFunction() {
		super("mapZoomVisible()");
	}

	public final Function evaluate(CommandCall execution) throws CommandException {
		try {
			CommandCall args = (CommandCall) execution.pop();
			return new BooleanOption(MapZoomFunction.findMapWidget().hasSelectionChanged());
		} catch (Exception e) {
			throw new CommandException(execution.position);
		}
	}
}
