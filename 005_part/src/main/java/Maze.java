import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game core: the maze (28 by 31 tiles of 8 pixels, from /mazes.txt, each row given as its left
 * half and mirrored), its dots, the player, the four ghosts and the fruit, moved each tick and
 * drawn through GameScreen's draw events.
 *
 * Actors move in maze pixels: the centre of the tile at column c, row r is ((c + 2) * 8 + 4,
 * r * 8 + 4), and their tile is gx = column + 2, gy = row, so that the tunnels reach two tiles
 * past each side (gx 0 to 32) before wrapping. On screen the maze starts at (8, top).
 */
public class Maze {
  public static final int[][] dir = {{-1, 0}, {0, -1}, {1, 0}, {0, 1}};
  public static final int WRAP = 33 * 8;
  public static final int DOOR_X = 128;
  /** Centre of the row above the house door, of the house, and of the player's start. */
  public static final int DOOR_Y = 10 * 8 + 4;
  public static final int HOUSE_Y = 13 * 8 + 4;
  public static final int PLAYER_Y = 22 * 8 + 4;

  private static final int[] COLOURS = {0xFFB897, 0x47B7FF, 0xDE9751, 0x2121FF, 0xE7C3C6};
  private static final int[] GHOST_IMAGES = {4, 47, 31, 10};
  /** Points of the seven fruits (held divided by 10), in the order of FruitAI.fruitData. */
  private static final int[] FRUIT_POINTS = {10, 20, 50, 70, 100, 200, 500};
  private static String[][] layouts;

  public GameScreen screen;
  public boolean active;
  /** Chase mode, else scatter. */
  public boolean chase;

  private GameSettings settings;
  private int top;
  private final int[][] speeds;
  private int playerSpeed;
  private int ghostSpeed;
  private char[][] tiles;
  byte[][] dots;
  int dotsLeft;
  /** Steps from each tile (by gy, gx) to the tile last aimed at, and that tile as gy * 33 + gx. */
  private final int[][] steps = new int[31][33];
  private int stepsTarget = -1;
  private int colour;
  private Image walls;
  private Image flash;
  private boolean hidden;
  private int tick;
  private int modeTimer;
  private int frightTimer;
  private int popupTimer;
  /** Screen rectangles {x, y, w, h} drawn over the maze since the last restore. */
  private final Vector drawn = new Vector();

  /** speedLevels rows of speeds: player and ghost, in eighths of a pixel per tick. */
  public Maze(GameScreen screen, int speedLevels) {
    this.screen = screen;
    speeds = new int[speedLevels][];
    for (int i = 0; i < speedLevels; i++) {
      speeds[i] = new int[] {14 + Math.min(i, 6) / 2, 13 + Math.min(i, 8) / 2};
    }
  }

  /** Puts the maze's top at screen y top and creates the actors. */
  public void setup(int top) {
    this.top = top;
    settings = screen.settings;
    loadLayouts();
    settings.player = new Player(this);
    settings.actors = new GhostAI[4];
    int[][] starts = {{DOOR_X, DOOR_Y, 30, -2}, {DOOR_X, HOUSE_Y, 3, -2}, {DOOR_X - 16, HOUSE_Y, 30, 32}, {DOOR_X + 16, HOUSE_Y, 3, 32}};
    for (int i = 0; i < 4; i++) {
      GhostAI ghost = new GhostAI((byte) i, this);
      ghost.startX = starts[i][0];
      ghost.startY = starts[i][1];
      ghost.dblTileX = starts[i][2];
      ghost.dblTileY = starts[i][3];
      settings.actors[i] = ghost;
    }
    settings.bonus = new FruitAI((byte) 4, this);
    // The fruit enters and leaves through the tunnels: two paths per maze, the second tunnel
    // row where there is one.
    settings.fruitLevels = new byte[layouts.length][2][];
    for (int m = 0; m < layouts.length; m++) {
      int path = 0;
      for (int row = 0; row < 31; row++) {
        if (layouts[m][row].charAt(0) != '#') {
          settings.fruitLevels[m][path] = new byte[] {0, 27, (byte) row};
          path = 1;
        }
      }
      if (settings.fruitLevels[m][1] == null) {
        settings.fruitLevels[m][1] = settings.fruitLevels[m][0];
      }
    }
  }

