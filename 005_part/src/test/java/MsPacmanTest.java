import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Test;

import stubs.p005.AppStore;
import testkit.Emulator;

/** The jobs of the maze game, played through MsPacman on the emulator's device. */
public class MsPacmanTest {

    private static final int LEFT_SOFT = -6;
    private static final int RIGHT_SOFT = -7;

    private MsPacman midlet;

    @After
    public void tearDown() {
        System.clearProperty("sensor.acceleration");
        stop();
    }

    /** Ends the running game loop, so that only the next start's loop uses SystemData. */
    private static void stop() {
        if (Emulator.current() instanceof GameCanvas) {
            canvas().stopped = true;
            Emulator.pause(100);
        }
    }

    /**
     * Starts with empty record stores. The previous start's MIDlet is destroyed on the way and
     * saves its settings into the new stores, so they are set back to their defaults first.
     */
    private void start() throws Exception {
        SystemData.highScore0 = SystemData.highScore1 = SystemData.highScore2 = 1000;
        SystemData.soundEnabled = false;
        SystemData.vibrationEnabled = true;
        midlet = (MsPacman) Emulator.start(MsPacman.class, "Internal-Version: 7.7.7");
    }

    /** The app store answers paid: only tests do this. */
    private void buyFullVersion() {
        midlet.appStore = new AppStore() {
            public boolean buy(String product) {
                return true;
            }
        };
        midlet.buyFullVersion();
    }

    private static GameCanvas canvas() {
        return (GameCanvas) Emulator.current();
    }

    private static GameSettings game() {
        return SystemData.gameSettings;
    }

    private static Maze maze() {
        return game().actors[0].maze;
    }

    private static void press(int gameAction) {
        key(Emulator.gameKey(gameAction));
    }

    /**
     * Presses a key and waits until the game loop has read it: the event queue has run past it,
     * then two ticks have passed, so that the next key comes in another tick.
     */
    private static void key(int code) {
        GameCanvas canvas = canvas();
        boolean[] delivered = {false};
        Emulator.key(code);
        if (!canvas.stopped) {
            Display.getDisplay(SystemData.midlet).callSerially(() -> delivered[0] = true);
        }
        Emulator.waitFor(() -> delivered[0] || canvas.stopped);
        long time = SystemData.currentTime;
        Emulator.waitFor(() -> SystemData.currentTime >= time + 100 || canvas.stopped);
    }

    private static boolean screenIs(Class<?> type) {
        return type.isInstance(canvas().currentScreen);
    }

    private static boolean shows(String text) {
        return Emulator.waitFor(() -> Emulator.screenText().contains(text));
    }

    /**
     * From the title screen into play; the game clock is put forward past the READY pause. The
     * ghosts then wait in the house, so that none meets the player unless a test sends it.
     */
    private static void playing() {
        assertTrue(shows("START GAME"));
        press(Canvas.FIRE);
        assertTrue(Emulator.waitFor(() -> screenIs(GameScreen.class) && game().state == 2));
        SystemData.currentTime += 4000;
        assertTrue(Emulator.waitFor(() -> game().state == 3));
        for (GhostAI ghost : game().actors) {
            ghost.ghostTimer = 1000000;
            ghost.x = 0;
            ghost.tarPosX = Maze.DOOR_X;
            ghost.tarPosY = Maze.HOUSE_Y;
        }
    }

    /** Puts ghost 0 on the player, heading the same way. */
    private static void ghostMeetsPlayer() {
        GhostAI ghost = game().actors[0];
        Player player = game().player;
        ghost.x = 1;
        ghost.tarPosX = player.x;
        ghost.tarPosY = player.y;
        ghost.gState = (byte) player.state;
        ghost.curX = Maze.dir[player.state][0];
        ghost.curY = Maze.dir[player.state][1];
    }

