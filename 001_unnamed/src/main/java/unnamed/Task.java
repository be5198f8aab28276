package unnamed;

/**
 * A unit of work run against an item container.
 *
 */
public abstract class Task {

    /**
     * Performs a task.
     *
     * @param listener reference to surrounding objects
     */
    public abstract void run(ItemContainer listener);
}
