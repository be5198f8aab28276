/*
 * A Runner built from a condition and a function name, adding no behaviour.
 */
package unnamed;

public final class NamedAction extends Runner {

	public NamedAction(Comparison condition, String functionName) {
		super(condition, functionName);
	}

}
