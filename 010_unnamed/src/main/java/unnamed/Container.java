/*
 * Paints each child at its own offset inside the container.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A box of freely placed components.
 */
public class Container extends Component {
    private Vector children = new Vector();

    public void add(Component child) {
        children.addElement(child);
    }

    public void clear() {
        children.removeAllElements();
    }

    public void layout() {
    }

    public void paint(Graphics g) {
        for (int i = 0; i < children.size(); i++) {
            Component child = (Component) children.elementAt(i);
            // The origin moves by the container position plus the child offset, then moves back,
            // so each child paints in its own coordinates and the next child starts from the same
            // origin.
            g.translate(x + child.x, y + child.y);
            child.paint(g);
            g.translate(-x - child.x, -y - child.y);
        }
    }
}
