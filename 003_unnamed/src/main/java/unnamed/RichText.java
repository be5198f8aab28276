package unnamed;

import java.util.Vector;

/**
 * Provides simple formatting for blocks of text.
 */
public final class RichText
{
	private Vector runs;
	public String text;

	/**
	 * Strips tags into text and builds style runs, each covering index up to count, exclusive, in
	 * the stripped text.
	 */
	public RichText(String text, BitmapFont font, BitmapFont boldFont, Color defaultColor) {
		// Remove all HTML tags from the str string.
		StringBuffer sb = new StringBuffer(text.length());

		Color textColor = defaultColor;
		Color altTextColor = defaultColor;
		boolean bold = false;
		boolean underline = false;
		int linkID = 0;
		CacheKey textRun = null;

		int lastTagEnd = 0;
		int lastTagStart = 0;
		this.runs = new Vector();

		String str = text;
		char[] arr = AppUtil.toCharArray(str);

		// Walk through the tags and split the text into runs.
		while ((lastTagEnd = str.indexOf('<', lastTagEnd)) >= 0) {
			// Append intervening substring.
			sb.append(arr, lastTagStart, lastTagEnd - lastTagStart);

			// Find tag end; an unterminated '<' is dropped.
			lastTagEnd++;
			int lastTagNext = str.indexOf('>', lastTagEnd);
			if (lastTagNext > 0) {
				// Strip outer markup (< and >).
				boolean isCloseTag = false;
				if (arr[lastTagEnd] == '/') {
					isCloseTag = true;
					lastTagEnd++;
				}
				String tag = str.substring(lastTagEnd, lastTagNext);
				String lower = tag.toLowerCase();

				// Handle the supported tag types.
				if (lower.equals("br")) {
					sb.append('\n');
				} else if (lower.equals("p")) {
					sb.append("\n\n");
				} else if (lower.equals("b")) {
					bold = (isCloseTag? false: true);
				} else if (lower.equals("u")) {
					underline = (isCloseTag? false: true);
				} else if (lower.startsWith("color")) {
					if (isCloseTag) {
						// Only one earlier color is saved, so nested color tags restore just one
						// level.
						textColor = altTextColor;
					} else {
						altTextColor = textColor;
						// Expects the form color=rrggbb, with six hex digits at offsets 6 to 12.
						String rgb = lower.substring(6, 12);
						int value = HexUtil.parseHex(rgb);
						textColor = new Color(value);
					}
				}

				// Change attributes for next span of text (prior to next tag).
				if (textRun != null) {
					textRun.count = sb.length();
				} else if (sb.length() > 0) {
					textRun = new CacheKey(font, altTextColor, false, 0, sb.length());
					runs.addElement(textRun);
				}

				BitmapFont f = font;
				if (bold) {
					f = boldFont;
				}

				// The new run starts empty at the current length; addRun merges it into an equal
				// previous run.
				textRun = addRun(new CacheKey(f, textColor, underline, sb.length(), sb.length()));

				lastTagEnd = lastTagNext + 1;  // continue after the ">" marker
			}
			lastTagStart = lastTagEnd;
		}

		// Store remaining text.
		sb.append(arr, lastTagStart, str.length() - lastTagStart);
		this.text = sb.toString();

		// Text without tags gets one plain run covering the whole string.
		if (textRun == null) {
			textRun = new CacheKey(font, altTextColor, false, 0, 0);
			runs.addElement(textRun);
		}
		textRun.count = this.text.length();

		// Remove any empty runs.
		for (int i = 1; i < runs.size(); i++) {
			CacheKey run = (CacheKey) runs.elementAt(i);
			if (run.index == run.count) {
				runs.removeElementAt(i--);
			}
		}
	}

	private CacheKey addRun(CacheKey run) {
		int size = runs.size();
		if (size > 0) {
			// Concatenate this run with the previous run?
			CacheKey prev = (CacheKey) runs.elementAt(size - 1);
			if (prev.equals(run)) {
				prev.count = run.count;
				return prev;
			}
		}
		runs.addElement(run);
		return run;
	}

	/**
	 * Returns null when the index falls outside every run.
	 */
	public final CacheKey runAt(int index) {
		for (int i = 0; i < runs.size(); i++) {
			CacheKey run = (CacheKey) runs.elementAt(i);
			if (index >= run.index && index < run.count) {
				return run;
			}
		}
		return null;
	}

}
