/*
 * Lays out and paints a screen's chrome: the title and body containers, a backdrop icon in the
 * bottom-right corner, a three-slot softkey bar and a pop-up list of commands. The static
 * softkeyBarHeight is shared by all instances and by every method here that reserves space at the
 * bottom. Each constructor call may overwrite it with the height of image 160. The bar, and the
 * space kept for it, appear only while the screen is both selected and active.
 */
package unnamed;

public class MenuView
{
    public static int softkeyBarHeight;
   private MainScreen host; 
   private BundleLoader strings;
   
   private int   titleFont;
   private int   itemFont;
   private int   softkeyColor;
   private int   titleColor;
   private int   itemColor;
   private int   itemColumnInset;
   
   static 
   {
      softkeyBarHeight = Config.defaults.defaultSoftkeyBarHeight;
   }

   public MenuView(Window h, BundleLoader strings)
   {
      softkeyColor = Config.defaults.defaultSoftkeyColor;
      titleColor = Config.defaults.defaultTitleColor;
      itemColor = Config.defaults.defaultItemColor;
      itemColumnInset = 42;
      host = (MainScreen)h;
      this.strings = strings;
      titleFont = 5;
      itemFont = 2;
      int index = 0;
      RouteHost icon;
      if((icon = FontFactory.create(160, index)) != null)
         softkeyBarHeight = icon.getHeight();
   }

   public final void paintMenu(Screen screen)
   {
      ItemContainer menu = screen.getTitleContainer();
      int width = screen.getWidth();
      int height = 0;      
      if(menu != null)
      {
         menu.setX(0);
         menu.setY(0);
         menu.setAlign(width);
         // The title's height is left open so its own layout decides it; the body then starts at
         // the title's bottom edge.
         menu.setHeight(2147483646);
         // Layout runs only when one is attached and the container reports isEditable, which
         // StackLayout clears after it runs.
         if(menu.getLayout() != null && menu.isEditable())
            menu.getLayout().run(menu);
         height = menu.getY() + menu.getHeight();
      }
      layoutItems(height, screen.getBodyContainer(), screen);
   }

   protected void layoutItems(int y, ItemContainer container, Screen screen)
   {
      if(container != null)
      {
         int width = screen.getWidth();
         int height = screen.getHeight();
         int requestHeight = 0;
         int available = height - y;
         // Room for the softkey bar is kept only while the bar is painted, using the same check as
         // paintMenuBody.
         if(screen.isSelected() && screen.isActive())
            available -= softkeyBarHeight;
         container.setX(requestHeight);
         container.setY(y);
         container.setAlign(width);
         container.setSpacing(available);
         container.setWidth(0x7fffffff);
         container.setHeight(0x7fffffff);
         if(container.getLayout() != null && container.isEditable())
            container.getLayout().run(container);
      }
   }

   public void paintBackdrop(GraphicsCanvas canvas, boolean invertY, Screen screen)
   {
      int x = 0;
      int y = 0;
      canvas.setColor(-1);
      canvas.setClip(x, y, screen.getWidth(), screen.getHeight());
      RouteHost icon;
      if((icon = FontFactory.create(39, 0)) != null)
      {
         // Icon 39 is anchored by its bottom-right corner (40 is MIDP's BOTTOM|RIGHT) at the
         // screen corner less iconInset, and sits above the softkey bar when the bar shows.
         x += screen.getWidth() - Config.defaults.iconInset;
         y += screen.getHeight();
         if(screen.isSelected() && screen.isActive())
            y -= softkeyBarHeight;
         y -= Config.defaults.iconInset;
         canvas.drawImage(icon, x, y, 40);
      }
   }

   private static CommandEntry[] findItemArray(Item item, int type)
   {
      // descend to the innermost current item, then walk outwards looking for commands
      Item next;
      while(item != null && item instanceof ItemContainer && (next = ((ItemContainer)item).getCurrent()) != null)
         item = next;
      // Each step outward follows getFont(); the first non-null command array is returned, and
      // null means none was found on the chain.
      for(; item != null; item = item.getFont())
      {
         CommandEntry aitem[];
         if((aitem = item.getChildren(type)) != null)
            return aitem;
      }
      return null;
   }

