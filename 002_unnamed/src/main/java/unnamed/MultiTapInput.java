/*
 * Tracks multi-tap letter entry on the phone keypad keys 2 to 9 in one shared instance. Repeated
 * presses of the same key cycle through its letters, while a different key starts at its first
 * letter. currentChar is meaningful only while hasPending is true, and reset clears the pending
 * letter.
 */
package unnamed;

public final class MultiTapInput {
    private static final MultiTapInput instance = new MultiTapInput();
    private static final String[] keyLetters = {"abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz"};
    private int lastKey = 0;
    private int letterIndex = -1;

    private MultiTapInput() {
    }

    public static MultiTapInput getInstance() {
        return instance;
    }

    public final boolean pressKey(int keyCode) {
        // Codes 50 to 57 are the characters '2' to '9' (the Canvas KEY_NUM2 to KEY_NUM9). Example:
        // three presses of 55 select index 5 ("pqrs") and give 'r'.
        if (keyCode < 50 || keyCode > 57) {
            return false;
        }
        int keyIndex = keyCode - 50;
        String letters = keyLetters[keyIndex];
        // After reset, lastKey is 0 and letterIndex is -1, so a first press of key 2 takes this
        // branch: (-1 + 1) % 3 = 0 gives 'a'.
        if (this.lastKey == keyIndex) {
            this.letterIndex = (this.letterIndex + 1) % letters.length();
        } else {
            this.lastKey = keyIndex;
            this.letterIndex = 0;
        }
        return true;
    }

    public final boolean hasPending() {
        return this.letterIndex != -1;
    }

    public final char currentChar() {
        return keyLetters[this.lastKey].charAt(this.letterIndex);
    }

    public final void reset() {
        this.lastKey = 0;
        this.letterIndex = -1;
    }
}
