/*
 * Base for drawable UI elements. It holds bounds, spacing, colours, children and an optional
 * popup, with hook methods that do nothing or return defaults until a subclass overrides them.
 * Screen reads anchor and count through getAnchor and getCount as a popup's width and height.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A widget with a paint method and some other helpers.
 */
public class Widget {
  public Screen screen;
  /**
   * -1 marks bounds that are not yet set.
   */
  public int left = -1, top = -1;
  public int width = -1, height = -1;
  public int anchor = -1, count = -1;
  public int minColumns = 1, maxColumns = 2;
  public int gap = 1, spacing = 1, inset = 1, border = 1;
  public boolean focusable, selected;
  /**
   * -0x1000000 equals 0xff000000 as a 32-bit int.
   */
  public int backgroundColor = -1, foregroundColor = -0x1000000, alpha = -1;
  public Vector children = new Vector();
  public String caption = "";
  public Image icon;

  public void paint(Graphics g) {
    // Graphics.setColor uses only the low 24 bits, so the default -1 fills white.
    g.setColor(backgroundColor);
    g.fillRect(0, 0, width, height);
  }

  public boolean onKeyPressed(int key) {
    return false;
  }

  public void onHide() {
  }

  public void onShow() {
  }

  public Vector getChildren() {
    // Returns null, not the children field.
    return null;
  }

  public int getCount() {
    return count;
  }

  public int getAnchor() {
    return anchor;
  }

  public boolean isSelected() {
    return selected;
  }

  public boolean isFocusable() {
    return focusable;
  }

  public ScrollableList popup;


  public final void setPosition(int left, int top) {
    this.left = left;
    this.top = top;
  }

  public void setBounds(int left, int top, int width, int height) {
    this.left = left;
    this.top = top;
    this.width = width;
    this.height = height;
  }

  public void setForegroundColor(int foregroundColor) {
    this.foregroundColor = foregroundColor;
  }

  public void setBackgroundColor(int backgroundColor) {
    this.backgroundColor = backgroundColor;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public void setGap(int size) {
    // setGap and setInset both set gap, spacing, border and inset to the same size.
    this.gap = this.spacing = this.border = this.inset = size;
  }

  public final void setInset(int size) {
    this.gap = this.spacing = this.border = this.inset = size;
  }


  public void setPopup(ScrollableList popup) {
    this.popup = popup;
  }


  public Widget() {
    super();
  }
}
