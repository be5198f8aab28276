/*
 * Draws a busy indicator that fills the whole canvas: a row of six small images above one or more
 * centred text lines, the first being "Working...". The constructor builds three 10 by 10 RGB
 * images and a frames array that repeats them. Each onHide call steps frameOffset back by one and
 * asks UiManager to refresh, so the next paint shows every image moved one slot to the right,
 * wrapping at the end of the row. setItems swaps the text lines. When there is more than one line,
 * the line at selectedIndex is drawn in white on a gradient bar.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A pop-up animation indicating progress during a lengthy operation.
 * 
 */
public final class OptionList extends Widget {
    
    /**
     * Returns the canvas width.
     */
    public final int getAnchor() {
	// Claiming the full canvas width and height lets paint centre the image row and the text
	// against the whole screen.
	return UiManager.getCanvasWidth();
    }

    /**
     * Returns the canvas height.
     */
    public final int getCount() {
	return UiManager.getCanvasHeight();
    }

    /**
     * The inner color of the animation images.
     */
    private static final int COLOR_DARK = UiManager.frameColor;

    /**
     * The outline color of the animation images.
     */
    private static final int COLOR_MID = UiManager.textColor;

    /**
     * The text elements displayed by this widget.
     */
    private TextLine[] items = null;

    /**
     * The index in {@link #frames} of the topmost animation frame.
     */
    private int frameOffset = 0;

    /**
     * The width of the widest text line set up by the constructor.
     */
    private int maxItemWidth = 0;

    /**
     * The index in {@link #items} of the selected element.
     */
    public int selectedIndex = 0;

    /**
     * The image of the small ring.
     */
    private Image ringImage;

    /**
     * The image of the diamond.
     */
    private Image diamondImage;

    /**
     * The image of the blob.
     */
    private Image blobImage;

    /**
     * The animation frames.
     */
    private Image[] frames;

