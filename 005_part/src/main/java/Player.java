/**
 * The player: moves through the maze in maze pixels (see Maze), turns at tile centres to the
 * direction last asked for by the keys (or by the demo's own choice), and can turn back at once.
 */
public class Player {
  private final Maze maze;
  /** 0 playing, 1 dying. */
  public int mode;
  public int x;
  public int y;
  /** Direction as an index into Maze.dir, and the one asked for. */
  public int state;
  public int wanted;
  public boolean stopped;
  /** Time left of the dying animation, ms. */
  public int timer;
  public int moveTimer;
  public int frame;

  public Player(Maze maze) {
    this.maze = maze;
  }

  public void reset() {
    x = Maze.DOOR_X;
    y = Maze.PLAYER_Y;
    state = wanted = 0;
    stopped = false;
    mode = 0;
    timer = 0;
    moveTimer = 0;
  }

  /** Takes the direction asked for by the held or just pressed keys: arrows or 2, 4, 6, 8. */
  public void steer(int keys) {
    if ((keys & 0x401) != 0) {
      wanted = 1;
    } else if ((keys & 0x10002) != 0) {
      wanted = 3;
    } else if ((keys & 0x1004) != 0) {
      wanted = 0;
    } else if ((keys & 0x4008) != 0) {
      wanted = 2;
    }
  }

  /** One pixel of movement. */
  public void step() {
    if (wanted == ((state + 2) & 3)) {
      state = wanted;
      stopped = false;
    }
    if ((x & 7) == 4 && (y & 7) == 4) {
      int column = (x >> 3) - 2;
      int row = y >> 3;
      if (maze.isOpen(column + Maze.dir[wanted][0], row + Maze.dir[wanted][1])) {
        state = wanted;
      }
      stopped = !maze.isOpen(column + Maze.dir[state][0], row + Maze.dir[state][1]);
      if (stopped) {
        return;
      }
    }
    x += Maze.dir[state][0];
    y += Maze.dir[state][1];
    if (x < 0) {
      x += Maze.WRAP;
    } else if (x >= Maze.WRAP) {
      x -= Maze.WRAP;
    }
    frame = (frame + 1) % 9;
  }
}
