package unnamed;

/**
 * Runs one animation at a time: steps it with the elapsed milliseconds until a step asks for no
 * further wait. A new animation first ends the running one at its end point (begin).
 */
public final class AnimationScheduler implements Runnable {
    private static AnimationScheduler instance;
    private ScrollAnimation running;
    private long started;

    public static AnimationScheduler getInstance() {
        if (instance == null) {
            instance = new AnimationScheduler();
        }
        return instance;
    }

    public final synchronized void schedule(ScrollAnimation animation) {
        if (running != null) {
            running.begin();
        }
        running = animation;
        started = System.currentTimeMillis();
        int wait = animation.step(0);
        Display.redraw();
        if (wait > 0) {
            new Thread(this).start();
        } else {
            running = null;
        }
    }

    public final void run() {
        int wait = 1;
        while (wait > 0) {
            ScrollAnimation animation;
            synchronized (this) {
                animation = running;
            }
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (this) {
                if (animation != running) {
                    return;
                }
                wait = animation.step((int) (System.currentTimeMillis() - started));
                if (wait <= 0) {
                    running = null;
                }
            }
            Display.redraw();
        }
    }
}
