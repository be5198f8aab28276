/*
 * Comparison that yields sort order 1 when the left value is less than the right, and 0 otherwise.
 */
package unnamed;

public class OverflowSpan extends Comparison {
	public OverflowSpan(CommandCall startTokenizer, CommandCall endTokenizer) {
		super(startTokenizer, endTokenizer);
	}

	public int getSortOrder() {
		if (getLeftValue() < getRightValue())
			return 1;
		return 0;
	}
}