  private static void loadLayouts() {
    if (layouts != null) {
      return;
    }
    StringBuffer text = new StringBuffer();
    try {
      InputStream in = Maze.class.getResourceAsStream("/mazes.txt");
      for (int c = in.read(); c >= 0; c = in.read()) {
        if (c != '\r') {
          text.append((char) c);
        }
      }
      in.close();
    } catch (Exception e) {
    }
    Vector rows = new Vector();
    Vector mazes = new Vector();
    String all = text.toString() + "\n";
    for (int start = 0, end; (end = all.indexOf('\n', start)) >= 0; start = end + 1) {
      String row = all.substring(start, end);
      if (row.length() > 0) {
        rows.addElement(row);
      }
      if (rows.size() == 31) {
        String[] maze = new String[31];
        rows.copyInto(maze);
        mazes.addElement(maze);
        rows.removeAllElements();
      }
    }
    layouts = new String[mazes.size()][];
    mazes.copyInto(layouts);
  }

  /**
   * Part 5 loads the layout of maze number with a full set of dots; any other part (a colour
   * scheme) paints its walls in that colour.
   */
  public void load(int number, int part) {
    if (part == 5) {
      String[] rows = layouts[number % layouts.length];
      tiles = new char[31][28];
      dots = new byte[31][28];
      dotsLeft = 0;
      for (int row = 0; row < 31; row++) {
        for (int column = 0; column < 14; column++) {
          char c = rows[row].charAt(column);
          tiles[row][column] = tiles[row][27 - column] = c;
          if (c == '.' || c == 'o') {
            dots[row][column] = dots[row][27 - column] = (byte) (c == 'o' ? 2 : 1);
            dotsLeft += 2;
          }
        }
      }
      stepsTarget = -1;
    } else {
      colour = COLOURS[part % COLOURS.length];
      walls = drawWalls(colour);
      flash = drawWalls(0xFFFFFF);
    }
  }

  private Image drawWalls(int rgb) {
    Image image = Image.createImage(224, 248);
    Graphics g = image.getGraphics();
    g.setColor(0);
    g.fillRect(0, 0, 224, 248);
    for (int row = 0; row < 31; row++) {
      for (int column = 0; column < 28; column++) {
        if (tiles[row][column] == '#') {
          g.setColor(rgb);
          g.fillRect(column * 8, row * 8, 8, 8);
        } else if (tiles[row][column] == '=') {
          g.setColor(0xFFB8FF);
          g.fillRect(column * 8, row * 8 + 3, 8, 2);
        }
      }
    }
    return image;
  }

  /** Starts the round's counters: the fruit of the new maze has not come yet. */
  public void prepare() {
    settings.roundStat1 = 0;
    settings.roundFlag1 = false;
    settings.roundFlag2 = false;
    settings.fruitTimer = 0;
    hidden = false;
  }

  public void rebuild() {
    prepare();
  }

  public void setSpeed(int level) {
    int[] speed = speeds[Math.max(0, Math.min(level, speeds.length - 1))];
    playerSpeed = speed[0];
    ghostSpeed = speed[1];
  }

  /** Clears the timers of a life: scatter mode, no fright, no popup. */
  public void reset() {
    tick = 0;
    modeTimer = 0;
    chase = false;
    frightTimer = 0;
    popupTimer = 0;
    settings.locked = false;
  }

  /** Puts the actors at their starts; hide keeps them off the screen. */
  public void placeActors(boolean hide) {
    hidden = hide;
    settings.player.reset();
    int wait = Math.max(500, 3000 - settings.level * 250);
    for (int i = 0; i < 4; i++) {
      settings.actors[i].reset();
      settings.actors[i].ghostTimer = i * wait;
    }
  }

  /** stop halts every actor where it is. */
  public void freezeActors(boolean stop) {
    if (stop) {
      for (int i = 0; i < 4; i++) {
        GhostAI ghost = settings.actors[i];
        ghost.curX = ghost.curY = ghost.tarX = ghost.tarY = 0;
      }
      settings.player.stopped = true;
    }
  }

