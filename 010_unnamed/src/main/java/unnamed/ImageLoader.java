package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Images by id, cached. The program's art is not in the code: each id gets a blank 16x16
 * placeholder.
 */
public final class ImageLoader {
    private static Hashtable cache = new Hashtable();

    public static Image get(int id) {
        Integer key = new Integer(id);
        Image image = (Image) cache.get(key);
        if (image == null) {
            image = Image.createImage(16, 16);
            cache.put(key, image);
        }
        return image;
    }

    public static Image load(int id) {
        return get(id);
    }

    public static void clear() {
        cache.clear();
    }
}
