/*
 * Comparison whose match index inverts the inherited one: 1 becomes 0 and any other value becomes
 * 1.
 */
package unnamed;

public final class ReversedComparison extends Comparison {
	public final int getMatchIndex() {
		if (super.getMatchIndex() == 1)
			return 0;
		return 1;
	}

	public ReversedComparison(CommandCall startTokenizer, CommandCall endTokenizer) {
		super(startTokenizer, endTokenizer);
	}
}
