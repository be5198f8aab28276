package emailapp.widget;

/** The command menu that a form opens on its left soft key. */
public final class MenuPopup {

    private MenuPopup() {
    }

    /** Closes the open menu of the shown form. */
    public static void dismiss() {
        if (CanvasForm.instance != null) {
            CanvasForm.instance.setVisible(false);
        }
    }
}
