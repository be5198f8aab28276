package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Panels of a view: the focus and scroll state of its items (built with the view), the content
 * panel and its rows of widgets, and a popup notice (built with its text). The same class is the
 * string tokenizer of the scripts and widgets, a name/value pair (element attribute, form field),
 * the map position of a map widget, and the persistent store of fetched bytes (getInstance).
 */
public final class FocusState {

	// ---- panel ----
	public GameView host;
	/** The view that shows the panel; in the focus panel, the focused widget. */
	public Object owner;
	public GameView focusHost;
	/** Content panel: its rows; a row: its widgets. */
	public Vector children = new Vector();
	/** Content panel: height of all rows. */
	public int topOffset;
	/** Focus panel: the focused widget and the scroll position (0 or negative). */
	public ListView focusedItem;
	public int focusPos;
	public int scrollOffset;
	/** Whether the page is taller than the view and scrolls. */
	public boolean active;
	/** The key that moves the focus, while it does. */
	public int keyCode;
	private Device selectionMenu;
	private String info;
	private int width;
	private int height;

	// ---- tokenizer ----
	private String text;
	private String delimiters;
	private int index;

	// ---- pair / attribute ----
	public short code;
	public String name;
	public String value;

	// ---- map position ----
	private String mapKey;
	private int zoom;

	private static FocusState store;
	private RecordStore records;
	private Hashtable recordIds;

	/** The focus panel of a view. */
	public FocusState(GameView view) {
		focusHost = view;
	}

	/** A content panel or a row. */
	public FocusState() {
	}

	/** A popup notice. */
	public FocusState(String info) {
		this.info = info;
	}

	public FocusState(String text, String delimiters) {
		this.text = text;
		this.delimiters = delimiters;
		skipDelimiters();
	}

	public FocusState(String name, Object value) {
		this.name = name;
		this.value = (String) value;
	}

	public FocusState(short code, String value) {
		this.code = code;
		this.value = value;
	}

	public FocusState(String mapName, String driver, int zoomLevel) {
		this.name = mapName;
		this.mapKey = driver;
		this.zoom = zoomLevel;
	}

	// ---- tokenizer ----

	private void skipDelimiters() {
		while (index < text.length() && delimiters.indexOf(text.charAt(index)) >= 0)
			index++;
	}

	public final boolean hasMoreElements() {
		return index < text.length();
	}

	public final String nextToken() {
		int start = index;
		while (index < text.length() && delimiters.indexOf(text.charAt(index)) < 0)
			index++;
		String token = text.substring(start, index);
		skipDelimiters();
		return token;
	}

	/** Whether more text follows the token just taken. */
	public final boolean hasDelimiterNext() {
		return hasMoreElements();
	}

	// ---- map ----

	public final String getMapName() {
		return name;
	}

	public final String getMapKey() {
		return mapKey;
	}

	/** Moves the map position by offset pixels: 1 up, 2 down, 3 left, 4 right. */
	public final void moveView(int direction, int offset) {
		mapKey = mapKey + "," + direction + ":" + offset + "@" + zoom;
	}

	// ---- rows ----

	public final int count() {
		return children.size();
	}

	public final ListView getItem(int i) {
		return (ListView) children.elementAt(i);
	}

	public final ListView itemAt(int i) {
		return getItem(i);
	}

	// ---- content panel ----

	/** Stacks the rows: each widget gets the view width, lays itself out, and sits below the last. */
	public final void relayout(boolean full) {
		int y = 0;
		for (int r = 0; r < children.size(); r++) {
			FocusState row = (FocusState) children.elementAt(r);
			int x = 0;
			int rowHeight = 0;
			for (int i = 0; i < row.count(); i++) {
				ListView item = row.getItem(i);
				item.setWidth(host.getViewWidth() / row.count());
				item.getPaddingTop();
				item.layoutItems();
				item.maxItems = x;
				item.selectedIndex = y;
				item.x = x;
				item.y = y;
				item.row = r;
				x += item.getWidth();
				if (item.container.getInnerHeight() > rowHeight)
					rowHeight = item.container.getInnerHeight();
			}
			y += rowHeight;
		}
		topOffset = y;
	}

	// ---- focus panel ----

	private Vector focusables() {
		Vector list = new Vector();
		Vector rows = focusHost.contentPanel.children;
		for (int r = 0; r < rows.size(); r++) {
			FocusState row = (FocusState) rows.elementAt(r);
			for (int i = 0; i < row.count(); i++)
				if (row.getItem(i).enabled && (row.getItem(i).href != null || row.getItem(i) instanceof ListWidget
						|| row.getItem(i) instanceof InputItem || row.getItem(i) instanceof ZoomControl))
					list.addElement(row.getItem(i));
		}
		return list;
	}

