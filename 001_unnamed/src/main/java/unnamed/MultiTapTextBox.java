/*
 * A single-line text entry box driven by a phone keypad. Digit, '#' and '*' keys select one of
 * twelve rows in the active key map. A row with one character inserts it at once. A row with
 * several characters shows a pending character: repeated presses within 900 ms cycle through that
 * row, and a different key, navigation, a soft key or a timeout tick after 900 ms inserts it at
 * the caret. The box tracks the caret as a character index and a pixel offset, and scrolls a view
 * start so the caret stays visible. Every text change dispatches an event with the box as payload.
 */
package unnamed;

final class MultiTapTextBox extends AbstractWidget implements LayoutMetrics {

    /**
     * Every key map has twelve rows: rows 0 to 9 for the digit keys, row 10 for '#' and row 11 for
     * '*'. An empty row makes its key insert nothing.
     */
    private static char[][] numericMap = {{'0'}, {'1'}, {'2'}, {'3'}, {'4'}, {'5'}, {'6'}, {'7'}, {'8'}, {'9'}, {' '}, new char[]{}};
    private static char[][] upperMultiTap = {{'0'}, {'.', ',', '@', '1', '?', '!', '*', '#', '/', '-'}, {'A', 'B', 'C', '2'},
            {'D', 'E', 'F', '3'}, {'G', 'H', 'I', '4'},
            {'J', 'K', 'L', '5'}, {'M', 'N', 'O', '6'},
            {'P', 'Q', 'R', 'S', '7'}, {'T', 'U', 'V', '8'},
            {'W', 'X', 'Y', 'Z', '9'}, {' '}, new char[]{}};
    private static char[][] upperAlpha = {new char[]{}, {'.', ',', '@', '?', '!', '*', '#', '/', '-'}, {'A', 'B', 'C'}, {'D', 'E', 'F'}, {'G', 'H', 'I'},
            {'J', 'K', 'L'}, {'M', 'N', 'O'}, {'P', 'Q', 'R', 'S'}, {'T', 'U', 'V'},
            {'W', 'X', 'Y', 'Z'}, {' '}, new char[]{}};
    private static char[][] lowerMultiTap = {{'0'}, {'.', ',', '@', '1', '?', '!', '*', '#', '/', '-'}, {'a', 'b', 'c', '2'}, {'d', 'e', 'f', '3'}, {'g', 'h', 'i', '4'},
            {'j', 'k', 'l', '5'}, {'m', 'n', 'o', '6'},
            {'p', 'q', 'r', 's', '7'}, {'t', 'u', 'v', '8'},
            {'w', 'x', 'y', 'z', '9'}, {' '}, new char[]{}};
    private static char[][] lowerAlpha = {new char[]{}, {'.', ',', '@', '?', '!', '*', '#', '/', '-'}, {'a', 'b', 'c'}, {'d', 'e', 'f'}, {'g', 'h', 'i'},
            {'j', 'k', 'l'}, {'m', 'n', 'o'}, {'p', 'q', 'r', 's'}, {'t', 'u', 'v'},
            {'w', 'x', 'y', 'z'}, {' '}, new char[]{}};

    /**
     * The map in use; it is picked by updateKeyMap and, in input mode 2, re-picked by selectKeyMap
     * for letter case.
     */
    private char[][] keyMap;
    /**
     * Position inside the current row while one key is pressed repeatedly; it wraps back to 0 at
     * the row's end.
     */
    private int cycleIndex;
    private KeyMap keys;
    /**
     * Character index where the next character is inserted, from 0 to the buffer length.
     */
    private int caret;
    /**
     * Index of the first visible character; adjustView keeps it within the buffer and no later
     * than the caret.
     */
    private int viewStart;
    /**
     * Pixel width of the text before the caret, recomputed with measureUpTo whenever the caret or
     * text changes.
     */
    private int caretX;
    /**
     * False until editing starts; while false, the first character key clears the existing text
     * instead of adding to it.
     */
    private boolean newEntry;
    /**
     * Character shown but not yet in the buffer; 0 means none is pending.
     */
    private char pendingChar;
    /**
     * Key code of the current cycle, or -1 when no cycle is running, as after a delete.
     */
    private int lastKey;
    /**
     * Time of the last handled key, the reference for the 900 ms cycle and commit timeout.
     */
    private long lastKeyTime;
    private int mode;
    private String name;
    private int maxLength;
    private StringBuffer buffer;
    private String suggestion;
    private TextLayoutSource font;
    private int inputMode;
    private String title;

