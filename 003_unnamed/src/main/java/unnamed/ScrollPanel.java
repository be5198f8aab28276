/*
 * Shows one content component in a vertically scrolling viewport with a scroll bar at its right
 * edge. resize fits the content width, measures its height and sets the bar range to the overflow,
 * and setPosition shifts the content up by the bar position. Commands and focus changes scroll
 * through scrollTo, which clamps the target and schedules an animation. While resize runs,
 * scrolling is set so requestFocus does not scroll.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollPanel extends Panel {
   /**
    * Mode 0 shows the bar only on overflow and narrows the content for it, mode 1 never shows it,
    * and mode 2 always reserves and shows it.
    */
   public int mode;
   public Component content;
   public ScrollBar scroll;
   public boolean smooth;
   public int scrollStep;
   public boolean scrolling;

   public ScrollPanel(Component content, int mode) {
      super(null);
      this.content = content;
      this.mode = mode;
      this.scrolling = false;
      this.scrollStep = Resources.getFont("Font.small").getHeight();
      // With scrolltransition on, each step is two lines and animates; otherwise it is one line
      // and the move is immediate.
      this.smooth = AppUtil.getBooleanProperty("scrolltransition");
      if(this.smooth) {
         this.scrollStep *= 2;
      }

      this.scroll = new ScrollBar();
      this.scroll.visible = mode == 2;
      this.add(this.content);
      this.add(this.scroll);
      this.setFocus(this.content);
   }

   public final void resize(int width, int height) {
      this.scrolling = true;
      // Like every resize, this takes changes in size.
      this.bounds.setSize(this.bounds.width + width, this.bounds.height + height);
      Rect area = this.getContentBounds();
      int contentWidth = area.width - this.content.bounds.width;

      if(this.mode == 2) {
         contentWidth -= ScrollBar.getScrollBarWidth();
      }

      this.content.resize(contentWidth, 0);
      this.content.relayout();
      int overflow;
      // overflow is how far the content reaches past the viewport bottom. Without overflow, a bar
      // that mode 0 had shown is hidden and the content widened back. With overflow, mode 0
      // narrows the content for the bar and measures again.
      if((overflow = this.content.bounds.height - area.height) <= 0) {
         if(this.mode != 2 && this.scroll.visible) {
            this.scroll.visible = false;
            this.content.resize(area.width - this.content.bounds.width, 0);
            this.content.relayout();
         }

         this.scroll.setRange(0, 0);
      } else {
         if(this.mode == 0) {
            this.content.resize(area.width - ScrollBar.getScrollBarWidth() - this.content.bounds.width, 0);
            this.content.relayout();
            overflow = this.content.bounds.height - area.height;
         }

         this.scroll.setRange(this.scroll.position, overflow);
         this.scroll.visible = this.mode != 1;
      }

      this.scroll.setHeight(area.height);
      this.setPosition(this.bounds.x, this.bounds.y);
      this.scrolling = false;
      this.repaint();
   }

   public final void setPosition(int x, int y) {
      this.bounds.setLocation(x, y);
      Rect area = this.getContentBounds();
      this.scroll.setPosition(area.x + area.width - ScrollBar.getScrollBarWidth(), area.y);
      this.content.setPosition(area.x, area.y - this.scroll.position);
   }

   public final boolean requestFocus(Component child) {
      if(this.scrolling) {
         return false;
      } else {
         Rect area = this.getContentBounds();
         Rect childBounds = child.getBounds();
         int top;
         // A child below the viewport scrolls until its bottom meets the viewport bottom, and one
         // above until its top meets the viewport top. Example: viewport y 0, height 100, position
         // 20, child at y 90 with height 30 gives target 90+30-100+20 = 40.
         if((top = childBounds.y) + childBounds.height > area.y + area.height) {
            return this.scrollTo(top + childBounds.height - (area.y + area.height) + this.scroll.position);
         } else {
            return top < area.y?this.scrollTo(top - area.y + this.scroll.position):false;
         }
      }
   }

   public final boolean handleCommand(int command, Object data) {
      if(super.handleCommand(command, data)) {
         return true;
      } else {
         switch(command) {
         case 65538:
         case 65539:
            int step = command == 65538?-this.scrollStep:this.scrollStep;
            return this.scrollTo(this.scroll.position + step);
         default:
            return false;
         }
      }
   }

   private boolean scrollTo(int target) {
      final int from = this.scroll.position;
      // The target is clamped to 0..maxValue; if that leaves the position unchanged, nothing is
      // scheduled and false is returned.
      final int to = AppUtil.clamp(target, 0, this.scroll.maxValue);
      if(from != to) {
         ScrollAnimation animation = new ScrollAnimation() {
            private int start;
            private int end;
            private final ScrollPanel outer;

            {
               this.outer = ScrollPanel.this;
               this.start = from;
               this.end = to;
            }

            public final void begin() {
               this.setScroll(this.end);
            }

            public final int step(int elapsed) {
               // Smooth progress spans 200 ms; without smoothing it jumps straight to the end.
               // Scrolling from 0 to 40, at 100 ms the position is 20 and the step returns 50.
               // Once finished it returns 0.
               int progress = this.outer.smooth?Math.min(elapsed, 200):200;
               this.setScroll(this.start + (this.end - this.start) * progress / 200);
               return Math.min(200 - progress, 50);
            }

            private void setScroll(int position) {
               if(this.outer.scroll.position != position) {
                  Rect area = this.outer.getContentBounds();
                  this.outer.content.setPosition(area.x, area.y - position);
                  this.outer.scroll.setRange(position, this.outer.scroll.maxValue);
               }
            }
         };
         AnimationScheduler.getInstance().schedule(animation);
         return true;
      } else {
         return false;
      }
   }

   public final void paint(Graphics g) {
      Rect clip = new Rect(GraphicsUtil.clipRect);
      Rect visible;
      if(!(visible = clip.intersect(this.bounds)).isEmpty()) {
         // Children are clipped to the visible part of the viewport, and the previous clip is
         // restored afterwards.
         GraphicsUtil.setClip(g, visible.intersect(this.getContentBounds()));
         super.paint(g);
         GraphicsUtil.setClip(g, clip);
      }

   }
}
