/*
 * Settings action that asks for confirmation before wiping the app's stored data. run shows a
 * warning screen whose second action is resetAction. When that action runs, it stops playback,
 * pauses, deletes the remix folders under both the card root and the private root, and then shows
 * a success or failure alert.
 */
package unnamed;

import java.io.IOException;

public final class ResetApplicationItem extends ActionItem {
    public ResetApplicationItem(GameMenuCanvas owner, String label) {
        super(owner, label);
    }

    @Override // ActionItem
    public final void run() {
        Action resetAction = new Action() {
            @Override // Action
            public final boolean execute() {
                String alertText;
                // Playback is stopped and a 250 ms pause follows before anything is deleted; an
                // interrupt only shortens the pause.
                PlaybackControl.getInstance().stop();
                try {
                    Thread.currentThread();
                    Thread.sleep(250L);
                } catch (InterruptedException e) {
                }
                try {
                    // If deleting the card folder throws, the private folder is not attempted and
                    // the failure alert is shown instead.
                    FileSystem.delete(new StringBuffer().append(FileSystem.cardRoot).append("mspot/remix/").toString());
                    FileSystem.delete(new StringBuffer().append(FileSystem.privateRoot).append("mspot/remix/").toString());
                    alertText = new StringBuffer().append("Reset Application\n\n").append("The application has been successfully reset. You will need to pair your handset with your PC again before remote music will be available. You must restart the application before continuing.").toString();
                } catch (IOException e2) {
                    Log.logException("Reset Application", e2);
                    alertText = new StringBuffer().append("Reset Failed\n\n").append("The application could not be completely reset. Please remove and reinsert your memory card, then try resetting the application again.").toString();
                }
                // The result alert has no parent and only an OK action, and its text tells the
                // user to restart the app.
                RemixScreen alert = new WrappedTextMenuItem("Alert", alertText, 2, Action.OK, 64, Action.NONE, null);
                ScreenManager.getInstance().popScreen(alert);
                return false;
            }
        };
        // The warning pairs Action.CANCEL with resetAction and uses this item's parent as its own
        // parent.
        RemixScreen confirmScreen = new WrappedTextMenuItem("Alert", new StringBuffer().append("Reset Application\n\n").append("WARNING: Reset Application removes all music files downloaded by this application and resets files and folders on the data storage card. This will require the entry of a new validation code into your PC in order to transfer files. If you would like to pair your handset with a new PC, you must reset the application first. You must have a connection to the network available before proceeding.\n\nAre you sure that you want to reset the application?").toString(), 8, Action.CANCEL, 32, resetAction, super.parent);
        ScreenManager.getInstance().popScreen(confirmScreen);
    }
}