    /**
     * The mode must be set before updateKeyMap runs. The input mode is still 0 at that point, so
     * the upper-case maps are chosen first.
     */
    protected MultiTapTextBox(String name, String text, int max, int mod, String title, int style, Window factory) {
        super(style, factory);
        this.lastKey = -1;
        this.buffer = new StringBuffer();
        this.keys = factory.getTimer();
        this.setFontStyle(factory.getSelected());
        PainterSet app = factory.getPainters();
        // One editor is created per painter set and shared by every box.
        if (app.arrowPainter == null) {
            app.arrowPainter = new MultiTapEditor(factory);
        }
        this.setLayoutManager(app.arrowPainter);
        this.title = title;
        this.maxLength = max;
        this.mode = mod;
        this.updateKeyMap();
        this.name = name;
        this.buffer.setLength(0);
        // Initial text puts the caret at the end but leaves newEntry false, so typing replaces the
        // text while deleting clears it all.
        if (text != null && text.length() > 0) {
            this.buffer.append(text);
            this.caret = this.buffer.length();
            this.caretX = this.measureUpTo(this.caret);
            this.postChange();
        }
    }

    public final int getZip() {
        return this.mode;
    }

    public final String getNote() {
        return this.name;
    }

    public final String getCity() {
        return this.buffer.toString();
    }

    /**
     * Changing the mode swaps the key map straight away; a character already pending stays as it
     * is.
     */
    public final void setZip(int mode) {
        this.mode = mode;
        this.invalidate();
        this.updateKeyMap();
    }

    public final void setType(int mode) {
        this.inputMode = mode;
        this.invalidate();
        this.updateKeyMap();
    }

    public final int getType() {
        return this.inputMode;
    }

    /**
     * Replacing the text resets the view to the start and the caret to the end, and dispatches no
     * change event.
     */
    public final void setCity(String text) {
        this.buffer.setLength(0);
        if (text != null) {
            this.buffer.append(text);
        }
        this.caret = this.buffer.length();
        this.viewStart = 0;
        this.caretX = this.measureUpTo(this.caret);
        this.invalidate();
        this.repaint();
    }

    public final void setStreet(String suggestion) {
        this.suggestion = suggestion;
        this.invalidate();
        this.repaint();
    }

    public final int getMaxWidth() {
        return this.minWidth;
    }

    public final int getMaxHeight() {
        return this.minHeight;
    }

    /** The box keeps its own font; this is the one it measures and draws with. */
    public final TextLayoutSource getFontStyle() {
        return this.font;
    }

    public final int getId() {
        return getIndex();
    }

    public final int getCaret() {
        return this.caret;
    }

    public final void setFont(TextLayoutSource font) {
        this.font = font;
        this.invalidate();
        this.repaint();
    }

    public final String getStreet() {
        return this.suggestion;
    }

    public final String getLabel() {
        return this.title;
    }

    public final TextLayoutSource getFont2() {
        return this.font == null ? this.getFontStyle() : this.font;
    }