    @Test(timeout = 30000)
    public void titleStartsPlayWithThreeLivesOrFiveOnHardAndReady() throws Exception {
        start();
        assertTrue(shows("START GAME"));
        press(Canvas.FIRE);
        assertTrue(Emulator.waitFor(() -> screenIs(GameScreen.class)));
        GameScreen screen = (GameScreen) canvas().currentScreen;
        assertEquals(3, game().lives);
        assertTrue(screen.ready);
        assertTrue(Emulator.waitFor(() -> game().state == 3 && !screen.ready));
        assertTrue(shows("Menu\nPause"));

        stop();
        start();
        assertTrue(shows("START GAME"));
        press(Canvas.DOWN);
        press(Canvas.RIGHT);
        assertTrue(shows("DIFFICULTY  <HARD>"));
        press(Canvas.UP);
        press(Canvas.FIRE);
        assertTrue(Emulator.waitFor(() -> screenIs(GameScreen.class)));
        assertEquals(5, game().lives);
        SystemData.difficulty = 1;
    }

    @Test(timeout = 30000)
    public void leftAloneTheTitleShowsTheOneLifeDemoUntilFire() throws Exception {
        start();
        assertTrue(Emulator.waitFor(() -> screenIs(AttractScreen.class)));
        assertTrue(Emulator.waitFor(() -> screenIs(GameScreen.class) && game().state == 3));
        assertTrue(game().demo);
        assertEquals(1, game().lives);
        int x = game().player.x;
        assertTrue("the demo steers itself", Emulator.waitFor(() -> game().player.x != x));
        Emulator.pause(500);
        assertEquals("the demo has no trial clock to run out", 3, game().state);
        press(Canvas.FIRE);
        assertTrue(Emulator.waitFor(() -> screenIs(TitleScreen.class)));
    }

    @Test(timeout = 30000)
    public void thePlayerSteersEatsDotsAndGhostsAndLosesALife() throws Exception {
        start();
        playing();
        key('4');
        assertTrue(Emulator.waitFor(() -> game().player.x < 120 && game().score > 0));
        assertTrue(maze().dotsLeft < 312);
        key('6');
        assertTrue(Emulator.waitFor(() -> game().player.state == 2));

        // Tilted, the accelerometer steers, until the motion sensor is switched off.
        System.setProperty("sensor.acceleration", "150,0,0");
        assertTrue(Emulator.waitFor(() -> game().player.wanted == 0));
        System.setProperty("sensor.acceleration", "0,0,0");
        Emulator.pause(300);
        canvas().accelEnabled = false;
        key('6');
        System.setProperty("sensor.acceleration", "150,0,0");
        Emulator.pause(300);
        assertEquals(2, game().player.wanted);

        // An energizer makes the ghosts edible; eaten, a ghost goes home as eyes and comes out again.
        // put on the player's tile until it is eaten: the player may leave a tile read a moment before
        Player player = game().player;
        assertTrue(Emulator.waitFor(() -> {
            if (!game().actors[0].powerActive) {
                byte[] row = maze().dots[player.y >> 3];
                int column = (player.x >> 3) - 2;
                if (row[column] == 0) {
                    maze().dotsLeft++;
                }
                row[column] = 2;
            }
            return game().actors[0].powerActive;
        }));
        int score = game().score;
        ghostMeetsPlayer();
        assertTrue(Emulator.waitFor(() -> game().actors[0].recovering));
        assertEquals(0, player.mode);
        assertTrue(game().score >= score + 20);
        assertTrue(Emulator.waitFor(() -> !game().actors[0].recovering && game().actors[0].x == 1));

        // A ghost that is not frightened takes a life; play goes on from the start positions.
        Emulator.waitFor(() -> !game().actors[0].powerActive);
        ghostMeetsPlayer();
        assertTrue(Emulator.waitFor(() -> player.mode == 1));
        assertTrue(Emulator.waitFor(() -> game().lives == 2));
        assertTrue(Emulator.waitFor(() -> game().state == 3 && player.mode == 0));
    }

