package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen Canvas that every view extends: a title container and a body container laid
 * out and painted by its MenuView, the softkey bar, the softkey command menu and one popup.
 * Keys go to the popup or menu when one shows, then to the softkey commands (a list's fire key to
 * its rows first), then to the body; what nobody takes, and every command, goes to the model as an
 * event (value 2: key, value 1: command).
 */
public class GameScreenCanvas extends Canvas implements Screen {
    /** Left and right softkey codes of the device. */
    public static final int LEFT_SOFTKEY = -6, RIGHT_SOFTKEY = -7;

    protected int id;
    protected MenuView painter;
    protected Window gameContext;
    protected ItemContainer abstractContainer;
    private ItemContainer body;
    protected boolean dirty = true;
    protected boolean attached;
    private boolean active;
    private boolean softkeyBarVisible = true;
    private Item popup;
    private SelectableList menu;
    private CommandEntry[] menuEntries;
    private InputListener model;
    private Item commandHolder;
    /** The key whose last press went to the body. */
    private int bodyKey = Integer.MIN_VALUE;

    public GameScreenCanvas(int id, MenuView painter, Window gameContext, boolean scrolling) {
        this.id = id;
        this.painter = painter;
        this.gameContext = gameContext;
        setFullScreenMode(true);
        abstractContainer = gameContext.getCache(0);
        abstractContainer.setStyle(this);
        body = scrolling ? (ItemContainer) gameContext.getBounds(id) : gameContext.getCache(1);
        body.setStyle(this);
    }

    protected void paint(Graphics g) {
        CanvasPainter canvas = new CanvasPainter();
        canvas.drawObject(g);
        canvas.setFont(gameContext.getSelected());
        painter.paintMenu(this);
        paintLayers(canvas);
    }

    protected void paintLayers(GraphicsCanvas g) {
        paintLayer(g);
    }

    protected void paintLayer(GraphicsCanvas g) {
        painter.paintBackdrop(g, false, this);
        paintRoot(g, abstractContainer);
        paintRoot(g, getBodyContainer());
        painter.paintMenuBody(g, this);
        if (popup != null) {
            paintOver(g, popup);
        }
        if (menu != null) {
            paintOver(g, menu);
        }
        dirty = false;
    }

    /** A root container paints from where MenuView laid it out (the body below the title). */
    private void paintRoot(GraphicsCanvas g, ItemContainer root) {
        g.setOrigin(root.getX(), root.getY());
        root.paintTo(g, dirty);
        g.setOrigin(-root.getX(), -root.getY());
    }

    /**
     * Paints a popup, laid out at its preferred size (at most the screen; a height of 2147483646
     * fits the content) and centred, or the softkey menu where MenuView.buildList put it.
     */
    private void paintOver(GraphicsCanvas g, Item over) {
        if (over != menu) {
            over.update();
            over.setAlign(Math.min(over.getMinWidth(), getWidth()));
            int h = over.getMinHeight(), room = getHeight() - (softkeyBarVisible ? MenuView.softkeyBarHeight : 0);
            over.setSpacing(h >= 2147483646 ? room : Math.min(h, room));
            if (over instanceof ItemContainer && ((ItemContainer) over).getLayout() != null) {
                ((ItemContainer) over).getLayout().run((ItemContainer) over);
            }
            over.setAlign(Math.min(over.getWidth(), getWidth()));
            over.setSpacing(Math.min(over.getHeight(), room));
            over.setX((getWidth() - over.getWidth()) / 2);
            over.setY((room - over.getHeight()) / 2);
        }
        g.setOrigin(over.getX(), over.getY());
        g.clipRect(0, 0, over.getWidth(), over.getHeight());
        over.paintTo(g, true);
        g.reset();
        g.setOrigin(-over.getX(), -over.getY());
    }

    protected void keyPressed(int keyCode) {
        ActionEvent event = gameContext.createEvent(2, keyCode, this);
        if (!dispatchKey(event)) {
            handleEvent(event);
        }
        repaint();
    }

    protected void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    /** A key whose press went to the body is released there too (value 8): the map ends a held key. */
    protected void keyReleased(int keyCode) {
        if (keyCode == bodyKey) {
            bodyKey = Integer.MIN_VALUE;
            getSecondaryLayer().handleEvent(gameContext.createEvent(8, keyCode, this));
        }
    }

