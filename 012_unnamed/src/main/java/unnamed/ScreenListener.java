package unnamed;

/**
 * Told when a TextInput timer runs out.
 */
public interface ScreenListener {
	void onTimeout();
}