    @Test(timeout = 30000)
    public void theFruitComesAtSeventyAndHundredSeventyDotsIsEatenOrLeaves() throws Exception {
        start();
        playing();
        game().roundStat1 = 69;
        key('4');
        assertTrue(Emulator.waitFor(() -> game().fruitTimer != 0));
        assertEquals(7, game().fruitSprite);
        FruitAI fruit = game().bonus;
        int x = fruit.tarPosX;
        assertTrue("the fruit moves", Emulator.waitFor(() -> fruit.tarPosX != x));
        int score = game().score;
        fruit.tarPosX = game().player.x;
        fruit.tarPosY = game().player.y;
        assertTrue(Emulator.waitFor(() -> game().fruitTimer == 0));
        assertTrue(game().score >= score + 10);
        GameScreen screen = (GameScreen) canvas().currentScreen;
        assertTrue("the eaten score shows", screen.spareFlag);
        assertTrue(Emulator.waitFor(() -> !screen.spareFlag));

        // The next fruit, past its route and two tiles short of its exit, leaves there uneaten.
        game().roundStat1 = 169;
        key('6');
        assertTrue(Emulator.waitFor(() -> game().fruitTimer != 0));
        Field index = FruitAI.class.getDeclaredField("waypointIndex");
        Field route = FruitAI.class.getDeclaredField("waypoints");
        index.setAccessible(true);
        route.setAccessible(true);
        byte[] exit = ((byte[][]) route.get(fruit))[3];
        index.set(fruit, (byte) 3);
        fruit.tarPosX = ((exit[0] == 0 ? 2 : 30) << 3) + 4;
        fruit.tarPosY = (exit[1] << 3) + 4;
        fruit.gState = (byte) (exit[0] == 0 ? 0 : 2);
        fruit.curX = fruit.tarX = exit[0] == 0 ? -1 : 1;
        fruit.curY = fruit.tarY = 0;
        assertTrue(Emulator.waitFor(() -> game().fruitTimer == 0));
        assertEquals(exit[0], fruit.gx);
        assertTrue(game().roundFlag2);
    }

    @Test(timeout = 30000)
    public void pauseByKeyOrHidingShowsTheScoreAndTheMenuLeadsToOptionsHelpAndEndGame() throws Exception {
        start();
        buyFullVersion();
        playing();
        // Hidden (a call comes in), the game pauses and shows the score box when it is back.
        GameCanvas canvas = canvas();
        Display.getDisplay(midlet).setCurrent(new Form("call"));
        assertTrue(Emulator.waitFor(() -> game().paused));
        Display.getDisplay(midlet).setCurrent(canvas);
        assertTrue(shows("HIGH SCORE\n10000\n \nSCORE"));
        key(RIGHT_SOFT);
        assertTrue(Emulator.waitFor(() -> !game().paused));
        key(RIGHT_SOFT);
        assertTrue(Emulator.waitFor(() -> game().paused && Emulator.screenText().contains("SCORE")));
        key(RIGHT_SOFT);
        assertTrue(Emulator.waitFor(() -> !game().paused));

        key(LEFT_SOFT);
        assertTrue(shows("PAUSED\nRESUME\nOPTIONS\nHELP\nEND GAME"));
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        assertTrue(shows("SOUND  [*]    <OFF>"));
        press(Canvas.FIRE);
        assertTrue(SystemData.soundEnabled);
        assertTrue(shows("SOUND  [*]     <ON>"));
        key('#');
        assertFalse(SystemData.vibrationEnabled);
        assertTrue(shows("VIBRATION [#] <OFF>"));
        press(Canvas.DOWN);
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        assertFalse(canvas().accelEnabled);
        key(RIGHT_SOFT);

        press(Canvas.DOWN);
        press(Canvas.FIRE);
        assertTrue(shows("INTRO\nGOAL\nRULES\nCONTROLS\nHINTS & TIPS\nABOUT"));
        for (int i = 0; i < 5; i++) {
            press(Canvas.DOWN);
        }
        press(Canvas.FIRE);
        assertTrue(shows("ABOUT\nMaze arcade game.\n\n7.7.7"));
        key(RIGHT_SOFT);
        key(RIGHT_SOFT);
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        assertTrue(shows("END CURRENT GAME?"));
        key(LEFT_SOFT);
        assertTrue(Emulator.waitFor(() -> screenIs(TitleScreen.class)));
    }

