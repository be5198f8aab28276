package unnamed;

/**
 * Container that keeps the bitmap given at construction in icon.
 */
public final class ImageItem extends ItemContainer3 implements Observer {
    public Bitmap icon = null;

    public ImageItem(int id, UiFactory factory, Bitmap bitmap) {
        super(id, factory);
        icon = bitmap;
    }
}
