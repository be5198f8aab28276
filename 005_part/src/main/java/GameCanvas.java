/*
 * Drives a full-screen MIDP canvas that runs the game loop: run calls tick, repaints and sleeps so
 * that each frame takes about 50 ms. Keypad events and accelerometer tilt, which dataReceived
 * turns into synthetic key codes, are mapped to bit flags and collected under the canvas lock in
 * pressedKeys and releasedKeys; once per frame tick merges them into SystemData.keyState and then
 * updates the current screen. Screen changes are requested with setPendingScreen and carried out
 * at the start of a later tick by switchScreen. paint draws the screen and the soft-key labels,
 * and hideNotify and showNotify pause and resume the game.
 */
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.DataListener;
import javax.microedition.sensor.SensorConnection;
import javax.microedition.sensor.SensorInfo;
import javax.microedition.sensor.SensorManager;

public class GameCanvas extends Canvas implements Runnable, DataListener {
  public Display display;
  public BasicScreen currentScreen = null;
  private String pendingLeftLabel = null;
  private String pendingRightLabel = null;
  /**
   * Bits pressed since the last tick; key callbacks set them and tick consumes and clears them.
   */
  private int pressedKeys;
  /**
   * Bits released since the last tick; tick clears them from keyState.
   */
  private int releasedKeys;
  /**
   * A value of -1 means no screen change is pending.
   */
  private int pendingScreenId;
  private int pendingScreenArg;
  private boolean switching = false;
  public boolean stopped = false;
  private boolean firstPaint = true;
  public Image bottomImageA = null;
  public Image bottomImageB = null;
  public Image bottomImageC = null;
  public Image bottomImageD = null;
  public Image bottomImageE = null;
  public Image bottomImageNeutral = null;
  private String leftLabel;
  private String rightLabel;
  /**
   * While it is between 0 and 100, key events are ignored; any value of 0 or more also skips
   * updates and makes run sleep 250 ms per frame.
   */
  public static int fontState = -1;
  private SensorConnection accelerometer;
  private int accelCounter = 0;
  public boolean accelEnabled = true;
  private String savedLeftLabel = null;
  private String savedRightLabel = null;

  public GameCanvas() {
    super();
    try {
      setFullScreenMode(true);

      SystemData.font = new GameFont();
      display = Display.getDisplay(SystemData.midlet);
      // Requests screen 0, so the first tick builds the TitleScreen.
      setPendingScreen(0, 0);
      display.setCurrent(this);
    } catch (Throwable ex) {
    }
    // Without an accelerometer the game still shows and is steered by the keys.
    try {
      // Without an accelerometer an exception is thrown and the game stays on key input only.
      SensorInfo[] sensors = SensorManager.findSensors("acceleration", null);
      String url = sensors[0].getUrl();

      accelerometer = (SensorConnection) Connector.open(url);
      // The listener receives buffers of 4 samples.
      accelerometer.setDataListener(this, 4);
    } catch (Throwable ex) {
    }
  }

  /**
   * Tilt beyond 100 units is turned into one held direction key and the other three are released,
   * so at most one tilt direction is set; inside the dead zone all four are released.
   */
  public void dataReceived(SensorConnection conn, Data[] data, boolean synced) {
    try {
      int[] axisX = data[0].getIntValues();
      int[] axisY = data[1].getIntValues();
      int[] axisZ = data[2].getIntValues();

      if (this.accelEnabled && this.currentScreen != null) {
        // Tilt steers only during play with no menu or dialog open and the settings not locked.
        if ((this.currentScreen instanceof GameScreen) && ((GameScreen) this.currentScreen).menu == null && ((GameScreen) this.currentScreen).dialog == null && ((GameScreen) this.currentScreen).settings.locked == false) {
          if (axisX[0] >= 100) {
            // Codes 2, 5, 6 and 1 map to bits 4, 8, 2 and 1; each press is skipped when that bit
            // or the matching digit key's bit is already held, for example 4100 = 4 | 4096 for the
            // '4' key.
            if ((SystemData.keyState & 4100) == 0) {
              keyPressed(2);
            }

            keyReleased(5);
            keyReleased(1);
            keyReleased(6);
          } else if (axisX[0] <= -100) {
            if ((SystemData.keyState & 16392) == 0) {
              keyPressed(5);
            }

            keyReleased(2);
            keyReleased(1);
            keyReleased(6);
          } else if (axisY[0] >= axisZ[0] + 100) {
            if ((SystemData.keyState & 65538) == 0) {
              keyPressed(6);
            }

            keyReleased(1);
            keyReleased(2);
            keyReleased(5);
          } else if (axisY[0] <= axisZ[0] - 100) {
            if ((SystemData.keyState & 1025) == 0) {
              keyPressed(1);
            }

            keyReleased(6);
            keyReleased(2);
            keyReleased(5);
          } else {
            keyReleased(1);
            keyReleased(6);
            keyReleased(2);
            keyReleased(5);
          }
        }
      }
    } catch (Throwable ex) {
    }
  }

