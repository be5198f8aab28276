/*
 * Declares what each layout element offers its container: position and size, borders, padding,
 * margin, alignment and spacing, visibility, focus and selection, fonts and style, child command
 * entries, a layout manager, an input listener, painting and event handling. It holds no state or
 * defaults; all behaviour comes from implementers.
 */
package unnamed;

public interface Item {
  /**
   * LocationForm passes x before y here.
   */
  public abstract void setPosition(int paramInt1, int paramInt2);

  public abstract int getX();

  public abstract int getY();

  public abstract int getHeight();

  public abstract int getWidth();

  public abstract int getBorderTop();

  public abstract int getBorderLeft();

  public abstract int getBorderRight();

  public abstract int getBorderBottom();

  public abstract int getPadding();

  public abstract void setPadding(int paramInt);

  public abstract void setMargin(int paramInt);

  public abstract int getMarginValue();

  public abstract void setBorder(int paramInt);

  public abstract void setSize(int paramInt1, int paramInt2);

  public abstract int getAlign();

  public abstract void setAlign(int paramInt);

  public abstract void hide();

  public abstract int getSpacing();

  public abstract void setSpacing(int paramInt);

  public abstract int getIndex();

  public abstract void clearItems();

  public abstract int getCount2();

  public abstract ItemContainer getFont();

  public abstract void setFont(ItemContainer paramItemContainer);

  public abstract Item getParent();

  public abstract void setLayoutManager(AbstractListener paramListener);

  public abstract AbstractListener getLayoutManager();

  public abstract void setWidth(int paramInt);

  public abstract int measureWidth(boolean paramBoolean);

  public abstract void setHeight(int paramInt);

  public abstract int measureHeight(boolean paramBoolean);

  public abstract void pack();

  public abstract boolean isEmpty();

  public abstract void setIndex(int paramInt);

  public abstract void paintTo(GraphicsCanvas paramGraphicsCanvas, boolean paramBoolean);

  /**
   * LocationForm passes an item's own getBorderTop, getBorderLeft and getBorderRight as the first
   * three arguments, so only the fourth value changes.
   */
  public abstract void setBounds(int paramInt1, int paramInt2, int paramInt3, int paramInt4);

  public abstract void setFocusable(boolean paramBoolean);

  public abstract boolean isFocusable();

  public abstract boolean handleEvent(ActionEvent paramActionEvent);

  public abstract boolean handleKey(ActionEvent paramActionEvent);

  public abstract boolean isVisible();

  public abstract boolean isSelected();

  public abstract boolean isEnabled();

  public abstract void reset();

  public abstract void update();

  public abstract void invalidate();

  public abstract void setVisible(boolean paramBoolean);

  public abstract void refresh();

  public abstract Screen getStyle();

  public abstract void setStyle(Screen paramTairView);

  public abstract void addListener(InputListener paramInputListener);

  public abstract InputListener getListener();

  public abstract void insertItem(CommandEntry paramCommandEntry, int paramInt);

  /**
   * LocationForm passes a one-element array together with a count of 1.
   */
  public abstract void setItems(CommandEntry[] paramArrayOfCommandEntry, int paramInt);

  public abstract CommandEntry[] getChildren(int paramInt);

  public abstract void setFontStyle(TextLayoutSource paramTextLayoutSource);

  public abstract TextLayoutSource getFontStyle();

  public abstract int measure(boolean paramBoolean);

  public abstract RouteHost getImage(boolean paramBoolean);

  public abstract void setX(int x);

  public abstract void setY(int y);

  public abstract int getMinWidth();

  public abstract int getMinHeight();

  public abstract int getContentWidth();

  public abstract int getContentHeight();

  public abstract boolean isFocused();
}
