package unnamed;

/**
 * Not synchronized!
 */
public final class Tokenizer {
	private String text;
	private String delimiters;
	private int position;

	public Tokenizer(final String text, final String delimiters) {
		this.text = text;
		this.delimiters = delimiters;
		this.position = 0;
	}

	// returns "" for empty string; null for no more tokens
	public final String nextToken() {
		int next;

		// Empty text yields null at once. Adjacent delimiters yield "", so "a,,b" gives "a", "",
		// "b". A trailing delimiter yields no final "".
		if (this.position == this.text.length())
			return null;

		// find next delimiter after this.position
		for (next = this.position; next < this.text.length(); ++next) {
			if (this.delimiters.indexOf(this.text.charAt(next)) != -1) {
				final String token = (this.position == next) ? ""
						: this.text.substring(this.position, next);
				this.position = next + 1;
				return token;
			}
		}

		// return last token
		final String token = this.text.substring(this.position, this.text.length());
		this.position = this.text.length();
		return token;
	}

	public final String remainingText() {
		// Text after the last delimiter consumed.
		return this.text.substring(this.position);
	}
}