  public void clearActors() {
    for (int i = 0; i < 4; i++) {
      settings.actors[i].clearState();
    }
    frightTimer = 0;
    popupTimer = 0;
  }

  /** Sends every ghost back into the house. */
  public void restoreActors() {
    for (int i = 0; i < 4; i++) {
      settings.actors[i].x = 0;
    }
  }

  /** Ends a round after a life is lost: the fruit and its score go. */
  public void finish() {
    settings.fruitTimer = 0;
    screen.spareFlag = false;
    popupTimer = 0;
  }

  public boolean isOpen(int column, int row) {
    if (row < 0 || row > 30) {
      return false;
    }
    if (column < 0 || column > 27) {
      return tiles[row][0] != '#';
    }
    char c = tiles[row][column];
    return c != '#' && c != '=' && c != '-';
  }

  /**
   * The direction to take from tile (gx, gy), heading state, toward tile (targetX, targetY): of
   * the open neighbours other than the way back, the one on the shortest way to the target, or
   * where the target is a wall or off the maze, the one closest to it in a straight line (up,
   * left, down, right on a tie); the way back only at a dead end. Returns {dx, dy, state}.
   */
  public int[] calDirection(int gx, int gy, int state, int targetX, int targetY) {
    int[] order = {1, 0, 3, 2};
    boolean reachable = targetX >= 0 && targetX < 33 && isOpen(targetX - 2, targetY);
    if (reachable) {
      measureSteps(targetX, targetY);
    }
    int best = -1;
    int bestDistance = 0;
    for (int i = 0; i < 4; i++) {
      int s = order[i];
      int nx = gx + dir[s][0];
      int ny = gy + dir[s][1];
      if (s == ((state + 2) & 3) || !isOpen(nx - 2, ny)) {
        continue;
      }
      int distance = !reachable ? (nx - targetX) * (nx - targetX) + (ny - targetY) * (ny - targetY)
          : nx >= 0 && nx < 33 ? steps[ny][nx] : 9999;
      if (best < 0 || distance < bestDistance) {
        best = s;
        bestDistance = distance;
      }
    }
    if (best < 0) {
      best = (state + 2) & 3;
    }
    return new int[] {dir[best][0], dir[best][1], best};
  }

  /** Fills steps with the number of tiles from each tile to (targetX, targetY). */
  private void measureSteps(int targetX, int targetY) {
    int target = targetY * 33 + targetX;
    if (target == stepsTarget) {
      return;
    }
    stepsTarget = target;
    for (int row = 0; row < 31; row++) {
      for (int x = 0; x < 33; x++) {
        steps[row][x] = 9999;
      }
    }
    int[] queue = new int[31 * 33];
    int head = 0;
    int tail = 0;
    steps[targetY][targetX] = 0;
    queue[tail++] = target;
    while (head < tail) {
      int row = queue[head] / 33;
      int x = queue[head++] % 33;
      for (int s = 0; s < 4; s++) {
        int nx = x + dir[s][0];
        int ny = row + dir[s][1];
        if (nx >= 0 && nx < 33 && isOpen(nx - 2, ny) && steps[ny][nx] > steps[row][x] + 1) {
          steps[ny][nx] = steps[row][x] + 1;
          queue[tail++] = ny * 33 + nx;
        }
      }
    }
  }

  /** Speed of a ghost this tick, in eighths of a pixel: eyes fast, frightened and tunnel slow. */
  public int ghostSpeed(GhostAI ghost) {
    if (ghost.recovering) {
      return 24;
    }
    int column = ghost.gx - 2;
    if (ghost.x == 1 && (column < 4 || column > 23) && isOpen(-1, ghost.gy)) {
      return 7;
    }
    return ghost.powerActive || ghost.x != 1 ? 8 : ghostSpeed;
  }

