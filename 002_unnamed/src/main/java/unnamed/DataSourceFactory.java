package unnamed;

import java.util.Vector;

/**
 * Provides pooled DataSource objects, one pool per protocol (0, 1 and 2).
 * A thread requesting a DataSource blocks if none is available.
 */
public final class DataSourceFactory {
  /**
   * The DataSource singleton.
   */
  private static DataSourceFactory INSTANCE = new DataSourceFactory();

  /**
   * The pools in which DataSources are stored, indexed by protocol.
   */
  private Vector[] pools = new Vector[3];

  private DataSourceFactory() {
    for (int i = 0; i < 3; ++i) {
      pools[i] = new Vector(0);
    }
  }

  /**
   * Returns the DataSourceFactory instance.
   */
  public static DataSourceFactory getInstance() {
    return INSTANCE;
  }

  /**
   * Returns the first available DataSource for a given scheme, waiting if
   * the pool is empty. The returned DataSource is given back with release().
   */
  public final AbstractDataSource acquire(int scheme) {
    AbstractDataSource ds;
    // The pool vector is both the lock and the wait/notify monitor. release must synchronize on
    // the same vector.
    synchronized (pools[scheme]) {
      while (pools[scheme].isEmpty()) {
        try {
          // wait on the pool to be filled
          pools[scheme].wait();
        } catch (InterruptedException e) {
          return acquire(scheme);
        }
      }

      ds = (AbstractDataSource) pools[scheme].firstElement();
      pools[scheme].removeElement(ds);
    }
    return ds;
  }

  /**
   * Puts an acquired DataSource back into its pool and wakes a waiting thread.
   */
  public final void release(AbstractDataSource source) {
    // Releasing null is ignored.
    if (source == null) {
      return;
    }

    // The source's own scheme field picks its pool, so it must be 0, 1 or 2.
    int scheme = source.scheme;
    synchronized (pools[scheme]) {
      pools[scheme].addElement(source);
      // One notify wakes one waiter, matching the single element just added.
      pools[scheme].notify();
    }
  }
  
  /**
   * Allocates readers for a certain URL scheme. Calling this method on the
   * same protocol more than once causes an IllegalStateException.
   *
   * @param scheme the scheme to initialize
   * @param count the number of DataSources to initialize
   */
  public final void setMaxConnections(int scheme, int count) {
    synchronized (pools[scheme]) {
      Vector pool = pools[scheme];

      // A pool that still holds sources rejects a second call.
      if (pool.size() != 0) {
        throw new IllegalStateException("DataSourceFactory.setMaxConnections "
            + "should only be called once per protocol.");
      }

      // A scheme outside 0 to 2 fails at pools[scheme] before reaching this switch. A count of 0
      // or less adds nothing, so acquire waits until something is released.
      switch (scheme) {
        case 0:
          for (int i = 0; i < count; ++i) {
            pool.addElement(new HttpFetcher());
          }
          break;

        case 1:
          for (int i = 0; i < count; ++i) {
            pool.addElement(new FileDataSource());
          }
          break;

        case 2:
          for (int i = 0; i < count; ++i) {
            pool.addElement(new JarDataSource());
          }
          break;
      }
    }
  }
}
