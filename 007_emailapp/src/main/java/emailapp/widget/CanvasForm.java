/*
 * Draws a screen of widgets on a full-screen MIDP Canvas and drives it from the keys. The
 * anonymous view forwards paint, key presses, key repeats and showNotify to the form. Each paint
 * recomputes the layout, scrolls so the focused widget is in view, and draws the soft-key labels
 * or the open menu in a strip at the bottom. A key goes first to an open menu, then to the soft
 * keys, then to the focused widget, then to focus movement and Fire. fire offers a command to the
 * focused widget before the CommandListener. Title settings, fonts and colours are static and
 * shared by all forms.
 */
package emailapp.widget;

import emailapp.screen.ScreenManager;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The application's form: a canvas that lays its widgets out top to bottom, moves the focus with
 * the up and down keys, and offers its commands on the two soft keys. The left soft key runs the
 * left command, or opens the menu of all commands (the form's and the focused item's) when the form
 * has more than one; the right soft key runs the right command. Fire runs the focused item's
 * default command, toggles a choice, or opens a text field's editor.
 */
public class CanvasForm {

    public static final short ALIGN_LEFT = 0;
    public static final short LAYOUT_PLAIN = 1;
    public static final short LAYOUT_INFO = 2;

    /**
     * Used for the title, soft-key labels, menu and truncate; a change shows on every form at its
     * next paint.
     */
    public static Font defaultFont = Font.getDefaultFont();
    public static Font font = defaultFont;
    public static int defaultTextColor = 0x000000;
    public static int highlightColor = 0x2060C0;
    public static int highlightTextColor = 0xFFFFFF;
    public static int focusColor = 0xC8DCF8;
    public static int leftMargin = 4;

