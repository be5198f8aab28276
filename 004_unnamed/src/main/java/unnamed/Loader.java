package unnamed;

/**
 * Keeps the loading screen moving: while a request is busy it repaints every 200 ms, until the
 * loading screen is stopped.
 */
public final class Loader implements Runnable {
    private LoadingScreen screen;

    public Loader(LoadingScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        while (LoadingScreen.isRunning(screen)) {
            if (LoadingScreen.getBusyCount(screen) > 0 && UiManager.getCurrentScreen() == screen) {
                UiManager.getInstance().nextFrame();
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
