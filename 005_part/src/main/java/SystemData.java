import javax.microedition.lcdui.Image;

/**
 * The game's static state: the MIDlet and its shared objects, the key bits of the current tick,
 * the stored settings and scores, the images and the help texts.
 */
public class SystemData {
  public static MsPacman midlet;
  public static GameFont font;
  public static Sound sound;
  public static DataStorage store;
  public static GameSettings gameSettings;
  public static GameScreen gameScreen;

  /** Key bits held now, and the bits pressed since the previous tick. */
  public static int keyState;
  public static int keysPressed;

  public static int frameMillis = 50;
  /** Game time in ms; advances by frameMillis each tick that updates the screen. */
  public static long currentTime;
  public static boolean paused;

  // Stored in RMS by DataStorage. Scores are held divided by 10, one best score per difficulty.
  public static boolean soundEnabled;
  public static boolean vibrationEnabled = true;
  public static int highScore0 = 1000;
  public static int highScore1 = 1000;
  public static int highScore2 = 1000;
  public static int maxLevel = 1;
  public static byte lives = 2;
  public static int bonus;
  public static boolean firstRun = true;

  /** 0 easy, 1 normal, 2 hard: hard starts with 5 lives. */
  public static int difficulty = 1;
  public static int playCount;
  public static int continuesUsed;
  public static boolean trialMode = true;
  public static boolean allLevelsCleared;

  private static String imageFolder = "/gfx2/";

  public static final String[][] helpTexts = {
    {"Guide your heroine through the maze and eat every dot while four ghosts hunt her."},
    {"Clear each maze of its dots to move on to the next one. Score as many points as you can."},
    {"A dot is worth 10 points, a power pellet 50. After a power pellet the ghosts turn blue and",
     "can be eaten for 200, 400, 800 and 1600 points. A ghost that touches you costs a life.",
     "<BR>A bonus fruit enters the maze twice a level: eat it before it leaves. An extra life",
     "is given at 10000 points."},
    {"Arrow keys or 2, 4, 6, 8 steer. With the motion sensor on, tilt the phone to steer.",
     "<BR>* switches the sound, # the vibration.<BR>The right soft key pauses the game, the left",
     "soft key opens the menu."},
    {"Power pellets are best kept until the ghosts are close. The tunnels slow the ghosts down."},
    {"Maze arcade game.", ""}
  };

  /** Chooses the resource folder that loadImages reads: /gfx&lt;pack&gt;/. */
  public static void openResources(int pack) {
    imageFolder = "/gfx" + pack + "/";
  }

  /**
   * Loads the images 0.png, 1.png, ... of the open folder, in an array of at least count slots;
   * the array grows while further images are found.
   */
  public static Image[] loadImages(int count) {
    Image[] images = new Image[count];
    for (int i = 0;; i++) {
      Image image;
      try {
        image = Image.createImage(imageFolder + i + ".png");
      } catch (Exception e) {
        return images;
      }
      if (i >= images.length) {
        Image[] larger = new Image[i + 1];
        System.arraycopy(images, 0, larger, 0, images.length);
        images = larger;
      }
      images[i] = image;
    }
  }
}
