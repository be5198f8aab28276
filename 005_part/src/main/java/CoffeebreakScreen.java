import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The intermission after the levels GameScreen names: scene 10, 11 or 12 is act 1, 2 or 3, a
 * ghost chasing the player across the screen and back. Then play resumes with the next level
 * (GameScreen mode 13); FIRE skips.
 */
public class CoffeebreakScreen implements BasicScreen {
  private final GameCanvas canvas;
  private final int act;
  private final Image[] images;
  private int x = -30;
  private int frame;

  public CoffeebreakScreen(GameCanvas canvas, int scene) {
    this.canvas = canvas;
    this.act = scene - 9;
    this.images = SystemData.gameSettings.images;
  }

  public void update() {
    x += 4;
    frame++;
    if (x > 520 || (SystemData.keysPressed & 0x100000) != 0) {
      canvas.setPendingScreen(1, 13);
    }
  }

  public void paintScreen(Graphics g) {
    g.setClip(0, 0, 240, 320);
    g.setColor(0);
    g.fillRect(0, 0, 240, 320);
    GameFont.drawString(0, "ACT " + act, g, 120, 100, Graphics.TOP | Graphics.HCENTER);
    // Out to the right with the ghost behind; back to the left with the ghost frightened in front.
    boolean back = x > 260;
    int leader = back ? 520 - x : x;
    drawFrame(g, images[back ? 6 : 4], frame % 2, leader - 30);
    drawFrame(g, images[37], frame % 3, leader);
  }

  private void drawFrame(Graphics g, Image strip, int index, int left) {
    g.setClip(left, 150, 15, 15);
    g.drawImage(strip, left - index * 15, 150, Graphics.TOP | Graphics.LEFT);
    g.setClip(0, 0, 240, 320);
  }

  public void onPause() {
  }

  public void onResume() {
  }
}
