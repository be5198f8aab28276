/*
 * A container that scrolls its children vertically. refresh adds up the heights of the enabled
 * children, and notifySelectionChanged compares that total with viewHeight to switch overflow on
 * or off, reserving depth + 1 of right inset for the bar while it is on. paintTo first moves
 * scrollOffset so the innermost selected item is in view, then paints the children shifted by
 * scrollOffset plus extraOffset. handleEvent turns unhandled presses of the right soft key and the
 * fire key into steps of scrollStep when the selection cannot move any further.
 */
package unnamed;

public final class ScrollPanel extends AbstractContainer implements Selectable, EventListener {
    private int viewHeight;
    private int contentHeight;
    public boolean overflowing;
    public int scrollOffset;
    /**
     * An additional shift, added to scrollOffset when painting, used to reveal content past the
     * last or first selectable child. It is negative while content is pushed up.
     */
    public int extraOffset;
    public int depth;
    /**
     * Pixels moved per key press, in both scroll directions.
     */
    private int scrollStep = 10;
    private KeyMap navigationKeys;
    private boolean atEdge;
    /**
     * The right inset from before overflow began; it is restored when the content fits again.
     */
    private int savedPosition;

    /**
     * Creates a SliderRenderer only when the factory has no secondary painter yet, so later panels
     * from the same factory reuse that one renderer as their layout manager.
     */
    protected ScrollPanel(int id, Window factory) {
        super(id, factory);
        navigationKeys = factory.getTimer();
        setPosition(-1, -1);
        PainterSet views = factory.getPainters();
        if (views.secondaryPainter == null) {
            views.secondaryPainter = new SliderRenderer(factory);
        }
        setLayoutManager(views.secondaryPainter);
        wrapAround = true;
        handler = new ContainerLayout();
    }

    public final void paintTo(GraphicsCanvas canvas, boolean fullRepaint) {
        validateSelection();
        boolean repaintAll = fullRepaint;
        notifySelectionChanged();
        if (this.overflowing) {
            // find the innermost selected item
            ItemContainer container = this;
            Item deepest;
            // Descends through getCurrent while each current item is a non-empty container. If the
            // top-level container has nothing selected, deepest is this panel and no scrolling
            // happens.
            while (true) {
                Item current;
                if ((current = container.getCurrent()) == null) {
                    deepest = container;
                    break;
                }
                if (!(current instanceof ItemContainer)) {
                    deepest = current;
                    break;
                }
                if ((container = (ItemContainer) current).getItemCount() == 0) {
                    deepest = current;
                    break;
                }
            }
            Item selected = deepest;
            // scroll so that the selected item is visible
            if (deepest != this && selected != null) {
                ItemContainer group = (ItemContainer) selected.getParent();
                int scrollX = this.paddingTop;
                int scrollY = this.paddingBottom;
                int itemX = selected.getY();
                for (; group != null && group != this; group = group.getParent()) {
                    int groupX = group.getBorderRight();
                    int groupY = group.getBorderBottom();
                    scrollX += groupX;
                    scrollY += groupY;
                    itemX += group.getY();
                }
                // With height 200, paddingTop 4, paddingBottom 4 and no nested groups, an item at
                // y 250 with height 20 passes the bottom limit of 196, so scrollOffset becomes 196
                // - 270 = -74 and the item's bottom lines up with the view.
                int shiftedX = itemX + this.scrollOffset;
                int itemY = selected.getHeight();
                if (shiftedX < scrollX) {
                    this.scrollOffset = scrollX - itemX;
                    repaintAll = true;
                } else if (shiftedX + itemY > this.height - scrollY) {
                    this.scrollOffset = (this.height - scrollY) - (itemX + itemY);
                    repaintAll = true;
                }
            }
        }
        if (repaintAll || needsRedraw) {
            paintLayer(canvas);
            needsRedraw = false;
        }
        // setOrigin shifts relative to the current origin: each child's shift is undone by the
        // negated shift after painting, and the final call removes the scroll shift.
        canvas.clipRect(paddingLeft, paddingTop, width - paddingRight - paddingLeft, viewHeight - this.paddingTop - paddingBottom);
        canvas.setOrigin(0, scrollOffset + extraOffset);
        for (int i = 0; i < items.size(); i++) {
            Item item;
            if ((item = (Item) items.elementAt(i)).isEnabled()) {
                // Unless the whole panel is repainted, only the children whose isEmpty() returns
                // true are painted again.
                if (repaintAll || item.isEmpty()) {
                    int childX = item.getX();
                    int childY = item.getY();
                    int childW = item.getWidth();
                    int childH = item.getHeight();
                    canvas.setOrigin(childX, childY);
                    canvas.clipRect(0, 0, childW, childH);
                    item.paintTo(canvas, repaintAll);
                    canvas.reset();
                    canvas.setOrigin(-childX, -childY);
                }
            }
        }
        canvas.setOrigin(0, -scrollOffset - extraOffset);
        canvas.reset();
    }

