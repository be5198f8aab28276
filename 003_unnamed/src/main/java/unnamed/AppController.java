package unnamed;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * The application: the account (selection), its permission checks, the canvas and the first
 * screen, a menu of the program's jobs and the server's categories (request 56).
 */
public final class AppController extends AppBase implements EventHandler, MessageListener, Runnable {
    public Selection selection;
    private MenuGroup menu;
    private Vector items = new Vector();
    private FormScreen home;

    public AppController(MIDlet midlet) {
        this.midlet = midlet;
        AppBase.instance = this;
        new Display(javax.microedition.lcdui.Display.getDisplay(midlet));
        // The subscriber id is made once per device and kept in register.dat.
        RegisterStore register = RegisterStore.load();
        if (register.status != 0) {
            register.registerName = "d" + System.currentTimeMillis();
            RegisterStore.save(register.registerName);
        }
        selection = new Selection(register.registerName);
        items.addElement(new HomeScreen("", 0));
        items.addElement(new ActionItem(65701, AppUtil.getPropertyById(181), this));
        items.addElement(new ActionItem(65702, AppUtil.getPropertyById(185), this));
        items.addElement(new ActionItem(65703, AppUtil.getPropertyById(186), this));
        items.addElement(new ActionItem(65549, AppUtil.getPropertyById(187), this));
        home = new FormScreen() {
            public boolean handleCommand(int id, Object args) {
                if (id == 65552) {
                    ((SoftKeyCommand) list.getSelectedItem()).execute();
                    return true;
                }
                return id == 65551;
            }
        };
        home.addDivider(ItemFactory.getCancelId(), 4, 1);
        home.setTitle(AppUtil.getPropertyById(189), Resources.getFont("Font.small3"), true);
        home.setList(items, new TextCell(), 0);
        home.list.listener = home;
        Display.show(home);
        // The MIDlet sets the server URL once this constructor returns.
        Display.display.callSerially(this);
    }

    /** Asks the server for its menu (request 56) once the MIDlet has set the server URL. */
    public final void run() {
        if (app.MobilePixApp.serverUrl == null) {
            Display.display.callSerially(this);
        } else {
            RequestFactory.requestPixList(null, this);
        }
    }

    public final void setState(byte state) {
        this.state = state;
        if (state == 4) {
            Display.redraw();
        }
    }

    /** The categories that the server named in its menu; empty before it answered. */
    public final Vector categories() {
        Vector categories = new Vector();
        for (int i = 0; menu != null && i < menu.count; i++) {
            categories.addElement(menu.getItem(i));
        }
        return categories;
    }

    /** The profile screens open; ProfileScreen offers its picture list up to the second one. */
    public final int getCount() {
        int count = 0;
        for (int i = 0; i < Display.screens().size(); i++) {
            count += Display.screens().elementAt(i) instanceof ProfileScreen ? 1 : 0;
        }
        return count;
    }

    public final void clearSelection() {
        selection.index = -1;
    }

    /** Logged in, or else the message textId (none for 0) and false. */
    public final boolean check(int textId) {
        if (selection.dirty) {
            return true;
        }
        if (textId != 0) {
            MessageLog.showMessage(textId);
        }
        return false;
    }

    public final boolean isAllowed(int textId) {
        return check(textId);
    }

    public final boolean checkAccess(int textId) {
        return check(textId);
    }

    public final boolean checkPermission(int textId) {
        return check(textId);
    }

    /** The menu's own commands; a category (its id is its index) opens its ChoiceScreen. */
    public final boolean handleEvent(int id, Object item) {
        switch (id) {
            case 65701:
                Display.push(new ProfileHistoryScreen(AppUtil.getPropertyById(181), AppUtil.getPropertyById(183)));
                return true;
            case 65702:
                if (check(120)) {
                    RequestFactory.requestScheduleWithZone(0, 0, this);
                }
                return true;
            case 65703:
                if (check(116)) {
                    RequestFactory.requestProfileList(-1, 0, true, this, null);
                }
                return true;
            case 65549:
                midlet.notifyDestroyed();
                return true;
            default:
                MenuItem category = menu.getItem(id);
                Display.push(new ChoiceScreen(category.name, category.id, false, null, AppUtil.getPropertyById(188)));
                return true;
        }
    }

    public final void onMessage(int id, TokenReader reader) {
        switch (id) {
            case 56:
                menu = new MenuGroup(reader);
                for (int i = 0; i < menu.count; i++) {
                    items.insertElementAt(new ActionItem(i, menu.getItem(i).name, this), i + 1);
                }
                home.list.setItems(items);
                break;
            case 49:
                Display.push(new PixListScreen(AppUtil.getPropertyById(185), new RemoteList(reader), true, false, false));
                break;
            case 13:
                Display.push(new SectionScreen(AppUtil.getPropertyById(186), new MenuSection(-1, reader), true, true));
                break;
        }
    }
}
