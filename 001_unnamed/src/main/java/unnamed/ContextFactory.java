/*
 * Describes what a rendering context provides: width, height, depth and scale; text layout
 * segments and the selected one; the current style; and loaders that build resources or objects
 * from ids or bytes.
 */
package unnamed;

public interface ContextFactory {
    int getWidth();

    int getHeight();

    int getDepth();

    int getScale();

    TextLayoutSource getSegment(int index);

    TextLayoutSource getSelected();

    BundleLoader getStyle();

    RouteHost loadResource(int id, int variant);

    RouteHost decodeResource(byte[] data);

    RouteHost loadStyledResource(int id, int variant, BundleLoader style);

    Object decodeObject(byte[] data, int offset);
}
