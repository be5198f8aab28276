/*
 * Stacks a container's enabled children vertically. One pass runs nested layouts and measures each
 * child, and the next places the children top to bottom and lays nested containers out again. The
 * container is then sized to the widest child plus the summed heights and its borders.
 */
package unnamed;

public final class StackLayout extends Task
{
   protected StackLayout()
   {
   }

   public final void run(ItemContainer container)
   {
      container.update();
      container.setEditable(false);
      int width = 0;
      int totalHeight = 0;
      for(int i = 0; i < container.getItemCount(); i++)
      {
         Item child;
         (child = container.getItem(i)).hide();
         if(child.isEnabled())
         {
            if(child instanceof ItemContainer)
            {
               ItemContainer child2;
               if((child2 = (ItemContainer)child).getLayout() != null)
               {
                  child2.refreshLayout();
                  child2.getLayout().run(child2);
               }
            }
            int childw;
            // A minimum size of 0x7fffffff or 0x7ffffffe is treated as unset, so the child's
            // current size is used instead.
            if((childw = child.getMinWidth()) == 0x7fffffff || childw == 0x7ffffffe)
               childw = child.getWidth();
            int childh;
            if((childh = child.getMinHeight()) == 0x7fffffff || childh == 0x7ffffffe)
               childh = child.getHeight();
            if(childw > width)
               width = childw;
            totalHeight += childh + container.getMarginValue();
         }
      }

      // Removes the gap after the last child: heights 10, 20 and 30 with margin 2 give 64. With no
      // enabled child the total becomes minus one margin.
      totalHeight -= container.getMarginValue();
      int y = container.getBorderRight();
      for(int i = 0; i < container.getItemCount(); i++)
      {
         Item child;
         if((child = container.getItem(i)).isEnabled())
         {
            child.setX(container.getBorderTop());
            child.setY(y);
            // Every child takes the widest child's width; its height is set only when it reports a
            // real minimum.
            child.setAlign(width);
            int h;
            if((h = child.getMinHeight()) != 0x7fffffff && h != 0x7ffffffe)
               child.setSpacing(h);
            if(child instanceof ItemContainer)
            {
               ItemContainer child2;
               if((child2 = (ItemContainer)child).getLayout() != null)
               {
                  child2.refreshLayout();
                  child2.getLayout().run(child2);
               }
            }
            y += child.getHeight();
            y += container.getMarginValue();
         }
      }

      container.setAlign(container.getBorderTop() + width + container.getBorderLeft());
      container.setSpacing(container.getBorderRight() + totalHeight + container.getBorderBottom());
      container.setEditable(false);
      container.refresh();
   }
}
