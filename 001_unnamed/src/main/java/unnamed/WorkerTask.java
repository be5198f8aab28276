/*
 * Contract for a unit of work that can run, be cancelled and report completion.
 */
package unnamed;

public interface WorkerTask
{
    public void execute();
    public void cancel();
    public boolean isDone();
}