    public final boolean handleEvent(ActionEvent event) {
        // The superclass handles the event first; only keys it leaves are treated as editing
        // input.
        boolean handled = super.handleEvent(event);
        if (handled) {
            // a key the editor took ('*' switching the mode) ends the cycle, as another key does
            if (event.value == 2) {
                this.lastKey = event.action;
            }
            return true;
        }

        switch (event.value) {

            case 2:
                // Key code -8 is the delete key and never takes part in cycling.
                if (event.action == -8) {
                    this.cycleKey(event.action, 0);
                } else {
                    int keyCode = event.action;
                    // in this mode only the soft keys and the fire key are accepted
                    if ((this.mode & 0x20000) != 0 && keyCode != this.keys.getLeftSoftKey() && keyCode != this.keys.getFireKey() && keyCode != this.keys.getRightSoftKey()) {
                        return false;
                    }

                    // '0'-'9', '#' and '*' select a row of the key map
                    int idx = -1;
                    // For example, '7' gives row 7 and '#' gives row 10. Any other key stays at -1
                    // and is handled as navigation below.
                    if (keyCode >= '0' && keyCode <= '9') {
                        idx = keyCode - 48;
                    } else if (keyCode == '#') {
                        idx = 10;
                    } else if (keyCode == '*') {
                        idx = 11;
                    }

                    if (idx < 0 || idx >= this.keyMap.length) {
                        if (keyCode != this.keys.getDownKey() && keyCode != this.keys.getUpKey()) {
                            if (keyCode == this.keys.getFireKey()) {
                                this.suggestion = null;
                                return false;
                            }
                            if (keyCode == this.keys.getRightSoftKey()) {
                                this.suggestion = null;
                                return false;
                            }
                            if (keyCode == this.keys.getLeftSoftKey()) {
                                // The left soft key inserts any pending character before the event
                                // goes on, so the character is not lost when the soft key acts on
                                // the text.
                                if (this.pendingChar != 0) {
                                    this.insertChar(this.pendingChar);
                                    this.isFocused();
                                    this.commitPending();
                                }
                                return false;
                            }
                            return false;
                        }

                        boolean consumed = false;
                        // When a character is pending, the first up or down press only inserts it
                        // and does not move the caret.
                        if (this.pendingChar != 0) {
                            this.insertChar(this.pendingChar);
                            this.commitPending();
                            consumed = true;
                        } else if (keyCode == this.keys.getDownKey()) {
                            if (this.caret < this.buffer.length()) {
                                ++this.caret;
                                this.caretX = this.measureUpTo(this.caret);
                                this.adjustView();
                                consumed = true;
                            } else if (this.suggestion != null && this.suggestion.length() > 0) {
                                String toInsert = this.suggestion;
                                int sugLen = this.suggestion.length();
                                // The suggestion is cut to the space left under maxLength. With
                                // maxLength 10, a buffer of 7 and the suggestion "hello",
                                // spaceLeft is 3, so "hel" is inserted and the caret moves by 3.
                                // When no space is left, nothing is inserted, but the suggestion
                                // is still cleared and the event is still sent.
                                int spaceLeft = this.maxLength - this.buffer.length();
                                if (spaceLeft > sugLen) {
                                    spaceLeft = sugLen;
                                } else if (spaceLeft > 0) {
                                    toInsert = this.suggestion.substring(0, spaceLeft);
                                }

                                if (spaceLeft > 0) {
                                    this.buffer.insert(this.caret, toInsert);
                                    this.caret += spaceLeft;
                                    this.caretX = this.measureUpTo(this.caret);
                                    this.adjustView();
                                    this.postChange();
                                }

                                this.suggestion = null;
                                event = this.window.createEvent(47, 0, this.getStyle());
                                event.payload = this;
                                this.dispatchEvent(event);
                                consumed = true;
                            }

                            // The first down press on untouched text starts an entry with the
                            // caret at the end; it counts as consumed only when there is text.
                            if (this.isFocused() && !this.newEntry) {
                                this.newEntry = true;
                                this.caret = this.buffer.length();
                                this.caretX = this.measureUpTo(this.caret);
                                this.adjustView();
                                if (this.buffer.length() > 0) {
                                    consumed = true;
                                }
                            }
                        }

                        if (!consumed && keyCode == this.keys.getUpKey()) {
                            // The first up press on untouched text starts an entry with the caret
                            // at the start; later presses move it left one character.
                            if (!this.newEntry && this.buffer.length() > 0) {
                                this.caret = 0;
                                this.caretX = 0;
                                this.adjustView();
                                this.newEntry = true;
                                consumed = true;
                            } else if (this.caret > 0) {
                                --this.caret;
                                this.caretX = this.measureUpTo(this.caret);
                                this.adjustView();
                                consumed = true;
                            }
                        }

                        this.invalidate();
                        return consumed;
                    }

                    this.cycleKey(event.action, idx);
                }

                // This is stamped after cycleKey, so cycleKey compares each press with the time of
                // the previous one.
                this.lastKeyTime = System.currentTimeMillis();
                this.invalidate();
                return true;

            case 52:
                // commit the pending character once the multi-tap timeout has passed
                if (System.currentTimeMillis() - this.lastKeyTime >= 900L && this.pendingChar != 0) {
                    this.insertChar(this.pendingChar);
                    this.commitPending();
                    this.cycleIndex = 0;
                    this.invalidate();
                    this.repaint();
                }
                return true;

            default:
                return false;
        }
    }