	public final void resetFocus() {
		if (focusedItem != null)
			focusedItem.invalidate();
		focusedItem = null;
		focusPos = 0;
		scrollOffset = 0;
	}

	public final void setFocused(boolean b) {
		active = b;
	}

	/** Focuses the item and scrolls so that it shows. */
	public final void focusItem(ListView item) {
		if (focusedItem != null && focusedItem != item)
			focusedItem.invalidate();
		focusedItem = item;
		owner = item;
		item.activate();
		int top = item.selectedIndex;
		int bottom = top + item.container.getInnerHeight();
		int view = focusHost.viewHeight;
		if (top + focusPos < 0)
			focusPos = -top;
		else if (bottom + focusPos > view)
			focusPos = view - bottom;
		scrollOffset = focusPos;
		focusHost.repaintView();
	}

	/** The focusable item after the focused one. */
	public final ListView nextFocusable() {
		Vector list = focusables();
		int at = list.indexOf(focusedItem);
		return at + 1 < list.size() ? (ListView) list.elementAt(at + 1) : null;
	}

	/**
	 * A focused widget that scrolls its own content, or a map, takes every key. A focused list takes every key while its selection can move that way (the key reaches it
	 * here and again from the view; lists act on every second call). Otherwise up and down move
	 * the focus. Returns whether the key goes on to the focused item: after a move of the focus
	 * onto a widget that is not a list, or for a key that moves nothing.
	 */
	public final boolean moveFocus(int key) {
		int action = Device.getInstance().getGameAction(key);
		if (focusedItem != null && focusedItem.isScrollable())
			return true;
		if (focusedItem instanceof ZoomControl) {
			// select shows the zoom control; once shown, select loads a changed zoom and hides it
			if (action == 5) {
				if (focusedItem.hasSelectionChanged())
					focusedItem.onKeyPressed(key);
				focusedItem.selectPrevious();
				return false;
			}
			return true;
		}
		if (focusedItem instanceof ListWidget) {
			ListWidget list = (ListWidget) focusedItem;
			boolean leaves = !(list instanceof ScrollList)
					&& (action == 4 && list.getSelectedIndex() == list.getNumberOfItems() - 1
							|| action == 3 && list.getSelectedIndex() == 0);
			if (!leaves) {
				list.onKeyPressed(key);
				return focusedItem == list;
			}
		}
		if (action == 4 || action == 3) {
			ListView before = focusedItem;
			handleKey(key);
			return focusedItem != before && !(focusedItem instanceof ListWidget);
		}
		return focusedItem != null;
	}

	/** Up and down move the focus to the previous or next item, or scroll where none shows. */
	public final void handleKey(int key) {
		int action = Device.getInstance().getGameAction(key);
		int step = action == 4 ? 1 : action == 3 ? -1 : 0;
		if (step == 0)
			return;
		Vector list = focusables();
		int at = list.indexOf(focusedItem);
		ListView target = null;
		if (at + step >= 0 && at + step < list.size())
			target = (ListView) list.elementAt(at + step);
		int view = focusHost.viewHeight;
		if (target == null || target.selectedIndex + target.container.getInnerHeight() + focusPos > view + view / 2
				|| target.selectedIndex + focusPos < -view / 2) {
			if (step > 0)
				scrollDown(view / 4);
			else
				scrollUp(view / 4);
			if (target == null || !target.isInView(view, focusPos))
				return;
		}
		keyCode = key;
		focusItem(target);
		keyCode = 0;
	}

	public final void scrollUp(int pixels) {
		focusPos += pixels;
		if (focusPos > 0)
			focusPos = 0;
		scrollOffset = focusPos;
		focusHost.repaintView();
	}

	public final void scrollDown(int pixels) {
		focusPos -= pixels;
		int min = focusHost.viewHeight - focusHost.contentPanel.topOffset;
		if (focusPos < min)
			focusPos = min < 0 ? min : 0;
		scrollOffset = focusPos;
		focusHost.repaintView();
	}

	public final boolean canScrollBack() {
		return focusPos < 0;
	}

	public final boolean canScrollForward() {
		return focusPos > focusHost.viewHeight - focusHost.contentPanel.topOffset;
	}

	public final boolean isLocked() {
		return !active;
	}

	public final boolean isAtEnd() {
		return !active;
	}

	/** The first focusable widget of the page. */
	public final ListView getTopItem() {
		Vector list = focusables();
		return list.isEmpty() ? null : (ListView) list.firstElement();
	}

