/*
 * Draws a number over an icon. The icon is resource 313 or 314, chosen by useFirstIcon and loaded
 * through the shared resources with this indicator's image. The count is then drawn in font
 * segment 5 and colour 0. setSource updates the count and size from a record, and the visible flag
 * turns drawing off altogether.
 */
package unnamed;

public final class CounterIndicator extends SizedComponent {
   private int count;
   private BundleLoader image;
   private static int ICON_ON;
   private static int ICON_OFF;
   private boolean useFirstIcon = false;
   /**
    * This field is package-visible and is also set through setVisibleFlag; when it is false, draw
    * paints nothing.
    */
   boolean visible = true;
   private static int SMALL_FONT;

   public CounterIndicator(ParsedRecord record, ContextFactory factory, BundleLoader image, int count, boolean useFirstIcon) {
      // The map places it at the record's place (latitude, longitude), so record and image must be non-null here.
      super(record.image.errorCode, record.image.errorSubcode, factory);
      this.count = count;
      this.useFirstIcon = useFirstIcon;
      this.image = image;
   }

   /**
    * A null record, or one without an image, is ignored: the count and size stay as they were.
    */
   public final void setSource(ParsedRecord record, int count) {
      if (record != null && record.image != null) {
         this.count = count;
         super.width = record.image.errorCode;
         super.height = record.image.errorSubcode;
      }
   }

   public final void draw(GraphicsCanvas canvas, int x, int y) {
      if (this.visible) {
         RouteHost icon;
         if (this.useFirstIcon) {
            icon = ImageLayer.loadImage(ICON_ON, resources, this.image);
         } else {
            icon = ImageLayer.loadImage(ICON_OFF, resources, this.image);
         }

         // This stays 0 when no icon loads, so the text is then drawn at y 0.
         int iconHeight = 0;
         if (icon != null) {
            canvas.drawImage(icon, 0, 0, 33);
            iconHeight = icon.getHeight();
         }

         canvas.setFont(resources.getSegment(SMALL_FONT));
         canvas.setColor(0);
         // The text sits 4/7 of the icon height above the origin. For a 21-pixel icon: (-21 << 2)
         // / 7 = -84 / 7 = -12.
         canvas.drawString(new StringBuffer().append(this.count).append("").toString(), 0, (-iconHeight << 2) / 7, 3);
      }
   }

   public final void setVisibleFlag(boolean visible) {
      this.visible = visible;
   }

   static {
      SMALL_FONT = 5;
      ICON_ON = 313;
      ICON_OFF = 314;
   }
}
