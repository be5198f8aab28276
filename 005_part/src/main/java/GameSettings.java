import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The state of one game: level, lives, score, trial clock, the game state machine, the timed
 * tasks and queued draw events of GameScreen, and the actors that Maze moves.
 */
public class GameSettings {
  public Image[] images;
  public boolean demo;
  public boolean paused;
  /** Set while tilt input is ignored: while the player is not under control. */
  public boolean locked;

  public short level;
  /** Maze layout and its colour scheme, chosen by the level. */
  public int mazeNumber;
  public int mazeVariant;
  public int speedLevel;

  public int lives;
  /** Held divided by 10. */
  public int score;
  /** Shows one more spare life until the first life has come onto the board. */
  public boolean extraLifePending = true;

  /** GameScreen's state machine: 1 start, 2 READY, 3 play, 4 life lost, 12..30 maze cleared, ... */
  public int state = 1;
  public Vector tasks = new Vector();
  public Vector events = new Vector();
  public int tickCount;

  // Trial clock, in ms.
  public long now;
  public long lastTick;
  public long timeLeft;
  public long timeLimit;

  public Player player;
  /** The four ghosts. */
  public GhostAI[] actors;
  public FruitAI bonus;
  /** Per maze, two tunnel paths for the fruit: {left column, right column, row}. */
  public byte[][][] fruitLevels;
  public int fruitTimer;
  public int fruitSprite;
  public int fruitScore;

  /** Energizer blinking and movement patterns, rotated one bit each tick. */
  public int blinkMask = 0x55555555;
  public int flags = 0x55555555;

  // Score popup of an eaten ghost: image and position.
  public int popupIndex;
  public int popupX;
  public int popupY;

  // Per round: fruit given at 70 and 170 dots, dots eaten, ghosts eaten on the current energizer.
  public boolean roundFlag1;
  public boolean roundFlag2;
  public int roundStat1;
  public int roundStat2;
  public int roundStat3;
  public int roundStat4;
  public boolean roundOver;

  public GameSettings(short level) {
    setLevel(level);
    speedLevel = level;
  }

  /** Levels 0-1 play the first maze, 2-4 the second, then the two alternate every 4 levels. */
  public void setLevel(short level) {
    this.level = level;
    mazeNumber = level < 2 ? 0 : level < 5 ? 1 : ((level - 5) / 4) % 2;
    mazeVariant = level % 5;
  }

  public void loseLife() {
    lives--;
  }
}
