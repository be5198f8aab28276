/*
 * Returns 1 when the left value exceeds the right one, else 0.
 */
package unnamed;

public class ValueCheck extends Comparison {

	public ValueCheck(CommandCall l, CommandCall r) {
		super(l, r);
	}

	public int evaluate() {
		return leftValue() <= rightValue() ? 0 : 1;
	}

}
