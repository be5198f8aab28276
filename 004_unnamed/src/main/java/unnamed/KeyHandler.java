/*
 * Translates raw device key codes into the small set of key numbers the current Screen understands
 * and passes each one to that screen's onKey. Soft, delete and keypad codes can be supplied
 * through application properties when the object is built, and soft and clear codes the device
 * reports by name are learned as keys arrive. handleKey tests a key in a fixed order: right soft,
 * left soft, the five game actions on non-digit keys, digits, pound, star, clear, and finally
 * name-based learning. Keys are ignored until setScreen has supplied a screen.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class KeyHandler {
    /**
     * Raw codes of the left and right soft keys; -999999 marks a code not yet known and is
     * compared like any other value.
     */
    private int softLeftCode;
    private int softRightCode;
    /**
     * Holds up to two raw codes meaning clear, with clearCount as the next free slot; once both
     * slots are used, no further codes are stored.
     */
    private int[] clearCodes;
    private int clearCount;
    private Canvas canvas;
    private Screen screen;
    private MIDlet midlet;
    /**
     * Optional device codes for the keypad, indexed 0 to 9 for the digits, 10 for pound and 11 for
     * star; they are consulted only while numericKeys is set, which the numbers property turns on.
     */
    private int[] numberCodes;
    private boolean numericKeys;
    
    public final void repaintScreen() {
        UiManager.repaintCanvas();
    }
    
    public final void setScreen(final Screen screen) {
        this.screen = screen;
    }
    
    public final void showScreen(final Screen screen, final Display display) {
        UiManager.switchScreen(screen, display);
    }
    
    /**
     * Prefixes the given digits with tel:+1 and returns the platform's answer unchanged; under
     * MIDP a true result means the MIDlet must exit before the request can proceed, and an
     * unsupported URL surfaces as ConnectionNotFoundException.
     */
    public final boolean dialPhone(final String str, final MIDlet midlet) throws javax.microedition.io.ConnectionNotFoundException {
        return midlet.platformRequest("tel:+1" + str);
    }
    
    public final int getNoKeyCode() {
        return -1;
    }
    
    public final boolean isSupported() {
        return true;
    }
    
    /**
     * Case-insensitive prefix test on the key's platform name; any exception, such as an invalid
     * code or a null name, counts as no match.
     */
    private boolean matchesKeyName(final String prefix, final int keyCode) {
        try {
            return this.canvas.getKeyName(keyCode).toLowerCase().startsWith(prefix.toLowerCase());
        }
        catch (Exception ex) {
            return false;
        }
    }
    
    /**
     * Any exception from the canvas becomes 0, which equals none of the game actions handleKey
     * tests.
     */
    private int gameAction(final int keyCode) {
        try {
            return this.canvas.getGameAction(keyCode);
        }
        catch (Exception ex) {
            return 0;
        }
    }
    
    public final boolean hasSoftKeys() {
        return true;
    }
    
    /**
     * Reads the four optional KeyCode properties; a missing property keeps its default, so with
     * none set only the standard keypad and game-action codes work until soft or clear keys are
     * learned by name.
     */
    public KeyHandler(final Canvas canvas, final MIDlet midlet) {
        this.softLeftCode = -999999;
        this.softRightCode = -999999;
        this.clearCodes = new int[] { -999999, -999999 };
        this.numberCodes = new int[12];
        this.midlet = midlet;
        this.canvas = canvas;
        final String leftSoftKey = this.midlet.getAppProperty("KeyCode-LSB");
        final String rightSoftKey = this.midlet.getAppProperty("KeyCode-RSB");
        final String deleteKey = this.midlet.getAppProperty("KeyCode-DELETE");
        final String numberKeys = this.midlet.getAppProperty("KeyCode-NUMBERS");
        // One try covers all four properties, so a value that fails to parse stops reading there
        // and the properties after it keep their defaults.
        try {
            if (leftSoftKey != null) {
                this.softLeftCode = Integer.parseInt(leftSoftKey);
            }
            if (rightSoftKey != null) {
                this.softRightCode = Integer.parseInt(rightSoftKey);
            }
            if (deleteKey != null && this.clearCount < this.clearCodes.length) {
                this.clearCodes[this.clearCount] = Integer.parseInt(deleteKey);
                ++this.clearCount;
            }
            if (numberKeys != null) {
                int start = 0;
                this.numericKeys = true;
                numberKeys.endsWith(",");
                // Each of the twelve slots takes the text up to the next comma, so a list of
                // twelve comma-terminated numbers such as 48,49,...,57,35,42, fills slots 0 to 11
                // in order; an entry that fails to parse leaves its slot at 0.
                for (int i = 0; i < this.numberCodes.length; ++i) {
                    final int comma = numberKeys.indexOf(",", start);
                    try {
                        this.numberCodes[i] = Integer.parseInt(numberKeys.substring(start, comma));
                        start = comma + 1;
                    }
                    catch (Exception ex) {
                        start = comma + 1;
                    }
                }
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Each path makes at most one onKey call, and learned keys are dispatched through the
     * recursive call rather than a second direct call.
     */
    public final void handleKey(final int keyCode) {
        if (this.screen == null) {
            return;
        }
        boolean isRightSoft = false;
        if (keyCode == this.softRightCode) {
            isRightSoft = true;
        }
        if (isRightSoft) {
            this.screen.onKey(16);
            return;
        }
        boolean isLeftSoft = false;
        if (keyCode == this.softLeftCode) {
            isLeftSoft = true;
        }
        if (isLeftSoft) {
            this.screen.onKey(15);
            return;
        }
        // game actions: 1 up, 2 left, 5 right, 6 down, 8 fire
        boolean isRight = false;
        // A game action counts only when the key is not a digit, so a keypad digit that the device
        // also maps to a direction is delivered as the digit. The resulting numbers are right 13,
        // left 12, up 10, down 11 and fire 14.
        if (5 == this.gameAction(keyCode) && this.isPlainKey(keyCode)) {
            isRight = true;
        }
        if (!isRight) {
            boolean isLeft = false;
            if (2 == this.gameAction(keyCode) && this.isPlainKey(keyCode)) {
                isLeft = true;
            }
            if (isLeft) {
                this.screen.onKey(12);
                return;
            }
            boolean isUp = false;
            if (1 == this.gameAction(keyCode) && this.isPlainKey(keyCode)) {
                isUp = true;
            }
            if (!isUp) {
                boolean isDown = false;
                if (6 == this.gameAction(keyCode) && this.isPlainKey(keyCode)) {
                    isDown = true;
                }
                if (!isDown) {
                    boolean isFire = false;
                    if (8 == this.gameAction(keyCode) && this.isPlainKey(keyCode)) {
                        isFire = true;
                    }
                    if (!isFire) {
                        // Digits map to onKey values 0 to 9, matching either the standard codes 48
                        // to 57 or the property codes.
                        if (this.isKey0(keyCode)) {
                            this.screen.onKey(0);
                            return;
                        }
                        if (this.isKey1(keyCode)) {
                            this.screen.onKey(1);
                            return;
                        }
                        if (this.isKey2(keyCode)) {
                            this.screen.onKey(2);
                            return;
                        }
                        if (this.isKey3(keyCode)) {
                            this.screen.onKey(3);
                            return;
                        }
                        if (this.isKey4(keyCode)) {
                            this.screen.onKey(4);
                            return;
                        }
                        if (this.isKey5(keyCode)) {
                            this.screen.onKey(5);
                            return;
                        }
                        if (this.isKey6(keyCode)) {
                            this.screen.onKey(6);
                            return;
                        }
                        if (this.isKey7(keyCode)) {
                            this.screen.onKey(7);
                            return;
                        }
                        if (this.isKey8(keyCode)) {
                            this.screen.onKey(8);
                            return;
                        }
                        if (this.isKey9(keyCode)) {
                            this.screen.onKey(9);
                            return;
                        }
                        boolean isPound = false;
                        // Pound goes out as 17 and star as 18; the standard codes 35 and 42 always
                        // match, and property slots 10 and 11 also match when provided.
                        if (keyCode == 35 || (this.numericKeys && keyCode == this.numberCodes[10])) {
                            isPound = true;
                        }
                        if (isPound) {
                            this.screen.onKey(17);
                            return;
                        }
                        boolean isStar = false;
                        if (keyCode == 42 || (this.numericKeys && keyCode == this.numberCodes[11])) {
                            isStar = true;
                        }
                        if (isStar) {
                            this.screen.onKey(18);
                            return;
                        }
                        boolean isClear = false;
                        int i = 0;
                        // Compares against both slots, including unfilled ones that still hold
                        // -999999.
                        while (i < this.clearCodes.length) {
                            if (keyCode == this.clearCodes[i]) {
                                isClear = true;
                                break;
                            }
                            else {
                                ++i;
                            }
                        }
                        if (isClear) {
                            this.screen.onKey(21);
                            return;
                        }
                        // learn unknown soft and clear key codes from their names
                        try {
                            // A key named like a soft key becomes the stored soft code and
                            // handleKey runs again, where the now-matching code dispatches 15 or
                            // 16 on its first tests, so the name lookup happens once per key.
                            if (this.matchesKeyName("SOFT1", keyCode) || this.matchesKeyName("Left Selection Key", keyCode)) {
                                this.softLeftCode = keyCode;
                                this.handleKey(keyCode);
                                return;
                            }
                            if (this.matchesKeyName("SOFT2", keyCode) || this.matchesKeyName("Right Selection Key", keyCode)) {
                                this.softRightCode = keyCode;
                                this.handleKey(keyCode);
                                return;
                            }
                            if (this.matchesKeyName("CLEAR", keyCode)) {
                                // A clear key found by name is stored while a slot is free and is
                                // dispatched as 21 either way.
                                if (this.clearCount < this.clearCodes.length) {
                                    this.clearCodes[this.clearCount] = keyCode;
                                    ++this.clearCount;
                                }
                                this.screen.onKey(21);
                            }
                        }
                        catch (Exception ex) {}
                        // Keys matching nothing above are dropped without calling the screen.
                        return;
                    }
                    this.screen.onKey(14);
                    return;
                }
                this.screen.onKey(11);
                return;
            }
            else {
                this.screen.onKey(10);
            }
        }
        else {
            this.screen.onKey(13);
        }
    }
    
    private boolean isKey1(final int keyCode) {
        return keyCode == 49 || (this.numericKeys && keyCode == this.numberCodes[1]);
    }
    
    private boolean isKey2(final int keyCode) {
        return keyCode == 50 || (this.numericKeys && keyCode == this.numberCodes[2]);
    }
    
    private boolean isKey0(final int keyCode) {
        return keyCode == 48 || (this.numericKeys && keyCode == this.numberCodes[0]);
    }
    
    private boolean isKey4(final int keyCode) {
        return keyCode == 52 || (this.numericKeys && keyCode == this.numberCodes[4]);
    }
    
    private boolean isKey3(final int keyCode) {
        return keyCode == 51 || (this.numericKeys && keyCode == this.numberCodes[3]);
    }
    
    private boolean isKey5(final int keyCode) {
        return keyCode == 53 || (this.numericKeys && keyCode == this.numberCodes[5]);
    }
    
    private boolean isKey8(final int keyCode) {
        return keyCode == 56 || (this.numericKeys && keyCode == this.numberCodes[8]);
    }
    
    private boolean isKey6(final int keyCode) {
        return keyCode == 54 || (this.numericKeys && keyCode == this.numberCodes[6]);
    }
    
    private boolean isKey7(final int keyCode) {
        return keyCode == 55 || (this.numericKeys && keyCode == this.numberCodes[7]);
    }
    
    private boolean isKey9(final int keyCode) {
        return keyCode == 57 || (this.numericKeys && keyCode == this.numberCodes[9]);
    }
    
    /**
     * True when the code is none of the ten digit keys; the non-short-circuit & evaluates every
     * check, which gives the same result since the checks have no side effects.
     */
    private boolean isPlainKey(final int keyCode) {
        return !this.isKey0(keyCode) & !this.isKey1(keyCode) & !this.isKey2(keyCode) & !this.isKey3(keyCode) & !this.isKey4(keyCode) & !this.isKey5(keyCode) & !this.isKey6(keyCode) & !this.isKey7(keyCode) & !this.isKey8(keyCode) & !this.isKey9(keyCode);
    }
}
