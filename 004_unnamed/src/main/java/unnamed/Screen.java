/*
 * Draws one full-canvas screen and routes its key presses. paint lays things out lazily: when
 * needsLayout is set it recomputes the bar heights, sizes the content pane and runs the optional
 * painter. It then draws header, content, status bar, flash image, command bar and popup in that
 * order, clearing needsLayout at the end. The bar heights are static, so every Screen shares the
 * values computed by the last one laid out. onKey offers each key first to a popup, then to the
 * soft keys, the command bar and finally the content pane.
 */
package unnamed;

import biz.jalnetra.ftap.client.midlet.FtapMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A screen with an optional header bar, a content pane, an optional
 * status bar, a command bar at the bottom and an optional popup.
 */

public class Screen {
  /**
   * Optional layout hook, called with this screen after the content pane has its bounds, and once
   * more if the content then needs scrolling.
   */
  public Layout painter;
  public boolean bottomBarEnabled = true;
  public boolean topBarEnabled = true;
  public boolean statusBarEnabled = false;
  public Image statusIcon;
  public Image headerIcon;
  public ScrollableList popup;
  /**
   * Only 100 (above the command bar) and 101 (below the header) move the popup. Any other value,
   * such as the default -1, leaves its left and top as they are.
   */
  public int popupMode = -1;

  public final void addWidget(Widget widget) {
    contentPane.addItem(widget);
    widget.screen = this;
  }

  public final void setCommands(Command[] commands) {
    commandBar.setCommands(commands);
  }

  public final void setLeftCommand(Command command) {
    commandBar.setLeftCommand(command);
  }

  public final void addRightCommand(Command command) {
    commandBar.addCommand(command);
  }

  public final void setRightCommands(Vector commands) {
    commandBar.setPrimaryList(commands);
  }

  public final void setRightCommands(Command commands[]) {
    commandBar.setPrimaryCommands(commands);
  }

  /**
   * Set by requestLayout and cleared in paint after the bar heights are fresh, so the popup is
   * repositioned with current sizes.
   */
  private boolean pendingLayout;

  private void layoutPopup() {
    if (popup == null) {
      return;
    }
    // Width and height come from the popup's anchor and count, then the width is clamped to the
    // canvas. Example for mode 100 on a 320-pixel canvas with a 30-pixel command bar and a
    // 20-pixel header: maxHeight is 320-30+2-20 = 272, and a 100-pixel popup gets top 320-100-30+1
    // = 191.
    popup.setWidth(popup.getAnchor());
    popup.setHeight(popup.getCount());
    if (popup.width > UiManager.getCanvasWidth()) {
      popup.setWidth(UiManager.getCanvasWidth());
    }
    if (popupMode == 100) {
      // right-aligned just above the command bar
      int maxHeight = UiManager.getCanvasHeight() - bottomBarHeight + 2;
      if (topBarEnabled) {
        maxHeight -= headerHeight;
      }
      if (popup.height > maxHeight) {
        popup.setHeight(maxHeight);
      }
      popup.left = UiManager.getCanvasWidth() - popup.width;
      popup.top = UiManager.getCanvasHeight() - popup.height - bottomBarHeight + 1;
    } else if (popupMode == 101) {
      // right-aligned just below the header
      int top = 5, maxHeight = UiManager.getCanvasHeight() - 10;
      if (topBarEnabled) {
        top += headerHeight;
        maxHeight -= headerHeight;
      }
      if (popup.height > maxHeight) {
        popup.setHeight(maxHeight);
      }
      popup.left = UiManager.getCanvasWidth() - popup.width - 5;
      popup.top = top;
    }
  }

  /**
   * Passing null removes the popup, and layoutPopup then does nothing.
   */
  public final void showPopup(ScrollableList popup) {
    this.popup = popup;
    layoutPopup();
  }

  public final void setPopupMode(int popupMode) {
    this.popupMode = popupMode;
    layoutPopup();
  }


