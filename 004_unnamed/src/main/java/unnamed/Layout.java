package unnamed;

/**
 * Places the widgets of a screen's content pane.
 */
public interface Layout {
    public void layout(Screen screen);
}
