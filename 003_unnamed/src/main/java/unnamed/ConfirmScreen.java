/*
 * A confirmation form with a title, a message shown as an image with text or as a heading, and
 * command keys; each of its two command ids dismisses the screen.
 */
package unnamed;

public final class ConfirmScreen extends FormScreen {
    public ConfirmScreen(final String title, final String text, final GlyphSheet glyphSheet, final String s3) {
        this.addDivider(ItemFactory.getCancelId(), 4, 1);
        this.setTitle(title, Resources.getFont("Font.smallWhite"), false);
        if (glyphSheet != null) {
            this.addImage(glyphSheet, 1, text, 0);
        } else {
            this.addHeading(text);
        }
        // The command on key 12 is offered only when s3 is non-empty.
        if (s3 != null && s3.length() > 0) {
            this.removeCommandKey(12, 65545);
        }
        this.addCommandKey(13, 65543);
    }

    /**
     * Both 65543 and 65545 only dismiss the screen; any other id returns false and is left
     * unhandled.
     */
    public final boolean handleCommand(final int id, final Object args) {
        switch (id) {
            case 65543:
                Display.dismiss(this);
                return true;
            case 65545:
                Display.dismiss(this);
                return true;
            default:
                return false;
        }
    }
}
