/*
 * A container item that keeps the bitmap passed at construction as its public icon.
 */
package unnamed;

public final class ImageItem extends AbstractContainer implements Observer {
    public RouteHost icon = null;

    public ImageItem(int id, Window factory, RouteHost bitmap) {
        super(id, factory);
        icon = bitmap;
    }
}
