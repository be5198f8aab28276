/*
 * Turns key events into text edits on an InputHost, either as direct characters from a QWERTY
 * keyboard or as multi-tap cycling through letter groups read from a property named after the
 * host. handleEvent routes deletion, cursor movement, picked characters and ordinary keys. run is
 * queued from paint while focused; it either blinks the cursor after a half-second wait or ends a
 * pending multi-tap after more than 1.5 seconds without a key. State kept across calls (last key,
 * letter index, shift and alt) decides whether a keypress replaces the previous letter or inserts
 * a new one.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MultiTapInput implements EventHandler, Runnable {
    private InputHost host;
    private Vector items;
    /**
     * Cursor position used for the current insert or replacement.
     */
    private int anchor;
    /**
     * Group index of the key being cycled, or -1 when no multi-tap is pending.
     */
    private int lastKey;
    /**
     * Position, within the current key's letters, of the character now shown.
     */
    private int charIndex;
    private boolean qwertyMode;
    private boolean multiTapActive;
    private boolean shift;
    private boolean altPressed;
    private boolean cursorVisible;
    private boolean focused;
    /**
     * Time of the last digit press; run compares the clock against it for the 1.5-second timeout.
     */
    private long lastKeyTime;

    public MultiTapInput(InputHost host) {
        this.host = host;
        items = new Vector(12);
        anchor = 0;
        charIndex = 0;
        lastKey = -1;
        multiTapActive = false;
        shift = false;
        altPressed = false;
        qwertyMode = AppUtil.getBooleanProperty("qwerty");
        cursorVisible = false;
        focused = false;
        lastKeyTime = 0L;

        if (!qwertyMode) {
            // Letters for each keypad key, separated by '|'
            TokenReader reader = new TokenReader(AppUtil.getProperty(host.getName()), "|");
            while (reader.hasMore()) {
                String item = reader.readString();
                items.addElement(item);
            }
        }
    }

    public final void reset() {
        focused = false;
        resetMultiTap();
        setCursorVisible(false);
    }

    public final void onShow() {
        focused = true;
        setCursorVisible(true);
    }

    public final void paint(Graphics g) {
        // While focused, each paint queues run through callSerially; run repaints, which keeps the
        // blink and timeout loop going. When unfocused the cursor is hidden instead.
        if (focused) {
            Display.display.callSerially(this);
        } else {
            host.cursorVisible = false;
            cursorVisible = false;
        }
        host.paint(g, focused);
    }

    private void setCursorVisible(boolean visible) {
        host.cursorVisible = visible;
        cursorVisible = visible;
        host.repaint();
    }

    public final boolean handleEvent(int keyCode, Object data) {
        switch (keyCode) {
            case 65536:
            case 65543:
                resetMultiTap();
                int pos = host.cursorPos;
                boolean deleted;
                // Deletes the character before the cursor only when one exists; the return value
                // tells whether anything was removed.
                if (deleted = pos > 0) {
                    host.replace(null, 0, 1, pos - 1, pos);
                }

                host.repaint();
                return deleted;
            case 65538:
            case 65539:
            case 65540:
            case 65541:
                resetMultiTap();
                if (host.moveCursor(keyCode)) {
                    host.repaint();
                    return true;
                }
                break;
            case 65559:
                appendChar(((Character) data).charValue());
                return true;
            default:
                // Codes below 65536 and the code 65544 go to the active input mode; in QWERTY mode
                // 65544 opens the character picker, while digit mode drops it as out of range.
                if ((keyCode >= 0 && keyCode < 65536) || keyCode == 65544) {
                    if (qwertyMode) {
                        handleKey(keyCode);
                    } else {
                        handleDigit(keyCode);
                    }

                    return true;
                }
                break;
        }
        return false;
    }

    public final void run() {
        if (!multiTapActive) {
            synchronized (this) {
                try {
                    // Holds this call for half a second to pace the cursor blink.
                    wait(500L);
                } catch (InterruptedException e) {
                    InterruptedException ie = e;
                    e.printStackTrace();
                }
            }

            // Each run without a pending multi-tap flips the cursor, which produces the blink.
            cursorVisible = !cursorVisible;
            host.cursorVisible = cursorVisible;
        } else {
            if (lastKeyTime > 0L && System.currentTimeMillis() - lastKeyTime > 1500L) {
                resetMultiTap();
            }
        }

        host.repaint();
    }

    private String getItem(int index) {
        return (String) items.elementAt(index);
    }

    private void handleKey(int keyCode) {
        boolean wasShift = shift;
        boolean wasAlt = altPressed;
        // Codes 1 and 2 set shift and alt for the next key only; the previous values, saved above,
        // apply to this key, so code 1 followed by 97 gives 'A'.
        shift = keyCode == 1;
        altPressed = keyCode == 2;

        if (keyCode == 65544) {
            CharacterPickerScreen picker = new CharacterPickerScreen(this, 65559);
            Display.show(picker);
            return;
        }

        if (!shift && !altPressed && keyCode >= 0 && keyCode <= 255) {
            char ch = (char) keyCode;
            if (wasShift) {
                ch = Character.toUpperCase(ch);
            } else if (wasAlt) {
                // Pairs of characters: plain key followed by its alternate symbol
                String altChars = AppUtil.getProperty("keysyms");
                if (altChars != null) {
                    // Scans the even positions for the key and takes the character after it; a key
                    // not in the list is kept unchanged.
                    for (int i = 0; i < altChars.length(); i += 2) {
                        if (ch == altChars.charAt(i)) {
                            ch = altChars.charAt(i + 1);
                            break;
                        }
                    }
                }
            }

            appendChar(ch);
        }
    }

    private void handleDigit(int keyCode) {
        // Maps '#' (35) to group 10, '*' (42) to group 11 and '0' to '9' to groups 0 to 9; any
        // other code lands outside 0 to 11 and is ignored.
        if (keyCode == 35) {
            keyCode = 10;
        } else if (keyCode == 42) {
            keyCode = 11;
        } else {
            keyCode -= 48;
        }

        if (keyCode < 0 || keyCode > 11) {
            return;
        }

        String letters = getItem(keyCode);
        // An empty group means the key types nothing.
        if (letters.length() == 0) {
            return;
        }

        // A group holding the word shift makes that key set uppercase for the next letter instead
        // of typing.
        if (letters.equals("shift")) {
            resetMultiTap();
            shift = true;
            return;
        }

        lastKeyTime = System.currentTimeMillis();
        anchor = host.cursorPos;

        // The same key again while a tap is pending advances to the next letter, wrapping to the
        // first, and overwrites the character before the cursor; with group "abc", three presses
        // show a, b, then c, and a fourth shows a again.
        if (lastKey != -1 && keyCode == lastKey) {
            if (charIndex < letters.length() - 1) {
                charIndex = charIndex + 1;
            } else {
                charIndex = 0;
            }
            char ch = letters.charAt(charIndex);
            if (shift) {
                ch = Character.toUpperCase(ch);
            }
            char[] buf = new char[] { ch };
            host.replace(buf, 0, 1, anchor - 1, anchor);
        } else {
            if (lastKey != -1) {
                resetMultiTap();
            }

            // A new letter is inserted only if the host has room; when it is full nothing is typed
            // and no multi-tap starts.
            boolean inserted = host.length < host.maxLength();
            if (inserted) {
                char ch = letters.charAt(0);
                if (shift) {
                    ch = Character.toUpperCase(ch);
                }
                char[] buf = new char[] { ch };
                host.insert(buf, 0, 1, anchor++);
            }

            // A single-letter group or a failed insert ends at once, clearing lastKey and shift;
            // otherwise further presses of this key cycle the letter.
            multiTapActive = inserted && letters.length() > 1;

            if (multiTapActive) {
                lastKey = keyCode;
                charIndex = 0;
            } else {
                lastKey = -1;
                shift = false;
            }
        }

        // The cursor stays hidden while the letter may still change.
        cursorVisible = !multiTapActive;
        host.cursorVisible = cursorVisible;
        host.repaint();
    }

    /**
     * Ends any pending multi-tap so that the next key inserts a fresh character, and shows the
     * cursor.
     */
    private void resetMultiTap() {
        host.cursorVisible = true;
        cursorVisible = true;
        shift = false;
        lastKey = -1;
        multiTapActive = false;
    }

    /**
     * Inserts one character at the cursor, for picked characters and QWERTY keys, and shows the
     * cursor.
     */
    private void appendChar(char ch) {
        char[] buf = new char[] { ch };
        anchor = host.cursorPos;
        host.insert(buf, 0, 1, anchor++);
        setCursorVisible(true);
    }
}
