/*
 * Stacks the enabled items of an ItemContainer from top to bottom inside the container's insets. A
 * min size of Integer.MAX_VALUE or 2147483646 marks a dimension as flexible. The first pass adds
 * up the fixed heights and counts the flexible items. The second pass sets each item's position
 * and width, gives flexible items the leftover height, and runs the layout of nested containers so
 * they can report their real height. At the end, a container whose own min height or width is
 * 2147483646 shrinks to fit what it holds.
 */
package unnamed;

final class ContainerLayout extends Task
{
  public ContainerLayout()
  {
  }

  public final void run(ItemContainer container)
  {
    container.update();
    container.setEditable(false);

    if (container.getItemCount() > 0)
    {
      // getBorderRight acts as the top inset here and getBorderTop as the left inset, matching
      // where y starts and where items are placed on x.
      int h = container.getHeight() - container.getBorderRight() - container.getBorderBottom();
      int h1 = 0;
      int cc = 0;
      int w = container.getWidth() - container.getBorderTop() - container.getBorderLeft();
      
      // First pass lays out every item (hide), adds up the fixed heights of enabled items and counts the
      // marked ones.
      for (int i = 0; i < container.getItemCount(); i++) 
      {
        Item item = container.getItem(i);
        item.hide();
        if (item.isEnabled()) {
          int mh = item.getMinHeight();
          if (mh == Integer.MAX_VALUE || mh == 2147483646) {
            cc++;
          } else {
            h1 += mh;
          }
        }
      }
      
      int chunkH = 0;
      if (cc > 0) {
        // Every flexible item is offered the whole leftover height, which is not divided by cc.
        // For example, h=200 with fixed heights 50 and 30 gives chunkH=120.
        chunkH = h - h1;
      }
      // When the fixed heights exceed the space, flexible items get 0.
      if (chunkH < 0) {
        chunkH = 0;
      }
      
      int y = container.getBorderRight();
      
      for (int i = 0; i < container.getItemCount(); i++) {
        boolean flag = false;
        Item item = container.getItem(i);
        if (item.isEnabled()) {
          item.setX(container.getBorderTop());
          item.setY(y);
          int mw = item.getMinWidth();
          // A fixed width is capped at the inner width; with w=100, a min width of 140 gives 100.
          if (mw != Integer.MAX_VALUE && mw != 2147483646) {
            if (mw < w) {
              item.setAlign(mw);
            } else {
              item.setAlign(w);
            }
          } else {
            item.setAlign(w);
            flag = true;
          }
          
          int min = item.getMinHeight();
          if (min != Integer.MAX_VALUE && min != 2147483646) {
            item.setSpacing(min);
          } else {
            // Inside a ScrollPanel, a child whose min height is 2147483646 starts at height 0 and
            // is sized only by its own layout.
            if ((container instanceof ScrollPanel) && item.getMinHeight() == 2147483646) {
              item.setSpacing(0);
            } else {
              int spacingH = measureChild(item);
              // A finite measured height that is larger than the chunk wins. With chunkH=40 and
              // children that sum to 60, the item gets 60.
              if (chunkH < spacingH && spacingH != Integer.MAX_VALUE && spacingH != 2147483646) {
                item.setSpacing(spacingH);
              } else {
                item.setSpacing(chunkH);
              }
            }
            flag = true;
          }
          
          if (flag && (item instanceof ItemContainer)) {
            ItemContainer child = (ItemContainer)item;
            if (child.getLayout() != null) {
              child.refreshLayout();
              child.getLayout().run(child);
            }
            // A shrinking child that came out shorter than the chunk uses up part of it. A child
            // of 70 leaves 50 for the flexible items after it.
            if ((item.getMinHeight() == 2147483646) && (item.getHeight() < chunkH)) {
              chunkH -= item.getHeight();
            }
          }
          
          y += item.getHeight() + container.getMarginValue();
        }
      }
      // The last item's margin is removed and the bottom inset is added, so y becomes the full
      // content height.
      y += container.getBorderBottom() - container.getMarginValue();
      
      // The container shrinks only when its content is shorter than it, or when it has no height
      // yet.
      if ((container.getMinHeight() == 2147483646) && (
          (container.getHeight() > y) || (container.getHeight() == 0))) {
        container.setSpacing(y);
        container.setEditable(false);
      }
      
      if (container.getMinWidth() == 2147483646) {
        int i = w + (container.getBorderTop() + container.getBorderLeft());
        if ((container.getWidth() > i) || (container.getWidth() == 0)) {
          container.setAlign(i);
          container.setEditable(false);
        }
      }
    } else if (container.getMinHeight() == 2147483646) {
      container.setSpacing(0);
      container.setEditable(false);
    }
    container.refresh();
  }

  /**
   * Adds up the min heights of the leaf items under a container, whether or not they are enabled,
   * and returns at once on the first flexible sentinel. A ScrollPanel counts as 0, and leaves with
   * heights 20 and 30 give 50.
   */
  private int measureChild(Item item) {
    if ((item instanceof ScrollPanel)) {
      return 0;
    }
    if ((item instanceof ItemContainer)) {
      int total = 0;
      ItemContainer child = (ItemContainer)item;
      for (int i = 0; i < child.getItemCount(); i++) {
        int k = measureChild(child.getItem(i));
        if ((k == Integer.MAX_VALUE) || (k == 2147483646)) {
          return k;
        }
        total += k;
      }
      return total;
    }
    return item.getMinHeight();
  }
}
