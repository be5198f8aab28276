/*
 * Holds the box geometry, z-order, font, alignment and images of one laid-out element. Each size
 * or edge comes from an optional ScriptEngine node's value, with a fallback to a paired getter.
 * Images switch to their landscape variants when the current view's screen reports the full-screen
 * flag. copy resolves images through these effective getters, and equals compares the resolved
 * geometry.
 */
package unnamed;

public final class LayoutStyle {
 /**
  * Shared default font, taken from the Device instance when the class loads; every new style
  * starts with it.
  */
 public static final FontWrapper DEFAULT_FONT = Device.getInstance().getFontWrapper();
 public ScriptEngine heightNode;
 public ScriptEngine widthNode;
 public ScriptEngine leftNode;
 public ScriptEngine topNode;
 public ScriptEngine rightNode;
 public ScriptEngine bottomNode;
 public ImageHolder background;
 public int zOrder;
 public ImageHolder foreground;
 public ImageHolder landscapeBackground;
 public ImageHolder landscapeForeground;
 public FontWrapper font = DEFAULT_FONT;
 public String horizontalAlign = "left";
 public String verticalAlign = "top";
 /** 1 when the style draws a border. */
 public int positionMode;

 /**
  * Falls back to the constant 16777215 when no height node is set.
  */
 public final int getHeightValue() {
  if (heightNode != null) {
   return heightNode.value;
  } else {
   return 16777215;
  }
 }

 /**
  * Without a width node the width mirrors the height: a height node value of 40 and no width node
  * gives 40, and with neither node it gives 16777215.
  */
 public final int getWidthValue() {
  if (widthNode != null) {
   return widthNode.value;
  } else {
   return getHeightValue();
  }
 }

 public final int getLeftValue() {
  if (leftNode != null) {
   return leftNode.value;
  } else {
   return 0;
  }
 }

 /**
  * Top falls back to left, so a style with only a leftNode value of 5 reports 5 for both.
  */
 public final int getTopValue() {
  if (topNode != null) {
   return topNode.value;
  } else {
   return getLeftValue();
  }
 }

 public final int getRightValue() {
  if (rightNode != null) {
   return rightNode.value;
  } else {
   return 0;
  }
 }

 /**
  * Bottom falls back to right, which itself defaults to 0.
  */
 public final int getBottomValue() {
  if (bottomNode != null) {
   return bottomNode.value;
  } else {
   return getRightValue();
  }
 }

 /**
  * Compares the resolved geometry, z-order, font and alignment; positionMode is not part of it.
  * Images are compared by reference, this style's raw field against the other style's effective
  * image, and the alignment strings are compared by reference as well.
  */
 public final boolean equals(Object otherObject) {
  if (otherObject instanceof LayoutStyle) {
   LayoutStyle style = (LayoutStyle) otherObject;
   if (getHeightValue() == style.getHeightValue()
           && getWidthValue() == style.getWidthValue()
           && getLeftValue() == style.getLeftValue()
           && getTopValue() == style.getTopValue()
           && getRightValue() == style.getRightValue()
           && getBottomValue() == style.getBottomValue()
           && zOrder == style.zOrder
           && font.equals(style.font)
           && background == style.getEffectiveBackground()
           && foreground == style.getEffectiveForeground()
           && horizontalAlign == style.horizontalAlign
           && verticalAlign == style.verticalAlign) {
    return true;
   }
  }
  return false;
 }

 /**
  * Shares the geometry nodes and the font with this style and fixes the images for the current
  * orientation. The copy's landscape fields stay null, so it no longer switches images on
  * rotation.
  */
 public final LayoutStyle copy() {
  LayoutStyle copy = new LayoutStyle();
  copy.heightNode = heightNode;
  copy.widthNode = widthNode;
  copy.leftNode = leftNode;
  copy.topNode = topNode;
  copy.rightNode = rightNode;
  copy.bottomNode = bottomNode;
  copy.zOrder = zOrder;
  copy.font = font;
  copy.background = this.getEffectiveBackground();
  copy.foreground = this.getEffectiveForeground();
  copy.horizontalAlign = horizontalAlign;
  copy.verticalAlign = verticalAlign;
  copy.positionMode = positionMode;
  return copy;
 }

 /**
  * Returns landscapeBackground only when a view exists, its screen's full-screen flag is set and a
  * landscape image is present; otherwise it returns the plain background, which may be null.
  */
 public final ImageHolder getEffectiveBackground() {
  GameView view = Application.current().getView();
  boolean isLandscape = view == null ? false : view.screen.isFullScreenFlag();
  if (isLandscape && landscapeBackground != null) {
   return landscapeBackground;
  }
  return background;
 }

 /**
  * Same selection as getEffectiveBackground, applied to the foreground pair.
  */
 public final ImageHolder getEffectiveForeground() {
  GameView view = Application.current().getView();
  boolean isLandscape = view == null ? false : view.screen.isFullScreenFlag();
  if (isLandscape && landscapeForeground != null) {
   return landscapeForeground;
  }
  return foreground;
 }
}
