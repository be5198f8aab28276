import javax.microedition.lcdui.Graphics;

/** A screen that GameCanvas shows: updated each tick, painted each frame. */
public interface BasicScreen {
  void update();

  void paintScreen(Graphics g);

  void onPause();

  void onResume();
}
