/*
 * Draws a map scale bar. It turns a 25-pixel span into a distance at the current zoom, rounds that
 * down to a step from a metric or imperial table, and draws a bar of matching length with a label.
 * The distance is worked out again only when the renderer's zoom shift changes, while the public
 * metric flag picks the units on every draw.
 */
package unnamed;

public final class ScaleBar extends SizedComponent
{
   private int maxPixels;
   private int scaleValue;
   /**
    * Fixed-point factors with 13 fractional bits; index 0 serves metric and index 1 imperial.
    */
   private static int unitFactors[];
   private static int metricSteps[];
   private static int imperialSteps[];
   private PackedNumberCodec projection;
   private int lastZoom;
   private NavigationController viewState;

   static 
   {
       unitFactors = (new int[] {
            9119, (29919)
        });
        metricSteps = (new int[] {
            10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 
            20000, 50000, 100000, 200000, 500000, 1000000, 200000, 500000, 1000000, 2000000, 
            5000000, 10000000, 20000000, 50000000, 100000000
        });
        imperialSteps = (new int[] {
            10, 20, 50, 100, 200, 500, 1000, 2640, 5280, 10560, 
            26400, 52800, (105600), (264000), (528000), (1056000), (2640000), (5280000), (10560000), (26400000), 
            (52800000), (105600000), (264000000), (528000000), (1056000000), -1654967296
        });
   }

   public boolean metric;

   public ScaleBar(int w, int h, ContextFactory r, PackedNumberCodec p, NavigationController rc)
   {
      super(w, h, r);
      // drawn at the screen's origin like the other overlays, not at the centre it is given
      visible = false;
      maxPixels = 25;
      // MIN_VALUE forces the first draw to compute scaleValue.
      lastZoom = Integer.MIN_VALUE;
      projection = p;
      viewState = rc;
   }

   public final void draw(GraphicsCanvas g, int x, int y)
   {
      int zoom;
      if((zoom = viewState.getMapRenderer().getShift()) != lastZoom)
      {
         lastZoom = zoom;
         int l = 0;
         int scaleDist[] = new int[2];
         scaleDist[l] = MapScale.getCellHeight(width);
         scaleDist[1] = MapScale.getColumnOffset(height);
         l = scaleDist[0];
         // The span grows with zoom: 25 pixels shifted left by a shift of 3 adds 200 to the first
         // converted coordinate before it is converted back.
         scaleDist[0] = l + (maxPixels << lastZoom);
         scaleDist[0] = MapScale.getRowOffset(scaleDist[0]);
         scaleDist[1] = MapScale.getCellWidth(scaleDist[1]);
         int lat2 = scaleDist[0];
         int lon = scaleDist[1];
         int lon2 = width;
         int lat = height;
         int lon3 = lat2 - lon2;
         int lat3 = lon - lat;
         scaleValue = projection.interpolatedRatio(lon3, lat3, projection.sineScaled(lon2));
      }
      int scaleMeters = 0;
      if(metric)
         scaleMeters = (int)((long)scaleValue * unitFactors[0] >> 13);
      else
         scaleMeters = (int)((long)scaleValue * unitFactors[1] >> 13);
      int scaleArray[];
      if(metric)
         scaleArray = metricSteps;
      else
         scaleArray = imperialSteps;
      // Picks the largest step below the distance: for 340 metric the first larger step is 500, so
      // 200 is used. If no step is larger, 10 remains.
      int scaleVal = 10;
      for(int i = 1; i < scaleArray.length; i++)
         if(scaleMeters < scaleArray[i])
         {
            scaleVal = scaleArray[i - 1];
            break;
         }
      // Drawing is skipped when the distance is 0, which also keeps the division below from
      // dividing by zero.
      if(scaleMeters == 0)
         return;
      // The bar length scales the 25 pixels by step over distance: 25 * 200 / 340 gives 14 pixels.
      int scalebarw = maxPixels * scaleVal / scaleMeters;
      String s = null;
      if(metric)
      {
         // Kilometres use integer division, so steps above 500 show whole numbers such as 1 km.
         if(scaleVal > 500)
            s = (new StringBuffer()).append(scaleVal / 1000).append(" ").append("km").toString();
         else
            s = (new StringBuffer()).append(scaleVal).append(" ").append("m").toString();
      } else
      if(scaleVal >= 5280)
         s = (new StringBuffer()).append(scaleVal / 5280).append(" ").append("mi").toString();
      else
      if(scaleVal == 2640)
         s = "0.5 mi";
      else
         s = (new StringBuffer()).append(scaleVal).append(" ").append("ft").toString();
      // The bar sits 7 pixels above the given y, with end ticks 3 pixels taller at x 15 and at 15
      // plus the bar length, and the label just right of the right tick.
      int scalebarh = y - 7;
      int scalebarw1 = scalebarw + 15;
      int scalebarh1 = scalebarh;
      g.setColor(-16777216);
      g.fillRect(15, scalebarh - 3, 15, scalebarh);
      g.fillRect(scalebarw1, scalebarh - 3, scalebarw1, scalebarh);
      g.fillRect(15, scalebarh, scalebarw1, scalebarh1);
      g.fillRect(15, scalebarh + 1, scalebarw1, scalebarh1 + 1);
      TextLayoutSource ef = resources.getSegment(2);
      g.setFont(ef);
      g.drawString(s, scalebarw1 + 3, scalebarh - ef.getHeight(), 20);
   }
}