    private boolean cycleKey(int keyCode, int idx) {
        // Delete first drops a pending character without inserting it. Otherwise, during an entry
        // it removes the character before the caret, and on untouched text it clears everything.
        // In each case lastKey goes back to -1 so the next key starts fresh.
        if (keyCode == -8) {
            this.cycleIndex = 0;
            if (this.pendingChar > 0) {
                this.commitPending();
                this.postKey(0);
            } else if (this.buffer.length() > 0 && this.newEntry) {
                int deleteAt = this.caret - 1;
                if (deleteAt >= 0 && deleteAt < this.buffer.length()) {
                    this.buffer.deleteCharAt(deleteAt);
                    --this.caret;
                    this.adjustView();
                    this.caretX = this.measureUpTo(this.caret);
                    this.postChange();
                }

                this.postKey(0);
            } else if (this.buffer.length() > 0) {
                this.clearText();
                this.postChange();
                this.postKey(0);
            }

            this.lastKey = -1;
        } else {
            // A full buffer ignores new keys unless a pending character is waiting to be resolved.
            if (this.newEntry && this.pendingChar == 0 && this.buffer.length() >= this.maxLength) {
                return true;
            }

            if (this.lastKey == -1) {
                // The first key after a delete, on untouched text, replaces that text.
                if (!this.newEntry) {
                    this.clearText();
                    this.newEntry = true;
                }

                this.lastKey = keyCode;
                // Case is chosen only when a cycle starts, so one cycle keeps its case. In
                // lowerMultiTap, pressing '2' five times quickly shows 'a', 'b', 'c', '2', then
                // 'a' again.
                this.selectKeyMap();
                if (this.keyMap[idx].length == 1) {
                    this.insertChar(this.keyMap[idx][0]);
                    this.commitPending();
                    this.postKey(0);
                } else if (this.keyMap[idx].length > 1) {
                    this.pendingChar = this.keyMap[idx][this.cycleIndex];
                    this.postKey(this.pendingChar);
                }
            } else if (this.lastKey == keyCode && System.currentTimeMillis() - this.lastKeyTime < 900L) {
                // same key pressed again within the timeout: cycle to the next character
                ++this.cycleIndex;
                if (this.cycleIndex >= this.keyMap[idx].length) {
                    this.cycleIndex = 0;
                }

                if (this.keyMap[idx].length == 1) {
                    this.insertChar(this.keyMap[idx][0]);
                    this.commitPending();
                    this.postKey(0);
                } else if (this.keyMap[idx].length > 1) {
                    this.pendingChar = this.keyMap[idx][this.cycleIndex];
                    this.postKey(this.pendingChar);
                }
            } else {
                // A different key, or the same key after the timeout, inserts the previous pending
                // character first; if that fills the buffer, the new key is dropped.
                this.lastKey = keyCode;
                if (!this.newEntry) {
                    this.clearText();
                    this.newEntry = true;
                }

                this.cycleIndex = 0;
                if (this.pendingChar != 0) {
                    this.insertChar(this.pendingChar);
                    this.commitPending();
                    if (this.buffer.length() >= this.maxLength) {
                        return true;
                    }
                }

                this.selectKeyMap();
                if (this.keyMap[idx].length == 1) {
                    this.insertChar(this.keyMap[idx][0]);
                    this.commitPending();
                    this.postKey(0);
                } else if (this.keyMap[idx].length > 1) {
                    // cycleIndex was reset to 0 above, so a new cycle always shows the row's first
                    // character.
                    this.pendingChar = this.keyMap[idx][this.cycleIndex];
                    this.postKey(this.pendingChar);
                }
            }
        }

        return false;
    }

