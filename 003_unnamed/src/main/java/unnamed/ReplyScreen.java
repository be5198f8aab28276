/*
 * Collects message text and sends it for an item. In direct mode, or when no listener is given,
 * the reply text is shown as a notice. Otherwise the reply is passed to the caller's listener and
 * this screen closes.
 */
package unnamed;

public final class ReplyScreen extends FormScreen implements MessageListener {
    private MessageListener listener;
    private int itemId;
    private boolean directMode;

    public ReplyScreen(MessageListener listener, int itemId, boolean directMode, String prompt,
            String initialText) {
        this.listener = listener;
        this.itemId = itemId;
        this.directMode = directMode;
        addDivider(ItemFactory.getCancelId(), 4, 1);
        setTitle(prompt, Resources.getFont("Font.small3"), true);
        addInput(initialText, "", 1, 1, 3, 300);
        removeCommandKey(152, 65649);
        addCommandKey(13, 65543);
    }

    public final boolean handleCommand(int stringId, Object data) {
        if (super.handleCommand(stringId, data)) {
            return true;
        }
        switch (stringId) {
            case 65543:
            case 65548:
                Display.close(this);
                return true;
            case 65649:
                if (validateInput()) {
                    String body = input.getText();
                    // The list flag is true exactly when a listener was given.
                    RequestFactory.sendPixMessage(itemId, directMode, listener != null, body, this);
                }
                return true;
            default:
                return false;
        }
    }

    public final void onMessage(int id, TokenReader reader) {
        if (directMode || listener == null) {
            String msg = reader.readString();
            // In this branch the screen stays open; only the forwarding branch closes it.
            Display.setBusy(this, false);
            NoticeScreen.showNotice(msg);
        } else {
            listener.onMessage(id, reader);
            Display.close(this);
        }
    }
}
