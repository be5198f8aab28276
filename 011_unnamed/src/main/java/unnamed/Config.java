package unnamed;

/** Look and input settings of the toolkit, and the last zip code entered. */
public final class Config {
	public static int margin = 8;
	public static int spacing = 4;
	public static boolean touchMode = false;
	/** 1: the keypad holds the entry; any other: entry above the keypad, with an enter row. */
	public static int keypadStyle = 1;
	public static int keyLayoutType = 0;
	public static String zipcode = null;
}
