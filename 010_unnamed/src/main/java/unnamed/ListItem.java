package unnamed;

/**
 * One row of a ListScreen: an action row (id is the command it sends), a line of text, or an
 * editable text field. A field's editor and options are the row itself: pendingText holds a
 * completion offered for it until applyText takes it.
 */
public class ListItem extends Field {
    public int id;
    public int kind;
    public String label;
    public String value = "";
    public String subtitle;
    public String hint;
    public boolean isTextField;
    public int maxLength = -1;
    public int type;
    public boolean required;
    public boolean mandatory;
    public boolean locked;
    public boolean editable = true;
    public boolean checked;
    public boolean multiLine;
    public int cursor;
    public String pendingText = "";
    public String completion = "";
    public int icon = -1;
    public int iconFocused = -1;
    public int flag;
    public ListItem editor = this;
    public ListItem options = this;

    public ListItem(String label, String value, int kind, int id) {
        this.label = label;
        this.value = value == null ? "" : value;
        this.kind = kind;
        this.id = id;
        height = 20;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setIcon(int icon, int iconFocused) {
        this.icon = icon;
        this.iconFocused = iconFocused;
    }

    /** Offers a completion shown after the typed text. */
    public void setValue(String completion) {
        this.completion = completion == null ? "" : completion;
    }

    public String getValue() {
        return value;
    }

    /** The editor's offered text. */
    public void setText(String text) {
        pendingText = text == null ? "" : text;
    }

    public void applyText(String text) {
        value = text == null ? "" : text;
        cursor = value.length();
    }

    /** Whether the field takes a space (its editable setting). */
    public boolean allowsSpace() {
        return editable;
    }

    public int caretPosition() {
        return cursor;
    }

    public String text() {
        return value;
    }

    /** Acts as if chosen: the owner screen sends this row's command. */
    public void activate() {
        if (owner instanceof PageScreen) {
            ((PageScreen) owner).send(id);
        }
    }

    /** The line the screen draws for this row. */
    public String line() {
        String shown = label == null ? "" : label.replace('@', ',');
        int mark = shown.indexOf("%%");
        if (mark >= 0) {
            String rest = shown.substring(mark + 2);
            shown = shown.substring(0, mark) + (rest.trim().length() > 0 ? " -" + rest : "");
        }
        if (isTextField) {
            String typed = value + completion;
            if (typed.length() == 0 && hint != null) {
                typed = "<" + hint + ">";
            }
            shown = shown + " " + typed + (pendingText.length() > 0 ? " [" + pendingText + "]" : "");
        } else if (subtitle != null) {
            shown = shown + " " + subtitle.replace('@', ',');
        }
        return shown;
    }
}
