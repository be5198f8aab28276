package unnamed;

public final class DefaultLayer extends AbstractContainer {
	/**
	 * Adds nothing to AbstractContainer and passes its arguments straight through.
	 */
	public DefaultLayer(int id, Window screenManager) {
		super(id, screenManager);
	}
}
