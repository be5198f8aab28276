/*
 * Runs one queued request over a shared transfer and reports the result to a listener. execute
 * waits while the job is closed, then claims it as currentJob under queue.lock and pushes its
 * deadline forward. It can rebuild the payload from the response cache, then inits and runs the
 * transfer and stores the status byte it reads in the response entry. The finally block releases
 * the job, closes the streams, and calls onAdded for status 0 and onRemoved for anything else.
 * cancel is called from another thread and sets the flag that execute checks between steps.
 */
package unnamed;

public final class ConnectionTask implements WorkerTask {
    private SocketEndpoint request;
    private TripEventListener listener;
    protected byte[] payload;
    private RequestJob queue;
    private long timeoutMs;
    protected int requestId;
    private RouteTransaction requestKey;
    /**
     * Set only inside cancel, under queue.lock, and never cleared here. execute reads it between
     * steps, so a cancel stops the run at its next check and also suppresses the listener reports
     * in the finally block.
     */
    boolean cancelled = false;
    private int state = 0;
    private TimeoutSetting transport;
    private long startTime;
    private ResponseCache responseHandler;
    private EventLog logger;
    private AbstractTransfer connection;

    protected ConnectionTask(int id, RequestJob job, byte[] payload, TripEventListener entry, SocketEndpoint message, long timeout, RouteTransaction key, TimeoutSetting config, long timestamp, ResponseCache cache, EventLog eventLog) {
        requestId = id;
        queue = job;
        request = message;
        listener = entry;
        this.payload = payload;
        timeoutMs = timeout;
        requestKey = key;
        transport = config;
        startTime = timestamp;
        responseHandler = cache;
        logger = eventLog;
    }

