package unnamed;

import java.util.Vector;

public abstract class CommandScreen implements ScreenConstants {

    public CommandScreen parent;
    public static EntryList screenStack;
    private static Object stackLock = new Object();
    public BaseScreenFactory controller;
    private int lastSelectedIndex;
    
    protected boolean active;

    public CommandScreen(CommandScreen parent, BaseScreenFactory controller) {
	this.parent = parent;
	this.controller = controller;
	if (controller != null)
	    controller.setDisplay(this);
    }

    public final boolean isActive() {
	return active;
    }

    public final CommandScreen getParent() {
	return parent;
    }

    public abstract void handleCommand(int commandId, AttributeMap args);

    public final void refresh() {
	handleCommand(-1, null);
    }

    public final void refreshAt(int index) {
	handleCommand(index, null);
    }
    
    public final void refreshWith(AttributeMap args) {
	handleCommand(-1, args);
    }

    protected final boolean handleEvent(ActionEvent event, AttributeMap args, boolean z) {
	if (z || !hasStackChanged()) {
	    Screen source = (Screen)event.sender;
	    int action = event.action;
	    if (event.value == 1) {
		if (action == -204) {
		    popScreen();
		    removeTopScreen();
		    return true;
		} else if (action == 1005) {
		    openEntry(PoiUtil.getHelpText(source));
		    return true;
		} else if (action == -200) {
		    confirmExit();
		} else if (action == -201) {
		    exitApp();
		} else if (action == 1004) {
		    if (parent != null)
			parent.forwardEvent(2002);
		} else if (action == 1000) {
		    if (source != null)
			this.lastSelectedIndex = source.getState();
		    showConfirm("Are you sure you want to Clear All Fields?", "", 1001);
		} else if (action == 1001) {
		    this.controller.onProgress(this.lastSelectedIndex);
		    this.controller.closePopup();
		    return true;
		} else if (action == -205) {
		    this.controller.closePopup();
		    return true;
		}
	    } else if (action == -8) {
		if (source.hasStackChanged()) {
		    if (source.getListenerRef() instanceof RouteScreen && active)
			return true;
		    this.controller.closePopup();
		} else {
		    popScreen();
		    removeTopScreen();
		}
		return true;
	    }
	    return processEvent(event, args);
	} else
	    return false;
    }

    protected void onEnter() {
	// do nothing
    }

    protected final void notifyController(int current, int total) {
	if (controller != null)
	controller.updateProgress(current, total);
    }

    public final void confirmExit() {
	showConfirm("Do you really want to exit?", "", -201);
    }

    public static void exitApp() {
	StartupTask task = new StartupTask(4);
	ResourceCache.getIcon(6).enqueue(task, false);
    }

    public abstract boolean processEvent(ActionEvent event, AttributeMap args);

    public void forwardEvent(int code) {
	if (parent != null)
	parent.forwardEvent(code);
    }

    public void onChildEvent(CommandScreen child, int code, AttributeMap args) {
	// do nothing
    }

    public void onResult(int code, AttributeMap args) {
	// do nothing
    }

    public static void setScreenStack(EntryList screenStack) {
	CommandScreen.screenStack = screenStack;
    }

    public final void pushScreen(int id, AttributeMap args) {
	synchronized(stackLock) {
	    View data;
	    if ((data = controller.buildScreen(id, args)) != null)
	    screenStack.add(data);
	}
    }

    public final void pushFirst() {
	pushScreen(1, null);
    }

    public static void popScreen() {
	synchronized(stackLock) {
	    if (screenStack.size() > 1)
		screenStack.first();
	}
    }

    public static void removeTopScreen() {
	synchronized(stackLock) {
	    View data;
	    if ((data = screenStack.last()) != null)
		screenStack.remove(data);
	}
    }

    private static boolean hasStackChanged() {
	synchronized(stackLock) {
	    return screenStack.current() != screenStack.last();
	}
    }

    public static View peekScreen() {
	synchronized(stackLock) {
	    return screenStack.last();
	}
    }

    public void showMessage(String title, String text) {
	if (controller != null)
	    controller.showProgress(title, text, controller);
    }

    public final void showAlert(String title, String message) {
	if (controller != null)
	    controller.showAlert(title, message);
    }

    public final void showTimed(String title, String message, int type, long timeout) {
	if (controller != null)
	    controller.showAlert(title, message, type, BaseScreenFactory.helpType, timeout);
    }