  /** One tick of play. */
  public void update() {
    Player player = settings.player;
    tick++;
    settings.flags = (settings.flags << 1) | (settings.flags >>> 31);
    if (tick % 5 == 0) {
      settings.blinkMask = (settings.blinkMask << 1) | (settings.blinkMask >>> 31);
    }
    if (player.mode == 1) {
      player.timer -= SystemData.frameMillis;
      if (player.timer <= 0) {
        settings.state = 4;
      }
      queueFrame();
      return;
    }
    updateModes();

    if (!settings.demo) {
      player.steer(SystemData.keyState | SystemData.keysPressed);
    }
    player.moveTimer += playerSpeed;
    while (player.moveTimer >= 8) {
      player.moveTimer -= 8;
      if (settings.demo && (player.x & 7) == 4 && (player.y & 7) == 4) {
        steerDemo(player);
      }
      player.step();
      eat(player);
    }

    for (int i = 0; i < 4; i++) {
      GhostAI ghost = settings.actors[i];
      if (ghost.x == 0 && ghost.ghostTimer > 0) {
        ghost.ghostTimer -= SystemData.frameMillis;
      }
      ghost.updateTarget();
      ghost.awayState = (tick / 3) & 1;
    }

    FruitAI fruit = settings.bonus;
    if (settings.fruitTimer != 0) {
      fruit.updateAnimTimer();
      fruit.updateTarget();
      fruit.updateTarget();
      fruit.updateTarget();
      if (settings.fruitTimer != 0 && near(fruit.tarPosX, fruit.tarPosY, player)) {
        eatFruit();
      }
    } else {
      fruit.trySpawn();
    }

    for (int i = 0; i < 4; i++) {
      GhostAI ghost = settings.actors[i];
      if (ghost.x == 1 && near(ghost.tarPosX, ghost.tarPosY, player)) {
        if (ghost.powerActive) {
          eatGhost(ghost);
        } else if (!ghost.recovering) {
          player.mode = 1;
          player.timer = 1500;
          settings.locked = true;
          SystemData.sound.play(1);
          SystemData.sound.vibrate(300);
          break;
        }
      }
    }

    if (popupTimer > 0) {
      popupTimer -= SystemData.frameMillis;
    }
    if (dotsLeft == 0) {
      settings.fruitTimer = 0;
      settings.state = 12;
    }
    queueFrame();
  }

  /** Scatter and chase take turns (7 s, then 20 s) while no energizer is working. */
  private void updateModes() {
    if (frightTimer > 0) {
      frightTimer -= SystemData.frameMillis;
      if (frightTimer <= 0) {
        for (int i = 0; i < 4; i++) {
          settings.actors[i].powerActive = false;
        }
      }
      return;
    }
    modeTimer += SystemData.frameMillis;
    boolean nowChase = modeTimer % 27000 >= 7000;
    if (nowChase != chase) {
      chase = nowChase;
      reverseGhosts();
    }
  }

  private void reverseGhosts() {
    for (int i = 0; i < 4; i++) {
      if (settings.actors[i].x == 1) {
        settings.actors[i].reverse = true;
      }
    }
  }

  private static boolean near(int x, int y, Player player) {
    return Math.abs(x - player.x) < 6 && Math.abs(y - player.y) < 6;
  }

  /** The demo heads for the nearest dot. */
  private void steerDemo(Player player) {
    int column = (player.x >> 3) - 2;
    int row = player.y >> 3;
    int best = -1;
    int targetX = 0;
    int targetY = 0;
    for (int r = 0; r < 31; r++) {
      for (int c = 0; c < 28; c++) {
        int distance = Math.abs(c - column) + Math.abs(r - row);
        if (dots[r][c] != 0 && (best < 0 || distance < best)) {
          best = distance;
          targetX = c + 2;
          targetY = r;
        }
      }
    }
    player.wanted = calDirection(column + 2, row, player.state, targetX, targetY)[2];
  }

