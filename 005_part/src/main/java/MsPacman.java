import javax.microedition.midlet.MIDlet;

import stubs.p005.AppStore;

/**
 * Start of the game: sets up the shared state in SystemData (store and settings, sound, game
 * settings), shows the GameCanvas and starts its thread. Whether the full version is paid for is
 * asked of the app store; until then the game runs as its trial.
 */
public class MsPacman extends MIDlet {
  public AppStore appStore = new AppStore();
  private GameCanvas canvas;

  protected void startApp() {
    if (canvas != null) {
      return;
    }
    SystemData.midlet = this;
    SystemData.paused = false;
    SystemData.trialMode = !appStore.isPaid("MsPacman");
    SystemData.store = new DataStorage();
    SystemData.store.loadSettings();
    SystemData.sound = new Sound();
    SystemData.gameSettings = new GameSettings((short) 0);
    canvas = new GameCanvas();
    new Thread(canvas).start();
  }

  protected void pauseApp() {
    canvas.pauseGame();
  }

  protected void destroyApp(boolean unconditional) {
    canvas.stopped = true;
    SystemData.store.saveSettings();
  }

  /** Asks the app store for the full version; the trial ends only when it answers paid. */
  public void buyFullVersion() {
    if (appStore.buy("MsPacman")) {
      SystemData.trialMode = false;
    }
  }
}