    @Test(timeout = 60000)
    public void gameOverSavesTheHighScoreAndOffersThreeContinuesAndSettingsPersist() throws Exception {
        start();
        buyFullVersion();
        playing();
        key('*');
        assertTrue(SystemData.soundEnabled);
        game().lives = 1;
        game().score = 4321;
        ghostMeetsPlayer();
        assertTrue(shows("CONTINUE GAME? 3 REMAINING."));
        // The player may eat a dot before the ghost reaches it.
        int best = SystemData.highScore1;
        assertEquals(game().score, best);
        assertTrue(best >= 4321);
        key(LEFT_SOFT);
        assertTrue(Emulator.waitFor(() -> screenIs(GameScreen.class) && game().state == 3));
        assertTrue(game().score < 4321);

        // With the three continues used, game over returns to the title.
        SystemData.continuesUsed = 3;
        game().lives = 1;
        ghostMeetsPlayer();
        assertTrue(Emulator.waitFor(() -> screenIs(TitleScreen.class)));
        assertEquals(0, SystemData.continuesUsed);

        // The best score and the settings come back after an exit and a restart.
        GameCanvas canvas = canvas();
        press(Canvas.UP);
        press(Canvas.FIRE);
        assertTrue(Emulator.waitFor(() -> canvas.stopped));
        SystemData.highScore1 = 0;
        SystemData.soundEnabled = false;
        Emulator.restart(MsPacman.class);
        assertEquals(best, SystemData.highScore1);
        assertTrue(SystemData.soundEnabled);
        assertTrue(shows("HIGH SCORE " + best + "0"));
    }

    @Test(timeout = 40000)
    public void aClearedMazeLeadsToTheNextLevelThroughAnIntermission() throws Exception {
        start();
        buyFullVersion();
        playing();
        game().setLevel((short) 1);
        clearMaze();
        assertTrue(Emulator.waitFor(() -> screenIs(CoffeebreakScreen.class)));
        press(Canvas.FIRE);
        assertTrue(Emulator.waitFor(() -> screenIs(GameScreen.class) && game().state == 3));
        assertEquals(2, game().level);
        assertTrue(maze().dotsLeft > 300);
    }

    @Test(timeout = 30000)
    public void theTrialEndsAfterThirtySecondsWithTheBuyDialogThatStaysUnpaid() throws Exception {
        start();
        playing();
        assertTrue(SystemData.trialMode);
        assertTrue(game().timeLeft <= 30000 && game().timeLeft > 20000);
        key(LEFT_SOFT);
        assertTrue(shows("PAUSED\nBuy Ms. PAC-MAN\nRESUME"));
        press(Canvas.FIRE);
        assertTrue(SystemData.trialMode);
        key(RIGHT_SOFT);
        game().timeLeft = 100;
        assertTrue(shows("Your time is up! Press the BUY button"));
        key(LEFT_SOFT);
        assertTrue(SystemData.trialMode);
        key(RIGHT_SOFT);
        assertTrue(Emulator.waitFor(() -> screenIs(TitleScreen.class)));

        // A maze cleared in the trial ends it too, with the time it took.
        playing();
        clearMaze();
        assertTrue(shows("Clear time: "));
        assertTrue(SystemData.trialMode);
    }

    private static void clearMaze() {
        for (int row = 0; row < 31; row++) {
            for (int column = 0; column < 28; column++) {
                maze().dots[row][column] = 0;
            }
        }
        maze().dotsLeft = 0;
    }
}
