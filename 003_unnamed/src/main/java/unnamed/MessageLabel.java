/*
 * Pairs a FrameBox with small white text in a label item; while its dismissed field is true it
 * ignores commands and calls setDismissed again on each focus.
 */
package unnamed;

public final class MessageLabel extends LabelItem {
    private boolean dismissed;

    public MessageLabel(String text) {
        this(text, false);
    }

    private MessageLabel(String text, boolean dismissed) {
        super(new FrameBox(), new ParentRef(text, Resources.getFont("Font.smallWhite"), 0, true), Insets.NONE);
        this.dismissed = false;
        if (dismissed) {
            setDismissed(true);
        }
    }

    public final void onFocus() {
        super.onFocus();
        if (dismissed) {
            setDismissed(true);
        }
    }

    public final boolean handleCommand(int id, Object args) {
        if (dismissed) {
            return false;
        }
        return super.handleCommand(id, args);
    }
}