  public void onShow() {
  }


  private Image flashImage;

  /**
   * Counts paints since the flash started; the image is dropped after frame 5.
   */
  private int flashFrame;

  public final void flash(Image image) {
    flashImage = image;
    flashFrame = 0;
  }

  /**
   * These are static, so they are 0 until some screen paints with needsLayout set, and all screens
   * share them.
   */
  private static int headerHeight;
  private static int statusBarHeight;
  private static int bottomBarHeight;
  public boolean needsLayout = true;

  /**
   * needsLayout makes the next paint redo the full layout, and pendingLayout also makes it
   * reposition the popup.
   */
  public final void requestLayout() {
    needsLayout = true;
    pendingLayout = true;
  }

  public void onHide() {
  }

  private String title = "";
  /**
   * titleText is the drawn form of title, so setTitle must rebuild it; changing title alone would
   * not change the header.
   */
  private TextLine titleText = WrappedText.makeLine(title);
  private TextLine subtitleText = WrappedText.makeLine("");

  public final void setTitle(String title) {
    this.title = title;
    titleText = WrappedText.makeLine(title);
  }

  private Image progressImage;

  public String toString() {
    return title;
  }

  public final void setSubtitle(String subtitle) {
    this.subtitleText = WrappedText.makeLine(subtitle);
  }

  public CommandBar commandBar;
  public SoftKeys softKeys;
  public ScrollPanel contentPane;

  public boolean hasBackCommand;

  public final void setCommandList(Vector commands) {
    // Stores the caller's Vector itself, so later changes to that Vector show in the command bar.
    commandBar.commands = commands;
  }

  public final void setRightCommand(Command command) {
    Vector commands = new Vector();
    commands.addElement(command);
    commandBar.setPrimaryList(commands);
  }

