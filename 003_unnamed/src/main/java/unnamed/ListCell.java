/*
 * Lays out and paints one list row of an icon and a text line; the selected row is highlighted,
 * its icon animated and its text scrolled as a marquee. select loads the selected item's icon and
 * resets the timers. measureItem advances icon and text and returns 50 when either changed.
 * drawItem paints into the text and icon areas from splitBounds. getCount returns the row height,
 * fixed at construction.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ListCell implements Cell {
   private IconProvider adapter;
   public Highlighter highlighter;
   private int textMode;
   private int align;
   private int valign;
   private int iconMode;
   private int gap;
   private TextMarquee marquee;
   private int iconWidth;
   private int iconHeight;
   private Insets padding;
   private long nextAllowed;
   private long nextScrollTime;
   private SpriteSheet icon;
   private BitmapFont font;
   private int height;

   public ListCell(int textMode, int iconMode, IconProvider adapter) {
      this.adapter = adapter;
      // The icon for a null item only sizes the row; it is cleared after layoutSize, so no
      // selected icon shows until select.
      this.icon = adapter.getIcon(null);
      this.font = Resources.getFont("Font.small");
      this.highlighter = (Highlighter)Resources.get("IconCellRenderer.highlighter");
      this.textMode = textMode;
      this.align = 2;
      this.valign = 4;
      this.iconMode = iconMode;
      this.marquee = new TextMarquee();
      this.gap = 5;
      this.padding = Insets.NONE;
      this.setPadding(2, 2, 2, 2);
      this.layoutSize(this.icon != null?this.icon.cellWidth:0, this.icon != null?this.icon.cellHeight:0);
      this.icon = null;
   }

   private void setPadding(int left, int top, int right, int bottom) {
      // Shifts the stored height by the change in vertical padding, so replacing padding keeps the
      // height consistent.
      this.height += bottom + top - (this.padding.bottom + this.padding.top);
      this.padding = new Insets(left, top, right, bottom);
   }

   private void layoutSize(int iconWidth, int iconHeight) {
      this.iconWidth = iconWidth;
      this.iconHeight = iconHeight;
      int fontHeight = this.font.getHeight();
      // Centered text with the icon above or below stacks the two heights; otherwise the taller
      // one wins. With a 16-pixel icon, a 10-pixel font and padding 2+2, the default left-icon
      // layout gives 16 + 4 = 20.
      this.height = this.align == 1 && this.valign != 4?iconHeight + fontHeight:Math.max(iconHeight, fontHeight);
      this.height += this.padding.bottom + this.padding.top;
   }

   public final int getCount() {
      return this.height;
   }

   public final void select(Object item) {
      this.icon = this.adapter.getIcon(item);
      this.marquee.reset();
      this.nextScrollTime = this.nextAllowed = 0L;
   }

   public final long measureItem(Object item, Rect bounds) {
      long now = System.currentTimeMillis();
      // The non-short-circuit | makes both icon and text advance on every call.
      boolean changed = this.advanceIcon(this.icon, now) | this.advanceText(item, now, bounds);
      return changed?50L:0L;
   }

   public final void drawItem(Graphics g, Object item, boolean selected, Rect bounds) {
      Rect[] parts = this.splitBounds(bounds);
      Rect textBounds = parts[0];
      Rect iconBounds = parts[1];
      SpriteSheet itemIcon;
      // The selected row uses the icon loaded by select, and the other rows fetch their own. In
      // iconMode 1, frame 1 is drawn for the selected row and frame 0 for the others.
      if(selected) {
         if(this.highlighter != null) {
            this.highlighter.paint(g, bounds);
         }

         if(this.icon != null) {
            if(this.iconMode == 1) {
               this.icon.setFrame(1);
            }

            paintIcon(g, this.icon, iconBounds);
         }
      } else if((itemIcon = this.adapter.getIcon(item)) != null) {
         if(this.iconMode == 1) {
            itemIcon.setFrame(0);
         }

         paintIcon(g, itemIcon, iconBounds);
      }

      if(this.textMode == 1) {
         String text = item.toString();
         if(selected) {
            // The font is reassigned on every draw, and advanceText measures with whichever font
            // was set last.
            this.font = Resources.getFont("Font.small");
            text = this.marquee.visibleText(text);
         } else {
            this.font = Resources.getFont("Font.smallWhite");
         }

         int x = this.align == 1?textBounds.centerX() - this.font.measureString(text) / 2:textBounds.x;
         int y = this.valign == 4?textBounds.centerY() - this.font.getHeight() / 2:(this.valign == 5?textBounds.y + textBounds.height - this.font.getHeight():textBounds.y);
         this.font.drawString(g, text, x, y);
      }
   }

   private static void paintIcon(Graphics g, SpriteSheet sprite, Rect bounds) {
      sprite.setAnchor(sprite.cellWidth / 2, sprite.cellHeight / 2);
      sprite.dragTo(bounds.centerX(), bounds.centerY());
      sprite.paint(g);
   }

   // returns the text area and the icon area
   private Rect[] splitBounds(Rect bounds) {
      Rect inner = new Rect(bounds);
      this.padding.shrink(inner);
      Rect textBounds = new Rect();
      Rect iconBounds = new Rect();
      textBounds.set(inner);
      iconBounds.set(inner);
      // Align 0 puts the icon after the text, whose width loses the icon width and the gap. Align
      // 2 puts the icon first: with inner width 100, a 16-pixel icon and gap 5, the text starts at
      // x+21 and is 79 wide. Align 1 splits vertically, with valign 3 putting the icon below the
      // text and 5 above it.
      switch(this.align) {
      case 0:
         textBounds.width = inner.width - this.iconWidth - this.gap;
         iconBounds.x = textBounds.x + textBounds.width;
         iconBounds.width = this.iconWidth;
         break;
      case 1:
         if(this.valign == 3) {
            textBounds.height = inner.height - this.iconHeight;
            iconBounds.y = textBounds.y + textBounds.height;
            iconBounds.height = this.iconHeight;
         } else if(this.valign == 5) {
            iconBounds.height = this.iconHeight;
            textBounds.y = iconBounds.y + iconBounds.height;
            textBounds.height = inner.height - this.iconHeight;
         }
         break;
      case 2:
         iconBounds.width = this.iconWidth;
         textBounds.x = iconBounds.x + iconBounds.width + this.gap;
         textBounds.width = inner.width - this.iconWidth - this.gap;
      }

      return new Rect[]{textBounds, iconBounds};
   }

   private boolean advanceIcon(SpriteSheet sprite, long now) {
      if(sprite != null && now >= this.nextAllowed) {
         int lastFrame = sprite.frameCount - 1;
         // Mode 2 steps frames every 250 ms and stops at the last frame. Mode 3 keeps cycling,
         // never rests on frame 0, and holds the last frame for 1000 ms.
         if(this.iconMode == 2) {
            int next;
            if((next = sprite.frame + 1) <= lastFrame) {
               sprite.nextFrame();
               this.nextAllowed = now + 250L;
               return true;
            }
         } else if(this.iconMode == 3) {
            sprite.nextFrame();
            if(sprite.frame == 0) {
               sprite.nextFrame();
            }

            this.nextAllowed = now + (long)(sprite.frame == lastFrame?1000:250);
            return true;
         }
      }

      return false;
   }

   private boolean advanceText(Object item, long now, Rect bounds) {
      if(this.textMode == 1 && now >= this.nextScrollTime) {
         Rect textBounds = this.splitBounds(bounds)[0];
         // The marquee returns the delay until its next step; a zero delay counts as no change.
         this.nextScrollTime = now + this.marquee.advance(item.toString(), this.font, textBounds.width);
         return this.nextScrollTime != now;
      } else {
         return false;
      }
   }
}
