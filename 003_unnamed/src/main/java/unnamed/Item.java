package unnamed;

/**
 * A focusable form item that can also be chosen: select (65542) checks it, or, in a FocusManager
 * group, makes it the group's choice.
 */
public class Item extends Component {
    public FocusManager manager;
    public Component group;
    public Object data;
    private boolean checked;

    public Item() {
        super(true);
    }

    public final void setFocused(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public final boolean isChecked() {
        return checked;
    }

    /** The panel that focuses this item is its group; LabelItem draws its focus frame then. */
    public void onFocus() {
        group = parent;
    }

    public final void setDismissed(boolean dismissed) {
        focusable = !dismissed;
    }

    public boolean handleCommand(int id, Object args) {
        if (id != 65542) {
            return false;
        }
        if (manager != null) {
            manager.setFocus(this, true);
        } else {
            setFocused(!checked);
        }
        return true;
    }
}
