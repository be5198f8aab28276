package unnamed;

/** Comparison that yields 1 when both sides are identical and 0 otherwise
 *  
 */
public class CheckedItem extends Comparison {
	
	public CheckedItem(CommandCall left, CommandCall right) {
		super(left, right);
	}

	public int getMatchIndex() {
		// Yields 1 only when the two values are equal under ==.
		return getLeftValue() != getRightValue() ? 0 : 1;
	}
}
