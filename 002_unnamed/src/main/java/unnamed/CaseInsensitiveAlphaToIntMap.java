package unnamed;

import com.lanbedex.midlet.Remix;

/**
 * Maps the 26 alphabetic characters, ignoring case, to integer values
 * in constant time.
 */
public final class CaseInsensitiveAlphaToIntMap {
	
	/** The mapping from indices of 'a' - 'z' */
	private final int[] indices;
	
	/** True if contents is up-to-date and valid. */
	public boolean valid;
	
	/** Constructs an empty map. */
	public CaseInsensitiveAlphaToIntMap() {
		this.indices = new int[26];
		
		// A value of -1 marks an unmapped letter, so a stored -1 looks unmapped.
		clear();
	}
	
	/** Maps a character to an integer unless it is already mapped. */
	public final void put(final char c, final int value) {
		final int index = toIndex(c);
		if (index >= 0 && index < this.indices.length) {
			if (this.indices[index] == -1) {
				this.indices[index] = value;
			}
		}
	}
	
	public final void clear() {
		this.valid = false;
		for (int i = 0; i < this.indices.length; ++i) {
			this.indices[i] = -1;
		}
	}
	
	/** Returns the value mapped to a character, or -1. */
	public final int lookup(final char c) {
		// The caller must set valid to true. clear() resets it and put does not set it.
		Remix.remixAssert(this.valid, "CaseInsensitiveAlphaToIntMap.lookup(): invalid map");
		
		final int index = toIndex(c);
		if (index >= 0 && index < this.indices.length) {
			return this.indices[index];
		}
		else {
			new StringBuffer().append("AsciiMap.lookup(): asciiIndex out of bounds: ").append(index).toString();
			return -1;
		}
	}
	
	private static int toIndex(final char c) {
		// 'C' gives 'c' - 'a' = 2. Non-letters fall outside 0–25 and are ignored or looked up as
		// -1.
		return Character.toLowerCase(c) - (int) 'a';
	}
}