    /**
     * Creates a new option list for the specified screen.
     */
    public OptionList(final Screen screen) {
	/*
	 * 1. Arrow image; created but not used.
	 */
	// @formatter:off
        final Image frame = Image.createRGBImage( new int[] 
          { 
          -1,       -1,       -1,       -1,       -1,       -1,       -1,       -1,       -1,
          -1,       -1,       -1,       -1,       COLOR_DARK, -1,     -1,       -1,       -1,
          -1,       -1,       -1,       -1,       COLOR_DARK, COLOR_DARK, -1,   -1,       -1,
          -1,       -1,       -1,       -1,       COLOR_DARK, COLOR_DARK, COLOR_DARK, -1, -1,
          COLOR_DARK, COLOR_DARK, COLOR_DARK, COLOR_DARK, COLOR_DARK, COLOR_DARK, COLOR_DARK, COLOR_DARK, -1,
          COLOR_DARK, COLOR_DARK, COLOR_DARK, COLOR_DARK, COLOR_DARK, COLOR_DARK, COLOR_DARK, COLOR_DARK, COLOR_DARK,
          COLOR_DARK, COLOR_DARK, COLOR_DARK, COLOR_DARK, COLOR_DARK, COLOR_DARK, COLOR_DARK, COLOR_DARK, -1,
          -1,       -1,       -1,       -1,       COLOR_DARK, COLOR_DARK, COLOR_DARK, -1, -1,
          -1,       -1,       -1,       -1,       COLOR_DARK, COLOR_DARK, -1,   -1,       -1,
          -1,       -1,       -1,       -1,       COLOR_DARK, -1,     -1,       -1,       -1,
          -1,       -1,       -1,       -1,       -1,       -1,       -1,       -1,       -1
          }, 9, 10, false );
	// @formatter:on

	frameOffset = 0;
	// maxItemWidth starts at zero and is raised by the loop below to the widest line built here;
	// paint uses it for the width of the highlight bar.
	maxItemWidth = 0;
	selectedIndex = 0;

	this.screen = screen;

	// Create the images and frames.
	/*
	 * 2. Small ring.
	 */
	// @formatter:off
        ringImage = Image.createRGBImage( new int[] 
          { 
          -1,       -1,       -1,       -1,       -1,       -1,       -1,       -1,       -1,       -1,
          -1,       -1,       -1,       -1,       -1,       -1,       -1,       -1,       -1,       -1,
          -1,       -1,       -1,       -1,       -1,       -1,       -1,       -1,       -1,       -1,
          -1,       -1,       -1,       -1,        COLOR_MID,        COLOR_MID,       -1,       -1,       -1,       -1,
          -1,       -1,       -1,        COLOR_MID,        COLOR_DARK,        COLOR_DARK,        COLOR_MID,       -1,       -1,       -1,
          -1,       -1,       -1,        COLOR_MID,        COLOR_DARK,        COLOR_DARK,        COLOR_MID,       -1,       -1,       -1,
          -1,       -1,       -1,       -1,        COLOR_MID,        COLOR_MID,       -1,       -1,       -1,       -1,
          -1,       -1,       -1,       -1,       -1,       -1,       -1,       -1,       -1,       -1,
          -1,       -1,       -1,       -1,       -1,       -1,       -1,       -1,       -1,       -1,
          -1,       -1,       -1,       -1,       -1,       -1,       -1,       -1,       -1,       -1
          }, 10, 10, false );
	// @formatter:on

	/*
	 * 3. Diamond.
	 */
	// @formatter:off
        diamondImage = Image.createRGBImage( new int[] { 
          -1,       -1,       -1,       -1,       -1,       -1,       -1,       -1,       -1,       -1,
          -1,       -1,       -1,        COLOR_MID,        COLOR_MID,        COLOR_MID,       -1,       -1,       -1,       -1,
          -1,       -1,        COLOR_MID,        COLOR_MID,        COLOR_DARK,        COLOR_MID,        COLOR_MID,       -1,       -1,       -1,
          -1,       -1,        COLOR_MID,        COLOR_DARK,        COLOR_DARK,        COLOR_DARK,        COLOR_MID,       -1,       -1,       -1,
          -1,        COLOR_MID,        COLOR_DARK,        COLOR_DARK,        COLOR_DARK,        COLOR_DARK,        COLOR_DARK,        COLOR_MID,       -1,       -1,
          -1,        COLOR_MID,        COLOR_DARK,        COLOR_DARK,        COLOR_DARK,        COLOR_DARK,        COLOR_DARK,        COLOR_MID,       -1,       -1,
          -1,       -1,        COLOR_MID,        COLOR_DARK,        COLOR_DARK,        COLOR_DARK,        COLOR_MID,       -1,       -1,       -1,
          -1,       -1,        COLOR_MID,        COLOR_MID,        COLOR_DARK,        COLOR_MID,        COLOR_MID,       -1,       -1,       -1,
          -1,       -1,       -1,        COLOR_MID,        COLOR_MID,        COLOR_MID,       -1,       -1,       -1,       -1,
          -1,       -1,       -1,       -1,       -1,       -1,       -1,       -1,       -1,       -1
          }, 10, 10, false );
	// @formatter:on

	/*
	 * 4. Blob.
	 */
	// @formatter:off
        blobImage = Image.createRGBImage( new int[] 
          { 
          -1,       -1,       -1,       -1,        COLOR_MID,        COLOR_MID,       -1,       -1,       -1,       -1,
          -1,       -1,        COLOR_MID,        COLOR_MID,        COLOR_MID,        COLOR_MID,        COLOR_MID,        COLOR_MID,       -1,       -1,
          -1,        COLOR_MID,        COLOR_MID,        COLOR_MID,        COLOR_DARK,        COLOR_DARK,        COLOR_MID,        COLOR_MID,        COLOR_MID,       -1,
          -1,        COLOR_MID,        COLOR_MID,        COLOR_DARK,        COLOR_DARK,        COLOR_DARK,        COLOR_DARK,        COLOR_MID,        COLOR_MID,       -1,
          COLOR_MID,        COLOR_MID,        COLOR_DARK,        COLOR_DARK,        COLOR_DARK,        COLOR_DARK,        COLOR_DARK,        COLOR_DARK,        COLOR_MID,        COLOR_MID,
          COLOR_MID,        COLOR_MID,        COLOR_DARK,        COLOR_DARK,        COLOR_DARK,        COLOR_DARK,        COLOR_DARK,        COLOR_DARK,        COLOR_MID,        COLOR_MID,
          -1,        COLOR_MID,        COLOR_MID,        COLOR_DARK,        COLOR_DARK,        COLOR_DARK,        COLOR_DARK,        COLOR_MID,        COLOR_MID,       -1,
          -1,        COLOR_MID,        COLOR_MID,        COLOR_MID,        COLOR_DARK,        COLOR_DARK,        COLOR_MID,        COLOR_MID,        COLOR_MID,       -1,
          -1,       -1,        COLOR_MID,        COLOR_MID,        COLOR_MID,        COLOR_MID,        COLOR_MID,        COLOR_MID,       -1,       -1,
          -1,       -1,       -1,       -1,        COLOR_MID,        COLOR_MID,       -1,       -1,       -1,       -1
          }, 10, 10, false );
	// @formatter:on

	/*
	 * 5. Compose frames.
	 */
	this.frames = new Image[] { diamondImage, blobImage, diamondImage, ringImage,
	    ringImage, ringImage };

	/*
	 * 6. Create text lines.
	 */
	this.items = new TextLine[] { WrappedText.makeLine("Working...") };

	// Only the lines built in the constructor pass through this loop; setItems does not repeat it,
	// so the highlight width stays based on these lines.
	for (int i = 0; i < items.length; i++) {
	    maxItemWidth = Math.max(maxItemWidth, items[i].width);
	}
    }