    /** True when the popup, the softkey menu, a softkey command or the body took the key. */
    protected boolean dispatchKey(ActionEvent event) {
        int code = event.action;
        if (menu != null) {
            int action = getGameAction(code);
            if (action == FIRE && menu.getSelectedItem() != null) {
                CommandEntry entry = menu.getSelectedItem();
                menu = null;
                fireCommand(entry);
            } else if (code == LEFT_SOFTKEY || code == RIGHT_SOFTKEY) {
                menu = null;
            } else {
                menu.handleEvent(event);
            }
            dirty = true;
            return true;
        }
        if (popup != null) {
            return popup.handleEvent(event);
        }
        int slot = code == LEFT_SOFTKEY ? 2 : code == RIGHT_SOFTKEY ? 0 : -1;
        if (slot < 0 && getGameAction(code) == FIRE && findEntries(1) != null) {
            // a list's command holds for its rows: the rows see the fire key first (a choice group
            // checks its focused row), then the command runs
            if (commandHolder instanceof ItemContainer) {
                bodyKey = code;
                if (getSecondaryLayer().handleEvent(event)) {
                    return true;
                }
            }
            slot = 1;
        }
        if (slot >= 0) {
            CommandEntry[] entries = findEntries(slot);
            if (entries != null && entries.length == 1) {
                fireCommand(entries[0]);
                return true;
            }
            if (entries != null && entries.length > 1) {
                menuEntries = entries;
                menu = painter.buildList(entries, 0, this);
                menu.items = entries;
                menu.setStyle(this);
                dirty = true;
                return true;
            }
        }
        bodyKey = code;
        return getSecondaryLayer().handleEvent(event);
    }

    /** The screen's commands for a softkey slot, else those of the focused item chain. */
    private CommandEntry[] findEntries(int slot) {
        Item item = getSecondaryLayer();
        Item next;
        while (item instanceof ItemContainer && (next = ((ItemContainer) item).getCurrent()) != null) {
            item = next;
        }
        for (; item != null; item = item.getFont()) {
            CommandEntry[] entries = item.getChildren(slot);
            if (entries != null && entries.length > 0) {
                commandHolder = item;
                return entries;
            }
        }
        return null;
    }

    /**
     * A field's own command goes to the field's listener first, then, untaken, to the model, with
     * the field as its payload (the input-mode commands set the mode of that field).
     */
    private void fireCommand(CommandEntry entry) {
        ActionEvent event = gameContext.createEvent(1, entry.index, this);
        event.payload = commandHolder;
        if (commandHolder == null || commandHolder instanceof ItemContainer || !commandHolder.handleKey(event)) {
            handleEvent(event);
        }
    }

    /** Timer ticks (value 52) go to the popup and the body; every other event to the model. */
    public void handleEvent(ActionEvent event) {
        if (event.value == 52) {
            if (popup != null) {
                popup.handleEvent(event);
            }
            getSecondaryLayer().handleEvent(event);
            repaint();
        } else if (model != null) {
            model.accept(event);
        }
    }

    /** Keys are dispatched; what else the item tree passes up (a selection change) stops here. */
    public boolean handleKey(ActionEvent event) {
        return event.value == 2 && dispatchKey(event);
    }

    public ItemContainer getSecondaryLayer() {
        return body;
    }

    public ItemContainer getBodyContainer() {
        return getSecondaryLayer();
    }

    public ItemContainer getTitleContainer() {
        return abstractContainer;
    }

    /** The item over the body that takes the keys (the softkey menu, else the popup): it counts as focused. */
    public Item getListenerRef() {
        return menu != null ? menu : popup;
    }

    public Item getActivePopup() {
        return popup;
    }

    public void setListener(Item popup) {
        this.popup = popup;
        popup.setStyle(this);
        refresh();
    }

    public void dismiss() {
        popup = null;
        refresh();
    }

    public boolean isMenuShown() {
        return menu != null;
    }

    public SelectableList getSelectable() {
        return menu;
    }

    /** A popup's own commands (a dialog's OK) are the screen's while it shows; the popup takes their keys. */
    public CommandEntry[] getEntries(int location) {
        return popup != null ? popup.getChildren(location) : null;
    }

    public Item getFocusedItem() {
        return getSecondaryLayer().getCurrent();
    }

    public boolean hasStackChanged() {
        return popup != null || menu != null;
    }

    public boolean isActive() {
        return active;
    }

    /** Shows the screen; it takes the window's timer ticks while shown. */
    public void show() {
        active = true;
        gameContext.setEventSink(this);
        onResume();
    }

    /** Hides the screen; a popup it showed (a progress or notice) goes with it. */
    public void hide() {
        active = false;
        popup = null;
    }

    /** Called when the screen shows again. */
    public void onResume() {
        dirty = true;
    }

    public void setAttached(boolean attached) {
        this.attached = attached;
    }

    public void attach(boolean focus) {
        if (attached) {
            attached = false;
            repaint();
        }
    }

    public void refresh() {
        dirty = true;
        repaint();
    }

    public void finish() {
        hide();
    }

    public boolean isSelected() {
        return softkeyBarVisible;
    }

    public void setVisible(boolean visible) {
        softkeyBarVisible = visible;
        refresh();
    }

    /** The font that items of this screen draw with. */
    public TextLayoutSource getTextLayout() {
        return gameContext.getSelected();
    }

    /** A held container changed its content: lay out and paint again. */
    public void setEditable(boolean editable) {
        refresh();
    }

    /** The key code of the fire key. */
    public int getFireAction() {
        return getKeyCode(FIRE);
    }

    public int getState() {
        return id;
    }

    public void setModel(InputListener model) {
        this.model = model;
    }

    public InputListener getModel() {
        return model;
    }
}