    public final void openEntry(String[] parts) {
	if (controller != null && parts.length >= 2) {
	    Screen screen = controller.createDialog(parts[0], parts[1]);
	    synchronized(stackLock) {
		screenStack.add(screen);
	    }
	    removeTopScreen();
	}
    }

    public final void openCurrent() {
	if (controller != null) {
	    Screen screen = controller.createAboutScreen();
	    synchronized(stackLock) {
		screenStack.add(screen);
	    }
	    removeTopScreen();
	}
    }

    public final void showConfirm(String title, String text, int cmdId) {
	controller.showTextEditor(title, text, cmdId, -205);
    }

    public static void removeScreensFor(Vector controllers) {
	Vector collected = new Vector();
	synchronized(stackLock) {
	    int size = screenStack.size();
	    for (int i = 0; i < size; i++) {
		View item;
		Object model;
		if ((model = (item = (Screen)screenStack.first()).getModel()) != null) {
		    boolean match = false;
		    for (int j = 0; j < controllers.size(); j++) {
			CommandScreen entry = (CommandScreen)controllers.elementAt(j);
			if (model == entry.controller) {
			    match = true;
			    break;
			}
		    }
		    if (match)
			collected.addElement(item);
		}
	    }
	    for (int i = collected.size() - 1; i >= 0; i--) {
		screenStack.add((View)collected.elementAt(i));
	    }
	}
    }

    public final void handleKey(ActionEvent event, AttributeMap args, TextEntry entry) {
	int code = event.action;
	int index = -1;
	char c;
	if (code >= 48 && code <= 57)
	    c = (char)(48 + (code - 48));
	else if (code == 35)
	    c = '#';
	else if (code == 42)
	    c = '*';
	else
	    c = '\u0000';
	char ch = c;
	if (entry.nameChars != null && entry.valueChars != null) {
	    if (entry.timestamp == 0L || System.currentTimeMillis() - entry.timestamp > 2000L)
		entry.count = 0;
	    entry.timestamp = System.currentTimeMillis();
	    if (entry.count >= entry.nameChars.length) {
		for (int i = 0; i < entry.valueChars.length; i++) {
		    if (entry.valueChars[i] == ch) {
			index = i;
			break;
		    }
		}
		if (index == -1) {
		    entry.count = 0;
		    entry.timestamp = 0L;
		}
	    } else if (entry.nameChars[entry.count] == ch) {
		entry.count++;
	    } else {
		entry.count = 0;
		entry.timestamp = 0L;
	    }
	} else {
	    entry.timestamp = 0L;
	    entry.count = 0;
	}
	switch(index) {
	    case 0:
		byte[] stored = StoreCache.getStore(15).get(new Integer(0));
		String last = (stored == null) ? null : new String(stored);
		if (last != null)
		    args.put(SERVER_ADDRESS_KEY, last);
		else
		    args.remove(SERVER_ADDRESS_KEY);
		pushScreen(4, args);
		removeTopScreen();
		break;
	    case 3:
		RecordCache cache = AppContext.getLocale();
		String miles = cache.getString((byte)4, (byte)3);
		String kilo = cache.getString((byte)4, (byte)2);
		String meters = cache.getString((byte)1, (byte)0);
		args.put(UNIT_NAMES_KEY, new String[] { meters, miles, kilo });
		pushScreen(5, args);
		removeTopScreen();
		break;
	}
    }

    public final void handleMenu(ActionEvent event) {
	Screen screen = (Screen)event.sender;
	int index = screen.getBodyContainer().getSelectedIndex();
	String host;
	if (index == 0)
	    host = ((AddressField)screen.getBodyContainer().getItem(0)).getCity();
	else {
	    index = ((ScrollPanel)screen.getBodyContainer().getItem(1)).getSelectedIndex();
	    host = ServerConfig.serverList[index][1];
	}
	if (host != null && host.length() != 0) {
	    // append the default ports that are missing
	    if (host.indexOf(":") == -1)
		host = host + ":44003" + ":" + "44002";
	    else if (host.indexOf(":", host.indexOf(":") + 1) == -1)
		host = host + ":" + "44002";
	    PersistentRecordCache store = StoreCache.getStore(15);
	    store.put(new Integer(0), host.getBytes());
	    store.flush();
	}
	popScreen();
	removeTopScreen();
    }
}
