import javax.microedition.lcdui.Graphics;

/**
 * The start screen: title, best score of the chosen difficulty and a menu to start a game, pick
 * the difficulty or exit. Left alone for 5 seconds it hands over to the attract demo.
 */
public class TitleScreen implements BasicScreen {
  private static final String[] DIFFICULTIES = {"DIFFICULTY  <EASY>", "DIFFICULTY <NORMAL>", "DIFFICULTY  <HARD>"};

  private final GameCanvas canvas;
  private final MenuOverlay menu;
  private int idle;

  /** mode 0 is the first start, 7 a return from a game or the demo. */
  public TitleScreen(GameCanvas canvas, int mode) {
    this.canvas = canvas;
    menu = new MenuOverlay("MAIN MENU", new String[] {"START GAME", "", "EXIT"}, null, 3);
    menu.setOptions(1, DIFFICULTIES, SystemData.difficulty);
    canvas.setSoftLabels("Select", "Exit");
  }

  public void update() {
    int keys = SystemData.keysPressed;
    idle = keys == 0 ? idle + SystemData.frameMillis : 0;
    if ((keys & 0x401) != 0) {
      menu.moveSelection(-1);
    } else if ((keys & 0x10002) != 0) {
      menu.moveSelection(1);
    } else if (menu.getSelected() == 1 && (keys & 0x10502C) != 0) {
      // Left steps the difficulty down; right, fire and Select step it up.
      int step = (keys & 0x1004) != 0 ? 2 : 1;
      menu.changeOption(step);
      SystemData.difficulty = (SystemData.difficulty + step) % 3;
    } else if ((keys & 0x100020) != 0 && menu.getSelected() == 0) {
      SystemData.continuesUsed = 0;
      SystemData.gameSettings = new GameSettings((short) 0);
      canvas.setPendingScreen(1, 0);
    } else if ((keys & 0x40) != 0 || ((keys & 0x100020) != 0 && menu.getSelected() == 2)) {
      SystemData.midlet.destroyApp(true);
      SystemData.midlet.notifyDestroyed();
    } else if (idle >= 5000) {
      canvas.setPendingScreen(2, 0);
    }
  }

  public void paintScreen(Graphics g) {
    g.setClip(0, 0, 240, 320);
    g.setColor(0);
    g.fillRect(0, 0, 240, 320);
    int best = SystemData.difficulty == 0 ? SystemData.highScore0 : SystemData.difficulty == 1 ? SystemData.highScore1 : SystemData.highScore2;
    GameFont.drawString(0, "HIGH SCORE " + best * 10, g, 120, 20, Graphics.TOP | Graphics.HCENTER);
    if (SystemData.trialMode) {
      GameFont.drawString(-1, "TRIAL VERSION", g, 120, 280, Graphics.TOP | Graphics.HCENTER);
    }
    menu.paint(g);
  }

  public void onPause() {
  }

  public void onResume() {
  }
}