  private void eat(Player player) {
    int column = (player.x >> 3) - 2;
    int row = player.y >> 3;
    if (column < 0 || column > 27 || dots[row][column] == 0) {
      return;
    }
    boolean energizer = dots[row][column] == 2;
    dots[row][column] = 0;
    dotsLeft--;
    settings.roundStat1++;
    addScore(energizer ? 5 : 1);
    SystemData.sound.play(0);
    if (energizer) {
      settings.roundStat2 = 0;
      frightTimer = Math.max(0, 6000 - settings.level * 500);
      for (int i = 0; i < 4; i++) {
        GhostAI ghost = settings.actors[i];
        if (!ghost.recovering && frightTimer > 0) {
          ghost.powerActive = true;
        }
      }
      reverseGhosts();
    }
  }

  private void eatGhost(GhostAI ghost) {
    ghost.powerActive = false;
    ghost.recovering = true;
    addScore(20 << settings.roundStat2);
    settings.popupIndex = 20 + Math.min(settings.roundStat2, 3);
    int[] at = tileToPixel(ghost.tarPosX, ghost.tarPosY);
    settings.popupX = at[0];
    settings.popupY = at[1];
    popupTimer = 1000;
    settings.roundStat2++;
    SystemData.sound.play(3);
    screen.queueEvent(6, false, null);
  }

  private void eatFruit() {
    FruitAI fruit = settings.bonus;
    for (int i = 0; i < fruit.fruitData.length; i++) {
      if (fruit.fruitData[i][0] == settings.fruitSprite) {
        addScore(FRUIT_POINTS[i]);
      }
    }
    settings.fruitTimer = 0;
    screen.spareFlag = true;
    SystemData.sound.play(5);
    screen.queueEvent(17, false, null);
    // Task 1 clears the eaten score after two seconds.
    screen.addTask(new Task(1, 2000));
  }

  /** Adds points; crossing 10000 points gives one extra life. */
  private void addScore(int points) {
    int before = settings.score;
    settings.score += points;
    if (before < 1000 && settings.score >= 1000 && !settings.demo) {
      settings.lives++;
      SystemData.sound.play(9);
      screen.queueEvent(10, false, null);
    }
  }

  private void queueFrame() {
    screen.queueEvent(26, false, null);
    screen.queueEvent(25, false, null);
    screen.queueEvent(23, false, null);
    if (settings.player.mode == 0) {
      screen.queueEvent(24, false, null);
    }
    screen.queueEvent(2, false, null);
  }

  public int[] tileToPixel(int x, int y) {
    return new int[] {x - 8, y + top};
  }

  /** The whole maze: walls and dots. */
  public void paint(Graphics g) {
    paintStatic(g);
    paintDots(g);
  }

  /** The walls alone. */
  public void paintStatic(Graphics g) {
    g.setClip(8, top, 224, 248);
    g.drawImage(walls, 8, top, Graphics.TOP | Graphics.LEFT);
    drawn.removeAllElements();
  }

  /** The walls flashed white, as the cleared maze blinks. */
  public void paintFlash(Graphics g) {
    g.setClip(8, top, 224, 248);
    g.drawImage(flash, 8, top, Graphics.TOP | Graphics.LEFT);
  }

  /** The walls back in their colour. */
  public void paintFade(Graphics g) {
    paintStatic(g);
  }

  public void paintDots(Graphics g) {
    paintDots(g, 0, 0, 28, 31);
  }

  private void paintDots(Graphics g, int column0, int row0, int column1, int row1) {
    g.setColor(0xFFB897);
    boolean energizerShown = (settings.blinkMask & 1) != 0 || settings.state != 3;
    for (int row = Math.max(row0, 0); row < Math.min(row1, 31); row++) {
      for (int column = Math.max(column0, 0); column < Math.min(column1, 28); column++) {
        int x = 8 + column * 8;
        int y = top + row * 8;
        if (dots[row][column] == 1) {
          g.fillRect(x + 3, y + 3, 2, 2);
        } else if (dots[row][column] == 2 && energizerShown) {
          g.fillRoundRect(x, y, 8, 8, 4, 4);
        }
      }
    }
  }

