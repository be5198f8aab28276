import java.util.Random;

/**
 * One ghost: waits in the house until its release time, then roams the maze by the target of the
 * current mode (scatter to its corner, chase the player, flee at random while frightened) and,
 * once eaten, returns to the house as eyes. Positions are maze pixels (tarPosX, tarPosY); the tile
 * is gx = column + 2, gy = row (see Maze). FruitAI moves through the same steps.
 */
public class GhostAI {
  private static final Random random = new Random();

  public Maze maze;
  public byte number;
  public int tarPosX;
  public int tarPosY;
  public int gx;
  public int gy;
  /** Direction as an index into Maze.dir, and the one before it. */
  public byte gState;
  public byte prevState;
  /** Direction of travel, and the one chosen at the last tile centre. */
  public int curX;
  public int curY;
  public int tarX;
  public int tarY;
  public int startX;
  public int startY;
  /** Tile aimed at, and the home corner of the scatter mode. */
  public int xPos;
  public int yPos;
  public int dblTileX;
  public int dblTileY;
  /** Movement in eighths of a pixel, and the time left before release from the house. */
  public int moveTimer;
  public int ghostTimer;
  public boolean powerActive;
  public boolean recovering;
  /** Animation frame, 0 or 1. */
  public int awayState;
  public int drawX;
  public int drawY;
  /** 0 in the house, 1 out in the maze, 2 on the way in as eyes. */
  public int x;
  /** Set when the ghost must turn back at once (mode change, energizer). */
  public boolean reverse;

  public GhostAI(byte position, Maze maze) {
    this.number = position;
    this.maze = maze;
  }

  /** Back to the start position: ghost 0 above the door heading left, the others in the house. */
  public void reset() {
    tarPosX = startX;
    tarPosY = startY;
    gx = tarPosX >> 3;
    gy = tarPosY >> 3;
    gState = prevState = (byte) (number == 0 ? 0 : 1);
    curX = tarX = Maze.dir[gState][0];
    curY = tarY = Maze.dir[gState][1];
    moveTimer = 0;
    reverse = false;
  }

  public void clearState() {
    powerActive = false;
    recovering = false;
    moveTimer = 0;
  }

  /** One tick: moves as many pixels as the ghost's speed gives. */
  public void updateTarget() {
    moveTimer += maze.ghostSpeed(this);
    while (moveTimer >= 8) {
      moveTimer -= 8;
      if (x == 1) {
        move();
      } else {
        moveInHouse();
      }
    }
  }

  private void moveInHouse() {
    if (x == 0 && ghostTimer > 0) {
      // Bob up and down while waiting.
      if (curY == 0 || tarPosY >= Maze.HOUSE_Y + 3) {
        curY = -1;
      } else if (tarPosY <= Maze.HOUSE_Y - 3) {
        curY = 1;
      }
      tarPosY += curY;
      return;
    }
    int targetY = x == 0 ? Maze.DOOR_Y : Maze.HOUSE_Y;
    if (tarPosX != Maze.DOOR_X && (x == 0 || tarPosY == Maze.DOOR_Y)) {
      tarPosX += tarPosX < Maze.DOOR_X ? 1 : -1;
    } else if (tarPosY != targetY) {
      tarPosY += tarPosY < targetY ? 1 : -1;
    } else if (x == 2 && tarPosX != startX && number != 0) {
      tarPosX += tarPosX < startX ? 1 : -1;
    } else if (x == 2) {
      // Home as eyes: revive and leave again at once.
      recovering = false;
      powerActive = false;
      x = 0;
      ghostTimer = 0;
    } else {
      x = 1;
      gState = prevState = 0;
      curX = tarX = -1;
      curY = tarY = 0;
    }
    gx = tarPosX >> 3;
    gy = tarPosY >> 3;
  }

  /** One pixel along the current direction; a new direction is chosen at each tile centre. */
  public void move() {
    if (reverse) {
      reverse = false;
      gState = (byte) ((gState + 2) & 3);
      curX = tarX = -curX;
      curY = tarY = -curY;
    } else if ((tarPosX & 7) == 4 && (tarPosY & 7) == 4) {
      gx = tarPosX >> 3;
      gy = tarPosY >> 3;
      if (recovering && gy == Maze.DOOR_Y >> 3 && (gx == Maze.DOOR_X >> 3 || gx == (Maze.DOOR_X >> 3) - 1)) {
        x = 2;
        return;
      }
      prevState = gState;
      steerToTarget();
      curX = tarX;
      curY = tarY;
    }
    tarPosX += curX;
    tarPosY += curY;
    if (tarPosX < 0) {
      tarPosX += Maze.WRAP;
    } else if (tarPosX >= Maze.WRAP) {
      tarPosX -= Maze.WRAP;
    }
    gx = tarPosX >> 3;
    gy = tarPosY >> 3;
  }

  /** Picks the tile to aim at by the mode, and the direction that leads closest to it. */
  public void steerToTarget() {
    Player player = maze.screen.settings.player;
    int px = player.x >> 3;
    int py = player.y >> 3;
    int[] ahead = Maze.dir[player.state];
    if (recovering) {
      xPos = Maze.DOOR_X >> 3;
      yPos = Maze.DOOR_Y >> 3;
    } else if (powerActive) {
      xPos = random.nextInt(33);
      yPos = random.nextInt(31);
    } else if (!maze.chase) {
      xPos = dblTileX;
      yPos = dblTileY;
    } else if (number == 0) {
      xPos = px;
      yPos = py;
    } else if (number == 1) {
      xPos = px + 4 * ahead[0];
      yPos = py + 4 * ahead[1];
    } else if (number == 2) {
      GhostAI first = maze.screen.settings.actors[0];
      xPos = 2 * (px + 2 * ahead[0]) - first.gx;
      yPos = 2 * (py + 2 * ahead[1]) - first.gy;
    } else if ((px - gx) * (px - gx) + (py - gy) * (py - gy) > 64) {
      xPos = px;
      yPos = py;
    } else {
      xPos = dblTileX;
      yPos = dblTileY;
    }
    int[] direction = maze.calDirection(gx, gy, gState, xPos, yPos);
    tarX = direction[0];
    tarY = direction[1];
    gState = (byte) direction[2];
  }
}
