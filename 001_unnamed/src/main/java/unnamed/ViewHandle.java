/*
 * Combines ItemContainer and Cancellable into one type and adds nothing.
 */
package unnamed;

public interface ViewHandle extends ItemContainer, Cancellable {
}
