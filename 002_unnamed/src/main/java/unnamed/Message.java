/*
 * Queue item that passes its type code to QueueItem; UiThread expects instances of TypedMessage.
 */
package unnamed;

public class Message extends QueueItem {
      public Message(int type) {
            super(type);
      }
}
