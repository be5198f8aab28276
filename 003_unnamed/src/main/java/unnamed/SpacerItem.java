package unnamed;

/**
 * Empty layout component of a fixed size.
 */
public final class SpacerItem extends Component
{
	/**
	 * It has no content and occupies only width by height at the origin.
	 */
	public SpacerItem(int width, int height) {
		super(false);
		this.bounds.set(0, 0, width, height);
	}

}
