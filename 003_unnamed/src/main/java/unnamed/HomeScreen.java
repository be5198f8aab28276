/*
 * A soft-key command whose label and action follow the dirty flag of the app-wide selection. It
 * registers itself as the selection's listener and then sets its label. When dirty, executing it
 * requests statistics; otherwise it opens settings. Reply 55 shows a prompt whose event 65546
 * comes back here to request account information; reply 54 clears the dirty flag and shows a
 * notice.
 */
package unnamed;

public final class HomeScreen extends SoftKeyCommand implements EventHandler, MessageListener {
    public HomeScreen(String text, int soundIndex) {
        super(text, 42, soundIndex);
        ((AppController) AppBase.instance).selection.listener = this;
        updateTitle();
    }

    public final void execute() {
        if (((AppController) AppBase.instance).selection.dirty) {
            RequestFactory.requestPixStats(0, this);
        } else {
            Display.push(new SettingsScreen());
        }
    }

    public final boolean handleEvent(int id, Object args) {
        switch (id) {
            case 65546:
                RequestFactory.requestAccountInfo(this);
                return true;
            case 65676:
                // Event 65676 refreshes the label so that it matches the current dirty flag.
                updateTitle();
                return true;
            default:
                return false;
        }
    }

    public final void onMessage(int id, TokenReader reader) {
        if (id == 55) {
            String message = reader.readString();
            MessageLog.showWithListener(message, this, 65546, 65547, 65547);
        } else if (id == 54) {
            ((AppController) AppBase.instance).selection.setDirty(false);
            String message = reader.readString();
            NoticeScreen.showNotice(message);
        }
    }

    private void updateTitle() {
        int messageId;
        // Property 171 is shown while the selection is dirty and 170 otherwise.
        if (((AppController) AppBase.instance).selection.dirty) {
            messageId = 171;
        } else {
            messageId = 170;
        }
        label = AppUtil.getPropertyById(messageId);
    }
}
