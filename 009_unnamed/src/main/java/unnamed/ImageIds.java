/*
 * Image resource ids, indexed by the image index stored in each font resource.
 */
package unnamed;

public interface ImageIds {
    int[] imageIds = new int[]{157, 159, 164, 162};
}