  public Screen() {
    // The command bar is created first because SoftKeys is built from it.
    commandBar = new CommandBar();
    commandBar.screen = this;
    softKeys = new SoftKeys(commandBar);
    softKeys.screen = this;
    // Overrides the field default with the handler's soft-key support.
    bottomBarEnabled = UiManager.getHandler().hasSoftKeys();
    contentPane = new ScrollPanel(this);
    try {
      // If loading fails, the stack trace is printed and progressImage stays null, which hides the
      // progress indicator.
      progressImage = FtapMidlet.loadImage("/bgprogress.png");
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }


  public final void paint(Canvas canvas, Graphics g) {
    g.setColor(0xffffff);
    g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

    if (needsLayout) {
      // Heights are measured at paint time, and the command bar's bounds are set even when it is
      // hidden. Example: on a 240x320 canvas with a 30-pixel command bar and a line height of 14,
      // the header is 20, and with no status bar the content pane gets top 20 and height 320-30-20
      // = 270.
      bottomBarHeight = commandBar.getCount();
      headerHeight = WrappedText.getLineHeight() + 6;
      statusBarHeight = 22;
      int height = canvas.getHeight();
      commandBar.setBounds(0, canvas.getHeight() - bottomBarHeight, canvas.getWidth(), bottomBarHeight);
      if (bottomBarEnabled) {
        height -= bottomBarHeight;
      }
      if (statusBarEnabled) {
        height -= statusBarHeight;
      }
      if (topBarEnabled) {
        height -= headerHeight;
      }
      int top = 0;
      if (topBarEnabled) {
        top = headerHeight;
      }

      contentPane.setBounds(0, top, canvas.getWidth(), height);
      if (painter != null) {
        painter.layout(this);
      }
      contentPane.layoutScrollable();

      // lay out a second time once it is known that scrolling is needed
      if (contentPane.needsScroll && painter != null) {
        painter.layout(this);
        contentPane.layoutContent();
      }

    }

    g.setColor(0xffffff);
    g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

    if (topBarEnabled) {
      int width = UiManager.getCanvasWidth();
      // translate is cumulative, so subtracting the current translation returns the origin to the
      // canvas corner before each section sets its own clip.
      g.translate(-g.getTranslateX(), -g.getTranslateY());
      g.setClip(0, 0, width, headerHeight);
      UiManager.drawGradient(g, 0, 0, width, headerHeight, UiManager.frameColor,
              0xff000000);
      // Centers the title vertically in the header, 5 pixels from the left.
      int top = (headerHeight - titleText.height) / 2;
      WrappedText.drawLine(g, titleText, 0xffffffff, 5, top);
      g.setColor(0x000000);
      g.drawLine(0, headerHeight - 1, width, headerHeight - 1);
      if (headerIcon != null) {
        int left = UiManager.getCanvasWidth() - headerIcon.getWidth() - 5;
        top = (headerHeight - headerIcon.getHeight()) / 2;
        g.drawImage(headerIcon, left, top, 0);
      }
      if (progressImage != null && UiManager.getInstance().flag) {
        int imageIndex;
        int ticks = UiManager.getInstance().tick;

        // The value passed to drawRegion is a Sprite transform. Multiples of 4 draw unrotated,
        // other multiples of 3 rotate 270 degrees, other even ticks rotate 180, and odd ticks
        // rotate 90, so ticks 1 to 4 turn the image a quarter step each.
        if (ticks % 4 == 0) {
          imageIndex = 0;
        } else if (ticks % 3 == 0) {
          imageIndex = 6;
        } else if (ticks % 2 == 0) {
          imageIndex = 3;
        } else {
          imageIndex = 5;
        }
        int left = UiManager.getCanvasWidth() - progressImage.getWidth() - 5;
        if (headerIcon != null) {
          // Moves the indicator left of the header icon, with a 5-pixel gap.
          left -= 5 + headerIcon.getWidth();
        }
        top = (headerHeight - progressImage.getHeight()) / 2;

        g.drawRegion(progressImage, 0, 0, progressImage.getWidth(),
                progressImage.getHeight(), imageIndex, left, top, 0);
      }
    }

    g.translate(-g.getTranslateX(), -g.getTranslateY());
    g.setClip(contentPane.left, contentPane.top, contentPane.width,
            contentPane.height);
    g.translate(contentPane.left, contentPane.top);
    contentPane.paint(g);

    if (statusBarEnabled) {
      int left = 5;

      int width = UiManager.getCanvasWidth();
      // commandBar.top was set during layout; without a bottom bar, the status bar sits at the
      // canvas bottom.
      int top = commandBar.top - statusBarHeight;
      if (!bottomBarEnabled) {
        top = UiManager.getCanvasHeight() - statusBarHeight;
      }

      g.translate(-g.getTranslateX(), -g.getTranslateY());
      g.setClip(0, top, width, statusBarHeight);
      g.translate(0, top);
      UiManager.drawGradient(g, 0, 0, width, statusBarHeight,
              UiManager.shadowColor, UiManager.panelColor);
      g.setColor(0x333333);
      g.drawLine(0, 0, width, 0);
      if (statusIcon != null) {
        g.drawImage(statusIcon, left, (statusBarHeight - statusIcon.getHeight()) / 2, 0);
        left += 5 + statusIcon.getWidth();
      }

      top = (statusBarHeight - subtitleText.height) / 2 + 1;
      WrappedText.drawLine(g, subtitleText, 0xff000000, left, top);
    }
    g.translate(-g.getTranslateX(), -g.getTranslateY());
    g.setClip(contentPane.left, contentPane.top, contentPane.width,
            contentPane.height);
    g.translate(contentPane.left, contentPane.top);
    if (flashImage != null) {
      int width = flashImage.getWidth();
      // Each frame shows less of the image, with an offset of width - width/(2<<frame). For a
      // 64-pixel image, frames 0 to 4 shift it left by 32, 48, 56, 60 and 62 pixels, and then it
      // is cleared.
      g.drawImage(flashImage, contentPane.left - (width - width / (2 << flashFrame)), 0,
              Graphics.TOP | Graphics.LEFT);
      flashFrame++;
      if (flashFrame == 5) {
        flashImage = null;
      }
    }

    if (bottomBarEnabled) {
      g.translate(-g.getTranslateX(), -g.getTranslateY());
      g.setClip(0, canvas.getHeight() - bottomBarHeight,
              commandBar.width, commandBar.height);
      g.translate(0, canvas.getHeight() - bottomBarHeight);
      commandBar.paint(g);
    }

    // Runs after the bars are drawn, so layoutPopup sees the heights computed earlier in this
    // paint.
    if (pendingLayout) {
      if (popup != null) {
        layoutPopup();
      }
      pendingLayout = false;
    }

    if (popup != null) {
      g.translate(-g.getTranslateX(), -g.getTranslateY());
      g.translate(popup.left, popup.top);
      g.setClip(0, 0, popup.width, popup.height);
      popup.paint(g);
    }

    // Cleared only at the end, so every step of this paint sees that a layout pass was requested.
    if (needsLayout) {
      needsLayout = false;
    }

  }


  public final void update() {
    contentPane.onHide();
    // Keeps refreshing while a flash runs, provided needsRefresh is set. Resetting the frame at 5
    // leaves flashFrame at 0 once the animation ends.
    if (flashFrame != 0 && needsRefresh) {
      UiManager.refresh();
    }
    if (flashFrame == 5) {
      flashFrame = 0;
    }
  }

  public boolean needsRefresh;

  public final Image createSnapshot() {
    // Renders only the content pane into a new image, plus the status bar below it if enabled; the
    // header and command bar are left out.
    int height = contentPane.height;
    if (statusBarEnabled) {
      height += statusBarHeight;
    }
    Image image = Image.createImage(contentPane.width, height);
    Graphics g = image.getGraphics();
    contentPane.paint(g);
    if (statusBarEnabled) {
      int left = 5;

      int width = UiManager.getCanvasWidth();


      g.translate(0, contentPane.height);
      UiManager.drawGradient(g, 0, 0, width, statusBarHeight,
              UiManager.shadowColor, UiManager.panelColor);
      g.setColor(0x333333);
      g.drawLine(0, 0, width, 0);
      if (statusIcon != null) {
        g.drawImage(statusIcon, left, (statusBarHeight - statusIcon.getHeight()) / 2, 0);
        left += 5 + statusIcon.getWidth();
      }

      int top = (statusBarHeight - subtitleText.height) / 2 + 1;
      WrappedText.drawLine(g, subtitleText, 0xff000000, left, top);
    }
    return image;
  }

  public void onKey(int keyCode) {
    // Key code 14 on a screen with a back command and no popup calls save() on the first primary
    // command, if there is one.
    if (keyCode == 14 && hasBackCommand && popup == null) {
      if (!commandBar.primaryCommands.isEmpty()) {
        ((Command) commandBar.primaryCommands.elementAt(0)).save();
      }
    } else {
      // The screen's popup goes first, then the content pane's popup. A popup that does not
      // consume the key is closed, and each handled key triggers a refresh.
      if (popup != null) {
        if (!popup.onKeyPressed(keyCode)) {
          showPopup(null);
        }
        UiManager.refresh();
        return;
      }
      if (contentPane.popup != null) {
        if (!contentPane.popup.onKeyPressed(keyCode)) {
          contentPane.setPopup(null);
        }
        UiManager.refresh();
        return;
      }
      if (softKeys.handleKey(keyCode)) {
        UiManager.refresh();
        return;
      }
      // A key the command bar takes also clears the content pane's selection.
      if (commandBar.onKeyPressed(keyCode)) {
        contentPane.clearSelection();
        UiManager.refresh();
        return;
      }
      contentPane.handleKey(keyCode);
      UiManager.refresh();
      return;
    }
  }
}