    public final void execute() {
        // While the job is closed, wait in 2 s slices; each wake pushes the deadline forward by
        // timeoutMs so the waiting itself is not timed out. A cancelled task wakes one other
        // waiter and leaves the loop; the cancelled check below then returns.
        synchronized (queue.lock) {
            while (queue.closed) {
                try {
                    queue.lock.wait(2000L);
                } catch (Exception e) {
                }
                if (cancelled) {
                    queue.lock.notify();
                    break;
                }
                queue.deadline = System.currentTimeMillis() + timeoutMs;
            }
        }
        CachedEntry response = new CachedEntry(requestId, (byte) 5, requestKey, this);
        // Every timestamp starts at t1, so a phase that never runs adds nothing to the differences
        // logged later. delayMs is the time since startTime: a startTime of 1000 and a t1 of 1250
        // log 250.
        long t1 = System.currentTimeMillis();
        long t2 = t1;
        long t3 = t1;
        long t4 = t1;
        long t5 = t1;
        long delayMs = t5 - startTime;
        try {
            if (this.request.timeout == 3) {
                this.connection = this.queue.input;
            } else {
                this.connection = this.queue.output;
            }
            if (cancelled) {
                return;
            }
            // Checked again under the lock so that cancel cannot run between the check and the
            // claim on currentJob; cancel clears currentJob only while it still points to this
            // task.
            synchronized (queue.lock) {
                if (cancelled) {
                    return;
                }
                queue.deadline = System.currentTimeMillis() + timeoutMs;
                queue.currentJob = this;
            }
            t3 = System.currentTimeMillis();
            if (logger != null) {
                logger.log((byte) 2, (byte) 0, (short) 0, 0, new String[]{new StringBuffer().append("").append(delayMs).toString()});
            }
            // With a cache, the payload is rebuilt from it by requestId. A null result or an
            // exception ends the run quietly, but the finally block still releases the job and
            // reports the entry.
            if (responseHandler != null) {
                try {
                    payload = responseHandler.toBytes(requestId);
                    if (payload == null) {
                        return;
                    }
                } catch (Exception e) {
                    return;
                }
            }
            connection.init(payload, request, response, listener, queue, requestKey);
            t2 = System.currentTimeMillis();
            if (listener != null && !cancelled) {
                listener.onEvent((byte) 0, (byte) 100, requestKey);
            }
            if (listener != null && !cancelled) {
                listener.onEvent((byte) 1, (byte) 0, requestKey);
            }
            connection.execute();
            t4 = System.currentTimeMillis();
            if (listener != null && !cancelled) {
                listener.onEvent((byte) 1, (byte) 100, requestKey);
            }
            if (cancelled) {
                return;
            }
            try {
                // The status byte becomes the response flags, and the finally block treats 0 as
                // success. A failed read sets 14, and any earlier failure sets 15.
                byte status = connection.readByte();
                if (listener != null && !cancelled) {
                    listener.onEvent((byte) 5, (byte) 0, requestKey);
                }
                if (cancelled) {
                    return;
                }
                response.flags = status;
                t5 = System.currentTimeMillis();
            } catch (Exception e2) {
                if (logger != null) {
                    logger.log((byte) 0, (byte) 1, (short) 0, 0, new String[]{e2.toString()});
                }
                response.flags = 14;
                return;
            } finally {
                // Phase times are O for the open wait, W for init, S for execute and R for the
                // read. For example, t1 0, t3 5, t2 40, t4 300 and t5 320 log O:5 W:35 S:260 R:20.
                long openMs = t3 - t1;
                long writeMs = t2 - t3;
                long sendMs = t4 - t2;
                long receiveMs = t5 - t4;
                if (logger != null) {
                    logger.log((byte) 2, (byte) 2, (short) 0, 0, new String[]{new StringBuffer().append("O:").append(openMs).toString(), new StringBuffer().append("W:").append(writeMs).toString(), new StringBuffer().append("S:").append(sendMs).toString(), new StringBuffer().append("R:").append(receiveMs).toString()});
                }
            }
        } catch (Exception e3) {
            if (logger != null) {
                logger.log((byte) 0, (byte) 1, (short) 0, 0, new String[]{e3.toString()});
            }
            response.flags = 15;
        } finally {
            if (response.flags == 12) {
                queue.markClosed();
            }
            synchronized (queue.lock) {
                queue.currentJob = null;
            }
            if (connection != null) {
                this.connection.closeStreams();
            }
            if (!cancelled) {
                try {
                    // A listener that throws turns the status into 13 and is told once more,
                    // through onRemoved.
                    if (response.flags == 0) {
                        listener.onAdded(response);
                        if (transport != null) {
                        }
                    } else {
                        listener.onRemoved(response);
                    }
                } catch (Exception e4) {
                    response.flags = 13;
                    listener.onRemoved(response);
                }
            }
            if (listener != null && !cancelled) {
                listener.onEvent((byte) 5, (byte) 100, requestKey);
            }
            // retry after a pause when the connection was closed
            if (!cancelled && (response.flags == 12) && (responseHandler == null)) {
                try {
                    Thread.sleep(2000L);
                } catch (Exception e5) {
                }
                // The same object is queued again with its original startTime, so the delay logged
                // on the next run includes this attempt and the pause.
                queue.queue.enqueue(this, false);
            } else {
                state = 0;
                System.currentTimeMillis();
            }
        }
    }

    /**
     * Cancels the transfer first, outside the lock, so that a transfer blocked in execute can be
     * interrupted. It then sets the flag and gives up the job if this task still owns it. Repeated
     * calls do nothing.
     */
    public final void cancel() {
        if (!cancelled) {
            if (connection != null) {
                connection.cancel();
            }
            synchronized (queue.lock) {
                if (!cancelled) {
                    cancelled = true;
                }
                if (queue.currentJob == this) {
                    queue.currentJob = null;
                }
            }
        }
    }

    /**
     * True only after cancel; a run that finished normally still returns false.
     */
    public final boolean isDone() {
        return cancelled;
    }

    /**
     * Unlike cancel, this also reports the request to the listener as removed, with code 2.
     * execute's finally block skips its own report once the task is cancelled, so this is the only
     * report. Returns early if already cancelled.
     */
    public final void abort() {
        if (cancelled) {
            return;
        }
        cancel();
        CachedEntry response = new CachedEntry(requestId, (byte) 2, requestKey, this);
        listener.onRemoved(response);
    }
}
