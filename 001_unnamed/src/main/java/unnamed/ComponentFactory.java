/*
 * Keeps one shared ComponentFactory, created lazily under a lock after an unlocked null check. It
 * also offers a static helper that builds a RecordCache from the four parts its caller supplies.
 */
package unnamed;

public final class ComponentFactory
{
   private static ComponentFactory instance;
   private static Object lock = new Object();
   protected ComponentFactory()
   {
   }

   public static ComponentFactory getInstance()
   {
      if(instance == null)
         synchronized(lock)
         {
            if(instance == null)
               instance = new ComponentFactory();
         }
      return instance;
   }

   public static RecordCache createSession(ResourceProvider provider, TimeoutSetting pingFrequency, PersistentRecordCache offlineCache, ProfileStore profileStore)
   {
      return new RecordCache(provider, pingFrequency, offlineCache, profileStore);
   }
}
