package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The progress popup of a running request. Clear or the right soft key sends the cancel code to
 * the handler; 65556 tells it that the request is done.
 */
public final class DelayedScreen extends Component {
    private ProgressView progress;
    private EventHandler handler;
    private int cancelCode;
    public boolean done;

    public DelayedScreen(ProgressView progress, EventHandler handler, ErrorListener errorListener, int cancelCode) {
        super(false);
        this.progress = progress;
        this.handler = handler;
        this.cancelCode = cancelCode;
        ui = progress;
        Size size = progress.layout(this);
        Rect screen = Display.current.bounds;
        bounds.set(screen.centerX() - size.width / 2, screen.centerY() - size.height / 2, size.width, size.height);
    }

    public final boolean handleCommand(int id, Object args) {
        switch (id) {
            case 65556:
                done = true;
                return true;
            case 65536:
            case 65543:
                return handler.handleEvent(cancelCode, this);
            default:
                return false;
        }
    }

    public final void paint(Graphics g) {
        if (!done) {
            progress.paint(g, this);
        }
    }
}
