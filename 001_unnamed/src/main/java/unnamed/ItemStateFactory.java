/*
 * Lazily creates one shared instance using double-checked locking on a static lock. The two
 * creation methods are static and build a new ItemState on each call, without using that instance.
 */
package unnamed;

public final class ItemStateFactory {
   private static ItemStateFactory factory;
   private static Object lock = new Object();

   public static ItemStateFactory getInstance() {
      if(factory == null) {
         synchronized(lock) {
            if(factory == null) {
               factory = new ItemStateFactory();
            }
         }
      }

      return factory;
   }

   private ItemStateFactory() {
   }

   public static ItemState createItemState() {
      return new ItemState();
   }

   public static ItemState createItemStateFrom(TxNode node, EzFactory ezFactory, ReplyFactory replyFactory) {
      return new ItemState(node, ezFactory, replyFactory);
   }
}