	/** The last focusable widget of the page. */
	public final ListView getOwner() {
		Vector list = focusables();
		return list.isEmpty() ? null : (ListView) list.lastElement();
	}

	public final boolean isFirstOwner(ListView item) {
		return getTopItem() == item;
	}

	public final boolean isLastOwner(ListView item) {
		return getOwner() == item;
	}

	/** The focusable widget after the focused one, or null. */
	public final ListView getRightItem() {
		return nextFocusable();
	}

	/** The focusable widget before the focused one, or null. */
	public final ListView getLeftItem() {
		Vector list = focusables();
		int at = list.indexOf(focusedItem);
		return at > 0 ? (ListView) list.elementAt(at - 1) : null;
	}

	// ---- header, active panel, popup ----

	public final void setOwner(GameView view) {
		owner = view;
	}

	public final void setSelectionMenu(Device menu) {
		selectionMenu = menu;
	}

	public final boolean isVisible() {
		return false;
	}

	public final void update() {
	}

	public final void layoutWidth(int w) {
		width = w;
	}

	public final int getHeight() {
		return height;
	}

	public final void setWidth(int w) {
		width = w;
	}

	public final void setHeight(int h) {
		height = h;
	}

	public final int getScrollPosition() {
		return 0;
	}

	public final void paint(GraphicsWrapper g) {
	}

	public final void paintPanel(GraphicsWrapper g, int w, int h) {
	}

	public final void keyPressed(int key) {
	}

	public final void keyReleased(int key) {
	}

	public final void keyRepeated(int key) {
	}

	/** The popup: its text in a framed box across the middle of the screen. */
	public final void paintOverlay(GraphicsWrapper g, int w, int h) {
		FontWrapper font = Device.getInstance().getFontWrapper();
		int boxHeight = font.getLineHeight() + 8;
		g.setColor(0xFFFFE0);
		g.fillRect(4, (h - boxHeight) / 2, w - 8, boxHeight);
		g.setColor(0);
		g.drawRect(4, (h - boxHeight) / 2, w - 9, boxHeight - 1);
		g.setFont(font);
		g.drawString(info == null ? "" : info, 8, (h - boxHeight) / 2 + 4);
	}

	// ---- store ----

	/** The store of fetched bytes, in the record store "cache". */
	public static FocusState getInstance() {
		if (store == null) {
			store = new FocusState();
			try {
				store.records = RecordStore.openRecordStore("cache", true);
				store.recordIds = new Hashtable();
				for (int id = 1; id < store.records.getNextRecordID(); id++) {
					try {
						DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.records.getRecord(id)));
						store.recordIds.put(in.readUTF(), new Integer(id));
					} catch (Exception deleted) {
					}
				}
			} catch (Exception e) {
				store = null;
				throw new RuntimeException(e.toString());
			}
		}
		return store;
	}

	public static FocusState open() {
		return getInstance();
	}

	public final boolean contains(String key) {
		return recordIds.containsKey(key);
	}

	public final byte[] get(String key) {
		try {
			Integer id = (Integer) recordIds.get(key);
			if (id == null)
				return null;
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(records.getRecord(id.intValue())));
			in.readUTF();
			byte[] bytes = new byte[in.readInt()];
			in.readFully(bytes);
			return bytes;
		} catch (Exception e) {
			return null;
		}
	}

	public final String readString(String key) {
		byte[] bytes = get(key);
		return bytes == null ? null : new String(bytes);
	}

	public final void put(String key, byte[] bytes) {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(buffer);
			out.writeUTF(key);
			out.writeInt(bytes.length);
			out.write(bytes);
			byte[] record = buffer.toByteArray();
			Integer id = (Integer) recordIds.get(key);
			if (id != null)
				records.setRecord(id.intValue(), record, 0, record.length);
			else
				recordIds.put(key, new Integer(records.addRecord(record, 0, record.length)));
		} catch (Exception e) {
			System.err.println(e.toString());
		}
	}

	public final void store(String key, byte[] bytes) {
		put(key, bytes);
	}

	public final void remove(String key) {
		try {
			Integer id = (Integer) recordIds.remove(key);
			if (id != null)
				records.deleteRecord(id.intValue());
		} catch (Exception e) {
			System.err.println(e.toString());
		}
	}

	/** Empties the store. */
	public final void flush() {
		while (!recordIds.isEmpty())
			remove((String) recordIds.keys().nextElement());
	}

	/** Records are written as they are put, so nothing waits here. */
	public final void save() {
	}
}
