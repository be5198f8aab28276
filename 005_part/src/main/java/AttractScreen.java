import javax.microedition.lcdui.Graphics;

/**
 * The attract sequence: a title card for two seconds, then the one-life demo game (GameScreen
 * mode 9). FIRE or Back returns to the start screen.
 */
public class AttractScreen implements BasicScreen {
  private final GameCanvas canvas;
  private int shown;

  public AttractScreen(GameCanvas canvas) {
    this.canvas = canvas;
    canvas.setSoftLabels(null, "Back");
  }

  public void update() {
    shown += SystemData.frameMillis;
    if ((SystemData.keysPressed & 0x100040) != 0) {
      canvas.setPendingScreen(0, 7);
    } else if (shown >= 2000) {
      SystemData.gameSettings = new GameSettings((short) 0);
      canvas.setPendingScreen(1, 9);
    }
  }

  public void paintScreen(Graphics g) {
    g.setClip(0, 0, 240, 320);
    g.setColor(0);
    g.fillRect(0, 0, 240, 320);
    GameFont.drawString(0, "DEMO", g, 120, 120, Graphics.TOP | Graphics.HCENTER);
    GameFont.drawString(-1, "FIRE returns to the menu", g, 120, 150, Graphics.TOP | Graphics.HCENTER);
  }

  public void onPause() {
  }

  public void onResume() {
  }
}
