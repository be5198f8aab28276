/*
 * Implements nested clipping on top of a clip that subclasses read and set through the abstract
 * getters and setGraphicsClip. clipRect saves the current clip on a stack, then narrows the clip
 * to its intersection with the given rectangle; reset pops and restores the most recently saved
 * clip. Callers must pair each clipRect with one reset, in last-in, first-out order.
 */
package unnamed;

import java.util.Stack;

public abstract class ClipCanvas implements GraphicsCanvas
{
	protected Stack clipStack = new Stack();
	protected abstract int getClipX();
	protected abstract int getClipY();
	protected abstract int getClipWidth();
	protected abstract int getClipHeight();
	protected abstract void setGraphicsClip(int clipX, int clipY, int clipWidth, int clipHeight);

	public final void clipRect(int clipX, int clipY, int clipWidth, int clipHeight)
	{
		int x = this.getClipX();
		int y = this.getClipY();
		int width = this.getClipWidth();
		int height = this.getClipHeight();
		// Saving before narrowing lets the matching reset restore exactly this clip.
		this.clipStack.push(new Rect(x, y, width, height));
		Rect intersection = new Rect();
		intersectRect(x, y, width, height, clipX, clipY, clipWidth, clipHeight, intersection);

		// Disjoint rectangles give a zero or negative size: (0,0,10,10) and (20,0,5,5) give x=20
		// and width=min(10,25)-20=-10, so the clip collapses to 0x0 at x=20.
		if (intersection.getWidth() <= 0 || intersection.getHeight() <= 0)
		{
			this.setGraphicsClip(intersection.getX(), intersection.getY(), 0, 0);
		}
		else
		{
			this.setGraphicsClip(intersection.getX(), intersection.getY(), intersection.getWidth(), intersection.getHeight());
		}
	}

	public final void reset()
	{
		// A reset with no saved clip leaves the clip unchanged.
		if (!this.clipStack.isEmpty())
		{
			Rect clip = (Rect)this.clipStack.pop();
			this.setGraphicsClip(clip.getX(), clip.getY(), clip.getWidth(), clip.getHeight());
		}
	}

	public final boolean intersects(int x, int y, int width, int height)
	{
		return intersectRect(this.getClipX(), this.getClipY(), this.getClipWidth(), this.getClipHeight(), x, y, width, height, null);
	}

	/**
	 * Overlap is the larger left/top edge and the smaller right/bottom edge. res, when non-null,
	 * gets the overlap even when it is empty, and only a positive area returns true.
	 */
	private static boolean intersectRect(int r1x, int r1y, int r1w, int r1h, int r2x, int r2y, int r2w, int r2h, Rect res)
	{
		int x = Math.max(r1x, r2x);
		int y = Math.max(r1y, r2y);
		int width = Math.min(r1x + r1w, r2x + r2w) - x;
		int height = Math.min(r1y + r1h, r2y + r2h) - y;

		if (res != null)
		{
			res.x = x;
			res.y = y;
			res.width = width;
			res.height = height;
		}

		return width > 0 && height > 0;
	}
}
