/*
 * Plays a frame-by-frame animation whose script is a "|"-separated token stream held in a byte
 * array. start reads the header and then calls run, which uses advanceFrame to read one frame
 * record and asks for a repaint, either at once or after that frame's delay on a new thread. paint
 * draws the current frame and queues run again through callSerially, so paint and run alternate
 * until every frame has been read. finishIfDone then stops the reader and moves state from 2 to 4,
 * telling the listener. setBounds must be called before start, because start and drawFrame both
 * read bounds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Animation extends ViewBase implements Runnable {
    private Event listener;
    private TokenReader reader;
    private ViewBase child;
    private byte[] data;
    private Rect bounds;

    /**
     * Index passed to Resources.getColor for the background that paint fills before the first
     * frame.
     */
    private int displayType;

    /**
     * 1 after construction, 2 once started, 4 when finished; getPreferredHeight reports it, and
     * start does nothing once it reaches 4.
     */
    private int state;
    private int frameCount;
    private int duration;
    private int frameWidth;
    private int totalFrames;
    private int currentFrame;
    private int imageIndex;
    private int offsetX;
    private int offsetY;
    private int delay;
    private boolean hasOverlay;
    private boolean tiled;
    private boolean outOfBounds;

    public static ViewBase create(byte[] data, int displayType) {
        return new Animation(data, displayType);
    }

    private Animation(byte[] data, int displayType) {
        this.data = data;
        this.displayType = displayType;
        child = null;
        reader = null;
        state = 1;
    }

    public final void start() {
        // A non-null reader means playback is running and state 4 means it has finished, so a
        // second call to start never restarts or replays the animation.
        if (state != 4 && reader == null) {
            reader = new TokenReader(data, "|");
            frameCount = reader.readInt();
            int width = reader.readInt();
            int height = reader.readInt();
            duration = reader.readInt();
            frameWidth = reader.readInt();
            totalFrames = reader.readInt();
            // The seventh integer and a string in the header are read only to move the reader past
            // them to the first frame record.
            reader.readInt();
            reader.readString();
            child = null;
            // If the header's width or height is larger than the bounds, drawFrame draws only the
            // single fallback glyph.
            outOfBounds = bounds.width < width || bounds.height < height;
            // Starts at -1 so that the advanceFrame call inside run moves to frame 0 and reads its
            // record.
            currentFrame = -1;
            delay = 0;
            // With zero frames, run reaches finishIfDone while state is still 1, so nothing
            // happens there; completion comes from the run that the next paint queues.
            run();
            setState(2);
        }
    }

    public final void stop() {
        // Once the reader is null, advanceFrame reads no more records and paint stops filling the
        // background.
        reader = null;
        if (child != null) {
            child.stop();
            child = null;
        }
    }

    public final void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    public final void paint(Graphics graphics) {
        // The background is filled only before frame 1 and only while playing, so later frames are
        // drawn over earlier ones.
        if (currentFrame <= 0 && reader != null) {
            Color background = Resources.getColor(displayType);
            graphics.setColor(background.rgb);
            graphics.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
        }
        drawFrame(graphics);
        // Each paint queues run, which reads the next frame and asks for a repaint after its
        // delay, waited on a separate thread. Once run stops repainting, the loop ends.
        Display.display.callSerially(this);
    }

    /**
     * Returns the playback state (1, 2 or 4), not a pixel height.
     */
    public final int getPreferredHeight() {
        return state;
    }

    private void setState(int newState) {
        state = newState;
        if (listener != null) {
            // The listener receives 0 for every change, so the arguments alone do not tell it
            // which state was entered.
            listener.handleStateChange(this, 0);
        }
    }

    public final void handleEvent(Event listener) {
        this.listener = listener;
    }

    /**
     * Each call moves on by one frame. For example, a delay of 100 starts a thread that sleeps 100
     * ms and then repaints, while a delay of 0 repaints at once; once past the last frame, the
     * call finishes the animation.
     */
    public final void run() {
        advanceFrame();
        if (currentFrame >= totalFrames) {
            finishIfDone();
            return;
        }
        // The delay is copied into a final local because the anonymous thread needs a final value,
        // and delay changes when the next record is read.
        if (delay > 0) {
            final int wait = delay;
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(wait);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Display.canvas.repaint();
                }
            }).start();
            return;
        }
        Display.canvas.repaint();
    }

    private void drawFrame(Graphics graphics) {
        int drawX;
        int drawY;
        GlyphSheet glyphs;
        // Fallback path: currentFrame is pushed to the end so that the next run finishes the
        // animation, and the glyph chosen by the first header value is centred on bounds.getX(),
        // getY().
        if (outOfBounds || totalFrames == 0) {
            currentFrame = totalFrames;
            glyphs = GlyphSheet.get(frameCount);
            drawX = bounds.getX() - glyphs.getWidth() / 2;
            drawY = bounds.getY() - glyphs.getHeight() / 2;
        } else {
            // Before the first record has been read, or after the last one, nothing is drawn.
            if (currentFrame < 0 || currentFrame >= totalFrames) {
                return;
            }
            if (hasOverlay) {
                Display.canvas.screen.getBorder().paint(graphics, bounds);
            }
            glyphs = GlyphSheet.get(imageIndex);
            // Halves of the header's duration and frameWidth act as centring offsets, and the
            // frame's offsets are added. For example, getX 60, duration 40 and offsetX 5 give
            // drawX 45.
            drawX = bounds.getX() - duration / 2 + offsetX;
            drawY = bounds.getY() - frameWidth / 2 + offsetY;
            if (tiled) {
                int w = glyphs.getWidth();
                int h = glyphs.getHeight();

                // Tiles are aligned to drawX and drawY. With w 16 and drawX 40, startCol is 2, the
                // remainder 8 raises it to 3, and startX becomes 40 - 48 = -8; with drawX 32 the
                // remainder is 0 and startX is 0.
                int startCol = drawX / w;
                int startRow = drawY / h;
                if (drawX % w > 0) {
                    startCol++;
                }
                if (drawY % h > 0) {
                    startRow++;
                }

                // step back to the first tile position left of and above the area
                int startX = drawX - w * startCol;
                int startY = drawY - h * startRow;

                // Tiles are drawn with anchor 20 (TOP|LEFT) from startX and startY until x and y
                // reach bounds.width and bounds.height.
                for (int y = startY; y < bounds.height; y += h) {
                    for (int x = startX; x < bounds.width; x += w) {
                        graphics.drawImage(glyphs.image, x, y, 20);
                    }
                }
                return;
            }
        }
        graphics.drawImage(glyphs.image, drawX, drawY, 20);
    }

    private void finishIfDone() {
        // Only a running animation (state 2) finishes, so a call during start's first run, while
        // state is 1, is ignored.
        if (state == 2) {
            stop();
            setState(4);
        }
    }

    private void advanceFrame() {
        try {
            currentFrame++;
            // Each frame record is six values in this order. After stop the counter still rises,
            // but nothing more is read.
            if (currentFrame < totalFrames && reader != null) {
                imageIndex = reader.readInt();
                offsetX = reader.readInt();
                offsetY = reader.readInt();
                delay = reader.readInt();
                hasOverlay = reader.readBoolean();
                tiled = reader.readBoolean();
            }
        } catch (Exception e) {
            // If a read fails, the error is printed and the fields keep the previous frame's
            // values.
            e.printStackTrace();
        }
    }
}
