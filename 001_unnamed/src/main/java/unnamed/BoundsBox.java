/*
 * Final DualSizeSpec that hands its four sizes unchanged to the parent.
 */
package unnamed;

public final class BoundsBox extends DualSizeSpec {
    public BoundsBox(int normal, int large, int extraLarge, int extraExtraLarge){
        super(normal, large, extraLarge, extraExtraLarge);
    }
}