    /**
     * At maxLength the character is silently dropped, pending or not.
     */
    private void insertChar(char ch) {
        if (this.buffer.length() < this.maxLength) {
            this.buffer.insert(this.caret, ch);
            ++this.caret;
            this.adjustView();
            this.caretX = this.measureUpTo(this.caret);
            this.postChange();
        }
    }

    private void commitPending() {
        if (this.pendingChar != 0) {
            this.pendingChar = 0;
        }
    }

    /**
     * Only input mode 2 switches case automatically: at the start of the text or after a space the
     * upper-case map is used, otherwise the lower-case one. The numeric map is never replaced
     * here.
     */
    private void selectKeyMap() {
        if (this.inputMode == 2 && this.keyMap != numericMap) {
            char previous = 0;
            if (this.caret > 0 && this.caret <= this.buffer.length()) {
                previous = this.buffer.charAt(this.caret - 1);
            }

            if (previous != ' ' && previous != 0) {
                if (this.mode == 0) {
                    this.keyMap = lowerMultiTap;
                } else {
                    this.keyMap = lowerAlpha;
                }
            } else if (this.mode == 0) {
                this.keyMap = upperMultiTap;
            } else {
                this.keyMap = upperAlpha;
            }

        }
    }

    private void adjustView() {
        if (this.viewStart >= this.buffer.length()) {
            this.viewStart = this.buffer.length();
        }

        if (this.viewStart < 0) {
            this.viewStart = 0;
        }

        // A pending character's width is counted so that it stays visible before it is inserted.
        int pendingWidth = 0;
        if (this.pendingChar != 0) {
            pendingWidth = this.getFontStyle().charWidth(this.pendingChar);
        }

        // When the caret passes the inner width minus the font descent, the view start advances
        // one character at a time until the caret is no more than half the inner width from the
        // left. For example, with inner width 100 and the caret at 120 px from the text start,
        // characters scroll off until the caret is at most 50 px in.
        if (this.caretX - this.getFontStyle().stringWidth(this.buffer.toString().substring(0, this.viewStart)) + pendingWidth > this.getFontSize() - this.getFontStyle().getDescent()) {
            while (this.caretX - this.getFontStyle().stringWidth(this.buffer.toString().substring(0, this.viewStart)) > this.getFontSize() / 2) {
                ++this.viewStart;
            }
        }

        // When the caret comes within the descent of the left edge, the view moves back until the
        // visible text before the caret reaches two thirds of the full width, or the start of the
        // text.
        if (this.viewStart > 0 && this.caret >= this.viewStart && this.caretX < this.getFontStyle().stringWidth(this.buffer.toString().substring(0, this.viewStart)) + this.getFontStyle().getDescent()) {
            while (this.viewStart > 0 && this.getFontStyle().stringWidth(this.buffer.toString().substring(this.viewStart, this.caret)) < (this.width << 1) / 3) {
                --this.viewStart;
            }
        }

        if (this.caret < this.viewStart) {
            this.viewStart = this.caret;
        }

    }

