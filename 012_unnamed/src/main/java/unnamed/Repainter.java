package unnamed;

/**
 * Redraws a text input: 0 after the cursor moved, 1 while a letter is pending.
 */
public interface Repainter {
	void repaint(int what);
}
