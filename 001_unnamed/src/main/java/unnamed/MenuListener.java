/*
 * Declares nothing beyond ItemContainer2; implementing it only tags a type.
 */
package unnamed;

public interface MenuListener extends ItemContainer2 {
}
