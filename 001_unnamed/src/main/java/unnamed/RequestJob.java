/*
 * Queues connection tasks on a worker pool and registers itself with the monitor taken from
 * config. submit builds a ConnectionTask for each request. reset aborts the current task once its
 * deadline has passed. getTicks, getInterval and setTicks expose its timing as a Timestamped.
 */
package unnamed;

import java.util.Vector;

public final class RequestJob implements Timestamped
{
	public ResourceProvider owner;
	protected WorkerPool queue;
	private ResourceSet config;
	private TaskQueueRunner monitor;
	
	protected boolean closed;
	protected Object lock=new Object();
	protected AbstractTransfer input,output;

	private TimeoutSetting timeoutSetting;
	/**
	 * Stays -1 until setTicks stores a value.
	 */
	private long lastTime=-1;
	protected ConnectionTask currentJob;
	protected long deadline;
	
	protected RequestJob(AbstractTransfer decoder, AbstractTransfer input, AbstractTransfer output, WorkerPool queue, ResourceProvider owner, ResourceSet config)
	{
		this.input=input;
		this.queue=queue;
		this.owner=owner;
		this.output=output;
		
		this.config=config;		
		if(config!=null)
		{
			timeoutSetting=config.getFont();
			monitor=config.getPalette();
			if(monitor!=null) monitor.enqueue(this);
		}
	}

	public final WorkerTask submit(int priority, byte[] payload, ResponseCache cache, TripEventListener callback, SocketEndpoint socket, long timeout, boolean relative, RouteTransaction context)
	{
		// The callback gets this first event before any checks, even when the request is later
		// dropped as a duplicate.
		if(callback!=null) callback.onEvent((byte)0,(byte)0,context);

		EventLog trace=null;
		if(config!=null) trace=config.getPainter();
		
		ConnectionTask task=new ConnectionTask(priority,this,payload,callback,socket,timeout,context,timeoutSetting,System.currentTimeMillis(),cache,trace);

		if(cache!=null)
		{
			// a request with the same id is already queued
			Vector queued=queue.copyQueue();
			for(int i=0; i<queued.size(); i++)
			{
				// Duplicates are judged by requestId against priority over a copy of the queue,
				// and only when a cache is given; the caller then receives null.
				if(((ConnectionTask)queued.elementAt(i)).requestId==priority) return null;
			}
		}

		queue.enqueue(task,false);
		return task;
	}
	
	public final long getTicks()
	{
		return currentJob!=null ? (1000):Long.MAX_VALUE;
	}
	
	public final long getInterval()
	{
		return lastTime;
	}

	public final void setTicks(long ticks)
	{
		lastTime=ticks;
	}

	public final void reset()
	{
		long dt=deadline-System.currentTimeMillis();
		// Example: a deadline of 5000 and a current time of 5200 give dt = -200, so an uncancelled
		// task is aborted.
		if(currentJob!=null && !currentJob.cancelled && dt<=0)
		{
			try
			{
				ConnectionTask toZap=currentJob;
				// The field is cleared before abort, so it no longer points at the task even if
				// abort throws.
				currentJob=null;
				toZap.abort();
			}
			catch(Throwable e){}
			return;
		}
	}
	
	public final void markClosed()
	{
		closed=true;
	}
}
