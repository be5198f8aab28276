/*
 * Calls the launcher screen's startApp on a separate thread once started.
 */
package unnamed;

final class EngineThread extends Thread {
   private final LauncherScreen engine;

   EngineThread(LauncherScreen launcherScreen) {
      this.engine = launcherScreen;
   }

   public final void run() {
      this.engine.startApp();
   }
}
