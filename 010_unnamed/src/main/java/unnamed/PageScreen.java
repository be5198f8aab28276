/*
 * A full-screen canvas that sends its commands to its page and can lay a message, a wait notice, a
 * choice or a popup menu over its content. Overlay state lives in shared fields; paintOverlay
 * draws the first one present, in the order menu, choice, message, wait. overlayKey hands keys to
 * the first of menu, choice and message, and returns true so the caller can skip its own key
 * handling. A timed message is cleared by a separate thread, but only if it is still the message
 * shown.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A screen that belongs to a page: commandId names it, its commands go to the owner (or the
 * listener), and it can lay a message, a wait notice, a choice or a popup menu over itself.
 */
public abstract class PageScreen extends Screen {
    public BasePage owner;
    public BasePage listener;
    public BasePage callback;
    public int commandId;
    public PopupMenu menu;
    public ListItem focus;
    public String message;
    public String waitText;
    public String choiceText;
    public String[] choiceLabels;
    public int[] choiceIds;
    public int choiceIndex;
    protected final Font font = Font.getDefaultFont();

    public void send(int command) {
        // The owner wins over the listener; with neither set the command is dropped, but the
        // screen still repaints.
        BasePage target = owner != null ? owner : listener;
        if (target != null) {
            target.onCommand(this, command);
        }
        repaint();
    }

    public void activate() {
        DisplayStack.update();
    }

    public void showMessage(String text) {
        message = text;
        // A message replaces the wait notice, so isBusy turns false once a message is shown.
        waitText = null;
        repaint();
    }

    /** A notice: it goes by itself after the given seconds, or with the next key. */
    public void showMessage(final String text, final int seconds) {
        showMessage(text);
        new Thread() {
            public void run() {
                try {
                    // The long multiply keeps large second counts from overflowing an int.
                    Thread.sleep(seconds * 1000L);
                } catch (InterruptedException e) {
                }
                // Reference comparison: a later showMessage, or a key that cleared the message,
                // leaves the newer state alone, even if the new text is equal.
                if (message == text) {
                    message = null;
                    repaint();
                }
            }
        }.start();
    }

    public void showError(String text) {
        showMessage(text);
    }

    public void showWait(String text) {
        waitText = text;
        repaint();
    }

    /**
     * kind and title are ignored; only the text is shown, as a wait notice.
     */
    public void showBusy(int kind, String text, String title) {
        showWait(text);
    }

    /** A hidden screen drops its wait notice: what it waited for has led to another screen. */
    protected void hideNotify() {
        waitText = null;
    }

    public boolean isBusy() {
        return waitText != null;
    }

    public void showChoice(String text, String[] labels, int[] ids) {
        choiceText = text;
        choiceLabels = labels;
        choiceIds = ids;
        choiceIndex = 0;
        repaint();
    }

    /** Clears what lies over the screen. */
    public void finish() {
        message = null;
        waitText = null;
        // The popup menu is left as it is; it closes only through its own selected flag.
        choiceLabels = null;
        repaint();
    }

    public void selectOption(int index) {
        if (choiceIds != null && index >= 0 && index < choiceIds.length) {
            int command = choiceIds[index];
            // The choice is cleared before sending, so a new choice the page opens in reply is not
            // wiped out.
            choiceLabels = null;
            choiceIds = null;
            send(command);
        }
    }

    /** Draws the overlays; returns true when one takes the keys. */
    protected boolean paintOverlay(Graphics g) {
        String[] lines = null;
        if (menu != null && menu.selected) {
            lines = menu.lines();
        } else if (choiceLabels != null) {
            // Row 0 is the prompt. With two labels and choiceIndex 1 the rows are prompt, "  Yes",
            // "> No".
            lines = new String[choiceLabels.length + 1];
            lines[0] = choiceText;
            for (int i = 0; i < choiceLabels.length; i++) {
                lines[i + 1] = (i == choiceIndex ? "> " : "  ") + choiceLabels[i];
            }
        } else if (message != null) {
            lines = new String[] {message};
        } else if (waitText != null) {
            lines = new String[] {waitText};
        }
        if (lines == null) {
            return false;
        }
        int lineHeight = font.getHeight();
        // The box sits at the bottom: a 320 px height, 3 lines and a 16 px font give top = 320 -
        // 48 - 4 = 268, filled from 266 down.
        int top = getHeight() - lines.length * lineHeight - 4;
        g.setColor(0xFFFFE0);
        g.fillRect(0, top - 2, getWidth(), getHeight() - top + 2);
        g.setColor(0x000000);
        for (int i = 0; i < lines.length; i++) {
            // A null prompt or title leaves its row blank.
            if (lines[i] != null) {
                g.drawString(lines[i], 2, top + i * lineHeight, Graphics.TOP | Graphics.LEFT);
            }
        }
        return true;
    }

    /** Keys for an overlay; returns true when one took the key. */
    protected boolean overlayKey(int keyCode) {
        int action = gameActionOf(keyCode);
        if (menu != null && menu.selected) {
            if (action == UP || action == DOWN) {
                menu.move(action == UP ? -1 : 1);
            } else if (keyCode == -7) {
                menu.selected = false;
                send(menu.rightCommand);
            } else if (action == FIRE || keyCode == -6) {
                menu.selected = false;
                send(menu.leftCommand);
            }
            // While the menu is open, every key is consumed, even one it ignores.
            repaint();
            return true;
        }
        if (choiceLabels != null) {
            if (action == UP || action == DOWN) {
                // Adding length - 1 steps back without going negative: with 3 labels, UP from 0
                // gives (0 + 2) % 3 = 2.
                choiceIndex = (choiceIndex + (action == UP ? choiceLabels.length - 1 : 1)) % choiceLabels.length;
            } else if (action == FIRE || keyCode == -6) {
                selectOption(choiceIndex);
            } else if (keyCode == -7) {
                // The right soft key closes the choice without sending a command.
                choiceLabels = null;
            }
            repaint();
            return true;
        }
        // Any key dismisses a message and is consumed.
        if (message != null) {
            message = null;
            repaint();
            return true;
        }
        // A wait notice lets keys through to the screen.
        return false;
    }

    protected int gameActionOf(int keyCode) {
        try {
            // Only negative key codes are mapped, so positive codes, such as digit keys, never
            // count as arrows or fire; an unmapped code gives 0.
            return keyCode < 0 ? getGameAction(keyCode) : 0;
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
}
