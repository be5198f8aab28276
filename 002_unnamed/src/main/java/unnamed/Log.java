/*
 * Keeps an in-memory log: the last five accepted messages newest first, a total count, and a flag
 * that stays set until cleared. A null filter accepts everything. Exceptions are logged as the
 * context, a space and the exception's toString().
 */
package unnamed;

public final class Log {
      private static LogFilter logFilter = null;
      private static final String[] recentMessages = new String[5];
      private static boolean loggedFlag = false;
      private static int messageCount = 0;
      
      public static synchronized void logException(String context, Throwable e) {
            String message;
            log(message = (new StringBuffer()).append(context).append(" ").append(e.toString()).toString());
      }
      
      public static synchronized void log(String message) {
            if(logFilter == null || logFilter.accept()) {
                  loggedFlag = true;
                  // The count keeps growing past five, while only the five newest texts are kept.
                  ++messageCount;

                  // shift older messages down, newest goes first
                  for(int i = recentMessages.length - 1; i > 0; --i) {
                        recentMessages[i] = recentMessages[i - 1];
                  }

                  recentMessages[0] = message;
            }
      }
      
      public static synchronized boolean isLogged() {
            return loggedFlag;
      }
      
      public static synchronized boolean clearLogged() {
            // Always returns false, the value of the assignment.
            return loggedFlag = false;
      }
      
      public static synchronized int getMessageCount() {
            return messageCount;
      }
      
      /**
       * Returns the live array itself; slots are null until five messages have been logged.
       */
      public static synchronized String[] getRecentMessages() {
            return recentMessages;
      }
      
      public static synchronized String getLastMessage() {
            return recentMessages[0];
      }
}