  public synchronized void keyPressed(int key) {
    if ((fontState >= 0) && (fontState <= 100)) {
      return;
    }

    if ((key != 0) && ((key == 0) || (key == 0) || (key == 0) || (key == 0))) {
      return;
    }

    // A soft key with a label becomes a synthetic code that is pressed and released at once, so it
    // registers as one tap on bit 32 or 64.
    if ((key == -6) && (this.leftLabel != null)) {
      keyPressed(10000001);
      keyReleased(10000001);
      return;
    }

    if ((key == -7) && (this.rightLabel != null)) {
      keyPressed(10000002);
      keyReleased(10000002);
      return;
    }

    int k = -1;

    int gameAction = 0;
    try {
      // Some key codes have no game action, and the exception is ignored so the raw code can still
      // be mapped below.
      gameAction = getGameAction(key);
    } catch (Exception e) {
    }

    switch (gameAction) {
      case 1:
        k = 1;
        break;

      case 2:
        k = 4;
        break;

      case 5:
        k = 8;
        break;

      case 6:
        k = 2;
        break;

      case 8:
        k = 1048576;
        break;
    }

    // The raw code overrides the game action: codes 48 to 57 are the digit keys, 42 is '*' and 35
    // is '#', so if the device maps '2' to UP, bit 1 is replaced by 1024.
    switch (key) {
      case 49:
        k = 512;
        break;

      case 50:
        k = 1024;
        break;

      case 51:
        k = 2048;
        break;

      case 52:
        k = 4096;
        break;

      case 53:
        k = 8192;
        break;

      case 54:
        k = 16384;
        break;

      case 55:
        k = 32768;
        break;

      case 56:
        k = 65536;
        break;

      case 57:
        k = 131072;
        break;

      case 48:
        k = 256;
        break;

      case 42:
        k = 262144;
        break;

      case 35:
        k = 524288;
        break;

      // These small codes match the codes dataReceived sends, so tilt sets the same bits as the
      // game actions.
      case 5:
        k = 8;
        break;

      case 2:
        k = 4;
        break;

      case 1:
        k = 1;
        break;

      case 6:
        k = 2;
        break;

      case 8:
        k = 1048576;
        break;

      case 10000001:
        k = 32;
        break;

      case 10000002:
        k = 64;
    }

    // Unmapped keys leave k at -1 and record nothing.
    if (k >= 0) {
      this.pressedKeys |= k;
    }
  }