  /** Restores the maze (walls and dots) inside a screen rectangle. */
  public void repaintRegion(Graphics g, int x, int y, int width, int height) {
    g.setClip(8, top, 224, 248);
    g.clipRect(x, y, width, height);
    g.drawImage(walls, 8, top, Graphics.TOP | Graphics.LEFT);
    paintDots(g, (x - 8) / 8 - 1, (y - top) / 8 - 1, (x - 8 + width) / 8 + 1, (y - top + height) / 8 + 1);
    g.setClip(0, 0, 240, 320);
  }

  /** Restores the maze under everything drawn on it last frame, then shows the score popup. */
  public void paintEffects(Graphics g) {
    for (int i = 0; i < drawn.size(); i++) {
      int[] r = (int[]) drawn.elementAt(i);
      repaintRegion(g, r[0], r[1], r[2], r[3]);
    }
    drawn.removeAllElements();
    if (popupTimer > 0) {
      paintValue(g, settings.popupIndex, settings.popupX, settings.popupY);
    }
  }

  /** Image index centred at screen (x, y). */
  public void paintValue(Graphics g, int index, int x, int y) {
    Image image = settings.images[index];
    g.setClip(8, top, 224, 248);
    g.drawImage(image, x, y, Graphics.VCENTER | Graphics.HCENTER);
    drawn.addElement(new int[] {x - image.getWidth() / 2 - 1, y - image.getHeight() / 2 - 1, image.getWidth() + 2, image.getHeight() + 2});
  }

  /** The fruit while it is in the maze, else its eaten score while that shows. */
  public void paintBonus(Graphics g) {
    FruitAI fruit = settings.bonus;
    if (settings.fruitTimer != 0) {
      fruit.drawFruit(g);
      drawn.addElement(new int[] {fruit.drawX, fruit.drawY - 2, 15, 19});
    } else {
      fruit.drawEatenScore(g);
    }
    g.setClip(0, 0, 240, 320);
  }

  /** Marks a rectangle of maze pixels, centred at (x, y), to be restored on the next frame. */
  public void eraseTile(int x, int y, int width, int height) {
    int[] at = tileToPixel(x, y);
    drawn.addElement(new int[] {at[0] - width / 2 - 1, at[1] - height / 2 - 1, width + 2, height + 2});
  }

  public void paintPlayer(Graphics g) {
    Player player = settings.player;
    if (hidden) {
      return;
    }
    // Dying, the player spins through its frames.
    int frame = player.mode == 1 ? (player.timer / 100) % 3 : player.stopped ? 1 : player.frame / 3;
    drawActor(g, settings.images[37], frame, player.x, player.y);
  }

  public void paintGhosts(Graphics g) {
    if (hidden) {
      return;
    }
    for (int i = 0; i < 4; i++) {
      GhostAI ghost = settings.actors[i];
      if (ghost.recovering) {
        int[] at = tileToPixel(ghost.tarPosX, ghost.tarPosY);
        g.setClip(8, top, 224, 248);
        g.setColor(0xFFFFFF);
        g.fillRect(at[0] - 5, at[1] - 3, 4, 5);
        g.fillRect(at[0] + 1, at[1] - 3, 4, 5);
        drawn.addElement(new int[] {at[0] - 7, at[1] - 7, 15, 15});
      } else {
        // Frightened ghosts blink in their last two seconds.
        if (!ghost.powerActive || frightTimer > 2000 || (tick & 2) == 0) {
          Image image = settings.images[ghost.powerActive ? 6 : GHOST_IMAGES[i]];
          drawActor(g, image, ghost.awayState, ghost.tarPosX, ghost.tarPosY);
        }
      }
    }
    g.setClip(0, 0, 240, 320);
  }

  /** Frame of a strip of 15-pixel frames, centred on maze pixel (x, y). */
  private void drawActor(Graphics g, Image strip, int frame, int x, int y) {
    int[] at = tileToPixel(x, y);
    g.setClip(8, top, 224, 248);
    g.clipRect(at[0] - 7, at[1] - 7, 15, 15);
    g.drawImage(strip, at[0] - 7 - frame * 15, at[1] - 7, Graphics.TOP | Graphics.LEFT);
    drawn.addElement(new int[] {at[0] - 7, at[1] - 7, 15, 15});
    g.setClip(0, 0, 240, 320);
  }
}