    /**
     * Always returns false, so this widget reports that it can never take focus.
     */
    public final boolean isFocusable() {
	return false;
    }

    /**
     * A null array throws NullPointerException here. An empty array leaves items with length 0,
     * and paint then throws ArrayIndexOutOfBoundsException when it reads items[0]. selectedIndex
     * is left as it was.
     */
    public final void setItems(final String[] theItems) {
	items = new TextLine[theItems.length];

	for (int i = 0; i < theItems.length; i++) {
	    items[i] = WrappedText.makeLine(theItems[i]);
	}
    }

    /**
     * Turns to the next frame in the animation; posts a redraw.
     */
    public final void onHide() {
	// The pre-decrement moves the offset down by one and wraps from -1 to the last index. With six
	// frames, offset 0 becomes 5, so slot 0 then shows frames[5] and slot 1 shows frames[0], which
	// was in slot 0 before.
	if (--frameOffset == -1) {
	    frameOffset = frames.length - 1;
	}
	UiManager.refresh();
    }

    /**
     * Draws the widget.
     */
    public final void paint(final Graphics g) {
	// The local copy is read once and used for every iteration below. The local gap declared next
	// hides the inherited gap field inside this method.
	final Image[] frames = this.frames;
	// The horizontal space left after six 10-pixel images is split into seven equal gaps. For
	// example, a width of 240 gives (240 - 60) / 7 = 25 pixels, with the remainder dropped.
	final int frameCount = frames.length;

	/*
	 * 1. Set up metrics
	 */
	final int gap = ((width - (frameCount * 10)) / (frameCount + 1));

	final int c = items.length;
	// The block is vertically centred: each line counts as its height plus 7, and the image row
	// adds 10. All lines are measured with the first line's height. For example, a height of 320
	// with one 16-pixel line gives (320 - 23 - 10) / 2 = 143.
	final int closeTop = ((height - (c * (items[0].height + 7)) - 10) / 2);

	/*
	 * 2. Draw the dots.
	 */
	int dx = gap;

	for (int i = 0; i < frames.length; i++) {
	    // frameOffset stays between 0 and length - 1 and i is below length, so the sum is below
	    // twice the length and a single subtraction wraps it. For example, i 4 with offset 5 gives
	    // 9, which becomes 3.
	    int newFrameOffset = i + frameOffset;

	    if (newFrameOffset >= frames.length) {
		newFrameOffset -= frames.length;
	    }
	    final Image frame = frames[newFrameOffset];

	    // The images were created with processAlpha false, so their -1 pixels are opaque white and
	    // each draw paints a full 10 by 10 square. Anchor 0 places its top-left corner at dx,
	    // closeTop.
	    g.drawImage(frame, dx, closeTop, 0);
	    // Steps by one gap plus the 10-pixel image width, matching the spacing computed above.
	    dx += (gap + 10);
	}

	// The text starts below the image row, using the horizontal gap as the vertical space. In the
	// example above this is 25 + 10 + 143 = 178.
	int dy = gap + 10 + closeTop;

	for (int i = 0; i < items.length; i++) {
	    TextLine item = items[i];

	    // Each line is centred on its own width, so lines of different lengths share one centre
	    // axis.
	    dx = ((width - item.width) / 2);

	    if (i < 0 || i > items.length) {
		item = items[items.length];
	    }

	    int textColor = 0xFF000000;

	    // A lone line is never highlighted, even though selectedIndex defaults to 0.
	    if (i == selectedIndex && items.length > 1) {
		g.setColor(UiManager.frameColor);

		// The bar is 16 pixels wider than the widest constructor line and is centred on the
		// widget. It reaches 2 pixels above and below the text.
		final int dw = maxItemWidth + 16;
		final int topColor = UiManager.frameColor;
		final int bottomColor = 0xFF000000;

		// White text is used so that it stays readable on the gradient bar.
		textColor = 0xFFFFFFFF;
		UiManager.drawGradient(g, (width - dw) / 2, dy - 2, dw, item.height + 4,
		    topColor, bottomColor);
	    }
	    WrappedText.drawLine(g, item, textColor, dx, dy);
	    // Each line moves down by its height plus 5.
	    dy += (item.height + 5);
	}
    }
}
