package unnamed;

/**
 * Listener for changes of entries and for events.
 */
public abstract interface TripEventListener {

	/**
	 * Called when an entry changed.
	 *
	 * @param route The changed entry.
	 * @param isNavServer flag passed along with the change.
	 */
	public void onChanged(CachedEntry route, boolean isNavServer);

	/**
	 * Called when an entry was added.
	 *
	 * @param route The added entry.
	 */
	public void onAdded(CachedEntry route);

	/**
	 * Called when an entry was removed.
	 *
	 * @param route The removed entry.
	 */
	public void onRemoved(CachedEntry route);

	/**
	 * Handler operation to receive an event and respond to it.
	 *
	 * @param channel Channel number to distinguish the event sources.
	 * @param code Event referenced by a number.
	 * @param obj Data of the event.
	 */
    public void onEvent(byte channel, byte code, RouteTransaction obj);

}
