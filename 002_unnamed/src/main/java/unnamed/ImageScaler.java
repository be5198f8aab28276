package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Util to provide image scaling services.
 */
public final class ImageScaler {

    /**
     * Scale image to width and height given the size of the image, the desired size, and
     * alignment parameters.  The alignment parameter is used to tell what the target of the
     * scale operation is if either of the output dimensions are different than the input's in
     * both the X and Y. For example, width or height is greater rather than both.
     * @param image image to scale.
     * @param width desired width of image.
     * @param height desired height of image.
     * @param alignment Alignment suitable for Graphics.TOP | Graphics.LEFT.
     * @return <code>Image</code> a new RGB format image sized to specification, the original
     * image if no scaling is needed, or null.
     */
    public static Image scale(Image image, int width, int height, int alignment) {
        // Short-circuit cheap tests.
        if (image == null || image.getWidth() <= 0 || image.getHeight() <= 0) {
            return null;
        }
        // Non-positive target sizes or a zero alignment return the source unchanged, not null.
        if (width <= 0 || height <= 0 || alignment == 0) {
            return image;
        }
        
        // Short-circuit complicated case.  No sense scaling to self.
        final int origWidth = image.getWidth();
        final int origHeight = image.getHeight();
        // Same size returns the source object itself, not a copy, so callers must not assume they
        // own the result.
        if (origWidth == width && origHeight == height) {
            return image;
        }
        
        // Determine whether small or large image algorithm should be used.
        Image scaled = null;
        final int total = origWidth * origHeight;
        // Above 60000 source pixels, e.g. 301x200 = 60200, the row-at-a-time path avoids holding a
        // w*h source array. 300x200 = 60000 still uses scaleSmall.
        if (total > 60000) {
            scaled = scaleLarge(image, width, height, alignment);
        }
        else {
            scaled = scaleSmall(image, width, height, alignment);
        }
        return scaled;
    }

    /**
     * Scale small images.
     * @param image source image to scale.
     * @param width desired image width.
     * @param height desired image height.
     * @param alignment javax.microedition.lcdui.Graphics.TOP | .LEFT, etc.
     * @return scaled image or null if error.
     */
    private static Image scaleSmall(final Image image, 
                                    final int width,
                                    final int height,
                                    final int alignment) {
        Image ret = null;
        
        try {
            // Get rgb data for optimized resizing.
            final int w = image.getWidth();
            final int h = image.getHeight();
            // This path holds the whole source and the target pixel arrays at the same time, which
            // is why scale() keeps it to small images.
            final int[] srgb = new int[w * h];
            final int[] drgb = new int[width * height];

            image.getRGB(srgb, 0, w, 0, 0, w, h);
            
            // Picks one scale factor for both axes and crops the other axis. When the width grows
            // at least as much as the height, w/width is used for rows too, and offset picks which
            // band of source rows is kept. Example: 100x100 to 50x25 gives -50 >= -75, so rows
            // step by 2 and cover 50 source rows.
            if ((width - w) >= (height - h)) {
                int offset = 0;
                if ((alignment & Graphics.TOP) != 0) {
                    offset = 0;
                }
                else if ((alignment & Graphics.BOTTOM) != 0) {
                    // height*w/width is the number of source rows the target covers. Bottom
                    // alignment starts after the rest. For 100x100 to 50x25 that gives offset 100
                    // - 50 = 50.
                    offset = h - (height * w / width);
                }
                else {
                    // Centered takes half the leftover. This is negative when the covered rows
                    // exceed h, and the clamp below then repeats edge rows.
                    offset = (h - (height * w / width)) / 2;
                }
                
                // For all the target rows...
                for (int i = 0; i < height; ++i) {
                    // Determine the row of srgb we should use.
                    final int row = (i * w / width) + offset;
                    // Clamps to [0, h-1] because offset can push row outside the source.
                    final int x = row >= h ? (h - 1) : (row < 0 ? 0 : row);
                    for (int j = 0; j < width; ++j) {
                        // Determine the column of srgb we should use.
                        final int col = j * w / width;
                        // j < width keeps col below w, so this clamp only guards the index.
                        final int y = col >= w ? (w - 1) : (col < 0 ? 0 : col);

                        // Copy from srgb to drgb.
                        drgb[i * width + j] = srgb[x * w + y];
                    }
                }
            }
            else {
                // Mirror case: h/height scales both axes and columns are cropped, with offset
                // choosing the horizontal band.
                int offset = 0;
                if ((alignment & Graphics.LEFT) != 0) {
                    offset = 0;
                }
                else if ((alignment & Graphics.RIGHT) != 0) {
                    // width*h/height is the number of source columns covered. Right alignment
                    // skips the rest.
                    offset = w - (width * h / height);
                }
                else {
                    offset = (w - (width * h / height)) / 2;
                }
                
                // For all the target rows...
                for (int i = 0; i < height; ++i) {
                    // Determine the row of srgb we should use.
                    final int row = i * h / height;
                    final int x = row >= h ? (h - 1) : (row < 0 ? 0 : row);
                    for (int j = 0; j < width; ++j) {
                        // Determine the column of srgb we should use.
                        final int col = j * h / height + offset;
                        // Clamps because offset can move col outside [0, w-1].
                        final int y = col >= w ? (w - 1) : (col < 0 ? 0 : col);

                        // Copy from srgb to drgb.
                        drgb[i * width + j] = srgb[x * w + y];
                    }
                }
            }

            // Create new transparent output image.
            ret = Image.createRGBImage(drgb, width, height, true);
        }
        catch (final Exception ex) {
            // Any exception is logged and null is returned instead of an image.
            Log.logException("AlterImage.resizeSmall", ex);
        }
        
        return ret;
    }

