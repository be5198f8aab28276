/*
 * Holds a widget's bounds, parent panel and renderer, and routes drawing, sizing, focus queries
 * and events through them. Painting and layoutOf defer to the Renderable in ui when one is set;
 * otherwise paint draws nothing and layoutOf reports the present bounds. Focus is judged by
 * walking up the parent chain, and every event goes to handleCommand, which is the method
 * subclasses override. invalidate, refresh and repaint all call Display.redraw with no region, so
 * they never pass these bounds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every widget: bounds, parent panel, layout tag, visibility and focus. Commands reach it
 * through handleCommand; as an EventHandler it takes events the same way.
 */
public class Component implements EventHandler {
    public Rect bounds = new Rect();
    public Panel parent;
    public Object tag;
    public boolean visible = true;
    public boolean focusable;
    public Renderable ui;
    public Painter painter;

    public Component() {
        this(false);
    }

    public Component(boolean focusable) {
        this.focusable = focusable;
    }

    public void setPosition(int x, int y) {
        bounds.setPosition(x, y);
    }

    public void setOrigin(int x, int y) {
        bounds.translate(x, y);
    }

    /**
     * Adds the deltas rather than setting a size: resize(10, -5) on a 40x20 component leaves it
     * 50x15.
     */
    public void resize(int dWidth, int dHeight) {
        bounds.width += dWidth;
        bounds.height += dHeight;
    }

    /**
     * Takes size deltas like resize, not a position, and passes them straight on.
     */
    public void moveTo(int dWidth, int dHeight) {
        resize(dWidth, dHeight);
    }

    public void layoutChildren() {
    }

    public void relayout() {
        layoutChildren();
    }

    public final Rect getBounds() {
        return bounds;
    }

    public final int getHeight() {
        return bounds.height;
    }

    /** The size the child's renderer asks for, or its present size. */
    public final Size layoutOf(Component child) {
        if (child.ui != null) {
            return child.ui.layout(child);
        }
        return new Size(child.bounds.width, child.bounds.height);
    }

    /**
     * A component with no painter of its own shares the Window.eraser resource, and getBorder
     * hands back this same painter.
     */
    public final Painter getBackground() {
        return painter != null ? painter : (Painter) Resources.get("Window.eraser");
    }

    public final Painter getBorder() {
        return getBackground();
    }

    public final boolean isVisible() {
        return visible;
    }

    public final boolean isShown() {
        return visible && Display.isShown(this);
    }

    public final boolean isShowing() {
        return isShown();
    }

    public final boolean isEnabled() {
        return visible && focusable;
    }

    public final boolean isFocusable() {
        return focusable;
    }

    /** True when every panel from here to the screen has this branch focused. */
    public final boolean hasFocus() {
        // A component with no parent counts as focused; otherwise its parent must have it focused
        // and must itself have focus, checked recursively up to the root.
        return parent == null || (parent.isFocused(this) && parent.hasFocus());
    }

    public boolean isFocused() {
        return hasFocus();
    }

    /**
     * With no parent the request goes nowhere and returns false.
     */
    public boolean requestFocus(Component child) {
        return parent != null && parent.requestFocus(child);
    }

    public void onFocus() {
    }

    public void onBlur() {
    }

    public boolean handleCommand(int id, Object args) {
        return false;
    }

    /**
     * Final, so events and commands always take the same path through handleCommand.
     */
    public final boolean handleEvent(int id, Object args) {
        return handleCommand(id, args);
    }

    public final void invalidate() {
        Display.redraw();
    }

    public void refresh() {
        invalidate();
    }

    public final void repaint() {
        Display.redraw();
    }

    public void paint(Graphics g) {
        if (ui != null) {
            ui.paint(g, this);
        }
    }
}