  /**
   * Mirrors keyPressed's mapping, so a press and its release always name the same bit.
   */
  public synchronized void keyReleased(int key) {
    if ((fontState >= 0) && (fontState <= 100)) {
      return;
    }

    if ((key != 0) && ((key == 0) || (key == 0) || (key == 0) || (key == 0))) {
      return;
    }

    int k = -1;

    int gameAction = 0;
    try {
      gameAction = getGameAction(key);
    } catch (Exception e) {
    }

    switch (gameAction) {
      case 1:
        k = 1;
        break;

      case 2:
        k = 4;
        break;

      case 5:
        k = 8;
        break;

      case 6:
        k = 2;
        break;

      case 8:
        k = 1048576;
        break;
    }

    switch (key) {
      case 49:
        k = 512;
        break;

      case 50:
        k = 1024;
        break;

      case 51:
        k = 2048;
        break;

      case 52:
        k = 4096;
        break;

      case 53:
        k = 8192;
        break;

      case 54:
        k = 16384;
        break;

      case 55:
        k = 32768;
        break;

      case 56:
        k = 65536;
        break;

      case 57:
        k = 131072;
        break;

      case 48:
        k = 256;
        break;

      case 42:
        k = 262144;
        break;

      case 35:
        k = 524288;
        break;

      case 5:
        k = 8;
        break;

      case 2:
        k = 4;
        break;

      case 1:
        k = 1;
        break;

      case 6:
        k = 2;
        break;

      case 8:
        k = 1048576;
        break;

      case 10000001:
        k = 32;
        break;

      case 10000002:
        k = 64;
    }

    if (k >= 0) {
      this.releasedKeys |= k;
    }
  }

  /**
   * Marks every held bit as released, so the next tick clears keyState and a key still held must
   * be pressed again to count.
   */
  public void syncKeyBits() {
    for (int i = 0; i < 32; i++) {
      if ((SystemData.keyState & 1 << i) != 0) {
        this.releasedKeys |= 1 << i;
      }
    }
  }

  public void run() {
    long k;
    long t;
    while (!this.stopped) {
      k = System.currentTimeMillis();

      tick();

      repaint();
      serviceRepaints();

      // Sleeps for what is left of the 50 ms budget; a frame that took longer does not sleep.
      t = 50L - (int) (System.currentTimeMillis() - k);
      if (t > 0L) {
        try {
          if (fontState >= 0) {
            Thread.sleep(250L);
          } else {
            Thread.sleep(t);
          }
        } catch (Exception e) {
        }
      }
      // Every update advances game time by a fixed 50 ms, whatever the real frame length.
      SystemData.frameMillis = 50;
    }
  }

  private void tick() {
    try {
      // A pending switch takes the whole tick; input and update wait for the next one.
      if ((this.pendingScreenId >= 0) && (!this.switching)) {
        switchScreen();
      } else {
        synchronized (this) {
          // keysPressed keeps only this frame's new presses; presses are merged before releases
          // are cleared, so a key tapped within one frame appears in keysPressed but not in
          // keyState.
          SystemData.keysPressed = this.pressedKeys;
          SystemData.keyState |= this.pressedKeys;
          SystemData.keyState &= (this.releasedKeys ^ 0xFFFFFFFF);

          this.pressedKeys = (this.releasedKeys = 0);
        }

        // Frames of 500 ms or more are skipped rather than advancing time in one large step.
        if ((!SystemData.paused) && (SystemData.frameMillis < 500L) &&
                (this.currentScreen != null) && (fontState < 0)) {
          SystemData.currentTime += SystemData.frameMillis;
          this.currentScreen.update();
        }
      }
    } catch (Exception e) {
    }
  }

  public void onIdle(int time) {
  }

  /** A new life starts: keys still held from the lost one are let go. */
  public void restartRound() {
    syncKeyBits();
  }

  public void paint(Graphics g) {
    try {
      Graphics graphics = g;

      if (this.firstPaint) {
        // The first paint blacks out the whole 240 by 340 area once.
        graphics.setColor(0);
        graphics.setClip(0, 0, 240, 340);
        graphics.fillRect(0, 0, 240, 340);
        this.firstPaint = false;
      }

      // Resetting fontState here lets updates and key input resume after the next paint.
      fontState = -1;
      if ((this.currentScreen != null) && (fontState < 0)) {
        try {
          this.currentScreen.paintScreen(graphics);
          drawSoftLabels(graphics);
        } catch (Throwable th) {
        }
      }
    } catch (Exception e) {
    }
  }

  public boolean hasSoftLabels() {
    return ((this.leftLabel != null) || (this.rightLabel != null));
  }

