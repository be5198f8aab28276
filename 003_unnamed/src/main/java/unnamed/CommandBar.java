/*
 * Commands are kept in the order they were added and are split on each call: menu() takes every
 * non-back command, and back() takes the last back one. Key codes from the owner screen arrive in
 * handleCommand. The bar is its own renderer, so its size and drawing come from layout and paint.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * The soft-key bar along the bottom of a screen. Back, cancel and exit commands go on the right
 * soft key; the others on the left one, which runs a single command at once and opens the options
 * popup for several.
 */
public final class CommandBar extends Component implements Renderable {
    private ScreenWithCommandBar owner;
    private Vector commands = new Vector();

    /**
     * The bar hangs under its owner screen and draws itself through ui; its bounds copy the given
     * area.
     */
    public CommandBar(ScreenWithCommandBar owner, String uiKey, Rect area, boolean left, boolean right) {
        super(false);
        this.owner = owner;
        parent = owner;
        ui = this;
        bounds.set(area);
    }

    public final void add(String text, int id) {
        commands.addElement(new ActionItem(id, text, owner));
    }

    public final void reset() {
        commands.removeAllElements();
    }

    private static boolean isBack(Object command) {
        int type = ((Command) command).getCommandType();
        return type == Command.BACK || type == Command.CANCEL || type == Command.EXIT;
    }

    private Vector menu() {
        Vector menu = new Vector();
        for (int i = 0; i < commands.size(); i++) {
            if (!isBack(commands.elementAt(i))) {
                menu.addElement(commands.elementAt(i));
            }
        }
        return menu;
    }

    private SoftKeyCommand back() {
        // Searching from the end makes the most recently added back command the one that is shown
        // and run.
        for (int i = commands.size() - 1; i >= 0; i--) {
            if (isBack(commands.elementAt(i))) {
                return (SoftKeyCommand) commands.elementAt(i);
            }
        }
        return null;
    }

    public final boolean handleCommand(int id, Object args) {
        // 65537 is the left soft key: a single menu command runs at once, and several open the
        // popup at the bar's top edge.
        if (id == 65537) {
            Vector menu = menu();
            if (menu.size() == 1) {
                ((SoftKeyCommand) menu.elementAt(0)).execute();
            } else if (menu.size() > 1) {
                Display.show(new OptionsPopup(menu, 0, bounds.y, 0, 5));
            }
            // Returns false when there is no menu command, so the key stays unhandled.
            return !menu.isEmpty();
        }
        // 65543 is the right soft key; without a back command it falls through to false.
        if (id == 65543 && back() != null) {
            back().execute();
            return true;
        }
        return false;
    }

    public final Size layout(Component component) {
        // The bar takes the full owner width and the font height plus 4, which leaves the 2 pixels
        // above and below that paint uses; a 12-pixel font gives a 16-pixel bar.
        return new Size(owner.bounds.width, Resources.getFont("CommandBar.font").getHeight() + 4);
    }

    /** The left label is the single command or "Options" (text 16); the right one the back command. */
    public final void paint(Graphics g, Component component) {
        g.setColor(Resources.getColor(23).rgb);
        g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
        BitmapFont font = Resources.getFont("CommandBar.font");
        g.setColor(Resources.getColor(1).rgb);
        Vector menu = menu();
        if (!menu.isEmpty()) {
            String left = menu.size() == 1 ? menu.elementAt(0).toString() : AppUtil.getPropertyById(16);
            font.drawString(g, left, bounds.x + 2, bounds.y + 2);
        }
        if (back() != null) {
            String right = back().toString();
            // The label is right-aligned with a 2-pixel margin: on a bar at x 0 that is 176 wide,
            // a 30-pixel label starts at 144.
            font.drawString(g, right, bounds.x + bounds.width - font.measureString(right) - 2, bounds.y + 2);
        }
    }
}
