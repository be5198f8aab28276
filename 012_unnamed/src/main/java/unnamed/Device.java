package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * The phone: resources, images, canvas, fonts, styles, key map, storage and platform requests
 * (one shared instance). Its other instances are the key triggers of a view (commandSet), the
 * selection menu of a view, the key pad of text input, and cache entries holding bytes.
 */
public final class Device {

	private static Device instance;
	private static Hashtable styleTable;

	/** Key codes of the emulated phone for the actions 1 left, 2 right, 3 up, 4 down, 5 select,
	 *  6 and 7 soft keys, 8 clear. */
	private static final int[] ACTION_KEYS = { 0, -3, -4, -1, -2, -5, -6, -7, -8 };
	private static final char[][] LETTERS = { { ' ', '0' }, { '.', ',', '1' }, { 'a', 'b', 'c', '2' },
			{ 'd', 'e', 'f', '3' }, { 'g', 'h', 'i', '4' }, { 'j', 'k', 'l', '5' }, { 'm', 'n', 'o', '6' },
			{ 'p', 'q', 'r', 's', '7' }, { 't', 'u', 'v', '8' }, { 'w', 'x', 'y', 'z', '9' } };
	private static final char[][] DIGITS = { { '0' }, { '1' }, { '2' }, { '3' }, { '4' }, { '5' }, { '6' },
			{ '7' }, { '8' }, { '9' } };

	/** Cache entry bytes. */
	public byte[] data;
	/** Selection menu position. */
	public int x;
	public int y;
	private Hashtable triggers;
	private Vector items;
	private char[][] grid = LETTERS;

	private Device() {
	}

	public Device(byte[] data) {
		this.data = data;
	}

	/** Key triggers of a view. */
	public Device(boolean a, boolean b, boolean c, boolean d, boolean e, boolean f, boolean g, boolean h,
			boolean i, boolean j, boolean k) {
		triggers = new Hashtable();
	}

	/** Selection menu of a view. */
	public Device(boolean a, boolean b, boolean c, boolean d, boolean e, boolean f, boolean g, boolean h,
			boolean i, boolean j, boolean k, boolean l, boolean m, boolean n, boolean o, boolean p) {
		items = new Vector();
	}

	/** Letter key pad. */
	public Device(TextInput input) {
	}

	/** Digit key pad. */
	public Device(TextInput input, boolean letters) {
		grid = letters ? LETTERS : DIGITS;
	}

	public static Device getInstance() {
		if (instance == null)
			instance = new Device();
		return instance;
	}

	public static Device instance() {
		return getInstance();
	}

	public static Device current() {
		return getInstance();
	}

	public static Device getPlatform() {
		return getInstance();
	}

	public static Device styles() {
		return getInstance();
	}

	public static Device theme() {
		return getInstance();
	}

	/** The bytes of a jar resource, or null. */
	public static byte[] readResource(String name) {
		try {
			InputStream in = Device.class.getResourceAsStream(name.startsWith("/") ? name : "/" + name);
			return in == null ? null : readAll(in);
		} catch (Exception e) {
			return null;
		}
	}

