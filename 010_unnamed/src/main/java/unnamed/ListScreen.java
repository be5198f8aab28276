/*
 * Holds the page's rows in a vector with a focus index, and turns each key into a row edit or a
 * command passed to the inherited send, usually repainting afterwards. Key state for multi-tap and
 * the talk key is static, so every ListScreen shares it. paint draws the title, a window of rows
 * starting a few lines above the focus, any open suggestions under the focused row, then the
 * filter, tip, content and overlay.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The list screen every page builds: a title and rows (actions, lines, text fields), a soft key
 * command, an options menu, a filter field and suggestions under the focused field.
 * Keys: up/down move, fire acts (a field sends 1008), left soft sends the soft key command, right
 * soft sends back (2), '*' opens the options menu, the talk key '#' records on voice screens, typed characters edit the focused field (or the
 * filter) and send -100, clear (-8) deletes, right accepts a completion (-117). The keypad keys
 * type letters as a keypad phone does: the same key again within a second takes its next letter
 * in place of the last (multi-tap); a field's first letter, and every letter of a kind 3 field
 * (city and state codes), is a capital.
 */
public class ListScreen extends PageScreen {
    /**
     * Indexed by digit; each key's last character is the digit itself, so taps on '2' cycle a, b,
     * c, 2, then a again.
     */
    private static final String[] KEY_LETTERS = {" 0", ".,-'1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};
    private Vector rows = new Vector();
    private Vector menuLabels = new Vector();
    private Vector menuIds = new Vector();
    public String title = "";
    /**
     * Focused row; setIndex does not bound it, and item returns null outside the rows, which
     * keyPressed treats as no focused row.
     */
    public int index;
    public int softKey = -1;
    public int kind;
    public int layout;
    public int rowsShown;
    public int totalCount;
    public int currentIndex;
    public boolean hasHeader;
    public boolean hasMenu;
    public boolean hasFilter;
    public boolean sortable = true;
    public boolean framed = true;
    public boolean scrollable = true;
    public boolean wrap;
    public boolean filterEnabled;
    public String tipMessage;
    /**
     * Kept out of rows: typed keys edit it only when the focused row is not a text field, and
     * paint shows it only while filterEnabled.
     */
    public ListItem filter;
    public SuggestionList suggestions = new SuggestionList();
    public Container content = new Container();
    public Container items = content;
    /**
     * A value of -1 lets left and right fall through to completion and the later branches of
     * keyPressed.
     */
    private int previousCommand = -1;
    private int nextCommand = -1;
    /**
     * Static, so shared by every ListScreen: the key last pressed, reset to 0 on any release.
     */
    private static int pressedKey;
    /**
     * Digit key whose letter is pending for multi-tap; 0 once any other key is pressed or a typed
     * digit is rejected.
     */
    private static int tapKey;
    /**
     * When tapKey was set; a second press of that key counts as the same tap only under 1000 ms
     * later.
     */
    private static long tapTime;

    public ListScreen() {
        // Bounds are fixed at 176 by 180 from y 20, whatever the screen's size.
        content.setBounds(0, 20, 176, 180);
    }

    public ListScreen(boolean framed) {
        this();
        this.framed = framed;
    }

    public ListScreen(boolean framed, int kind) {
        this(framed);
        this.kind = kind;
    }

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setType(int kind) {
        setKind(kind);
    }

    public void setSelected(int command) {
        softKey = command;
    }

    public void setSoftKey(int command) {
        softKey = command;
    }

    public void setRows(int count) {
        rowsShown = count;
    }

    public void setVisibleRows(int count) {
        rowsShown = count;
    }

    public void setSpacing(int spacing) {
    }

    public void setPadding(int padding) {
    }

    /**
     * A which of 2 sets the left key's command; any other value sets the right key's.
     */
    public void setMode(int which, int command) {
        if (which == 2) {
            previousCommand = command;
        } else {
            nextCommand = command;
        }
    }

    /**
     * Every row builder ends here; setting owner lets ListItem.activate reach this screen's send,
     * and each add repaints.
     */
    private ListItem add(ListItem item) {
        item.owner = this;
        rows.addElement(item);
        repaint();
        return item;
    }

    public ListItem addItem(String label, int kind, int id) {
        return add(new ListItem(label, null, kind, id));
    }

    public ListItem addItem(int icon, int iconFocused, String label, int kind, int id) {
        ListItem item = addItem(label, kind, id);
        item.setIcon(icon, iconFocused);
        return item;
    }

    public void appendItem(String label, int kind, int id) {
        addItem(label, kind, id);
    }

    public void addPlainItem(int icon, int iconFocused, String label, int kind, int id) {
        addItem(icon, iconFocused, label, kind, id);
    }

    public void addSubtitleItem(int icon, int iconFocused, String label, int kind, int id, String subtitle) {
        addItem(icon, iconFocused, label, kind, id).subtitle = subtitle;
    }

    public void addItemWithSubtitle(int icon, int iconFocused, String label, int kind, int id, String subtitle) {
        addSubtitleItem(icon, iconFocused, label, kind, id, subtitle);
    }

    public Field addFieldItem(int icon, int iconFocused, String label, int kind, int id) {
        return addItem(icon, iconFocused, label, kind, id);
    }

    public void addButton(String label, int kind, int id, boolean wide) {
        addItem(label, kind, id);
    }

    public void addCommand(String label, int kind, int id) {
        addItem(label, kind, id);
    }

    public void addLine(String label, String value, int kind, int id) {
        addItem(label, kind, id).subtitle = value;
    }

    public void addDetailField(String label, String line1, String line2, int kind, int id) {
        addItem(label, kind, id).subtitle = line1 + " " + line2;
    }

    public void addInfoField(String label, String value, int kind, int id) {
        addLine(label, value, kind, id);
    }

    public void addCounted(String label, int count, int kind, int id) {
        addItem(label + " (" + count + ")", kind, id);
    }

    public void addSummary(String label, String text, int kind, int id) {
        addItem(text, kind, id);
    }

    public void addSummaryChoice(String label, String text, int kind, int id) {
        addSummary(label, text, kind, id);
    }

    public void addMulti(String label, String text, int kind, int id, Vector lines) {
        addSummary(label, text, kind, id);
        // Each extra line gets id -1 and is disabled, so move skips it and paint draws it grey.
        for (int i = 0; i < lines.size(); i++) {
            addItem((String) lines.elementAt(i), kind, -1).enabled = false;
        }
    }

    public ListItem addTextField(String label, String value, int kind, int maxLength) {
        // Text fields get id -1 unless set afterwards; a maxLength of 0 or below means no limit,
        // since keyPressed checks only positive limits.
        ListItem item = add(new ListItem(label, value, kind, -1));
        item.isTextField = true;
        item.maxLength = maxLength;
        item.cursor = item.value.length();
        return item;
    }

    public void addTextField(String label, String value, int kind) {
        addTextField(label, value, kind, -1);
    }

    public void addTextField(String label, String value, int kind, int maxLength, boolean suggest, int id) {
        addTextField(label, value, kind, maxLength).id = id;
    }

    public void addField(String label, String value, int kind, int maxLength) {
        addTextField(label, value, kind, maxLength);
    }

    public void addInput(String label, String value, int kind, int maxLength) {
        addTextField(label, value, kind, maxLength);
    }

    public void addSearchField(String label, String value) {
        // Replaces any earlier filter; it is not added to rows, so move and FIRE never reach it.
        filter = new ListItem(label, value, 4, -1);
        filter.isTextField = true;
    }

    public void setFilterEnabled(boolean enabled) {
        filterEnabled = enabled;
    }

    public String getFilterText() {
        return filter == null ? "" : filter.value;
    }

    public void addMenuItem(String label, int id, byte kind) {
        menuLabels.addElement(label);
        menuIds.addElement(new Integer(id));
    }

    public void setItemFlag(int flag, int id) {
        // Flags every row with this id, so duplicate ids all get the flag and an absent id changes
        // nothing.
        for (int i = 0; i < rows.size(); i++) {
            if (item(i).id == id) {
                item(i).flag = flag;
            }
        }
    }

    public ListItem item(int i) {
        return i >= 0 && i < rows.size() ? (ListItem) rows.elementAt(i) : null;
    }

    public ListItem getItem(int i) {
        return item(i);
    }

    public ListItem getField(int i) {
        return item(i);
    }

    public int size() {
        return rows.size();
    }

    public String valueOf(int i) {
        // i must name a row: outside the rows item returns null and this throws
        // NullPointerException; setItemText has the same precondition.
        return item(i).value;
    }

    public String textOf(int i) {
        return item(i).value;
    }

    public String getText(int i) {
        return textOf(i);
    }

    public String getFieldText(int i) {
        return textOf(i);
    }

    public void setItemText(int i, String text) {
        item(i).applyText(text);
        repaint();
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int i) {
        index = i;
        repaint();
    }

    public void focus(int i) {
        setIndex(i);
    }

    public int getCurrentIndex() {
        return index;
    }

    public void setCurrentIndex(int i) {
        setIndex(Math.max(0, i));
    }

    public void setDefaultIndex(int i) {
        setIndex(i);
    }

    public void selectItem(int i) {
        setIndex(i);
    }

    public ListItem getSelectedItem() {
        return item(index);
    }

    public ListItem currentField() {
        return item(index);
    }

    public SuggestionList currentInput() {
        return suggestions;
    }

    public void clearItems() {
        rows.removeAllElements();
        index = 0;
    }

    public void cleanup() {
        clearItems();
        finish();
    }

    public void refresh() {
        repaint();
    }

    public void showFailure(int code) {
        showMessage("Request failed (" + code + ").");
    }

    /** The menu of addMenuItem entries, opened with '*'. */
    private void openMenu() {
        String[] labels = new String[menuLabels.size()];
        int[] ids = new int[labels.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = (String) menuLabels.elementAt(i);
            ids[i] = ((Integer) menuIds.elementAt(i)).intValue();
        }
        showChoice(title, labels, ids);
    }

    private boolean usable(ListItem item) {
        return item != null && item.visible && item.enabled;
    }

    private void move(int step) {
        // Steps toward the end from the next row and stops at the first usable one; with none,
        // focus stays put, with no wrap. E.g. rows 0-3, focus 1, row 2 disabled: down lands on 3.
        for (int i = index + step; i >= 0 && i < rows.size(); i += step) {
            if (usable(item(i))) {
                index = i;
                return;
            }
        }
    }

    /**
     * The talk key goes to a timer listener: pressed starts, released ends a recording. A release
     * ends the key last pressed: MicroEmulator reports a shifted key's release (a capital, '*' or
     * '#' from the PC keyboard) by its unshifted character, and later presses of that key as
     * repeats, which count as presses unless the key is still held.
     */
    protected void keyReleased(int keyCode) {
        if (callback instanceof KeyListener) {
            ((KeyListener) callback).onRetryTimer(pressedKey);
        }
        // With pressedKey 0, a repeat of any key before the next press is handled as a press.
        pressedKey = 0;
    }

    protected void keyRepeated(int keyCode) {
        // A repeat of the key still held is ignored, so holding a key types or moves only once.
        if (keyCode != pressedKey) {
            keyPressed(keyCode);
        }
    }

    protected void keyPressed(int keyCode) {
        // Computed before tapKey is cleared below; every press clears it, and only typing a digit
        // into a field sets it again.
        boolean again = keyCode == tapKey && System.currentTimeMillis() - tapTime < 1000;
        pressedKey = keyCode;
        tapKey = 0;
        // When the inherited overlayKey returns true the key is consumed here, without the repaint
        // at the end.
        if (overlayKey(keyCode)) {
            return;
        }
        // The talk key goes to a TimerListener callback before any list handling, so on those
        // screens it never types or moves.
        if (callback instanceof TimerListener && keyCode == AppConfig.display.talkKey) {
            ((TimerListener) callback).onTimeout(keyCode);
            return;
        }
        waitText = null;
        int action = gameActionOf(keyCode);
        ListItem item = item(index);
        // Typing goes to the focused text row, else to the filter; with neither, field is null and
        // typed keys only repaint.
        ListItem field = item != null && item.isTextField ? item : filter;
        // When suggestions.move returns false, the list closes and the focus moves to the
        // neighbouring row instead.
        if (suggestions.isShown() && (action == UP || action == DOWN) && !suggestions.move(action == UP ? -1 : 1)) {
            suggestions.close();
            move(action == UP ? -1 : 1);
        } else if (suggestions.isShown() && (action == UP || action == DOWN)) {
        } else if (suggestions.isShown() && action == FIRE) {
            // The chosen suggestion replaces the field's text, caret at its end, then -101 tells
            // the page.
            item.applyText(suggestions.selected());
            suggestions.close();
            send(-101);
        } else if (action == UP || action == DOWN) {
            move(action == UP ? -1 : 1);
        } else if (action == LEFT && previousCommand != -1) {
            send(previousCommand);
        } else if (action == RIGHT && nextCommand != -1) {
            send(nextCommand);
        } else if (action == RIGHT && item != null && item.completion.length() > 0) {
            // E.g. value "Bos" with completion "ton" becomes "Boston", caret 6, completion
            // cleared, then -117 is sent.
            item.applyText(item.value + item.completion);
            item.completion = "";
            send(-117);
        } else if (action == FIRE && item != null) {
            // A text field sends 1008 rather than its id; other rows send their id.
            send(item.isTextField ? 1008 : item.id);
        } else if (keyCode == -6) {
            send(softKey);
        } else if (keyCode == -7) {
            send(2);
        } else if (keyCode == '*' && menuLabels.size() > 0) {
            openMenu();
        } else if (field != null && (keyCode == -8 || keyCode >= 32 && keyCode < 127)) {
            String text = field.value;
            char typed = (char) keyCode;
            // Digits go through KEY_LETTERS; other printable keys are typed as their own
            // character.
            if (keyCode >= '0' && keyCode <= '9') {
                String letters = KEY_LETTERS[keyCode - '0'];
                int next = 0;
                // E.g. empty field: '2' types A; '2' again within a second finds 'a' at 0, deletes
                // A and sends -100, the text is empty again so B is typed. A last character not
                // among the key's letters gives -1, restarting at the first letter.
                if (again && text.length() > 0) {
                    // The pending letter goes as a clear would, so the page sees one letter added.
                    next = (letters.indexOf(Character.toLowerCase(text.charAt(text.length() - 1))) + 1) % letters.length();
                    field.applyText(text.substring(0, text.length() - 1));
                    send(-100);
                    text = field.value;
                }
                typed = letters.charAt(next);
                typed = field.kind == 3 || text.length() == 0 ? Character.toUpperCase(typed) : typed;
            }
            text = keyCode == -8 ? text.substring(0, Math.max(0, text.length() - 1)) : text + typed;
            if (field.maxLength > 0 && text.length() > field.maxLength) {
                // Over maxLength the key is dropped with no -100 and no repaint, and tapKey stays
                // 0, so the next tap starts afresh.
                return;
            }
            field.value = text;
            field.cursor = text.length();
            field.completion = "";
            tapKey = keyCode >= '0' && keyCode <= '9' ? keyCode : 0;
            tapTime = System.currentTimeMillis();
            send(-100);
        }
        repaint();
    }

    protected void paint(Graphics g) {
        int lineHeight = font.getHeight();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0x000080);
        g.drawString(title, 2, 0, Graphics.TOP | Graphics.LEFT);
        int y = lineHeight + 2;
        int first = Math.max(0, index - Math.max(1, getHeight() / lineHeight - 3));
        for (int i = first; i < rows.size(); i++) {
            ListItem item = item(i);
            if (!item.visible) {
                continue;
            }
            g.setColor(item.enabled ? 0x000000 : 0x808080);
            g.drawString((i == index ? "> " : "  ") + item.line(), 2, y, Graphics.TOP | Graphics.LEFT);
            y += lineHeight;
            // Open suggestions are drawn indented under the focused row, pushing later rows down.
            if (i == index && suggestions.isShown()) {
                String[] lines = suggestions.lines();
                for (int j = 0; j < lines.length; j++) {
                    g.drawString(lines[j], 12, y, Graphics.TOP | Graphics.LEFT);
                    y += lineHeight;
                }
            }
        }
        if (filter != null && filterEnabled) {
            g.setColor(0x000000);
            g.drawString(filter.label + " " + filter.value, 2, y, Graphics.TOP | Graphics.LEFT);
        }
        if (tipMessage != null) {
            // The tip sits two lines above the bottom, over any rows drawn there.
            g.drawString(tipMessage, 2, getHeight() - 2 * lineHeight, Graphics.TOP | Graphics.LEFT);
        }
        content.paint(g);
        paintOverlay(g);
    }
}
