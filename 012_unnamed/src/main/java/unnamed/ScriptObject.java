package unnamed;

/**
 * A script value that stands for a program object (document, node, array).
 */
public abstract class ScriptObject extends BaseCommand {

	public abstract Object stringValue();

	public Object getValue() {
		return stringValue();
	}
}
