/*
 * Wraps one image held by a BundleLoader, addressed by an id and an index, and exposes its size
 * and a drawing canvas. getPayload fetches the image again on every call. Only width and height
 * are cached, with -1 meaning not yet known.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class ImageHandle implements RouteHost
{
   private int imageId;
   private int imageIndex;
   private int cachedWidth;
   private int cachedHeight;
   private BundleLoader resources;

   public final int getSize()
   {
      // A size is cached only once the image loads, so a missing image returns 0 now and is tried
      // again on the next call.
      if(cachedWidth == -1 && imageId != -1)
      {
         Image img;
         if((img = (Image)getPayload()) != null)
            cachedWidth = img.getWidth();
      }
      if(cachedWidth != -1)
         return cachedWidth;
      else
         return 0;
   }

   public final int getHeight()
   {
      if(cachedHeight == -1 && imageId != -1)
      {
         Image img;
         if((img = (Image)getPayload()) != null)
            cachedHeight = img.getHeight();
      }
      if(cachedHeight != -1)
         return cachedHeight;
      else
         return 0;
   }

   protected ImageHandle(int imageId, int resourceIndex, BundleLoader resources)
   {
      this.imageId = -1;
      imageIndex = 0;
      cachedWidth = -1;
      cachedHeight = -1;
      this.imageId = imageId;
      imageIndex = resourceIndex;
      this.resources = resources;
   }

   public final Object getPayload()
   {
      return resources.getImageObject(imageId, imageIndex);
   }

   public final GraphicsCanvas getCanvas()
   {
      // Stays null when the image cannot be fetched.
      GraphicsCanvas cav = null;
      Image img;
      if((img = (Image)getPayload()) != null)
      {
         (cav = new CanvasPainter()).drawObject(img.getGraphics());
      }
      return cav;
   }
}
