package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws an animated image from a horizontal strip of frames.
 */
public final class AnimatedImage {
    
    /**
     * The frames.
     */
    private final Image image;

    /**
     * Image drawn beneath the frames.
     */
    private final Image overlay;

    /**
     * The width of each frame in pixels.
     */
    private final int frameWidth;

    /**
     * The x-coordinate of the center of each frame in pixels.
     */
    private final int x;
    
    /**
     * The y-coordinate of the center of each frame in pixels.
     */
    private final int y;
   
    /**
     * The currently displaying frame.
     */
    private int frame;

    /**
     * The millisecond when the last frame change occurred.
     */
    private long lastFrameTime;

    /**
     * The delay between frames in milliseconds.
     */
    private final long frameDelay;

    /**
     * Constructs a new AnimatedImage.
     *
     * @param image the frames of the image.
     * @param overlay an image drawn before each frame, or null.
     * @param imageCount the number of frames of image.
     * @param x the x-coordinate of the center of each frame in pixels.
     * @param y the y-coordinate of the center of each frame in pixels.
     * @param frameDelay the delay between frames in milliseconds.
     */
    public AnimatedImage(
        Image image,
        Image overlay,
        int imageCount,
        int x,
        int y,
        int frameDelay) {
        this.image = image;
        this.overlay = overlay;
        // Integer division. A 120-pixel strip with imageCount 4 gives 30-pixel frames, and
        // imageCount 0 throws ArithmeticException.
        this.frameWidth = image.getWidth() / imageCount;
        this.x = x;
        this.y = y;
        this.frameDelay = frameDelay;
        reset();
    }
    
    /**
     * Rewinds the image to the initial frame.
     */
    public final void reset() {
        frame = 0;
        // With lastFrameTime 0, the first draw at any time of frameDelay or later advances at
        // once. Frame 0 stays on screen only while currentTime is below frameDelay.
        lastFrameTime = 0;
    }

    /**
     * Draws the next frame of the image.
     * 
     * @param dest the graphics to draw on.
     * @param currentTime the current time in milliseconds.
     */
    public final void draw(
        Graphics dest,
        long currentTime) {
        // Advances at most one frame per draw, however much time has passed.
        if (currentTime - lastFrameTime >= frameDelay) {
            lastFrameTime = currentTime;
            ++frame;
            // Wraps when the frame's right edge would pass the strip width. With 30-pixel frames in
            // 120 pixels, frame 4 would end at 150, so frame 0 is shown next.
            if (frameWidth * (frame + 1) > image.getWidth()) {
                frame = 0;
            }
        }
        // The overlay is drawn first so the frame appears on top of it. Both are centered on the
        // same point.
        if (overlay != null) {
            dest.drawImage(overlay, x, y, Graphics.HCENTER | Graphics.VCENTER);
        }
        dest.drawRegion(
            image,
            frameWidth * frame,
            0,
            frameWidth,
            image.getHeight(),
            Sprite.TRANS_NONE,
            x,
            y,
            Graphics.HCENTER | Graphics.VCENTER);
    }
}
