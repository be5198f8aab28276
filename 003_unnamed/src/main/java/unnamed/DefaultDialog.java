package unnamed;

/**
 * A button that holds a value: a label with no icon.
 */
public final class DefaultDialog extends LabelItem {
    public Object value;

    public DefaultDialog(Component label, boolean checked) {
        super(null, label, Insets.NONE);
        setFocused(checked);
    }
}
