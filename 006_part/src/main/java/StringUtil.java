import java.util.Vector;

/** String helpers that CLDC lacks. */
public final class StringUtil
{
	/** Splits s at every occurrence of sep; "0,,1" gives {"0", "", "1"}. */
	public static String[] split(String s, String sep)
	{
		Vector pieces = new Vector();
		int start = 0;
		int at;
		while ((at = s.indexOf(sep, start)) >= 0)
		{
			pieces.addElement(s.substring(start, at));
			start = at + sep.length();
		}
		pieces.addElement(s.substring(start));
		String[] result = new String[pieces.size()];
		pieces.copyInto(result);
		return result;
	}
}
