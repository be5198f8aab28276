/*
 * Draws one cell of an image cut into a rows-by-cols grid, numbered left to right and then top to
 * bottom. The frame index wraps at both ends. The draw offset comes from dragging away from an
 * anchor or from relative moves.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteSheet {
	private GlyphSheet  sheet;
	private int offsetX;
	private int offsetY;
	public  int cellWidth;
	public  int cellHeight;
	private int columns;
	public  int frameCount;
	public  int  frame;   // 精灵状态
	private int lastX;
	private int lastY;

	public SpriteSheet(GlyphSheet s, int rows, int cols) {
		sheet   = s;
		lastX   = 0;
		lastY   = 0;
		offsetX = 0;
		offsetY = 0;

		// Integer division leaves any remainder pixels at the right and bottom outside every cell.
		cellWidth = s.getWidth()  / cols;
		cellHeight = s.getHeight() / rows;
		columns   = cols;

		frameCount = cols * rows;
		setFrame(0);
	}

	public final void setAnchor(int x, int y) {

		offsetX = 0;
		offsetY = 0;

		lastX = x;
		lastY = y;
	}

	public final void dragTo(int x, int y) {

		// The offset follows the pointer by the distance moved since setAnchor. With the anchor at
		// 10, drags to 15 and then 18 give offsets 5 and 8.
		offsetX = x + (offsetX - lastX);
		offsetY = y + (offsetY - lastY);

		lastX = x;
		lastY = y;
	}

	public final void moveBy(int x, int y) {
		offsetX += x;
		offsetY += y;
	}

	public final void setFrame(int index) {

		// Going below 0 picks the last frame and going past the end picks 0, so nextFrame loops.
		if(index < 0)
			index = frameCount - 1;
		else if(index >= frameCount) {
			index = 0;
		}

		frame = index;
	}

	public final void nextFrame() {
		setFrame(frame + 1);
	}

	public final void paint(Graphics g) {

		// Frame 5 in a 4-column sheet is column 1, row 1.
		int x = (frame % columns) * cellWidth;
		int y = (frame / columns) * cellHeight;

		GraphicsUtil.drawImage(g, sheet, x, y, offsetX, offsetY,
							   cellWidth, cellHeight);
	}
}
