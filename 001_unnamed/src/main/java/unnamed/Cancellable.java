package unnamed;

/**
 * Something whose work can be stopped; ChoiceGroup is one through ViewHandle.
 */
public interface Cancellable {
}