	/** The bytes of the stream, which is then closed. */
	public static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}

	public static byte[] loadResource(String name) {
		return readResource(name);
	}

	public static void platformRequest(String url) {
		try {
			Application.getInstance().midlet.platformRequest(url);
		} catch (Exception e) {
			System.err.println(e.getMessage());
		}
	}

	public final Device getBrowser() {
		return this;
	}

	public static FocusState getStorage() {
		return FocusState.getInstance();
	}

	public final Device codec() {
		return this;
	}

	/** Cached bytes are kept as they are. */
	public final byte[] encode(byte[] bytes) {
		return bytes;
	}

	public final byte[] decode(byte[] bytes) {
		return bytes;
	}

	public final ImageHolder createImage(byte[] bytes, int offset, int length) {
		return new ImageHolder(Image.createImage(bytes, offset, length));
	}

	public final AudioClip createObject(String name, byte[] bytes, int offset, int length) {
		return new AudioClip(name, bytes);
	}

	// ---- position updates and address book: the phone's own, which this program only starts and stops ----

	private int gpsInterval;
	private boolean gpsRunning;

	public final Device getGps() {
		return this;
	}

	public final void setInterval(int seconds) {
		gpsInterval = seconds;
		gpsRunning = true;
	}

	public final void setDelay(int seconds) {
		gpsInterval = seconds;
	}

	public final void stop() {
		gpsRunning = false;
	}

	public final Device addressBook() {
		return this;
	}

	public final Device open() {
		return this;
	}

	/** Asks the phone to show its contacts. */
	public static void requestAddressBook(CommandCall args) throws CommandException {
		platformRequest("contacts:" + ScriptEngine.evaluateString(args));
	}

	public final GameCanvas createCanvas(GameView view) {
		return new GameCanvas(view);
	}

	public final FontWrapper getFontWrapper() {
		return new FontWrapper(Font.getDefaultFont());
	}

	// ---- styles ----

	/** The named style from styles.txt; unknown names get the default style. */
	public final LayoutStyle getStyle(String name) {
		if (styleTable == null) {
			styleTable = new Hashtable();
			byte[] text = readResource("styles.txt");
			FocusState lines = new FocusState(new String(text), "\n");
			while (lines.hasMoreElements()) {
				FocusState words = new FocusState(lines.nextToken().trim(), " ");
				if (!words.hasMoreElements())
					continue;
				LayoutStyle style = new LayoutStyle();
				styleTable.put(words.nextToken(), style);
				while (words.hasMoreElements()) {
					String w = words.nextToken();
					String key = w.substring(0, w.indexOf('='));
					String v = w.substring(w.indexOf('=') + 1);
					if (key.equals("font"))
						style.font = new FontWrapper(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
								v.equals("small") ? Font.SIZE_SMALL : v.equals("large") ? Font.SIZE_LARGE : Font.SIZE_MEDIUM));
					else if (key.equals("align"))
						style.horizontalAlign = v.equals("center") ? "center" : v.equals("right") ? "right" : "left";
					else if (key.equals("border"))
						style.positionMode = 1;
					ScriptEngine node = new ScriptEngine(Integer.parseInt(v.startsWith("#") ? v.substring(1) : "0", 16));
					if (key.equals("background"))
						style.heightNode = node;
					else if (key.equals("focusBackground"))
						style.widthNode = node;
					else if (key.equals("color"))
						style.leftNode = node;
					else if (key.equals("focusColor"))
						style.topNode = node;
					else if (key.equals("border"))
						style.rightNode = node;
					else if (key.equals("focusBorder"))
						style.bottomNode = node;
				}
			}
		}
		LayoutStyle style = name == null ? null : (LayoutStyle) styleTable.get(name);
		return style != null ? style : (LayoutStyle) styleTable.get("default");
	}

	public final LayoutStyle styleFor(String name) {
		return getStyle(name);
	}

	public final LayoutStyle lookupStyle(String name) {
		return getStyle(name);
	}

	// ---- keys ----

	public final Device getKeyboard() {
		return new Device(null, true);
	}

	public final Device getKeyMap() {
		return this;
	}

	public final Device getKeys() {
		return this;
	}

	/** The action of a key code, 0 for none. */
	public final int getGameAction(int key) {
		for (int a = 1; a < ACTION_KEYS.length; a++)
			if (ACTION_KEYS[a] == key)
				return a;
		if (key == '#')
			return 9;
		return 0;
	}

	public final int actionOf(int key) {
		return getGameAction(key);
	}

	public final int keyAt(int key) {
		return getGameAction(key);
	}

	public final int typeOf(int key) {
		return getGameAction(key);
	}

	public final int keyFor(int action) {
		return ACTION_KEYS[action];
	}

	public final int getActionKey(int action) {
		return keyFor(action);
	}

	public final boolean hasBackKey() {
		return false;
	}

	public final String getKeyName(int key) {
		if (key >= '0' && key <= '9')
			return "KEY_NUM" + (char) key;
		int action = getGameAction(key);
		String[] names = { "", "LEFT", "RIGHT", "UP", "DOWN", "FIRE", "SOFT1", "SOFT2", "CLEAR", "POUND" };
		return action > 0 ? names[action] : "KEY" + key;
	}

	/** The key code of a key name, as getKeyName gives it. */
	public final short keyCode(String name) {
		for (int key = -8; key <= '9'; key++)
			if (getKeyName(key).equals(name))
				return (short) key;
		return 0;
	}

	/** The first character of the key of that name. */
	public final short charCode(String name) {
		int key = keyCode(name);
		return key >= '0' && key <= '9' ? (short) grid[key - '0'][0] : 0;
	}

	public final int getMinKey() {
		return '0';
	}

	public final int getMaxKey() {
		return '9';
	}

	public final char[][] getCharGrid() {
		return grid;
	}

	// ---- key triggers ----

	public final void clear() {
		data = null;
		if (triggers != null)
			triggers.clear();
	}

	public final void addTrigger(String keyName, String functionId) {
		triggers.put(keyName, functionId);
	}

	/** Runs the script function of the first trigger whose key is this one; false when none is. */
	public final boolean handleKeyName(String keyName) {
		Vector listeners = new Vector();
		boolean handled = false;
		for (java.util.Enumeration e = triggers.keys(); e.hasMoreElements();) {
			String event = (String) e.nextElement();
			Comparison sameKey = new Comparison(new CommandCall("'" + event + "'"), new CommandCall("'" + keyName + "'"));
			listeners.addElement(new NamedAction(sameKey, (String) triggers.get(event)));
			handled |= sameKey.getMatchIndex() == 1;
		}
		new EventDispatcher(listeners).dispatch();
		return handled;
	}

	// ---- selection menu ----

	public final void add(SelectionMenuItem item) {
		items.addElement(item);
	}

	public final boolean isActive() {
		return false;
	}

	public final void paint(GraphicsWrapper g) {
	}

	public final void refreshLayout() {
	}

	public final void keyPressed(int key) {
	}

	public final void keyReleased(int key) {
	}

	public final void keyRepeated(int key) {
	}
}
