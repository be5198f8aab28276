/*
 * Side amounts fixed at construction and applied to a Rect in place.
 */
package unnamed;

/**
 * Insets on the four sides of a rectangle.
 */
public final class Insets
{
	public static Insets NONE = new Insets(0, 0, 0, 0);

	public final int left;
	public final int top;
	public final int right;
	public final int bottom;

	public Insets(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	/**
	 * With insets 2,1,2,1, a rect at 0,0 that is 20 by 10 becomes a rect at 2,1 that is 16 by 8,
	 * and grow turns it back.
	 */
	public final void shrink(Rect rect) {
		rect.x += left;
		rect.y += top;
		rect.width -= (left + right);
		rect.height -=  (top + bottom);
	}

	public final void grow(Rect rect) {
		rect.x -= left;
		rect.y -= top;
		rect.width += (left + right);
		rect.height += (top + bottom);
	}

}
