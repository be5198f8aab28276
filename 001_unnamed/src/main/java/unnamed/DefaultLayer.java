package unnamed;

public final class DefaultLayer extends ItemContainer3 {
	/**
	 * Adds nothing to ItemContainer3 and passes its arguments straight through.
	 */
	public DefaultLayer(int id, Window screenManager) {
		super(id, screenManager);
	}
}
