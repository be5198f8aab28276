/*
 * Runs queued WorkerTasks on pool threads. enqueue appends a task under queueLock, then wakes the
 * first idle worker by notifying its wakeLock. dequeue hands out either the oldest task or, in
 * lifo mode, only the newest, discarding the rest. queueLock guards queue and running, and
 * idleLock guards idle. idle and idleLock are package-visible, while the other fields are private.
 */
package unnamed;

import java.util.Vector;

/**
 * A fixed set of PoolWorkers shares one task queue; threads start only in start.
 */
public final class WorkerPool
{
    private Vector   queue = new Vector();
    Vector idle   = new Vector();
    private Object   queueLock  = new Object();
    Object idleLock   = new Object();
    private Vector workers = new Vector ();
    /**
     * When true, dequeue returns the newest task and empties the queue.
     */
    private boolean      lifo;
    private boolean running = false;

    protected WorkerPool(int poolSize, boolean lifo, TimeoutSetting unused)
    {
        this.lifo = lifo;

        for(int i = 0;i < poolSize;++i)
        {
            // Creates the workers without threads; no task runs until start.
            PoolWorker worker = new PoolWorker(this);
            workers.addElement(worker);
        }
    }

    public final void start()
    {
        synchronized(queueLock)
        {
            // The running flag makes a repeated start a no-op. stop clears it, so a later start
            // starts new threads for the same workers.
            if(!running)
            {
                for(int i = 0;i < workers.size();++i)
                {
                    PoolWorker worker = (PoolWorker)workers.elementAt(i);
                    Thread t = new Thread(worker);
                    t.start();
                }
                running = true;
            }
        }
    }

    public final void stop()
    {
        synchronized(queueLock)
        {
            // Workers are stopped only while running. The flag is cleared either way, so the next
            // start creates fresh threads.
            if(running)
            {
                for(int i = 0;i < workers.size();++i)
                {
                    PoolWorker worker = (PoolWorker)workers.elementAt(i);
                    worker.stop();
                }
            }
            running = false;
        }
    }

    public final void clearQueue()
    {
        synchronized(queueLock)
        {
            // Besides dropping waiting tasks, this asks every worker to cancel the task it is
            // running.
            queue.removeAllElements();
            for(int i = 0;i < this.workers.size();++i)
            {
                // Cancel the worker's current task.
                PoolWorker worker = (PoolWorker)workers.elementAt(i);
                worker.cancelTask();
            }
        }
    }

    /**
     * Returns the queue length right after adding; for example, it returns 3 when two tasks were
     * already waiting.
     */
    public final int enqueue(WorkerTask task, boolean disposable)
    {
        PoolWorker worker = null;
        int        count  = 0;

        synchronized(queueLock)
        {
            queue.addElement(task);
            count = queue.size();
        }
        // queueLock is released before idleLock is taken, so enqueue never holds both.
        synchronized(idleLock)
        {
            if(idle.size() > 0)
            {
                worker = (PoolWorker)idle.elementAt(0);
                idle.removeElementAt(0);
            }
        }
        if(worker != null)
        {
            // Java's notify requires holding the object's monitor, or it throws
            // IllegalMonitorStateException. removeIdle then takes idleLock while wakeLock is still
            // held.
            synchronized(worker.wakeLock)
            {
                worker.wakeLock.notify();
                removeIdle(worker);
            }
        }
        return count;
    }

    protected final void removeIdle(PoolWorker worker)
    {
        synchronized(idleLock)
        {
            idle.removeElement(worker);
        }
    }

    public final WorkerTask dequeue()
    {
        WorkerTask task = null;
        synchronized(queueLock)
        {
            if(queue.size() > 0)
            {
                if(this.lifo)
                {
                    // For example, queue [A, B, C] returns C, and A and B are discarded.
                    task = (WorkerTask)queue.lastElement();
                    queue.removeAllElements();
                }
                else
                {
                    // For example, queue [A, B, C] returns A and leaves [B, C]. An empty queue
                    // returns null.
                    task = (WorkerTask)queue.firstElement();
                    queue.removeElementAt(0);
                }
            }
        }
        return task;
    }

    public final Vector copyQueue()
    {
        // A new Vector filled under the lock, so later queue changes do not alter it, though the
        // tasks themselves are shared.
        Vector result = new Vector();

        synchronized(queueLock)
        {
            for(int i = 0;i < this.queue.size();++i)
            {
                result.addElement(queue.elementAt(i));
            }
        }
        return result;
    }
}