    /**
     * When content becomes taller than viewHeight, saves the right inset and widens it by depth +
     * 1; a right inset of 2 with depth 6 becomes 9. Both transitions reset scrollOffset and rerun
     * the layout.
     */
    private void notifySelectionChanged() {
        int changed = 0;
        if (getContentHeight() > viewHeight) {
            if (!overflowing) {
                overflowing = true;
                scrollOffset = 0;
                int barWidth = depth;
                savedPosition = paddingRight;
                setBounds(paddingLeft, barWidth + 1 + savedPosition, paddingTop, paddingBottom);
                changed = 1;
            }
        } else if (overflowing) {
            overflowing = false;
            scrollOffset = 0;
            setBounds(paddingLeft, savedPosition, paddingTop, paddingBottom);
            changed = 1;
        }
        if (changed != 0) {
            refreshLayout();
            handler.run(this);
        }
    }

    public final void setSpacing(int height) {
        super.setSpacing(height);
        // The laid-out height: the overflow check compares content height against this value.
        viewHeight = height;
    }

    /**
     * Recomputes contentHeight from the enabled children only, then rechecks overflow.
     */
    public final void refresh() {
        contentHeight = 0;
        for (int i = 0; i < getItemCount(); i++) {
            Item item;
            if ((item = getItem(i)).isEnabled()) {
                contentHeight += item.getHeight();
            }
        }
        notifySelectionChanged();
    }

    /**
     * Runs the layout handler first when layoutValid is set, then returns the cached total that
     * refresh computed.
     */
    public final int getContentHeight() {
        if (super.layoutValid && handler != null) {
            handler.run(this);
        }
        return contentHeight;
    }

    public final boolean handleEvent(ActionEvent event) {
        boolean handled = false;
        // While extraOffset is negative, right-soft-key presses skip normal handling so they
        // scroll back first.
        if (extraOffset < 0 && event.value == 2) {
            if (event.action != navigationKeys.getRightSoftKey()) {
                handled = super.handleEvent(event);
            }
        } else {
            handled = super.handleEvent(event);
        }
        if (!handled && event.value == 2) {
            int key;
            if ((key = event.action) == navigationKeys.getRightSoftKey()) {
                handled = false;
                if (this.selectedIndex == -1) {
                    this.atEdge = true;
                } else {
                    this.atEdge = false;
                }
                // With nothing selected, the key scrolls back toward 0 and clamps there: -25 goes
                // to -15, then -5, then 0.
                if (this.atEdge) {
                    if (this.scrollOffset < 0) {
                        this.scrollOffset += this.scrollStep;
                        if (this.scrollOffset > 0) {
                            this.scrollOffset = 0;
                        }
                        handled = true;
                    }
                } else if (this.extraOffset >= 0) {
                    // Walks down the chain of selections. moreAbove means some container cannot
                    // select upward yet still has items before its selection; then extraOffset
                    // grows while content remains shifted. Otherwise extraOffset is reset.
                    Item current = this;
                    boolean moreAbove;
                    while (true) {
                        if (current instanceof AbstractContainer) {
                            AbstractContainer container;
                            if ((container = (AbstractContainer) current).findPreviousSelectable() == -1) {
                                if (container.selectedIndex > 0) {
                                    moreAbove = true;
                                    break;
                                }
                                current = ( container.getCurrent());
                                continue;
                            }
                            moreAbove = false;
                            break;
                        }
                        moreAbove = false;
                        break;
                    }
                    if (moreAbove) {
                        if (this.scrollOffset + this.extraOffset < 0) {
                            this.extraOffset += this.scrollStep;
                            handled = true;
                        }
                    } else {
                        this.extraOffset = 0;
                    }
                } else {
                    this.extraOffset += this.scrollStep;
                    handled = true;
                }
            } else if (key == navigationKeys.getFireKey()) {
                handled = false;
                if (this.selectedIndex == -1 && this.findNextSelectable() == -1) {
                    this.atEdge = true;
                } else {
                    this.atEdge = false;
                }
                // moreBelow means a container has no next selectable item but has items after its
                // selection. With viewHeight 100, a step of 10 and contentHeight 300 at offset 0,
                // 300 >= 90 holds, so the view moves 10 up.
                if (!this.atEdge) {
                    Item current = this;
                    boolean moreBelow;
                    while (true) {
                        if (current instanceof AbstractContainer) {
                            AbstractContainer container;
                            if ((container = (AbstractContainer) current).findNextSelectable() == -1) {
                                if (container.selectedIndex < container.getItemCount()-1) {
                                    moreBelow = true;
                                    break;
                                }
                                current = ( container.getCurrent());
                                continue;
                            }
                            moreBelow = false;
                            break;
                        }
                        moreBelow = false;
                        break;
                    }
                    if (moreBelow && this.scrollOffset + this.extraOffset + this.getContentHeight() >= this.viewHeight-this.scrollStep) {
                        this.extraOffset -= this.scrollStep;
                        handled = true;
                    }
                } else if (this.scrollOffset+this.getContentHeight() >= this.viewHeight-this.scrollStep) {
                    this.scrollOffset -= this.scrollStep;
                    handled = true;
                }
            }
            // A scroll marks every child dirty so that the next paint redraws them all.
            if (handled) {
                markAllDirty();
            }
        }
        return handled;
    }

    /**
     * The width left beside a bar of depth pixels: width 120 with depth 6 gives 114.
     */
    public final int getInnerHeight() {
        return width - depth;
    }
}
