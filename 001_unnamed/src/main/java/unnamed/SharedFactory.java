/*
 * Holds a singleton and one shared TaskQueueRunner, each created on first use under a shared lock,
 * with a second null check inside the lock.
 */
package unnamed;

public final class SharedFactory
{
	private static SharedFactory instance;
	private static TaskQueueRunner provider;
	private static Object lock=new Object();
	
	public static SharedFactory getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance=new SharedFactory();
				}
			}
		}
		return instance;
	}
	
	private SharedFactory(){};
	public static WorkerPool createConfig(int type,boolean enabled) {
		return new WorkerPool(type,enabled,null);
	}
	
	/**
	 * The config matters only on the first call; later calls return the existing runner whatever
	 * config they pass.
	 */
	public final TaskQueueRunner getProvider(WorkerPool config) {
		if (provider == null) {
			synchronized (lock) {
				if (provider == null) {
					provider=new TaskQueueRunner(config); 
				}
			}
		}
		return provider;
	}
}
