/*
 * Script command that asks the application to load one resource source. The constructor builds
 * that source from the value of element 2 and leaves it null when the element or its value is
 * absent. evaluate loads it only for an empty load() call and otherwise throws a CommandException.
 */
package unnamed;

public final class LoadCommand extends BaseCommand {

	private ResourceSource source;
	public LoadCommand(ScriptEngine data) {
		ResourceSource hrefUrl = null;
		data.element(39);
		FocusState urlElement = data.element(2);
		String urlData = null;
		if(urlElement != null) {
			urlData = urlElement.value;
		}
		if(urlData != null) {
			hrefUrl = new ResourceSource(urlData);
		}
		source = hrefUrl;

	}
	public final Object getValue() {
		return toString();
	}
	public final Function evaluate(CommandCall value) throws CommandException {
		if(((String)value.getArgument()).equals("load()")) {
			if(ScriptEngine.isEmptyCall((CommandCall)value.getArgument())) {
				Application.current().load(source);
				return new CommandResult();
			}
			else {
				throw new CommandException(value.position);
			}
		} else {
			throw new CommandException(value.position);
		}
	}
}
