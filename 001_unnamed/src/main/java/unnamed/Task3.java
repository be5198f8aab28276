package unnamed;

/**
 * A unit of work that WorkerPool queues and hands out through dequeue.
 */
public interface Task3
{
    public void execute();
    public void cancel();
    public boolean isDone();
}
