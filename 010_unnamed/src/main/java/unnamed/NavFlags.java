/*
 * Holds one shared static flag, dismissed, false until code sets it.
 */
package unnamed;

public final class NavFlags {
    public static boolean dismissed;
}
