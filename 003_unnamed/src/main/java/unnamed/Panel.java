/*
 * Container component holding ordered children, a layout handler, an optional background whose
 * padding insets the content area, and one focused child. The dirty field being true means the
 * current layout is valid: layoutChildren runs the layout only while it is false and then sets it
 * true, and adding, removing, resizing, markDirty, setLayout and setBackground reset it to false.
 * Commands go first to the focused child and then to focusHandler. Painting draws the background,
 * then each visible child that meets the current clip.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Panel extends Component {
    private Vector children = new Vector(4);
    private LayoutHandler layout;
    private Decoration background;
    public SelectionListener focusHandler;
    public Component focused;
    private boolean dirty;
    /**
     * Set while the layout runs, so a layoutChildren call reached from inside the layout does not
     * start it again.
     */
    private boolean laying;
    /**
     * When true, after layout the panel's y and height are taken from the union of its children
     * grown by the padding; x and width are left unchanged.
     */
    public boolean autoSize;

    public Panel() {
        super(true);
        setLayout(new VerticalLayout());
        focusHandler = new SearchNavigator();
        autoSize = true;
    }

    public Panel(LayoutHandler layout) {
        super(true);
        setLayout(layout);
        focusHandler = new SearchNavigator();
        autoSize = true;
    }

    /**
     * Sets neither a layout nor a focus handler and leaves autoSize false, so the size stays fixed
     * and layoutChildren lays nothing out.
     */
    public Panel(int width, int height) {
        super(true);
        bounds.set(0, 0, width, height);
    }

    public final void setLayout(LayoutHandler layout) {
        this.layout = layout;
        dirty = false;
    }

    public final void setBackground(Decoration background) {
        this.background = background;
        dirty = false;
    }

    public Rect getContentBounds() {
        Rect content = new Rect(bounds);
        Insets padding = getStyle();
        padding.shrink(content);
        return content;
    }

    public final Insets getStyle() {
        if (background != null) {
            return background.padding;
        }
        return Insets.NONE;
    }

    public final void markDirty() {
        dirty = false;
    }

    public final void layoutChildren() {
        // Runs only when layout is needed, a layout exists and no layout is already in progress.
        if (!dirty && layout != null && !laying) {
            laying = true;
            layout.layout(this);
            if (autoSize) {
                Rect computed = computeBounds();
                Insets padding = getStyle();
                padding.grow(computed);
                bounds.y = computed.y;
                bounds.height = computed.height;
            }
            laying = false;
        }
        // Set true even when the layout was skipped, which also lets requestFocus forward to the
        // parent.
        dirty = true;
    }

    public void setPosition(int x, int y) {
        int deltaX = x - bounds.x;
        int deltaY = y - bounds.y;
        if (deltaX != 0 || deltaY != 0) {
            // Children move by the same delta and keep their offsets; moving from (0,0) to (10,5)
            // sends a child at (3,4) to (13,9).
            bounds.moveTo(x, y);
            moveChildren(deltaX, deltaY);
        }
    }

    public final void moveChildren(int dx, int dy) {
        for (int i = 0; i < children.size(); i++) {
            Component child = (Component) children.elementAt(i);
            Rect childBounds = child.bounds;
            child.setPosition(childBounds.x + dx, childBounds.y + dy);
        }
    }

    /**
     * Changes the size by the deltas; the children are placed again only at the next
     * layoutChildren.
     */
    public void resize(int dWidth, int dHeight) {
        bounds.width += dWidth;
        bounds.height += dHeight;
        dirty = false;
    }

    public final int getChildCount() {
        return children.size();
    }

    public final Component getChild(int index) {
        return (Component) children.elementAt(index);
    }

    public final int indexOf(Component child) {
        for (int i = 0; i < children.size(); i++) {
            if (children.elementAt(i) == child) {
                return i;
            }
        }
        return -1;
    }

    public final void add(Component child) {
        add(child, null);
    }

    /**
     * The tag is read by the layout; VerticalLayout casts it to ValueFlag.
     */
    public final void add(Component child, Object tag) {
        children.addElement(child);
        child.parent = this;
        child.tag = tag;
        if (layout != null) {
            dirty = false;
        }
    }

    public final void remove(Component child) {
        // focusHandler first gets a chance to move focus away; if focus still rests on the child,
        // it is blurred and cleared.
        if (child == focused) {
            focusHandler.onSelect(this);
        }
        if (child == focused) {
            focused.onBlur();
            focused = null;
        }

        if (layout != null) {
            dirty = false;
        }

        for (int i = 0; i < children.size(); i++) {
            if (children.elementAt(i) == child) {
                children.removeElementAt(i);
            }
        }
    }

    public final void removeAll() {
        if (layout != null) {
            dirty = false;
        }
        // Unlike remove, this drops the focused child without calling onBlur.
        children.removeAllElements();
        focused = null;
    }

    public final boolean isFocused(Component child) {
        if (child == focused) {
            return true;
        }
        return false;
    }

    public final void clearFocus() {
        if (focused != null) {
            focused.onBlur();
        }
        focused = null;
    }

    public final boolean setFocus(Component child) {
        // A null, already focused or non-focusable child returns false and leaves focus unchanged.
        if (child != null && child != focused && child.focusable) {
            clearFocus();
            focused = child;
            focused.onFocus();
            requestFocus(focused);
            return true;
        }
        return false;
    }

    public boolean requestFocus(Component child) {
        // Forwards up only when the layout is valid and a parent exists, and returns true only if
        // that parent accepts.
        if (dirty && parent != null && parent.requestFocus(child)) {
            return true;
        }
        return false;
    }

    public void onFocus() {
        if (focused != null) {
            focused.onFocus();
        }
    }

    public void onBlur() {
        if (focused != null) {
            focused.onBlur();
        }
    }

    /**
     * Forces a fresh layout here, then repeats the call upward so each ancestor lays out and
     * resizes in turn.
     */
    public final boolean onChildChanged(Component child) {
        dirty = false;
        layoutChildren();
        if (parent != null) {
            parent.onChildChanged(this);
        }
        return true;
    }

    public boolean handleCommand(int id, Object args) {
        if (!children.isEmpty()) {
            if (focused != null && focused.handleCommand(id, args)) {
                return true;
            }
            // Commands the focused child does not handle go to focusHandler with their id.
            if (focusHandler.onSelectAt(this, id)) {
                return true;
            }
        }
        return false;
    }

    public void paint(Graphics graphics) {
        if (isVisible()) {
            paintBackground(graphics);
            paintChildren(graphics);
        }
    }

    public final void paintBackground(Graphics graphics) {
        if (background != null) {
            background.paint(graphics, bounds);
        }
    }

    public final void paintChildren(Graphics graphics) {
        // Works on a copy of the current clip; children lying fully outside it are not painted.
        Rect clip = new Rect(GraphicsUtil.clipRect);
        int size = children.size();
        for (int i = 0; i < size; i++) {
            Component child = (Component) children.elementAt(i);
            if (child.visible && clip.intersects(child.bounds)) {
                child.paint(graphics);
            }
        }
    }

    /**
     * Returns an empty new Rect when there are no children. Otherwise, children at (0,0,10,10) and
     * (5,20,10,10) give a union of (0,0,15,30).
     */
    public final Rect computeBounds() {
        Rect rect = new Rect();
        for (int i = 0; i < children.size(); i++) {
            Rect childBounds = ((Component) children.elementAt(i)).bounds;
            if (i == 0) {
                rect.set(childBounds);
            } else {
                rect.union(childBounds);
            }
        }
        return rect;
    }
}
