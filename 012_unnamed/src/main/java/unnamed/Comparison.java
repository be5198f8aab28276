/*
 * Evaluates two expression streams lazily and compares their values with equals, where two nulls
 * count as equal. The numeric getters map each value to an int.
 */
package unnamed;

/**
 * Compares the values of two expressions; getMatchIndex is 1 when they are equal.
 */
public class Comparison {

	private CommandCall left;
	private CommandCall right;
	private Object leftResult;
	private Object rightResult;

	public Comparison(CommandCall left, CommandCall right) {
		this.left = left;
		this.right = right;
	}

	/**
	 * A script error gives null, so a side that fails compares equal to a side whose value is
	 * null.
	 */
	private static Object value(CommandCall side) {
		try {
			return ((BaseCommand) ScriptEngine.unwrap(ScriptEngine.evaluate(side))).getValue();
		} catch (CommandException e) {
			return null;
		}
	}

	/**
	 * An Integer is returned as it is, "true" gives 1, and null or "false" gives 0. Any other
	 * value gives its hashCode, so "abc" gives 96354.
	 */
	private static int number(Object v) {
		if (v instanceof Integer)
			return ((Integer) v).intValue();
		if ("true".equals(v))
			return 1;
		if (v == null || "false".equals(v))
			return 0;
		return v.hashCode();
	}

	private Object left() {
		// A null result is not cached, so a side whose value is null is evaluated again on each
		// call.
		if (leftResult == null)
			leftResult = value(left);
		return leftResult;
	}

	private Object right() {
		if (rightResult == null)
			rightResult = value(right);
		return rightResult;
	}

	public final int getLeftValue() {
		return number(left());
	}

	public final int getRightValue() {
		return number(right());
	}

	public final int leftValue() {
		return getLeftValue();
	}

	public final int rightValue() {
		return getRightValue();
	}

	public int getMatchIndex() {
		Object l = left();
		return (l == null ? right() == null : l.equals(right())) ? 1 : 0;
	}

	public int evaluate() {
		return getMatchIndex();
	}
}