  /**
   * Reapplies the labels stored in the saved fields.
   */
  public void restoreSoftLabels() {
    setSoftLabels(this.savedLeftLabel, this.savedRightLabel);
  }

  public void clearSoftLabels() {
    this.leftLabel = (this.rightLabel = null);
  }

  public void setSoftLabels(String left, String right) {
    this.leftLabel = left;
    this.rightLabel = right;
  }

  public synchronized void setPendingScreen(int screenId, int mode) {
    this.pendingScreenId = screenId;
    this.pendingScreenArg = mode;
  }

  /**
   * Input and labels are cleared and the old screen is dropped before the new one is built, so the
   * two never coexist in memory; an unknown id or a failing constructor leaves currentScreen null.
   */
  private void switchScreen() {
    SystemData.keysPressed = 0;
    SystemData.keyState = 0;

    clearSoftLabels();

    this.currentScreen = null;
    System.gc();
    try {
      switch (this.pendingScreenId) {
        case 0:
          this.currentScreen = new TitleScreen(this, this.pendingScreenArg);
          break;

        case 1:
          this.currentScreen = new GameScreen(this, this.pendingScreenArg);
          break;

        case 3:
          this.currentScreen = new CoffeebreakScreen(this, this.pendingScreenArg);
          break;

        case 2:
          this.currentScreen = new AttractScreen(this);
      }

    } catch (Throwable th) {
      System.gc();
    }

    // Cleared even when construction failed, so a failed switch is not retried.
    this.pendingScreenId = -1;
    this.pendingScreenArg = 0;
    this.switching = false;
  }

  /**
   * Clearing the key state and stopping sound ensures nothing keeps running or stays held while
   * the canvas is hidden.
   */
  public void pauseGame() {
    SystemData.paused = true;
    SystemData.keysPressed = 0;
    SystemData.keyState = 0;
    SystemData.sound.stop();
    try {
      if (this.currentScreen != null) {
        this.currentScreen.onPause();
      }
    } catch (Exception e) {
    }
  }

  public void resumeGame() {
    SystemData.paused = false;
    try {
      // Releases keys that were held when the pause began.
      syncKeyBits();
      if (this.currentScreen != null) {
        this.currentScreen.onResume();
      }
      repaint();
      serviceRepaints();
    } catch (Exception e) {
    }
  }

  /**
   * The platform calls this when the canvas is hidden, and showNotify when it returns.
   */
  public void hideNotify() {
    try {
      pauseGame();
    } catch (Exception e) {
    }
  }

  public void showNotify() {
    try {
      resumeGame();
    } catch (Exception e) {
    }
  }

  private final void drawSoftLabels(Graphics g) {
    String left = this.leftLabel;
    String right = this.rightLabel;

    byte fontIndex = 0;
    int rectHeight = 11;

    int bottomOffset = 34;
    int softLabelY = 312;

    int rectY = softLabelY - 2;
    // The screens leave the clip on their 320-pixel area; the labels sit partly below it.
    g.setClip(0, 0, 240, 340);
    g.setColor(0, 0, 0);

    if (left != null) {
      int fontHeight = rectHeight;
      // Each label sits on a black rounded box 11 pixels high starting 2 pixels above the text;
      // the left box starts at x -2 so its rounded left edge is off-screen.
      g.fillRoundRect(-2, rectY, GameFont.stringWidth(fontIndex, left) + 4, fontHeight, 4, 4);
      GameFont.drawString(fontIndex, left, g, 0, softLabelY, Graphics.LEFT | Graphics.TOP);
    }

    if (right != null) {
      int rectWidth = GameFont.stringWidth(fontIndex, right);
      int rectHeight1 = rectHeight;
      // A label 30 pixels wide gives rectX 207 and a 34-pixel box ending at x 241, just past the
      // right edge.
      int rectX = 240 - rectWidth - 3;
      g.fillRoundRect(rectX, rectY, rectWidth + 4, rectHeight1, 4, 4);
      GameFont.drawString(fontIndex, right, g, 240, softLabelY, Graphics.RIGHT | Graphics.TOP);
    }
  }
}
