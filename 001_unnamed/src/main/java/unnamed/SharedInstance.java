/*
 * Lazily creates one shared RequestFactory with double-checked locking; the outer null check skips
 * the lock once it exists.
 */
package unnamed;

public final class SharedInstance {
  private static RequestFactory instance = null;
  private static Object lock = new Object();

  private SharedInstance() {
  }

  public static RequestFactory getInstance() {
    if (instance == null) {
      synchronized(lock) {
        if (instance == null) {
          instance = new RequestFactory();
        }
      }
    }
    return instance;
  }
}
