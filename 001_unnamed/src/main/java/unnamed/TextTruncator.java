/*
 * Shortens text to fit a pixel width by cutting characters and appending three dots; with plain
 * set, the text comes back unchanged.
 */
package unnamed;

public final class TextTruncator
{
	public static String truncate(String text,int width,TextLayoutSource font,boolean plain)
	{
		String text1 = text;
		if(!plain)
		{
			int textWidth = font.stringWidth(text1);
			if(textWidth > width)
			{
				String dots = "...";
				int usedWidth=font.stringWidth(dots);
				int i;
				// Counts characters while the dots' width plus theirs stays below the limit: with
				// dots 9, limit 30 and characters 6 wide, the totals 15, 21 and 27 fit and 33
				// stops, keeping three.
				for(i = 0; i < text.length() && (usedWidth += font.charWidth(text.charAt(i))) < width; i++);
				String prefix = text.substring(0, i);
				text1 = new StringBuffer().append(prefix).append(dots).toString();
			}
		}
		
		return text1;
	}
}
