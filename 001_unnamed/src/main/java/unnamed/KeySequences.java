/*
 * Holds three two-element int arrays as implicitly static final constants.
 */
package unnamed;

public interface KeySequences {
    int[] primarySequence = {50, 264};
    int[] secondarySequence = {9119, 29919};
    int[] tertiarySequence = {164, 31};
}
