/*
 * Moves and draws a bonus item that crosses the maze along a short waypoint path, reusing the
 * position and direction fields of GhostAI. trySpawn decides when an item appears, picks its kind
 * from fruitData, its entry side and row, and a random exit waypoint, and sets fruitTimer nonzero
 * to mark it active. updateTarget then advances through the four waypoints on exact tile matches
 * and, after the last one, clears fruitTimer and queues event 16; steerToTarget asks the maze for
 * the step toward the current waypoint. drawFruit draws the sprite bobbing with awayState, which
 * updateAnimTimer flips every 150 ms, and drawEatenScore and eatFruit show and erase the score
 * once the item is gone.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class FruitAI extends GhostAI {
  private byte waypointIndex = 0;
  private int animTimer;
  /**
   * Tile pairs visited in order; the first three are fixed, and entry 3 is rewritten on every
   * spawn with a random exit side and row.
   */
  private final byte[][] waypoints = {{11, 18}, {20, 12}, {11, 18}, {0, 0}};
  /**
   * Each row holds a sprite image index, the starting fruitTimer and the fruitScore value, which
   * eatFruit also uses as an image index.
   */
  public final int[][] fruitData = {{7, 6, 12}, {55, 7, 15}, {34, 8, 17}, {53, 9, 19}, {0, 10, 13}, {40, 11, 16}, {1, 12, 18}};

  public FruitAI(byte position, Maze maze) {
    super(position, maze);
  }

  public void reset() {
    ghostTimer = 0;
    tarPosX = maze.screen.settings.fruitLevels[0][0][0];
    tarPosY = maze.screen.settings.fruitLevels[0][0][2];

    // Example: a tarPosX of 32 gives startX (32 - 30) << 3 = 16.
    startX = (tarPosX - 30) << 3;
    startY = (tarPosY - 32) << 3;

    gx = startX;
    gy = startY;
    prevState = 2;
    gState = 2;

    animTimer = 0;

    curX = Maze.dir[gState][0];
    curY = Maze.dir[gState][1];
    tarX = curX;
    tarY = curY;
  }

  public void clearState() {
    ghostTimer = 0;
    number = 0;
    xPos = 0;
    yPos = 0;
    dblTileX = 0;
    dblTileY = 0;
    moveTimer = 0;
    ghostTimer = 0;

    powerActive = false;
    recovering = false;
  }

  public void updateTarget() {
    // Only an exact match on both coordinates counts as reaching a waypoint.
    if(gx == waypoints[waypointIndex][0] && gy == waypoints[waypointIndex][1]) {
      // Indices run 0 to 3; after the fourth waypoint the path restarts and fruitTimer returns to
      // 0, which lets trySpawn fire again.
      if(waypointIndex < 3) {
        waypointIndex++;
      } else {
        waypointIndex = 0;

        maze.screen.settings.fruitTimer = 0;
        maze.screen.queueEvent(16, false, null);
      }
    }

    // The item moves only when flags has at least one bit of this mask set; otherwise it holds its
    // position this frame.
    if((maze.screen.settings.flags & 0x22222222) == 0) {
      return;
    } // end of if

    move();
  }

  public void steerToTarget() {
    // The returned array holds the x step, the y step and the new direction state.
    int[] direction = maze.calDirection(gx, gy, gState, waypoints[waypointIndex][0], waypoints[waypointIndex][1]);
    tarX = direction[0];
    tarY = direction[1];
    gState = (byte)direction[2];
  }

  /**
   * A fruit spawns only while the player is in play (mode 0) and none is active, and at most once
   * for each of the dot counts (roundStat1) 70 and 170 while its flag stays set.
   */
  public void trySpawn() {
    if(maze.screen.settings.player.mode != 0) {
      return;
    }

    if(maze.screen.settings.fruitTimer != 0) {
      return;
    }

    boolean spawn = false;

    if(maze.screen.settings.roundStat1 == 70) {
      // The flag stops the same count from spawning again on later frames while it stays at 70.
      if(!maze.screen.settings.roundFlag1) {
        maze.screen.settings.roundFlag1 = true;

        spawn = true;
      }
    } else if(maze.screen.settings.roundStat1 == 170) {
      if(!maze.screen.settings.roundFlag2) {
        maze.screen.settings.roundFlag2 = true;
        spawn = true;
      }
    }

    if(!spawn) {
      return;
    }

    byte side = 0;
    waypointIndex = 0;

    int level = maze.screen.settings.level;
    int random = 0;

    Random randomGenarator = new Random();

    // Levels 0 to 6 pick the row of fruitData that matches the level; higher levels pick one of
    // the 7 at random.
    if(level < 7) {
      random = level;
    } else {
      random = Math.abs(randomGenarator.nextInt()) % 7;
    }

    // Masking with 1 yields 0 or 1, choosing one of two rows from fruitLevels for the current
    // maze.
    byte path = (byte)(Math.abs(randomGenarator.nextInt()) & 0x1);
    side = (byte)(Math.abs(randomGenarator.nextInt()) & 0x1);

    // Side 0 enters at tile x 2 in direction state 2; side 1 enters at x 31 in state 0.
    if(side == 0) {
      gx = 2;
      tarPosX = 16;
      prevState = 2;
      gState = 2;
    } else {
      gx = 31;
      tarPosX = 252;
      prevState = 0;
      gState = 0;
    }

    gy = maze.screen.settings.fruitLevels[maze.screen.settings.mazeNumber][path][2];

    curX = Maze.dir[gState][0];
    tarX = curX;
    curY = Maze.dir[gState][1];
    tarY = curY;

    // The centre of row gy. For example, gy 8 gives (8 << 3) + 4 = 68.
    tarPosY = (gy << 3) + 4;

    // The exit row and side are drawn independently of the entry.
    byte exitPath = (byte)(Math.abs(randomGenarator.nextInt()) & 0x1);

    side = (byte)(Math.abs(randomGenarator.nextInt()) & 0x1);

    if(side == 0) {
      waypoints[3][0] = 0;
    } else {
      waypoints[3][0] = 32;
    }

    waypoints[3][1] = maze.screen.settings.fruitLevels[maze.screen.settings.mazeNumber][exitPath][2];
    maze.screen.settings.fruitSprite = fruitData[random][0];
    // A nonzero fruitTimer marks the item active and blocks any further spawn.
    maze.screen.settings.fruitTimer = fruitData[random][1];
    maze.screen.settings.fruitScore = fruitData[random][2];
  }

  public void updateAnimTimer() {
    // frameMillis is the per-frame step set by the canvas loop, so the flip happens every third 50
    // ms frame.
    animTimer -= SystemData.frameMillis;

    if(animTimer <= 0) {
      animTimer = 150;

      awayState ^= 1;
    }
  }

  public void drawFruit(Graphics graphics) {
    int[] pos = maze.tileToPixel(tarPosX, tarPosY);
    int clipped = 0;
    int clipX = 0;
    int slack = 0;

    // A 12-pixel sprite gives slack 4: it is drawn 2 pixels up when awayState is 0 and 2 pixels
    // down when it is 1.
    slack = 16 - maze.screen.settings.images[maze.screen.settings.fruitSprite].getHeight();
    pos[1] = pos[1] - (slack >> 1);
    pos[1] = pos[1] + slack * awayState;

    // drawX and drawY are the corner of the 15 by 15 box that drawBounds later repaints.
    drawX = pos[0] - 7;
    drawY = pos[1] - 7;

    clipped = 0;
    clipX = drawX;

    // clip the sprite at the maze's left and right edges
    if(drawX < 8) {
      // Example: drawX 3 gives clipped 5, so the clip starts at x 8 and is 10 pixels wide.
      clipped = 8 - drawX;
      clipX = 8;
    } else if(drawX > 217) {
      // For example, drawX 220 gives clipped = 3, so the clip is 12 pixels wide and ends at x 232.
      clipped = 15 - (232 - drawX);
    }

    graphics.setClip(clipX, drawY, 15 - clipped, 15);
    // The image is centred on pos[1] vertically, while the clip box starts at drawY.
    graphics.drawImage(maze.screen.settings.images[maze.screen.settings.fruitSprite], drawX, pos[1], Graphics.VCENTER | Graphics.LEFT);
  }

  public void drawBounds(Graphics graphics) {
    // Repaints the box left by the last drawFruit call, so it relies on drawX and drawY from that
    // call.
    maze.repaintRegion(graphics, drawX, drawY, 15, 15);
  }

  public void drawEatenScore(Graphics graphics) {
    if(maze.screen.settings.fruitTimer != 0) {
      return;
    }

    // The score is shown only after the fruit is gone and while spareFlag is still set.
    if(!maze.screen.spareFlag) {
      return;
    }

    int[] pos = maze.tileToPixel(tarPosX, tarPosY);

    maze.paintValue(graphics, maze.screen.settings.fruitScore, pos[0], pos[1]);
  }

  public void eatFruit(Graphics graphics) {
    int width = maze.screen.settings.images[maze.screen.settings.fruitScore].getWidth();
    int height = maze.screen.settings.images[maze.screen.settings.fruitScore].getHeight();

    // The erased area is sized from the score image, since fruitScore is an image index.
    maze.eraseTile(tarPosX, tarPosY, width, height);

    // Clearing spareFlag stops drawEatenScore from drawing the score again.
    maze.screen.spareFlag = false;

    maze.screen.queueEvent(0, true, null);
  }
}
