package unnamed;

/**
 * Helper class for dealing with text wrapping.  Character widths are
 * measured with the given CustomFont.  Each call to nextLine() advances
 * past one word-wrapped line and returns the index at which the next
 * line starts, or -1 once the whole text has been consumed.
 *
 * @see CustomFont
 */
public final class TextWrapper {

	/** font used to measure text */
	private final CustomFont font; 
	
	/** text to wrap */
	private final String text;

	/** maximum line width */
	private final int maxWidth;  
	
	/** index of currently wrapped line */
    private int position = 0;

    /**
	 * Prepares for paragraph word wrapping.
	 *
	 * @param p font used to measure the text
	 * @param t text to wrap
	 * @param w maximum line width
	 */
	public TextWrapper(CustomFont p, String t, int w) {
		font = p;
		text = t;
		maxWidth = w;
	}
	
    
    /**
     * Characters above ' ' form words, and anything else is a break candidate. With one unit per
     * character and maxWidth 5, "aa bb cc" returns 6, then 8, then -1.
     */
    public final int nextLine() {
        int c = position;

        final int len = text.length();
        if (position >= len) {
            return -1;
        }
                
        // Skip through the string looking for space-breaks
        final int startPosition = position;
        lastWord : while (true) {
            // Advances c over the current word without measuring it.
            if (c < len && text.charAt(c) > ' ') {
                c++;
                continue lastWord;
            }
            // measure the string from our starting position
            // (only count the characters that we have tested so far)
            final int width = font.measureRange(text,
                                                  startPosition,
                                                  (c - startPosition));
            // The first word alone is too wide, so c backs off one character at a time until the
            // text fits.
            if ((position == startPosition) && (width > maxWidth)) {
                // The starting word won't fit on one line, so we have to chop
                // it.  Measure the string to find where we need to chop
                c--;
                while (font.measureRange(text,
                                         startPosition,
                                         (c - startPosition)) > maxWidth) {
                    c--;
                }
                // c is now at the breaking char.  set the position to it
                // so we can include this word in the next iteration
                position = (c > startPosition) ? c : c + 1;
                return position;
            }
            else if (width <= maxWidth) {
                // we have another word-break candidate
                // (the previous string fit, so update our position)
                position = c;
            }
            if (width > maxWidth) {
                // The string couldn't fit, so it has been a word too far
                break lastWord;
            }
            if (c >= len) {
                // we can't advance the character further!
                break lastWord;
            }
            // A newline ends the line after the text that fit.
            if (text.charAt(c) == '\n') {
                // We have hit the requested chop value
                break lastWord;
            }
            c++;
        }
        
        // Once the end of the text is reached, len is returned without the skip, so the following
        // call returns -1.
        if (position >= len) {
        	return position;
        }

        // ignore the space that broke the line.  Needs to
        // be ignored in our tracking and in the return values
        return ++position;
    }

}
