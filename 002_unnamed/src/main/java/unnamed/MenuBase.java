/*
 * Scrolling list screen that shows a window of rows from a MenuObject model, fetched through
 * getMenu. The selected item has two coordinates: menuIndex, its position in the whole model, and
 * selectedIndex, its row in the window, so the window starts at menuIndex − selectedIndex. The
 * scroll, jump-to-letter and onDestroy paths change those two values and fill rows from the model.
 * They then refresh the arrows, assert the indices and clear the loading indicator. Model queries
 * throw ErrorCodeException, which handleError turns into a loading state, an alert, a reload or a
 * return to the parent.
 */
package unnamed;

import com.lanbedex.midlet.Remix;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class MenuBase extends RemixScreen {
    /**
     * Called from onClose when the selected row holds text.
     */
    public abstract void onItemSelected();

    /**
     * Called from handleKey once BACK_KEY has been held at least 2500 ms on a row that holds text.
     */
    public abstract void onItemLongPressed();

    /**
     * All three are counted in paint calls: scrollWait paints pass before a marquee moves,
     * scrollSpeed is pixels per tick, and the jump letter stays visible for letterDisplayTime
     * paints.
     */
    private static final int scrollWait = AppProperties.requireInt("Mspot-ScrollWait");
    private static final int scrollSpeed = AppProperties.requireInt("Mspot-ScrollSpeed");
    private static final int letterDisplayTime = AppProperties.requireInt("Mspot-LetterDisplayTime");
    /**
     * Rows are sized to the highlight bar in the space left above the arrows. For example, a
     * height of 200, an arrow height of 12 and a highlight height of 20 give (200 − 12 + 4) / 20 =
     * 9 rows.
     */
    private final int visibleRows = (super.height - ScreenManager.getInstance().upOnImage.getHeight() + 4) / ScreenManager.getInstance().highlightImage.getHeight();
    /**
     * rows and rowDimmed are parallel, one entry per visible row. A null row lies past the end of
     * the model, and onClose and a long press ignore it.
     */
    public final String[] rows = new String[this.visibleRows];
    public final boolean[] rowDimmed = new boolean[this.rows.length];
    /**
     * One-entry buffer for the row fetched when the window shifts by one; rows is shifted only
     * after getMenu reports it filled.
     */
    public final String[] pendingRows = new String[1];
    public final boolean[] pendingDimmed = new boolean[pendingRows.length];
    public MenuObject menuModel;
    public char letter;
    public Image letterImage;
    public Image arrowUp;
    public Image arrowDown;
    /**
     * Index in the model of the selected item; it must stay below getMenuCount, or be 0 when the
     * model is empty.
     */
    public int menuIndex;
    /**
     * scrollTicks drives the marquee offset, idleTicks counts paints since the last move, and
     * letterTicks counts paints since the letter was set.
     */
    private int scrollTicks, idleTicks, letterTicks;
    private CustomFont normalFont, selectedFont, dimmedFont;

    public MenuBase(String name, MenuObject menuModel) {
        super(name);
        init(name, menuModel);
    }

    /**
     * Moves the selection toward the start of the list: first up within the window, then by
     * shifting the window one row, and at the very top of the list only a fresh press wraps.
     * Example: with 25 items and 9 rows, the wrap loads items 16 to 24 and selects row 8, item 24.
     * With 5 items it loads items 0 to 4 and selects row 4.
     */
    public final void scrollDown(long howLong) {
        try {
            MultiTapInput.getInstance().reset();
            int menuSize = this.menuModel.getMenuCount();
            if (super.selectedIndex != 0) {
                this.menuIndex = Math.max(0, this.menuIndex - 1);
                super.selectedIndex = Math.max(0, super.selectedIndex - 1);
            } else if (this.menuIndex != 0) {
                int startIndex = Math.max(0, this.menuIndex - 1);
                // Only when exactly one row came back does the window shift down by one with the
                // new row placed at the top. Otherwise menuIndex stays where it was, and
                // selectedIndex is already 0.
                if (this.menuModel.getMenu(startIndex, this.pendingRows, this.pendingDimmed) == 1) {
                    this.menuIndex = startIndex;
                    System.arraycopy(this.rows, 0, this.rows, 1, this.rows.length - 1);
                    this.rows[0] = this.pendingRows[0];
                    System.arraycopy(this.rowDimmed, 0, this.rowDimmed, 1, this.rowDimmed.length - 1);
                    this.rowDimmed[0] = this.pendingDimmed[0];
                }
                super.selectedIndex = Math.max(0, super.selectedIndex - 1);
            } else if (howLong == 0 && menuSize > 0) {
                // Wrap around to the end of the list
                clearStrings(this.rows);
                this.menuModel.getMenu(Math.max(0, menuSize - this.rows.length), this.rows, this.rowDimmed);
                this.menuIndex = menuSize - 1;
                super.selectedIndex = Math.min(this.rows.length - 1, menuSize - 1);
            }
            // Every path, even one that moved nothing, restarts the marquee, refreshes the arrows
            // and clears the loading indicator if this screen is active.
            resetScroll();
            updateArrows(menuSize);
            assertIndices(menuSize);
            releaseIfActive();
        } catch (ErrorCodeException e) {
            handleError(e);
        }
    }

    /**
     * Moves the selection toward the end of the list, mirroring scrollDown: within the window, by
     * shifting the window one row, or by wrapping to item 0 on a fresh press at the last item.
     */
    public final void scrollUp(long howLong) {
        try {
            MultiTapInput.getInstance().reset();
            int menuSize = this.menuModel.getMenuCount();
            // An empty model gets the same bookkeeping and no move, which keeps menuIndex and
            // selectedIndex at 0.
            if (menuSize == 0) {
                resetScroll();
                updateArrows(menuSize);
                assertIndices(menuSize);
                releaseIfActive();
                return;
            }
            if (this.menuIndex == menuSize - 1) {
                // Wrap around to the start of the list
                if (howLong == 0) {
                    clearStrings(this.rows);
                    this.menuModel.getMenu(0, this.rows, this.rowDimmed);
                    this.menuIndex = 0;
                    super.selectedIndex = 0;
                }
            } else if (super.selectedIndex == this.rows.length - 1) {
                int endIndex = Math.min(menuSize - 1, this.menuIndex + 1);
                // The item just past the window is fetched first, and the rows shift up by one
                // only after the model reports it filled.
                if (this.menuModel.getMenu(endIndex, this.pendingRows, this.pendingDimmed) == 1) {
                    this.menuIndex = endIndex;
                    System.arraycopy(this.rows, 1, this.rows, 0, this.rows.length - 1);
                    this.rows[this.rows.length - 1] = this.pendingRows[0];
                    System.arraycopy(this.rowDimmed, 1, this.rowDimmed, 0, this.rowDimmed.length - 1);
                    this.rowDimmed[this.rowDimmed.length - 1] = this.pendingDimmed[0];
                }
                super.selectedIndex = Math.min(this.rows.length - 1, super.selectedIndex + 1);
            } else {
                this.menuIndex = Math.min(menuSize - 1, this.menuIndex + 1);
                super.selectedIndex = Math.min(this.rows.length - 1, super.selectedIndex + 1);
            }
            resetScroll();
            updateArrows(menuSize);
            assertIndices(menuSize);
            releaseIfActive();
        } catch (ErrorCodeException e) {
            handleError(e);
        }
    }

    public final void onClose() {
        if (this.rows[super.selectedIndex] != null) {
            onItemSelected();
        }
    }

    /**
     * When MultiTapInput takes the key, the current character jumps to the first matching item.
     * For example, with menuIndex 10 and selectedIndex 3 the window covers items 7 to 15. A match
     * at 13 gives a delta of −3 and just moves the highlight to row 6. A match at 20 would put it
     * at row 13, so the window is reloaded starting at item 20.
     */
    public final void handleKey(int key, long howLong) {
        if (MultiTapInput.getInstance().pressKey(key)) {
            try {
                int menuSize = this.menuModel.getMenuCount();
                char c = MultiTapInput.getInstance().currentChar();
                int index = this.menuModel.getMenuIndex(c);
                if (index != -1) {
                    setLetter(c);
                    int remapDelta = this.menuIndex - index;
                    if (super.selectedIndex - remapDelta < 0 || super.selectedIndex - remapDelta >= this.visibleRows) {
                        this.menuIndex = index;
                        super.selectedIndex = 0;
                        clearStrings(this.rows);
                        this.menuModel.getMenu(this.menuIndex, this.rows, this.rowDimmed);
                    } else {
                        this.menuIndex = index;
                        super.selectedIndex -= remapDelta;
                    }
                }
                resetScroll();
                updateArrows(menuSize);
                assertIndices(menuSize);
                releaseIfActive();
            } catch (ErrorCodeException e) {
                handleError(e);
            }
        } else {
            // Repeats of a held BACK_KEY arrive with a growing howLong. At 2500 ms or more the
            // repeat is cancelled so the long press fires once, and the key is not passed on to
            // the base class.
            if (key == GameMenuCanvas.BACK_KEY && howLong >= 2500) {
                GameMenuCanvas.getInstance().cancelRepeat();
                if (this.rows[super.selectedIndex] != null) {
                    onItemLongPressed();
                    return;
                }
                return;
            }
            super.handleKey(key, howLong);
        }
    }

    public final boolean acceptsKey(int key) {
        return super.acceptsKey(key) || key == GameMenuCanvas.BACK_KEY;
    }

    /**
     * Fonts are fetched again on every show. A window that was never filled, or was cleared, is
     * reloaded through onDestroy.
     */
    public final void onShow() {
        this.normalFont = ScreenManager.getInstance().whiteOnBlackFont;
        this.selectedFont = ScreenManager.getInstance().blackOnWhiteFont;
        this.dimmedFont = ScreenManager.getInstance().grayOnBlackFont;
        MultiTapInput.getInstance().reset();
        if (allNull(this.rows)) {
            onDestroy();
        }
        resetScroll();
    }

    public final void onHide() {
        MultiTapInput.getInstance().reset();
        ScreenManager.getInstance().setLoading(false);
    }

    /**
     * The clip is narrowed to this screen's area for drawing and restored in finally, even if a
     * draw throws.
     */
    public final void paint(Graphics graphics) {
        tickScroll();
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        try {
            graphics.setClip(super.originX, super.originY, super.width, super.height);
            paintLetter(graphics);
            paintRows(super.originX, super.originY, graphics);
            paintArrows(graphics);
        } finally {
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    /**
     * The up arrow is lit when the window starts past item 0, and the down arrow when it ends
     * before the last item. Example: a window starting at 16 with 9 rows and 25 items ends at 25,
     * so the down arrow is off.
     */
    private void updateArrows(int menuSize) {
        this.arrowUp = this.menuIndex - super.selectedIndex > 0 ? ScreenManager.getInstance().upOnImage : ScreenManager.getInstance().upOffImage;
        this.arrowDown = this.menuIndex - super.selectedIndex + this.rows.length < menuSize ? ScreenManager.getInstance().downOnImage : ScreenManager.getInstance().downOffImage;
    }

    private void paintArrows(Graphics graphics) {
        if (this.arrowUp != null && this.arrowDown != null) {
            // Anchor 36 is BOTTOM|LEFT. The down arrow is placed three quarters of the up arrow's
            // width to the right, and neither is drawn until updateArrows has set both.
            graphics.drawImage(this.arrowUp, super.originX + 3, super.height - 4, 36);
            graphics.drawImage(this.arrowDown, (super.originX + 3) + ((3 * this.arrowUp.getWidth()) / 4), super.height - 4, 36);
        }
    }

    private void paintLetter(Graphics graphics) {
        // The letter is dropped once letterTicks reaches letterDisplayTime paints. With anchor 20
        // (TOP|LEFT), the image's corner sits at the screen centre.
        if (this.letterTicks >= letterDisplayTime) {
            this.letterImage = null;
        } else if (MultiTapInput.getInstance().hasPending() && this.letterImage != null) {
            graphics.drawImage(this.letterImage, super.width / 2, super.height / 2, 20);
        }
        this.letterTicks++;
    }

    private void releaseIfActive() {
        if (ScreenManager.getInstance().activeScreen == this) {
            ScreenManager.getInstance().setLoading(false);
        }
    }

    /**
     * The highlight image is drawn behind the selected row, and each row advances originY by its
     * height.
     */
    private void paintRows(int originX, int originY, Graphics graphics) {
        Image highlightImage = ScreenManager.getInstance().highlightImage;
        if (this.rows == null) {
            return;
        }
        for (int i = 0; i < this.rows.length; i++) {
            // Dimming applies only when a subclass returns true from isRowDimmed, and then it dims
            // rows whose rowDimmed flag is false.
            boolean currentDimmed = isRowDimmed() && !this.rowDimmed[i];
            CustomFont currentFont = super.selectedIndex == i ? currentDimmed ? this.dimmedFont : this.selectedFont : currentDimmed ? this.dimmedFont : this.normalFont;
            if (super.selectedIndex == i) {
                graphics.drawImage(highlightImage, originX, originY, 20);
            }
            if (this.rows[i] != null) {
                int textOffset = (highlightImage.getHeight() - currentFont.lineHeight) / 2;
                int lineLength = currentFont.measureString(this.rows[i]);
                // The selected row scrolls like a marquee when it is wider than the screen
                if (super.selectedIndex == i && lineLength > super.width) {
                    currentFont.drawString(graphics, this.rows[i], (originX + 3) - (((this.scrollTicks * scrollSpeed) % (lineLength + 20)) & (-1)), originY + textOffset, 20);
                    int pos = (originX + 3) - (((this.scrollTicks * scrollSpeed) % (lineLength + 20)) & (-1));
                    int copyPos = pos + lineLength + 20;
                    if (copyPos < super.width) {
                        currentFont.drawString(graphics, this.rows[i], copyPos, originY + textOffset, 20);
                    }
                } else {
                    currentFont.drawString(graphics, this.rows[i], originX + 3, originY + textOffset, 20);
                }
            }
            originY += highlightImage.getHeight();
        }
    }

    public boolean isRowDimmed() {
        return false;
    }

    public final void clearRows() {
        clearStrings(this.rows);
    }

    /**
     * Despite its name, this method re-clamps the indices to the model's current size and reloads
     * the window. goBack, onShow and handleError code 600 rely on it for that.
     */
    public final void onDestroy() {
        try {
            int menuSize = this.menuModel.getMenuCount();
            if (menuSize == 0) {
                this.menuIndex = 0;
                super.selectedIndex = 0;
            } else if (this.menuIndex == menuSize && super.selectedIndex > 0) {
                this.menuIndex--;
                super.selectedIndex--;
            } else if (this.menuIndex >= menuSize) {
                super.selectedIndex = menuSize % this.visibleRows - 1;
                super.selectedIndex = super.selectedIndex == -1 ? this.visibleRows - 1 : super.selectedIndex;
                this.menuIndex = Math.max(0, Math.min(menuSize - 1, this.menuIndex));
            }
            assertIndices(menuSize);
            int previousSelectedIndex = super.selectedIndex;
            clearStrings(this.rows);
            int numRows = this.menuModel.getMenu(Math.max(0, this.menuIndex - super.selectedIndex), this.rows, this.rowDimmed);
            // When fewer rows come back than the selection needs, the selection moves to the last
            // returned row and menuIndex moves back by the same amount. For example, selectedIndex
            // 5 with 3 rows returned gives selectedIndex 2 and menuIndex reduced by 3.
            if (super.selectedIndex >= numRows) {
                int selectedIndex = Math.max(0, numRows - 1);
                this.menuIndex -= previousSelectedIndex - selectedIndex;
                super.selectedIndex = selectedIndex;
            }
            resetScroll();
            updateArrows(menuSize);
            assertIndices(menuSize);
            releaseIfActive();
        } catch (ErrorCodeException e) {
            handleError(e);
        }
    }

    /**
     * The single placeholder child set up in buildMenus is what this returns.
     */
    public final MenuBase getChild() {
        RemixScreen[] children = getChildren();
        Remix.remixAssert(children.length == 1 && children[0] != null && (children[0] instanceof MenuBase), "DatabaseMenu.getChild(): menu has no children or has a child of the wrong type");
        return (MenuBase) children[0];
    }

    public final void setContents(String name, MenuObject menuObject) {
        init(name, menuObject);
    }

    /**
     * Resets the window, the selection, the letter and the marquee, so a screen can be reused for
     * another model through setContents.
     */
    public final void init(String name, MenuObject menuObject) {
        this.name = name;
        this.menuModel = menuObject;
        clearStrings(this.rows);
        this.menuIndex = 0;
        super.selectedIndex = 0;
        this.letter = (char) 0;
        this.letterImage = null;
        this.scrollTicks = 0;
        this.idleTicks = 0;
        this.letterTicks = 0;
    }

    /**
     * Loads the resource /<letter>.png only when the letter changes or no image is held.
     * letterTicks restarts even if loading fails, and a failed load keeps the previous letter.
     */
    public final void setLetter(char letter) {
        if (this.letter != letter || this.letterImage == null) {
            this.letterTicks = 0;
            try {
                this.letterImage = Image.createImage(new StringBuffer().append("/").append(letter).append(".png").toString());
                this.letter = letter;
            } catch (IOException e) {
                Log.logException(new StringBuffer().append("Could not load the image for letter ").append(letter).toString(), e);
            }
        }
    }

    private static void clearStrings(String[] strings) {
        for (int i = 0; i < strings.length; i++) {
            strings[i] = null;
        }
    }

    private static boolean allNull(String[] strings) {
        for (int i = 0; i < strings.length; i++) {
            if (strings[i] != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Code 200 raises the loading indicator, cleared by the next successful move; 600 reloads when
     * update returns true and otherwise goes back like 700; 500 is ignored.
     */
    public final void handleError(ErrorCodeException e) {
        switch (e.errorCode) {
            case 200:
                ScreenManager.getInstance().setLoading(true);
                return;
            case 300:
                AlertDisplay.postMessage(new Alert(new StringBuffer().append("Read Error\n\n").append("The application experienced an error while reading a file. If you experience unexpected behavior, please restart.").toString()));
                return;
            case 400:
                AlertDisplay.postMessage(new Alert(new StringBuffer().append("Loading Error\n\n").append("The application experienced an error while loading menu data. If you experience unexpected behavior, please restart.").toString()));
                return;
            case 500:
                return;
            case 600:
                if (this.menuModel.update()) {
                    onDestroy();
                    return;
                } else {
                    goBack();
                    return;
                }
            case 700:
                goBack();
                return;
            default:
                Log.log(new StringBuffer().append("DatabaseMenu.checkQueryStatus(): unknown status: ").append(e.errorCode).toString());
                return;
        }
    }

    /**
     * The parent is pushed and then reloaded against its model's current size.
     */
    private void goBack() {
        ScreenManager.getInstance().pushScreen(super.parent);
        super.parent.onDestroy();
    }

    /**
     * selectedIndex must be a valid row, and menuIndex a valid model index, or 0 when the model is
     * empty.
     */
    private void assertIndices(int menuSize) {
        Remix.remixAssert(super.selectedIndex >= 0 && super.selectedIndex < this.rows.length, "selectedIndex is out of bounds: ", super.selectedIndex, this.rows.length);
        Remix.remixAssert(this.menuIndex >= 0 && (menuSize == 0 ? this.menuIndex == 0 : this.menuIndex < menuSize), "menuIndex is out of bounds: ", this.menuIndex, menuSize);
    }

    /**
     * The marquee holds still for scrollWait paints after each move; resetScroll restarts that
     * wait.
     */
    private void tickScroll() {
        this.idleTicks++;
        if (this.idleTicks > scrollWait) {
            this.scrollTicks++;
        }
    }

    private void resetScroll() {
        this.scrollTicks = 0;
        this.idleTicks = 0;
    }
}
