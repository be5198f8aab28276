/*
 * Returns 1 when the left value is greater than or equal to the right one, else 0.
 */
package unnamed;

public final class EqualityCheck extends ValueCheck {

	public EqualityCheck(CommandCall l, CommandCall r) {
		super(l, r);
	}

	public final int evaluate() {
		if(super.evaluate() == 1 || leftValue() == rightValue()) {
			return 1;
		}
		else {
			return 0;
		}
	}
}
