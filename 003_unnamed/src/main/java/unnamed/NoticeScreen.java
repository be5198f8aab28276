/*
 * A centered pop-up notice that closes itself after three seconds or when it receives its result
 * code or 65542. Closing dismisses the screen and then, if a listener was given, passes it the
 * result code and payload. The closed flag, checked and set while holding the screen's lock, makes
 * this happen once even when the timer thread and a key press arrive together.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class NoticeScreen extends FormScreen implements Runnable {
    private EventHandler listener;
    private Object payload;
    private int resultCode;
    private boolean closed;

    /**
     * Both factory methods build an auto-closing notice; with no listener, closing only dismisses
     * it.
     */
    public static void showNotice(final String text) {
        Display.show(new NoticeScreen(text, null, null, 0, true));
    }

    public static void showNoticeWithListener(final String text, final EventHandler eventHandler, final Object payload, final int resultCode) {
        Display.show(new NoticeScreen(text, eventHandler, payload, resultCode, true));
    }

    private NoticeScreen(final String text, final EventHandler listener, final Object payload, final int resultCode, final boolean autoClose) {
        this.listener = listener;
        this.payload = payload;
        this.resultCode = resultCode;
        this.setLayout(new VerticalLayout());
        this.setBackground(new BevelBorder(33, 35, 36));
        this.painter = new ColorFill(34);
        final ParentRef parentRef;
        (parentRef = new ParentRef(text, Resources.getFont("Notice.font"), 1, true)).setColor(Resources.getColor(37));
        parentRef.setPadding(3, 3, 3, 3);
        this.add(parentRef, new ValueFlag(1));
        // Shrink the width by a fifth, then fit the height to the content and center on screen.
        this.bounds.width -= this.bounds.width * 20 / 100;
        this.layoutChildren();
        final Rect rect;
        // Only the grown content's y and height are copied back, so the reduced width set above is
        // kept before centering.
        this.getStyle().grow(rect = this.computeBounds());
        this.bounds.y = rect.y;
        this.bounds.height = rect.height;
        final Rect bounds2;
        this.setPosition((bounds2 = Display.current.bounds).centerX() - this.bounds.centerX(), bounds2.centerY() - this.bounds.centerY());
        if (autoClose) {
            new Thread(this).start();
        }
    }

    // Closes the notice automatically after three seconds.
    public final void run() {
        synchronized (this) {
            try {
                this.wait(3000L);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        // Sends the result code as if chosen, so the timeout takes the same close path as a key
        // press.
        this.handleCommand(this.resultCode, null);
    }

    public final boolean handleCommand(final int id, final Object args) {
        if (id != this.resultCode && id != 65542) {
            return false;
        }
        synchronized (this) {
            if (this.closed) {
                return true;
            }
            // Only the first caller gets past this check; a later timeout or key returns true
            // without dismissing or notifying again.
            this.closed = true;
        }
        Display.dismiss(this);
        if (this.listener != null) {
            this.listener.handleEvent(this.resultCode, this.payload);
        }
        return true;
    }

    public final void paint(final Graphics graphics) {
        this.getBackground().paint(graphics, this.bounds);
        super.paint(graphics);
    }
}
