package unnamed;

/**
 * A Runner built from a comparison and a function name, adding nothing to it.
 */
public final class NamedAction extends Runner {

	public NamedAction(Comparison data, String functionName) {
		super(data, functionName);
	}

}
