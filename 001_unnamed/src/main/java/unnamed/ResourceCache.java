package unnamed;

public final class ResourceCache
{
  private static int[] ICON_IDS = {
    1, 1, 1, 1, 1, 1, 1, 1, 1 };
  private static boolean[] ICON_FLAGS = {
    false, false, false, false, false, false, false, false, false };
  private static WorkerPool[] iconCache = new WorkerPool[ICON_IDS.length];

  /**
   * Lazy creation, re-checked under AppServices.lock, so each slot is created and started at
   * most once. i must be 0 to 8.
   */
  public static WorkerPool getIcon(int i)
  {
    if (iconCache[i] == null) {
      synchronized (AppServices.lock) {
        if (iconCache[i] == null) {
          AppServices.getSharedFactory();
          iconCache[i] = SharedFactory.createConfig(ICON_IDS[i], ICON_FLAGS[i]);
          iconCache[i].start();
        }
      }
    }
    return iconCache[i];
  }

  /**
   * Stops started entries but leaves them in the array, so later getIcon calls return the stopped
   * instance.
   */
  public static void clearIcons() {
    for (int i = 0; i < iconCache.length; i++)
      if (iconCache[i] != null)
        iconCache[i].stop();
  }
}
