/*
 * Cycles through the frames on a thread of its own, one step per tick at frameRate ticks a second,
 * refreshing the page after each step; paint draws the current frame at the top left.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames shown in turn, frameRate a second, while started.
 */
public class ImageAnimation extends Component implements Runnable {
    public int frameRate = 1;
    private Image[] frames;
    private int frame;
    private volatile Thread runner;

    public ImageAnimation(Image[] frames) {
        this.frames = frames;
    }

    public synchronized void start() {
        runner = new Thread(this);
        runner.start();
    }

    public synchronized void stop() {
        runner = null;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public void reset() {
        frame = 0;
    }

    public void run() {
        // The loop ends once stop clears runner or a later start replaces it, so only the newest
        // thread keeps advancing.
        while (runner == Thread.currentThread()) {
            frame = (frame + 1) % frames.length;
            BasePage.refresh();
            try {
                // E.g. frameRate 4 sleeps 250 ms; a rate below 1 counts as 1.
                Thread.sleep(1000 / Math.max(1, frameRate));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public void paint(Graphics g) {
        if (frames[frame] != null) {
            g.drawImage(frames[frame], 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }
}
