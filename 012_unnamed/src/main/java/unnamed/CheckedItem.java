package unnamed;

/** Comparison that yields 1 when both sides are identical and 0 otherwise
 *  
 */
public class CheckedItem extends Comparison {
	
	public CheckedItem(CommandCall ek1, CommandCall ek2) {
		super(ek1, ek2);
	}

	public int getMatchIndex() {
		// Yields 1 only when the two values are equal under ==.
		return getLeftValue() != getRightValue() ? 0 : 1;
	}
}
