package unnamed;

public final class FontFactory
{

	/**
	 * Loads the image resource with the given id
	 * 
	 * @param id
	 *            resource ID
	 * @param size
	 *            requested size
	 * 
	 * @return loaded image
	 */

	public static RouteHost create(int id, int size)
	{
		// Delegates to the main controller with the shared resource bundle; size is passed
		// unchanged.
		return AppServices.getMainController().loadStyledResource(id, size, AppContext.getResources());
	}

}