    /**
     * Pixel width of the first index characters; index 0 gives 0.
     */
    private int measureUpTo(int index) {
        return this.getFontStyle().charsWidth(this.buffer.toString().toCharArray(), 0, index);
    }

    /**
     * Mode 2 selects the numeric map, and mode 0 the multi-tap maps with digits. Modes 2097152 and
     * 1048576 select the letter-only maps. Input modes 0 and 2 start in upper case and other input
     * modes in lower case; any other mode leaves the current map as it is.
     */
    private void updateKeyMap() {
        if (this.mode == 2) {
            this.keyMap = numericMap;
        } else if (this.mode == 0) {
            if (this.inputMode != 2 && this.inputMode != 0) {
                this.keyMap = lowerMultiTap;
            } else {
                this.keyMap = upperMultiTap;
            }
        } else if (this.mode == 2097152 || this.mode == 1048576) {
            if (this.inputMode != 2 && this.inputMode != 0) {
                this.keyMap = lowerAlpha;
            } else {
                this.keyMap = upperAlpha;
            }
        }

    }

    private void clearText() {
        if (this.buffer.length() > 0) {
            this.buffer.setLength(0);
            this.caret = 0;
            this.viewStart = 0;
            this.caretX = this.measureUpTo(this.caret);
        }

    }

    /**
     * Width left for text once the left and right padding are taken off.
     */
    public final int getFontSize() {
        return this.width - this.paddingRight - this.paddingLeft;
    }

    /** Repaints only: unlike reset, it keeps the entry going and the pending character waiting. */
    public final void invalidate() {
        super.reset();
    }

    public final void refresh() {
        super.reset();
    }

    /**
     * Unlike invalidate, this also asks the event sink to refresh.
     */
    public final void repaint() {
        super.reset();
        if (getEventSink() != null) {
            getEventSink().refresh();
        }
    }

    /**
     * Ends the entry, so the next key replaces the text, and inserts any pending character rather
     * than dropping it.
     */
    public final void reset() {
        super.reset();
        this.newEntry = false;
        if (this.pendingChar != 0) {
            this.insertChar(this.pendingChar);
            this.commitPending();
            this.invalidate();
        }

    }

    public final int getBorderWidth() {
        return this.caretX;
    }

    public final char getSeparatorChar() {
        return this.pendingChar;
    }

    public final int getLineHeight() {
        return this.viewStart;
    }

    public final boolean isBold() {
        return this.newEntry;
    }

    /**
     * Change event sent after every insert, delete or clear, with the box's index and style.
     */
    private void postChange() {
        ActionEvent event = this.window.createEvent(20, this.getIndex(), this.getStyle());
        event.payload = this;
        this.dispatchEvent(event);
    }

    /**
     * Announces the pending character, or 0 when none is pending after a key.
     */
    private void postKey(int code) {
        ActionEvent event = this.window.createEvent(46, code, this.getStyle());
        event.payload = this;
        this.dispatchEvent(event);
    }

    /**
     * The key maps are static, so each setter here changes the map for every box. A box already
     * using the old array keeps it until updateKeyMap or selectKeyMap picks a map again.
     * Replacement maps need twelve rows, since digit rows beyond the array length are treated as
     * navigation keys.
     */
    public final void setTexts(char[][] texts) {
        lowerAlpha = texts;
    }

    public final void setLabels(char[][] labels) {
        numericMap = labels;
    }

    public final void setTitles(char[][] titles) {
        lowerMultiTap = titles;
    }

    public final void setValues(char[][] values) {
        upperMultiTap = values;
    }

    public final void setNames(char[][] names) {
        upperAlpha = names;
    }
}
