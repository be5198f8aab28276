package unnamed;

import java.util.Vector;

/**
 * Two FIFO queues, one for messages and one for player messages. Each uses its own Vector as its
 * monitor.
 */
public class AlertDisplay {
    
    /**
     * Stores the messages.
     */
    static private Vector messageQueue = new Vector(16);
    
    /**
     * Stores the player messages.
     */
    static private Vector playerQueue = new Vector(16);
    
    /**
     * Enqueues an object and notifies the queue's monitor.
     * 
     * @param q the queue to enqueue the target to.
     * @param target a non-null object.
     */
    public static void enqueue(Vector q, QueueItem target) {
        // Adding and notifying under the queue's lock means a waiter that saw the queue empty
        // cannot miss this item. notify wakes at most one waiting thread.
        synchronized (q) {
            q.addElement(target);
            q.notify();
        }
    }

    /**
     * Dequeues from a queue of Objects.
     * 
     * @param q the queue to dequeue from.
     * @return the first item on the queue, or null if empty
     */
    public static QueueItem dequeue(Vector q) {
        QueueItem ret = null;
        synchronized (q) {
            if (!q.isEmpty()) {
                ret = (QueueItem) q.firstElement();
                // Takes the oldest item. An empty queue returns null rather than blocking.
                q.removeElement(ret);
            }
        }

        return ret;
    }

    /**
     * Waits as specified by q.wait if the queue is empty.
     * 
     * @param q the queue to wait on.
     * @param millis how long to wait.
     */
    public static void awaitMessage(Vector q, long millis) {
        synchronized (q) {
            try {
                // Waits only if the queue is empty. The wait can still end with nothing queued,
                // after a timeout or a spurious wakeup, so the following dequeue may return null.
                // A millis of 0 waits without limit.
                if (q.isEmpty()) {
                    q.wait(millis);
                }
            } catch (InterruptedException e) {
                // The interrupt is logged and swallowed, and the thread's interrupted status is
                // cleared.
                Log.logException("MessageManager.awaitMessage()", e);
            }
        }
    }

    /**
     * Waits indefinitely only if the queue is empty.
     * 
     * @param q the queue to wait on.
     */
    public static void awaitMessage(Vector q) {
        synchronized (q) {
            try {
                if (q.isEmpty()) {
                    q.wait();
                }
            } catch (InterruptedException e) {
                Log.logException("MessageManager.awaitMessage()", e);
            }
        }
    }

    public static void postMessage(Message msg) {
        enqueue(messageQueue, msg);
    }

    public static Message nextMessage() {
        return (Message) dequeue(messageQueue);
    }

    public static void postPlayerMessage(PlayerMessage p) {
        enqueue(playerQueue, p);
    }

    public static PlayerMessage nextPlayerMessage() {
        return (PlayerMessage) dequeue(playerQueue);
    }

    public static void awaitPlayerMessage(long millis) {
        awaitMessage(playerQueue, millis);
    }

    public static void awaitPlayerMessage() {
        awaitMessage(playerQueue);
    }
}
