/*
 * Text helpers: greedy word wrapping at spaces and tabs, against widths measured by a
 * TextLayoutSource, and phone punctuation chosen by length.
 */
package unnamed;

import java.util.Vector;

public final class TextUtil {
	public static void wrapText(String text, TextLayoutSource style, int maxWidth, Vector out) {
		wrapTextWithWidths(text, style, maxWidth, maxWidth, out);
	}

	// the first line may use maxWidth1, every further line maxWidth2
	public static void wrapTextWithWidths(String text, TextLayoutSource style, int maxWidth1, int maxWidth2, Vector out) {
		// last marks the start of the current line and last2 the latest break known to fit.
		// Example, one unit per char, width 5: in "ab cd ef" both spaces fit, last2 ends at 5, and
		// the tail emits "ab cd", then "ef".
		char[] chars = text.toCharArray();

		int last = 0;
		int last2 = 0;
		for (int i = 0; i < text.length(); ++i) {
			if (text.charAt(i) == ' ' || text.charAt(i) == '\t') {

				int width = style.charsWidth(chars, last, i - last);

				int nextLineWidth = (out.size() == 0) ? maxWidth1 : maxWidth2;
				if (width <= nextLineWidth) {
					last2 = i;

				} else {
					// last == last2 means no break has fit yet. An empty string is added and last2
					// moves to this space, so the wide word starts the next line.
					if (last == last2) {
						// too long
						String insert = ("");
						out.addElement(insert);
						last2 = i;
					} else {
						String insert = (text.substring(last, last2));
						out.addElement(insert);
						// The next line starts after the break space; last2 moves to the current
						// space, which is not checked to fit.
						last = last2 + 1;
						last2 = i;
					}
				}
			}
		}

		// A first word that is too wide gives a leading empty string: "abcdefg hi" at width 5
		// yields "", "abcdefg", "hi".
		if (last < text.length()) {
			int width = style.charsWidth(chars, last, text.length() - last);
			int nextLineWidth = (out.size() == 0) ? maxWidth1 : maxWidth2;
			if (width <= nextLineWidth) {

				String insert = (text.substring(last));
				out.addElement(insert);

			} else {
				if (last == last2) {
					// too long
					String insert = ("");
					out.addElement(insert);

					if (last2 < text.length()) {
						String insert2 = (text.substring(last2));
						out.addElement(insert2);
					}
				} else {
					String insert2 = (text.substring(last, last2));
					out.addElement(insert2);

					if (last2 + 1 < text.length()) {
						String insert3 = (text.substring(last2 + 1));
						out.addElement(insert3);
					}
				}

			}
		}

	}

	/**
	 * Null or empty gives null, and fewer than ten chars come back unchanged. "12345678901"
	 * becomes "1-234-567-8901"; any other length of ten or more gets "(", ") " and "-", so
	 * "2345678901" becomes "(234) 567-8901".
	 */
	public static String formatPhone(String phone) {

		if (phone == null || phone.length() == 0) {
			return null;
		}
		if (phone.length() < 10) {
			return phone;
		}

		StringBuffer sb = new StringBuffer(phone);
		if (sb.charAt(0) == '1' && phone.length() == 11) {
			sb.insert(1, "-");
			sb.insert(5, "-");
			sb.insert(9, "-");
		} else {
			sb.insert(0, "(");
			sb.insert(4, ") ");
			sb.insert(9, "-");
		}

		return (sb.toString());

	}
}
