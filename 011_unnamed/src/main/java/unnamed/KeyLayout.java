package unnamed;

/** The keys of a touch keypad, row by row: their labels and the key codes they send. */
public class KeyLayout {
	public final String[][] labels;
	public final int[][] codes;

	private KeyLayout(String[][] labels, int[][] codes) {
		this.labels = labels;
		this.codes = codes;
	}

	/** There is one layout, the digits in two rows, whatever the type and display. */
	public static KeyLayout create(int type, Display display) {
		return new KeyLayout(new String[][] {{"1", "2", "3", "4", "5"}, {"6", "7", "8", "9", "0"}},
				new int[][] {{'1', '2', '3', '4', '5'}, {'6', '7', '8', '9', '0'}});
	}
}
