package unnamed;

/**
 * State shared by everything a screen lays out: its owner screen, size and flags.
 */
public class FormField {
    public Object owner;
    public boolean enabled = true;
    public boolean visible = true;
    public boolean focusable = true;
    public boolean selected;
    public boolean showing = true;
    public boolean highlighted;
    public int x;
    public int y;
    public int width;
    public int height;
}