    /**
     * Scale large image.
     * @param image source image to scale.
     * @param width desired image width.
     * @param height desired image height.
     * @param alignment javax.microedition.lcdui.Graphics.TOP | .LEFT, etc.
     * @return scaled image or null if error.
     */
    private static Image scaleLarge(final Image image, 
                                    final int width,
                                    final int height,
                                    final int alignment) {
        Image ret = null;
        
        try {
            // Single row buffer and output pixel data.
            final int w = image.getWidth();
            final int h = image.getHeight();
            // Only one source row is buffered, so memory is w ints plus the target array.
            final int[] rgb = new int[w];
            final int[] drgb = new int[width * height];

            // Scale image vertically necessary...
            if ((width - w) >= (height - h)) {
                int offset = 0;
                if ((alignment & Graphics.TOP) != 0) {
                    offset = 0;
                }
                else if ((alignment & Graphics.BOTTOM) != 0) {
                    offset = h - (height * w / width);
                }
                else {
                    offset = (h - (height * w / width)) / 2;
                }
                
                // For all the target rows...
                for (int i = 0; i < height; ++i) {
                    // Determine the row of image we should use.
                    final int irow = i * w / width + offset;
                    image.getRGB(rgb, 0, w, 0, irow, w, 1);
                    
                    // Scale row as needed...
                    for (int j = 0; j < width; ++j) {
                        // Determine the column of image we should use.
                        final int icol = j * w / width;
                        final int x = icol >= w ? (w - 1) : (icol < 0 ? 0 : icol);
                        drgb[i * width + j] = rgb[x];
                    }
                }
            }
            else {
                int offset = 0;
                if ((alignment & Graphics.LEFT) != 0) {
                    offset = 0;
                }
                else if ((alignment & Graphics.RIGHT) != 0) {
                    offset = w - (width * h / height);
                }
                else {
                    offset = (w - (width * h / height)) / 2;
                }

                // For all the target rows...
                for (int i = 0; i < height; ++i) {
                    // Get row from image.
                    final int irow = i * h / height;
                    // Each target row fetches its source row again, even when it repeats the
                    // previous one.
                    image.getRGB(rgb, 0, w, 0, irow, w, 1);
                    
                    // Scale row as needed...
                    for (int j = 0; j < width; ++j) {
                        // Determine the column of image we should use.
                        final int icol = j * h / height + offset;
                        final int x = icol >= w ? (w - 1) : (icol < 0 ? 0 : icol);
                        drgb[i * width + j] = rgb[x];
                    }
                }
            }

            // Create new transparent output image.
            ret = Image.createRGBImage(drgb, width, height, true);
        }
        catch (final Exception ex) {
            Log.logException("AlterImage.resizeLargeImg", ex);
        }
        
        return ret;
    }
}
