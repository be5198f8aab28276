package unnamed;

public class OverflowSpan extends Range {
	public OverflowSpan(Tokenizer startTokenizer, Tokenizer endTokenizer) {
		super(startTokenizer, endTokenizer);
	}

	public int getSortOrder() {
		// Returns 1 when start precedes end, and 0 when they are equal or reversed.
		if (getStart() < getEnd())
			return 1;
		return 0;
	}
}