    /**
     * Shared Command objects. The form compares against okCommand, cancelCommand, selectCommand
     * and optionsCommand by identity.
     */
    public static final Command okCommand = new Command("OK", Command.OK, 1);
    public static final Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);
    public static final Command backCommand = new Command("Back", Command.BACK, 1);
    public static final Command exitCommand = new Command("Exit", Command.EXIT, 1);
    public static final Command selectCommand = new Command("Select", Command.OK, 1);
    public static final Command yesCommand = new Command("Yes", Command.OK, 1);
    public static final Command noCommand = new Command("No", Command.CANCEL, 1);
    public static final Command closeCommand = new Command("Close", Command.BACK, 1);
    public static final Command optionsCommand = new Command("Options", Command.SCREEN, 1);
    public static final Command openUrlCommand = new Command("Open", Command.ITEM, 1);
    public static final Command callCommand = new Command("Call", Command.ITEM, 1);
    public static final Command linkCommand = new Command("Go to", Command.ITEM, 1);

    /** The form most recently created, the one whose title settings apply. */
    public static CanvasForm instance;

    /**
     * Shared by all forms: titleMode 2 with a non-null titleText makes every form's paint draw a
     * title bar.
     */
    private static short titleMode;
    private static String titleText;
    private static boolean fullScreenDefault;
    private static short inputMode;

    /**
     * Copied from the static default when the form is built, so later calls to setFullScreen
     * affect only new forms. It only decides whether a command-less form offers OK or Cancel,
     * since the canvas is full screen either way.
     */
    public boolean fullScreen;
    private final CommandListener listener;
    private final Vector items = new Vector();
    private final Vector commands = new Vector();
    /**
     * Static and keyed by the Command object, so a long label stays with its command on every
     * form.
     */
    private static final java.util.Hashtable longLabels = new java.util.Hashtable();
    private Widget titleItem;
    private Command rightCommand;
    private Command backKeyCommand;
    /**
     * Index of the focused widget in items, or -1 when none. insertBefore and remove shift it so
     * it keeps pointing at the same widget.
     */
    private int focus = -1;
    /**
     * Pixels the content is scrolled up by. paint recomputes it from the focus on every draw and
     * never lets it drop below 0.
     */
    private int scroll;
    private Object[] result;
    private Object[] args;
    private short timeout;
    /**
     * Time of the latest showNotify; a timeout thread acts only if no later show has replaced it.
     */
    private long shownAt;
    private boolean locked;
    /**
     * When true, moving the focus past either end wraps around.
     */
    private boolean cyclic;
    /**
     * When false, append gives no widget the focus.
     */
    private boolean focusable = true;
    private short layout;
    private short textAlign;
    private int styleId;
    /**
     * The open menu's commands, or null while no menu is shown; while set, every key goes to
     * menuKey.
     */
    private Vector menu;
    private int menuIndex;

    /** The canvas that shows the form. */
    public final Canvas view = new Canvas() {
        protected void paint(Graphics g) {
            CanvasForm.this.paint(g);
        }

        protected void keyPressed(int keyCode) {
            CanvasForm.this.keyPressed(keyCode);
        }

        protected void keyRepeated(int keyCode) {
            // Repeats count as presses, so holding a key keeps moving the focus or the menu
            // selection.
            CanvasForm.this.keyPressed(keyCode);
        }

        protected void showNotify() {
            CanvasForm.this.showNotify();
        }
    };

    public CanvasForm(CommandListener listener) {
        this.listener = listener;
        this.fullScreen = fullScreenDefault;
        instance = this;
        // The canvas always takes the whole screen; the form draws its own title and soft-key
        // strip.
        view.setFullScreenMode(true);
    }

    public void repaint() {
        view.repaint();
    }

    public int getWidth() {
        return view.getWidth();
    }

    public int getHeight() {
        return view.getHeight();
    }

    public CommandListener getListener() {
        return listener;
    }

    // ---- title and modes shared by all forms

    public static void setTitleMode(short mode) {
        titleMode = mode;
    }

    public static void setTitleText(String text) {
        titleText = text;
    }

    public static void setFullScreen(boolean full) {
        fullScreenDefault = full;
    }

    public static void setInputMode(short mode) {
        inputMode = mode;
    }

    public static short getInputMode() {
        return inputMode;
    }

    /** The text cut to fit width pixels, ending in "..." when cut. */
    public static String truncate(String text, int width) {
        // Null and text that already fits come back unchanged.
        if (text == null || defaultFont.stringWidth(text) <= width) {
            return text;
        }
        int n = text.length();
        // Drops one character at a time until the text plus "..." fits. If even "..." alone is too
        // wide, n reaches 0 and the result is just "...".
        while (n > 0 && defaultFont.stringWidth(text.substring(0, n) + "...") > width) {
            n--;
        }
        return text.substring(0, n) + "...";
    }

    // ---- items

    public void reset() {
        // Unlike clear, this also drops the form's commands and its right command.
        removeAll();
        commands.removeAllElements();
        rightCommand = null;
    }

    public void clear() {
        removeAll();
    }

    public void clearLayout() {
        layout = 0;
    }

    public void removeAll() {
        items.removeAllElements();
        // Focus and scroll are reset with the items, since both are positions in the old list.
        focus = -1;
        scroll = 0;
    }

    public void append(Widget item) {
        if (item == null) {
            return;
        }
        item.form = this;
        items.addElement(item);
        // On an unfocused, focusable form, the first selectable and enabled widget appended takes
        // the focus. Later widgets do not take it here.
        if (focus < 0 && item.selectable && item.enabled && focusable) {
            focus = items.size() - 1;
            item.setFocused(true);
        }
        repaint();
    }

    public void addItems(Widget[] list, boolean atEnd) {
        for (int i = 0; list != null && i < list.length; i++) {
            append(list[i]);
        }
    }

    public void insertBefore(Widget item, Widget before) {
        int at = items.indexOf(before);
        if (at < 0) {
            append(item);
            return;
        }
        item.form = this;
        items.insertElementAt(item, at);
        // Keeps the focus on the same widget: with focus at 2 and an insert at 1, focus becomes 3.
        // The inserted widget does not gain focus here, even on an unfocused form.
        if (focus >= at) {
            focus++;
        }
        repaint();
    }

    /** Puts item right after anchor, or at the end without one. */
    public void addPair(Widget item, Widget anchor) {
        int at = items.indexOf(anchor);
        // With the anchor absent or last, appending equals going right after it. Otherwise the
        // item goes before the anchor's successor.
        if (at < 0 || at + 1 >= items.size()) {
            append(item);
        } else {
            insertBefore(item, (Widget) items.elementAt(at + 1));
        }
    }

    public void remove(Widget item) {
        int at = items.indexOf(item);
        if (at < 0) {
            return;
        }
        items.removeElementAt(at);
        // Removing the focused widget clears the focus, then searches from the top for the first
        // selectable, enabled widget. If there is none, focus stays -1.
        if (focus == at) {
            focus = -1;
            moveFocus(1);
        } else if (focus > at) {
            focus--;
        }
        repaint();
    }

    public void removeItem(Widget item) {
        remove(item);
    }

    public boolean contains(Widget item) {
        return items.indexOf(item) >= 0;
    }

    public int size() {
        return items.size();
    }

    public Widget get(int index) {
        return (Widget) items.elementAt(index);
    }

    public void setTitleItem(Widget item) {
        setTitleItem(item, true);
    }

    public void setTitleItem(Widget item, boolean shown) {
        titleItem = item;
        if (item != null) {
            item.form = this;
        }
    }

    public void focus(Widget item) {
        int at = items.indexOf(item);
        if (at < 0) {
            return;
        }
        // The old widget is told it lost focus before the new one gains it. Focusing the widget
        // that already has focus sends it false, then true.
        if (focus >= 0 && focus < items.size()) {
            get(focus).setFocused(false);
            get(focus).onSelectionChanged(false);
        }
        focus = at;
        item.setFocused(true);
        item.onSelectionChanged(true);
        repaint();
    }

    public void setDefaultItem(Widget item) {
        if (item != null) {
            focus(item);
        }
    }

    public void setStartItem(Widget item) {
        setDefaultItem(item);
    }

    public void ensureVisible(Widget item) {
        focus(item);
    }

    public Widget getSelectedItem() {
        // Guards the index, so a focus past the end yields null rather than an exception.
        return focus >= 0 && focus < items.size() ? get(focus) : null;
    }

    public void repaintItem(Widget item, boolean now) {
        repaint();
    }

    // ---- commands

    public Command createCommand(String label) {
        return new Command(label, Command.SCREEN, 1);
    }

    public Command createItemCommand(String label) {
        return new Command(label, Command.ITEM, 1);
    }

    /** A command that the menu lists under its long label. */
    public Command createLongCommand(String shortLabel, String longLabel) {
        Command c = new Command(shortLabel, Command.SCREEN, 1);
        if (longLabel != null && longLabel.length() > 0) {
            // Without a non-empty long label, the menu shows the short one.
            longLabels.put(c, longLabel);
        }
        return c;
    }

    public Command createLabeledCommand(String shortLabel, String longLabel) {
        return createLongCommand(shortLabel, longLabel);
    }

    public Command createBackCommand(String label) {
        return new Command(label, Command.BACK, 1);
    }

    public Command addCommand(String label) {
        return addCommand(createCommand(label));
    }

    public Command addCommand(Command c) {
        return addCommand(c, 99);
    }

    /** Adds c to the menu at the given place; 99 puts it last. */
    public Command addCommand(Command c, int place) {
        // A command already present is neither added again nor moved. A place outside 0 to size-1,
        // such as the 99 used by the shorter overloads, appends it.
        if (c != null && commands.indexOf(c) < 0) {
            if (place >= 0 && place < commands.size()) {
                commands.insertElementAt(c, place);
            } else {
                commands.addElement(c);
            }
        }
        repaint();
        return c;
    }

    public void clearMenu() {
        commands.removeAllElements();
    }

    public void commitCommands() {
        repaint();
    }

    /**
     * Puts c on the left soft key: alone it runs at once, with others the key opens the menu of
     * them all. Null takes the left commands away.
     */
    public Command setLeftCommand(Command c) {
        if (c == null) {
            // Null clears every form command, not only the left one. A non-null command goes first
            // so it heads the menu, unless it was already present.
            commands.removeAllElements();
        } else {
            addCommand(c, 0);
        }
        repaint();
        return c;
    }

    public Command setRightCommand(Command c) {
        rightCommand = c;
        repaint();
        return c;
    }

    public void setBackCommand(Command c) {
        backKeyCommand = c;
        // The back command also becomes the right soft command.
        setRightCommand(c);
    }

    /**
     * Every command on offer: the focused item's and those its listener gives it, then the form's;
     * the menu key itself is no entry of the menu it opens.
     */
    public Vector getMenu() {
        // The order is the focused widget's default command, its own commands, the listener's
        // commands for it, then the form's commands. addAll drops nulls, duplicates and
        // optionsCommand, so each command appears once, at its first place.
        Vector all = new Vector();
        Widget item = getSelectedItem();
        if (item != null) {
            addAll(all, new Command[]{item.getDefaultCommand()});
            addAll(all, item.getCommands());
            if (listener != null) {
                addAll(all, listener.getCommands(item));
            }
        }
        for (int i = 0; i < commands.size(); i++) {
            addAll(all, new Command[]{(Command) commands.elementAt(i)});
        }
        return all;
    }

    /** The label the menu shows for c: its long label when it has one. */
    public static String labelOf(Command c) {
        return longLabels.containsKey(c) ? (String) longLabels.get(c) : c.getLabel();
    }

    private static void addAll(Vector all, Command[] list) {
        for (int i = 0; list != null && i < list.length; i++) {
            if (list[i] != null && list[i] != optionsCommand && all.indexOf(list[i]) < 0) {
                all.addElement(list[i]);
            }
        }
    }

    /** Runs c: the focused item takes it first, then the listener. */
    public void fire(Command c) {
        if (c == null) {
            return;
        }
        Widget item = getSelectedItem();
        // A widget whose handleCommand returns true consumes the command. Otherwise the listener
        // gets the command together with the focused widget, which may be null.
        if (item != null && item.handleCommand(c)) {
            return;
        }
        if (listener != null) {
            listener.commandAction(c, item, this);
        }
    }

    // ---- settings kept for the layout

    public void setWrap(boolean wrap) {
    }

    public void setStyleId(int id) {
        styleId = id;
    }

    public void setStyle(short style) {
        styleId = style;
    }

    public void setLayout(short layout) {
        this.layout = layout;
    }

    public void setTextAlign(short align) {
        textAlign = align;
    }

    public void setLabelVisible(boolean visible) {
    }

    public void setScrollable(boolean scrollable) {
    }

    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setModal(boolean modal) {
        this.locked = modal;
    }

    public void setResult(Object[] result) {
        this.result = result;
    }

    public Object[] getResult() {
        return result;
    }

    public void setArgs(Object[] args) {
        this.args = args;
    }

    public Object[] getArgs() {
        return args;
    }

    /** The form goes back to its result screen after ms milliseconds on show. */
    public void setTimeout(short ms) {
        timeout = ms;
    }

    public int getMargin() {
        return leftMargin * 2;
    }

    public void setVisible(boolean visible) {
        // Hiding a form closes any open menu, so the form shows again without it.
        if (!visible) {
            menu = null;
        }
    }

    public void setActive(boolean active) {
        setVisible(active);
    }

    public void dispose() {
        menu = null;
    }

    public void release() {
        dispose();
    }

    public void close() {
        dispose();
    }

    /** Commits the focused text field's edit. */
    public void commit(boolean all) {
        // Calls commit on every FormItem of the form, focused or not; other widgets are skipped.
        for (int i = 0; i < items.size(); i++) {
            if (get(i) instanceof FormItem) {
                ((FormItem) get(i)).commit();
            }
        }
    }

    // ---- canvas

    void showNotify() {
        shownAt = System.currentTimeMillis();
        if (timeout > 0) {
            // wait and shown are captured now. If the form is shown again before the sleep ends,
            // shownAt changes and this thread does nothing. It also does nothing if another screen
            // is showing by then.
            final short wait = timeout;
            final long shown = shownAt;
            new Thread() {
                public void run() {
                    try {
                        Thread.sleep(wait);
                    } catch (InterruptedException e) {
                    }
                    if (shownAt == shown && ScreenManager.instance != null
                            && ScreenManager.instance.isShown(CanvasForm.this)) {
                        ScreenManager.instance.show(result);
                    }
                }
            }.start();
        }
        // Every widget gets onShow after the timer is set up.
        for (int i = 0; i < items.size(); i++) {
            get(i).onShow();
        }
    }

    void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, w, h);
        g.setFont(defaultFont);
        int fh = defaultFont.getHeight();
        int y = 0;
        // The title bar is one font line plus 2 pixels high and pushes the content down.
        if (titleMode == 2 && titleText != null) {
            g.setColor(highlightColor);
            g.fillRect(0, 0, w, fh + 2);
            g.setColor(highlightTextColor);
            g.drawString(titleText, leftMargin, 1, Graphics.TOP | Graphics.LEFT);
            y = fh + 2;
        }
        // A title widget that is not also among the items is drawn above the scrolled area and
        // does not scroll.
        if (titleItem != null && !items.contains(titleItem)) {
            y += paintItem(g, titleItem, y, w, false);
        }
        // The bottom strip, one font line plus 2 pixels high, holds the soft-key labels and is
        // never covered by content.
        int bottom = h - fh - 2;
        int[][] place = layout(w);
        int focusTop = y;
        int focusBottom = y;
        if (focus >= 0 && focus < items.size()) {
            focusTop = y + place[focus][1];
            focusBottom = focusTop + get(focus).getHeight();
        }
        // Scrolls just enough to show the focused widget. With content top 20, bottom 300 and a
        // focused widget at layout y 400 and 30 high, focusTop is 420 and focusBottom 450. Scroll
        // becomes 150, so the widget is drawn from 270 to 300. For a widget taller than the area
        // its top shows, because the upward check runs last.
        if (focusBottom - scroll > bottom) {
            scroll = focusBottom - bottom;
        }
        if (focusTop - scroll < y) {
            scroll = focusTop - y;
        }
        if (scroll < 0) {
            scroll = 0;
        }
        int top = y;
        y -= scroll;
        for (int i = 0; i < items.size(); i++) {
            Widget item = get(i);
            int iy = y + place[i][1];
            int ih = item.getHeight();
            // Only widgets overlapping the area between the title and the soft-key strip are
            // drawn. The clip keeps partly visible ones from spilling into either.
            if (iy + ih > top && iy < bottom) {
                g.setClip(0, top, w, bottom - top);
                paintItem(g, item, place[i][0], iy, place[i][2], i == focus);
            }
        }
        g.setClip(0, 0, w, h);
        g.setColor(0xE0E0E0);
        g.fillRect(0, bottom, w, h - bottom);
        g.setColor(0x000000);
        g.setFont(defaultFont);
        // With the menu open, the soft keys read Select and Cancel to match menuKey, and the usual
        // labels are not drawn.
        if (menu != null) {
            paintMenu(g, w, bottom);
            g.drawString(selectCommand.getLabel(), 2, bottom + 1, Graphics.TOP | Graphics.LEFT);
            g.drawString(cancelCommand.getLabel(), w - 2, bottom + 1, Graphics.TOP | Graphics.RIGHT);
            return;
        }
        Command left = leftSoftCommand();
        if (left != null) {
            g.drawString(left.getLabel(),
                    2, bottom + 1, Graphics.TOP | Graphics.LEFT);
        }
        Command right = rightSoftCommand();
        if (right != null) {
            g.drawString(right.getLabel(), w - 2, bottom + 1, Graphics.TOP | Graphics.RIGHT);
        }
    }

    /**
     * Where each item goes: {x, y, width}. Items laid out inline (words of a wrapped text, captions)
     * follow each other on a row while they fit; the others take a row each.
     */
    private int[][] layout(int w) {
        // Positions are relative to the content top before scrolling. Take w 100 and three inline
        // widgets each 40 wide: the first starts a row at x 0 and the second fits at x 40. The
        // third would end at 120, so it starts a new row at x 0, below the taller of the first
        // two.
        int[][] place = new int[items.size()][3];
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        boolean inRow = false;
        for (int i = 0; i < items.size(); i++) {
            Widget item = get(i);
            int ih = item.getHeight();
            FormItem f = item instanceof FormItem ? (FormItem) item : null;
            if (f != null && f.inline) {
                int iw = f.inlineWidth();
                // A new row starts after a block widget, on a forced break, or when the widget
                // would pass the right edge. An inline widget wider than the form still gets a row
                // of its own at x 0.
                if (!inRow || f.breakBefore || x + iw > w) {
                    y += rowHeight;
                    x = 0;
                    rowHeight = 0;
                }
                place[i][0] = x;
                place[i][1] = y;
                place[i][2] = iw;
                x += iw;
                rowHeight = Math.max(rowHeight, ih);
                inRow = true;
            } else {
                // A block widget takes the full width on its own row. Clearing inRow makes the
                // next inline widget start a new row below it.
                y += rowHeight;
                place[i][0] = 0;
                place[i][1] = y;
                place[i][2] = w;
                rowHeight = ih;
                x = w;
                inRow = false;
            }
        }
        return place;
    }

    private int paintItem(Graphics g, Widget item, int y, int w, boolean focused) {
        return paintItem(g, item, 0, y, w, focused);
    }

    /**
     * Translates to the widget's corner and intersects the clip with its box, so the widget paints
     * in its own coordinates and stays inside the content area. A focused widget first gets a
     * focusColor background.
     */
    private int paintItem(Graphics g, Widget item, int x, int y, int w, boolean focused) {
        int ih = item.getHeight();
        g.translate(x, y);
        g.clipRect(0, 0, w, ih);
        if (focused) {
            g.setColor(focusColor);
            g.fillRect(0, 0, w, ih);
        }
        item.paint(g, focused, false);
        g.translate(-x, -y);
        g.setClip(0, 0, w, getHeight());
        return ih;
    }

    private void paintMenu(Graphics g, int w, int bottom) {
        int fh = defaultFont.getHeight() + 2;
        int mh = fh * menu.size();
        // The menu grows upward from the soft-key strip, one font line plus 2 pixels per entry,
        // and highlights the selected entry.
        int top = bottom - mh;
        g.setColor(0xF4F4F4);
        g.fillRect(0, top, w, mh);
        g.setColor(0x000000);
        g.drawRect(0, top, w - 1, mh);
        for (int i = 0; i < menu.size(); i++) {
            Command c = (Command) menu.elementAt(i);
            if (i == menuIndex) {
                g.setColor(highlightColor);
                g.fillRect(1, top + i * fh, w - 2, fh);
                g.setColor(highlightTextColor);
            } else {
                g.setColor(0x000000);
            }
            String label = labelOf(c);
            g.drawString(label, leftMargin, top + i * fh + 1, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** The left command, or the menu when the form offers more than the right command. */
    private Command leftSoftCommand() {
        Vector all = getMenu();
        // The right command is removed first so it is not counted twice. One other command shows
        // on the left key, two or more show Options, and none leaves the left key blank.
        all.removeElement(rightCommand);
        if (all.size() == 1) {
            return (Command) all.elementAt(0);
        }
        return all.size() > 1 ? optionsCommand : null;
    }

    /**
     * The right command; a form with no command at all is a notice that OK closes, or Cancel when
     * it is not full screen (a window over the screen it returns to).
     */
    private Command rightSoftCommand() {
        if (rightCommand == null && getMenu().isEmpty()) {
            // This applies only when the form offers no command at all. A form with menu commands
            // but no right command leaves the right key blank.
            return fullScreen ? okCommand : cancelCommand;
        }
        return rightCommand;
    }

    /** Soft keys of the device: -6 left, -7 right. */
    public static final int SOFT_LEFT = -6;
    public static final int SOFT_RIGHT = -7;

    void keyPressed(int keyCode) {
        int action = 0;
        try {
            // getGameAction throws IllegalArgumentException for key codes it does not recognise;
            // action then stays 0.
            action = view.getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
        }
        if (menu != null) {
            menuKey(keyCode, action);
            return;
        }
        Widget item = getSelectedItem();
        if (keyCode == SOFT_LEFT) {
            Command left = leftSoftCommand();
            if (left == optionsCommand) {
                // The menu lists the same commands leftSoftCommand counted, so the right command
                // is left out of it too.
                menu = getMenu();
                menu.removeElement(rightCommand);
                menuIndex = 0;
                repaint();
            } else {
                fire(left);
            }
            return;
        }
        if (keyCode == SOFT_RIGHT) {
            // fire does nothing with null, so a blank right key is ignored.
            fire(rightSoftCommand());
            // A window that its listener leaves up closes to the screen it returns to.
            if (rightSoftCommand() == cancelCommand && ScreenManager.instance.isShown(this)) {
                ScreenManager.instance.show(result);
            }
            return;
        }
        // The focused widget sees every remaining key before navigation does; returning true
        // consumes the key.
        if (item != null && item.handleKey(keyCode)) {
            repaint();
            return;
        }
        if (action == Canvas.UP) {
            moveFocus(-1);
        } else if (action == Canvas.DOWN) {
            moveFocus(1);
        } else if (action == Canvas.FIRE && item != null) {
            // A FormItem that acts on Fire itself, such as a choice toggling, reports the change
            // to the listener, and no command runs.
            if (item instanceof FormItem && ((FormItem) item).activate()) {
                if (listener != null) {
                    listener.handleItemChange(item);
                }
                repaint();
                return;
            }
            Command c = item.getDefaultCommand();
            Command[] mine = item.getCommands();
            // Fire falls back in this order: the default command, the widget's first command, the
            // listener's first command for it, then the left soft command. Fire never opens the
            // menu, so optionsCommand is dropped and nothing runs.
            if (c == null && mine != null && mine.length > 0) {
                c = mine[0];
            }
            if (c == null) {
                Command[] own = listener != null ? listener.getCommands(item) : null;
                c = own != null && own.length > 0 ? own[0] : leftSoftCommand();
                if (c == optionsCommand) {
                    c = null;
                }
            }
            fire(c);
        }
    }

    private void menuKey(int keyCode, int action) {
        if (keyCode == SOFT_RIGHT) {
            menu = null;
        } else if (action == Canvas.UP) {
            // Adding size minus 1 before the modulo keeps the index non-negative. With 3 entries,
            // up from 0 goes to 2, and down from 2 wraps back to 0.
            menuIndex = (menuIndex + menu.size() - 1) % menu.size();
        } else if (action == Canvas.DOWN) {
            menuIndex = (menuIndex + 1) % menu.size();
        } else if (keyCode == SOFT_LEFT || action == Canvas.FIRE) {
            Command c = (Command) menu.elementAt(menuIndex);
            // The menu is closed before the command runs, so whatever the command shows starts
            // with no menu open.
            menu = null;
            fire(c);
        }
        repaint();
    }

    private void moveFocus(int step) {
        int n = items.size();
        int at = focus;
        // At most n steps, so a form with no selectable widget ends the search. Without cyclic the
        // search stops at an edge and focus stays put. With it, (at + n) % n wraps: with n 5, -1
        // gives 4 and 5 gives 0.
        for (int i = 0; i < n; i++) {
            at += step;
            if (at < 0 || at >= n) {
                if (!cyclic) {
                    return;
                }
                at = (at + n) % n;
            }
            Widget w = get(at);
            // Disabled or unselectable widgets are passed over, not stopped at.
            if (w.selectable && w.enabled) {
                focus(w);
                return;
            }
        }
    }
}