   public final void paintMenuBody(GraphicsCanvas canvas, Screen screen)
   {
      if(screen.isSelected() && screen.isActive())
      {
         int x = 0;
         // The bar fills the bottom softkeyBarHeight pixels, and the origin moves there so the bar
         // is painted in local coordinates from 0,0.
         int y = screen.getHeight() - softkeyBarHeight;
         int width = screen.getWidth();
         int height = softkeyBarHeight;
         canvas.setOrigin(x, y);
         canvas.clipRect(x, x, screen.getWidth(), height);
         RouteHost icon;
         if((icon = FontFactory.create(160, 0)) != null)
            canvas.drawImage(icon, 0, 0, 20);
         // Slots 2, 1 and 0 hold the left, centre and right commands.
         CommandEntry left[] = screen.getEntries(2);
         CommandEntry center[] = screen.getEntries(1);
         CommandEntry right[] = screen.getEntries(0);
         // The focused body item's commands are used for all three slots only when the screen
         // offers no command in any slot.
         if(!hasItems(left) && !hasItems(center) && !hasItems(right))
         {
            left = findItemArray(screen.getBodyContainer(), 2);
            center = findItemArray(screen.getBodyContainer(), 1);
            right = findItemArray(screen.getBodyContainer(), 0);
         }
         // With a selectable present, the side labels appear only for more than one entry and the
         // centre always shows string 6. Otherwise each side shows its own label and the centre
         // shows its first command.
         if(screen.getSelectable() != null)
         {
            canvas.setColor(itemColor);
            if(left != null && left.length > 1)
               paintLabel(canvas, left, itemColumnInset, height / 2, 3, screen, host.getSegment(itemFont));
            String s = strings.getString(6);
            canvas.drawImage(FontFactory.create(14, 0), width / 2, height / 2, 3);
            canvas.setColor(titleColor);
            s = s.toUpperCase();
            canvas.setFont(host.getSegment(titleFont));
            canvas.drawString(s, width / 2, height / 2, 3);
            canvas.setColor(softkeyColor);
            if(right != null && right.length > 1)
               paintLabel(canvas, right, width - itemColumnInset, height / 2, 3, screen, host.getSegment(itemFont));
         } else
         {
            canvas.setColor(itemColor);
            paintLabel(canvas, left, itemColumnInset, height / 2, 3, screen, host.getSegment(itemFont));
            // A non-null centre array must hold at least one entry, because its first label is
            // read.
            if(center != null)
            {
               String s = center[0].command.getLabel();
               canvas.drawImage(FontFactory.create(14, 0), width / 2, height / 2, 3);
               canvas.setColor(titleColor);
               s = s.toUpperCase();
               canvas.setFont(host.getSegment(titleFont));
               canvas.drawString(s, width / 2, height / 2, 3);
            }
            canvas.setColor(softkeyColor);
            paintLabel(canvas, right, width - itemColumnInset, height / 2, 3, screen, host.getSegment(itemFont));
         }
         // Offsetting by -y balances the earlier setOrigin(x, y), so later painting is back in
         // screen coordinates.
         canvas.reset();
         canvas.setOrigin(0, -y);
      }
   }

   private static boolean hasItems(CommandEntry aitem[])
   {
      if(aitem != null && aitem.length != 0)
         return true;
      else
         return false;
   }

   private void paintLabel(GraphicsCanvas g, CommandEntry aitem[], int x, int y, int align, Screen screen, TextLayoutSource f)
   {
      // The caller's font is restored at the end, whatever text was drawn.
      TextLayoutSource oldfont = g.getFont();
      g.setFont(f);
      if(aitem != null)
      {
         String s;
         // Several commands collapse into one label: string 1 without a selectable, string 2 with
         // one, and an empty string when the lookup gives null. A single command shows its own
         // label.
         if(aitem.length > 1)
         {
            if(screen.getSelectable() == null)
            {
               if((s = strings.getString(1)) == null)
                  s = "";
            } else
            if((s = strings.getString(2)) == null)
               s = "";
         } else
         if(aitem.length == 1)
         {
            if(aitem[0] != null)
               s = aitem[0].command.getLabel();
            else
               s = "";
         } else
         {
            s = "";
         }
         // The text is drawn uppercase and centred on x,y (anchor 3 is HCENTER|VCENTER); a null
         // array draws nothing.
         g.drawString(s.toUpperCase(), x, y, 3);
      }
      g.setFont(oldfont);
   }

   public final SelectableList buildList(CommandEntry container[], int selectedIndex, Screen screen)
   {
      FilteredList list = new FilteredList(selectedIndex, host);
      int index= selectedIndex;
      list.selectedIndex4 = index;
      list.setBounds(0, 0, 0, 0);
      list.setMargin(0);
      int labelw = 0;
      // A separator goes between consecutive entries whose kind differs, never before the first:
      // kinds 1,1,2 give the rows entry, entry, separator, entry.
      int prevType = 0x80000000;
      for(int i = 0; i < container.length; i++)
      {
         if(i != 0)
         {
            if(prevType != container[i].kind)
            {
               prevType = container[i].kind;
               // separator row between entries of different kind
               HomeMenu separator = new HomeMenu(host);
               separator.setPosition(-16777216, -16777216);
               separator.setSize(Config.defaults.separatorSize, Config.defaults.separatorSize);
               separator.setBounds(0, 0, 0, 0);
               separator.setAlign(Config.defaults.minColumnWidth);
               separator.setSpacing(separator.getBorderLeft() + separator.getBorderRight() + 1);
               list.addRow(separator);
            }
         } else
         {
            prevType = container[i].kind;
         }
         Renderable entryRenderer = new ListItemRenderer(host, container[i].command.getLabel());
         list.addRow(entryRenderer);
         int maxwidth;
         // labelw tracks the widest entry label, as measured by each entry's renderer.
         if(labelw < (maxwidth = entryRenderer.getWidth(false)))
            labelw = maxwidth;
      }

      // Column width is padding plus the widest label plus the list margins, raised to
      // minColumnWidth if smaller; the separators are then widened to match.
      int columnWidth = Config.defaults.paddingLeft + Config.defaults.paddingRight;
      if((columnWidth += labelw + (list.marginLeft + list.marginRight)) < Config.defaults.minColumnWidth)
         columnWidth = Config.defaults.minColumnWidth;
      labelw = columnWidth;
      for(int i = 0; i < list.children.size(); i++)
      {
         Renderable r;
         if((r = list.itemAt(i)) instanceof HomeMenu)
            ((HomeMenu)r).setAlign(labelw);
      }

      // The list goes in the bottom-right corner above the softkey bar: on a 240x320 screen with a
      // 30-pixel bar, a 100-pixel list and a 120-pixel column, x is 120 and y is 191.
      int w = screen.getWidth();
      int h = screen.getHeight() - softkeyBarHeight;
      int minHeight = list.getMinHeight();
      h = h - minHeight + 1;
      w -= labelw;
      list.x = w;
      list.y = h;
      list.setAlign(labelw);
      list.setSpacing(minHeight);
      return list;
   }

}
