/*
 * Runs one play session as a per-tick state machine keyed on settings.state, with two supporting
 * queues: timed Task objects that fire small commands, and byte paint events that paintScreen
 * drains in order. update advances the state, runs due tasks, and routes keys to onKey while a
 * menu or dialog is open. Most game actions only queue events, and the next paintScreen call does
 * the drawing, so drawing follows queue order rather than the moment the state changed. showScreen
 * builds the overlay screens and currentScreen identifies them. Level loading runs on its own
 * thread through run, while update holds in state 36 and paintScreen blanks the field.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen implements BasicScreen, Runnable {

    /**
     * Values stored in currentScreen. Only GS_MENU_MAIN means no overlay: showScreen clears both
     * menu and dialog for it, and onKey handles in-game soft keys under it.
     */
    private static final int GS_MENU_MAIN = -1;
    private static final int GS_MENU_OPTIONS = 23;
    private static final int GS_MENU_HELP = 25;
    private static final int GS_MENU_HELPSEL = 26;
    private static final int GS_MENU_PAUSE = 27;
    private static final int GS_MENU_ENDGAME = 31;
    private static final int GS_CONTINUE = 32;
    private static final int GS_BUYFULL = 38;

    private MsPacman midlet;
    private GameCanvas canvas;
    /**
     * At most one of menu and dialog is set at a time, because every showScreen branch that sets
     * one clears the other. While either is set and the state is below 38, update does nothing but
     * forward keys.
     */
    public MenuOverlay menu;
    private TextBox helpBox;
    public TextBox dialog;
    /**
     * Built by paintScoreBox on first need, then reused. update drops it on the first unpaused
     * tick, so the next pause rebuilds it with current scores.
     */
    private TextBox scoreBox;
    /**
     * Reset to zero after each menu move. Its post-increment only takes part in the held-key test
     * in onKey.
     */
    private int keyRepeat;
    /**
     * Menu selection saved when showScreen leaves a menu, so a later showScreen call with refocus
     * can restore it on the screen being returned to.
     */
    private int lastMenuIdx;
    /**
     * Starts at -1, which is GS_MENU_MAIN, so onKey treats a fresh session as plain play with no
     * overlay.
     */
    private int currentScreen = -1;
    private int overlayScroll = 0;
    /**
     * True only while showScreen rebuilds menu or dialog; paintScreen skips painting overlays
     * during that window.
     */
    private boolean screenChanging = false;
    /**
     * When set, the next play-state tick queues a full field redraw. paintScreen clears it
     * whenever it paints a paused or overlay frame.
     */
    private boolean restartPending = false;

    private Maze maze;
    public GameSettings settings;

    public int[] spriteIdsA = {43, 44, 42, 43, 41};

    public int[] spriteIdsB = {51, 52, 50, 51, 49};

    private int[] colors = {16693399, 4373949, 15181122, 2171334, 15189702, 0};

    // Events queued to redraw the whole play field
    private final byte[] allowedMenuKeys = {0, 2, 1, 3, 4, 5, 10, 19, 29};

    /**
     * Tracks whether the sprite queued by paint event 9 is on screen. refreshCommands redraws it
     * instead of the actors while set, and task command 5 erases it and clears the flag.
     */
    public boolean ready = false;
    /**
     * Tracks whether sprite 59, drawn by event 8, is showing. Commands 3 and 4 set and clear it,
     * and refreshCommands redraws the sprite while it is set.
     */
    public boolean pauseHint = false;
    public boolean spareFlag = false;

    /**
     * Static text that opens the trial end dialog; GS_BUYFULL appends the purchase prompt to it.
     * Each path into state 38 sets it first.
     */
    private static String endMessage = "";

    // End screen chase animation
    private int leaderX = 0;
    /**
     * Kept exactly 45 pixels behind leaderX. Whichever of the two is moving, update recomputes the
     * other from it.
     */
    private int trailX = 0;
    /**
     * Cycles 0 to 9. paintScreen takes it modulo 2 for the trailing sprites and modulo 3 for the
     * leader to choose strip frames.
     */
    private int animFrame = 0;
    /**
     * Flips to true once trailX passes 327 and back to false once leaderX drops below -15, so the
     * chase runs right, then left, and repeats.
     */
    private boolean chaseReversed = false;

    /**
     * Height of the digit strip (image 57), cached once the images exist. paintTimer uses it for
     * its black backing box.
     */
    private int digitHeight = 0;
    /**
     * Width of the timer's backing box: three 8-pixel digit cells plus the width of "." in font 0,
     * so a shorter new reading fully covers the old one.
     */
    private int lastScoreLabelWidth = 0;
    /**
     * Horizontal gap left for the decimal point between the units digit and the tenths digit of
     * the timer.
     */
    private int dotWidth = GameFont.stringWidth(-1, ".");
    private Font timerFont = GameFont.getFont(-1);

    /**
     * Static flag set only while nextLevel runs with GameCanvas.fontState below zero; it gates
     * that method's onIdle calls.
     */
    public static boolean progressing = false;

    /**
     * Set by startGame and consumed on the first unpaused tick of update, which plays sound 7
     * once.
     */
    public boolean startSoundPending = false;

    /**
     * Takes its GameSettings from SystemData.gameSettings and registers itself as
     * SystemData.gameScreen. startMode 9 starts a demo round, startMode 13 starts no round and no
     * game, and any other value starts a normal round followed by startGame.
     */
    public GameScreen(GameCanvas gc, int startMode) {
        try {
            canvas = gc;
            midlet = SystemData.midlet;

            // canvas.onIdle receives a rising sequence through construction: 0 here, values from
            // startRound along the way, and 100 at the end.
            canvas.onIdle(0);

            settings = SystemData.gameSettings;
            SystemData.gameScreen = this;

            maze = new Maze(this, 20);

            // Images are loaded only when settings carries none, so a GameSettings that already
            // holds images skips the resource load.
            if (settings.images == null) {
                SystemData.openResources(2);
                settings.images = SystemData.loadImages(40);
            }

            maze.setup(10);

            // Demo rounds always get one life. A normal game gets five lives at difficulty 2 and
            // three at any other difficulty.
            if (startMode == 9) {
                settings.demo = true;
                settings.lives = 1;
                startRound(100 - GameCanvas.fontState);
            } else if (startMode != 13) {
                settings.demo = false;

                if (settings.demo) {
                    settings.lives = 1;
                } else if (SystemData.difficulty == 2) {
                    settings.lives = 5;
                } else {
                    settings.lives = 3;
                }
                startRound(100 - GameCanvas.fontState);
            }

            // Both prepends go to index 0, so 12 ends up ahead of 0, and both sit ahead of
            // whatever startRound appended. The first paint therefore clears the screen, draws the
            // maze, plays back startRound's events, then draws the HUD events queued below.
            queueEvent(0, true, null);
            queueEvent(12, true, null);
            queueEvent(2, false, null);
            queueEvent(1, false, null);
            queueEvent(3, false, null);
            queueEvent(4, false, null);
            queueEvent(5, false, null);
            queueEvent(10, false, null);
            queueEvent(19, false, null);
            queueEvent(29, false, null);

            // Runs after the round setup because both digit metrics need settings.images, which
            // may only have been loaded a few lines earlier.
            digitHeight = settings.images[57].getHeight();

            // 24 is three 8-pixel digit cells: tens, units and tenths.
            lastScoreLabelWidth = 24 + GameFont.stringWidth(0, ".");

            canvas.onIdle(100);

            // Neither demo mode nor startMode 13 starts the trial clock or the opening task
            // schedule.
            if (startMode != 13 && !settings.demo) {
                startGame();
            }

        } catch (Exception x) {
        }
    }

    /**
     * Thread body started from update in state 32. Exceptions are dropped, and state 36 holds the
     * game until nextLevel sets state 33.
     */
    public void run() {
        try {
            nextLevel();
        } catch (Exception x) {
        }
    }

    /**
     * Tasks share settings.tasks with update, which scans the list each unpaused tick and removes
     * each task once it fires.
     */
    public final void addTask(Task task) {
        settings.tasks.addElement(task);
    }

    // Runs the command of a task that has become due
    private final void runCommand(int event) {
        // Each case either bumps settings.state or queues paint events and adjusts the flags that
        // refreshCommands reads. Command 0 is the general "wait is over" signal: the states that
        // schedule Task(0, ...) are the ones that wait for it.
        switch (event) {
        case 0:
            settings.state++;
            break;

        case 1:
            // Resetting fruitTimer and queueing event 16 sends the fruit through
            // settings.bonus.eatFruit on the next paint.
            settings.fruitTimer = 0;
            queueEvent(16, false, null);
            break;

        case 2:
            queueEvent(17, false, null);
            break;

        case 3:
            // pauseHint records that sprite 59 is now showing, so a later full redraw from
            // refreshCommands puts it back.
            queueEvent(8, false, null);
            pauseHint = true;
            break;

        case 4:
            // Event 14 erases sprite 59 by repainting the maze region under it. The soft keys then
            // switch to Back in a demo and to Menu/Pause otherwise.
            queueEvent(14, false, null);
            pauseHint = false;
            if (settings.demo) {
                canvas.setSoftLabels(null, "Back");
                break;
            }
            canvas.setSoftLabels("Menu", "Pause");
            break;

        case 5:
            // Event 15 repaints the maze under sprite 58. Clearing ready lets refreshCommands draw
            // the actors again instead of that sprite.
            queueEvent(15, false, null);
            ready = false;
            break;

        case 7:
            // Clearing the flag before event 10 drops the extra icon that paintLives adds while
            // extraLifePending is set.
            settings.extraLifePending = false;
            queueEvent(10, false, null);
            break;

        case 8:
            queueEvent(23, false, null);
            queueEvent(24, false, null);
            break;

        case 9:
            settings.tickCount++;
            break;

        default:
            break;
        }
    }

    /**
     * A tick is skipped entirely while SystemData.paused is set. Tasks run before the state
     * switch, so a command 0 that fires here is acted on in the same tick.
     */
    public void update() {
        try {
            if (SystemData.paused) {
                return;
            }

            // Any open overlay below the end screen freezes play: no tasks run, no trial time is
            // charged, and keys go to onKey.
            if (settings.state < 38 && (menu != null || dialog != null)) {
                SystemData.sound.stop();
                onKey(SystemData.keysPressed);
                return;
            }

            // A paused game still reaches the soft-key check at the end, which is how the Resume
            // key is seen.
            if (settings.paused) {
                SystemData.sound.stop();
            } else {

                if (startSoundPending) {
                    SystemData.sound.play(7);
                    startSoundPending = false;
                }

                if (scoreBox != null) {
                    scoreBox = null;
                }

                // removeElementAt(i--) steps the index back after a removal. Without that, the
                // element shifted into slot i would be skipped this tick.
                for (int i = 0; i < settings.tasks.size(); i++) {
                    Task task = (Task) settings.tasks.elementAt(i);

                    if (task.isDue(SystemData.currentTime)) {
                        runCommand(task.getCommand());
                        settings.tasks.removeElementAt(i--);
                    }
                }

                switch (settings.state) {
                case 3: {
                        // When restartPending is set, the field is redrawn in full: clear, maze,
                        // every refreshCommands event, then the dots (19) when the maze is active,
                        // otherwise event 27.
                        if (restartPending) {
                            restartPending = false;

                            queueEvent(12, true, null);
                            queueEvent(0, false, null);

                            refreshCommands();

                            queueEvent(maze.active ? 19 : 27, false, null);
                        }

                        // Event 11 is queued on every demo tick, which draws sprite 56 over the
                        // running demo.
                        if (settings.demo) {
                            queueEvent(11, false, null);
                        }

                        maze.update();

                        // The demo has no trial clock: startGame, which sets it, runs only for a real game.
                        if (SystemData.trialMode && !settings.demo) {
                            // While player.mode is 1 the trial clock is stopped: lastTick is
                            // zeroed and nothing is deducted.
                            if (settings.player.mode == 1) {
                                settings.lastTick = 0L;
                            } else {
                                settings.now = System.currentTimeMillis();

                                // A gap over 500 ms since the last tick is not charged. For
                                // example, lastTick 10000 and now 10100 deducts 100, but now 11000
                                // zeroes lastTick, and the branch below only restarts the clock.
                                // pause and the MAIN menu key also zero lastTick for the same
                                // reason.
                                if (settings.now - settings.lastTick > 500L) {
                                    settings.lastTick = 0L;
                                }

                                if (settings.lastTick == 0L) {
                                    settings.lastTick = System.currentTimeMillis();
                                } else {
                                    settings.timeLeft -= settings.now - settings.lastTick;
                                    settings.lastTick = settings.now;
                                }

                                // Event 29 repaints the timer every play tick, so the shown tenths
                                // follow timeLeft.
                                queueEvent(29, false, null);

                                // On expiry the clock is pinned at zero and the state moves to 37.
                                // The Task(0, 2000) then bumps it to 38, whose tick opens the
                                // purchase dialog using endMessage.
                                if (settings.timeLeft <= 0L) {
                                    SystemData.sound.stop();

                                    settings.timeLeft = 0L;

                                    queueEvent(11, false, null);

                                    settings.state = 37;
                                    addTask(new Task(0, 2000));
                                    endMessage = "Your time is up!";
                                }
                            }
                        }
                        break;
                    }

                case 4: {
                        // State 4 is handled in onRoundEnd, which either restarts the round or
                        // advances toward state 6.
                        onRoundEnd();
                        break;
                    }

                case 6: {
                        // The dialog is built before continuesUsed is incremented, so the first
                        // offer reads "3 REMAINING" and the third reads "1". Once the dialog is
                        // open, the overlay check above keeps this case from running again. After
                        // three continues the next game over returns to the start screen and
                        // resets the count.
                        if (!SystemData.trialMode) {
                            if (SystemData.continuesUsed < 3) {
                                showScreen(GS_CONTINUE, false);
                                SystemData.continuesUsed++;
                                break;
                            }
                            canvas.setPendingScreen(0, 7);
                            SystemData.continuesUsed = 0;
                            break;
                        }
                        // Trial sessions skip the continue offer and go straight to the end
                        // screen.
                        settings.state = 38;
                        endMessage = "Game Over!";
                        break;
                    }

                case 9:
                case 33: {
                        // State 9 comes from a new round, a demo or a lost life; state 33 comes
                        // from nextLevel. restartGame advances either by one and schedules command
                        // 0 to end the wait that follows.
                        restartGame();
                        break;
                    }

                case 11:
                case 35: {
                        // The waits after restartGame (10 and 34) both end here, back in play
                        // state 3.
                        settings.state = 3;
                        break;
                    }

                case 12: {
                        // finishIntro moves 12 to 13 and schedules command 0. While waiting in 13,
                        // every tick stops the sound.
                        finishIntro();
                        break;
                    }

                case 13: {
                        SystemData.sound.stop();
                        break;
                    }

                case 14: {
                        // States 14 to 29 form a chain. Each even state queues a maze.paintFlash
                        // step (resetPositions) or a maze.paintFade step (startLifeLost) and moves
                        // to the odd state after it, where command 0 ends the wait. So 14, 18, 22
                        // and 26 flash, 16, 20, 24 and 28 fade, and 30 comes after the last wait.
                        canvas.clearSoftLabels();
                        resetPositions();
                        break;
                    }

                case 16:
                case 20:
                case 24:
                case 28: {
                        startLifeLost();
                        break;
                    }

                case 18:
                case 22:
                case 26: {
                        resetPositions();
                        break;
                    }

                case 30: {
                        // showResult decides between the next level (state 32), an intermission
                        // screen, or the trial end screen.
                        showResult();
                        break;
                    }

                case 32: {
                        // Moving to 36 before the thread starts makes the next tick hit the return
                        // below, so the loader is started only once.
                        settings.state = 36;
                        (new Thread(this)).start();
                        break;
                    }

                case 36: {
                        // Returning here also skips the soft-key check at the end, so no input is
                        // read while nextLevel loads.
                        return;
                    }

                case 38: {
                        // The dialog is created only once; the state moves to 39 and then falls
                        // through, so the chase animates from the same tick.
                        showScreen(GS_BUYFULL, false);
                        settings.state++;
                    }
                // fall through
                case 39: {
                        // The turn points are trailX above 327 going right and leaderX below -15
                        // going left. Starting from 0/0, the first tick gives leaderX 4 and trailX
                        // -41.
                        if (trailX - 72 > 255) {
                            chaseReversed = true;
                        } else if (leaderX < -15) {
                            chaseReversed = false;
                        }

                        // The pair moves 4 pixels per tick, and whichever is not moved is
                        // recomputed so the 45-pixel spacing stays exact.
                        int step = 4;

                        if (chaseReversed) {
                            animFrame++;
                            trailX -= step;
                            leaderX = trailX + 45;
                        } else {
                            animFrame++;
                            leaderX += step;
                            trailX = leaderX - 45;
                        }

                        // animFrame stays within 0 to 9, so its modulo-2 and modulo-3 values in
                        // paintScreen stay in range.
                        animFrame %= 10;
                        break;
                    }

                default:
                    break;
                }
            }

            // Outside overlays, keys reach onKey only while the canvas shows soft labels.
            if (canvas.hasSoftLabels()) {
                onKey(SystemData.keysPressed);
            }

        } catch (Exception x) {
        }
    }

    /**
     * Does nothing while fontState is zero or more, or while any overlay or the score box is up.
     * Otherwise it silences and releases the sound. For a non-demo game before the end screen it
     * then marks the game paused, queues event 18 so the next paint shows the score box, and
     * zeroes lastTick so paused time is not charged.
     */
    private final void pause() {
        try {
            if (GameCanvas.fontState >= 0 || menu != null || dialog != null || scoreBox != null) {
                return;
            }

            try {
                SystemData.sound.stop();
                SystemData.sound.release();
            } catch (Exception x) {
            }

            if (!settings.demo && settings.state < 38) {
                settings.paused = true;

                canvas.setSoftLabels(null, "Resume");

                queueEvent(18, false, null);

                settings.lastTick = 0L;
            }
        } catch (Throwable t) {
        }
    }

    public void onPause() {
        pause();
    }

    /**
     * After a resume, the screen is cleared and the whole field is queued again. Non-demo games
     * also get event 18 so the score box reappears if still paused; the Resume label is restored
     * only when the cached scoreBox exists.
     */
    public void onResume() {
        try {
            if (GameCanvas.fontState >= 0) {
                return;
            }

            queueEvent(12, true, null);

            refreshCommands();

            if (!settings.demo) {
                if (scoreBox != null) {
                    canvas.setSoftLabels(null, "Resume");
                }
                queueEvent(18, false, null);
            }
        } catch (Throwable t) {
        }
    }

    /**
     * The new overlay is built, and menu, dialog and the soft labels are set to match the
     * requested screen. refocus restores the menu row saved when the previous screen was left. For
     * example: pause menu on OPTIONS (row 2), open options, then Back calls
     * showScreen(GS_MENU_PAUSE, true), which reads 2 before overwriting lastMenuIdx and reselects
     * row 2.
     */
    public void showScreen(int screen, boolean refocus) {
        screenChanging = true;
        try {
            // Read before the next block overwrites lastMenuIdx with the selection of the menu
            // being left.
            int prevSelection = this.lastMenuIdx;

            // Closing an overlay prepends a screen clear and requeues the field, so nothing of the
            // old box is left under the new one.
            if (menu != null || dialog != null) {
                queueEvent(12, true, null);

                refreshCommands();

                if (menu != null) {
                    this.lastMenuIdx = menu.getSelected();
                }
            }

            this.currentScreen = screen;

            switch (screen) {
            case GS_MENU_MAIN: {
                    this.menu = null;
                    this.dialog = null;
                    // Closing every overlay returns the soft keys to in-game labels: Back alone in
                    // a demo, Menu/Pause otherwise.
                    if (settings.demo) {
                        canvas.setSoftLabels(null, "Back");
                        break;
                    }
                    canvas.setSoftLabels("Menu", "Pause");
                    break;
                }

            case GS_MENU_OPTIONS: {
                    String[] onOffEx = {
                        "SOUND  [*]    <OFF>",
                        "VIBRATION [#] <OFF>",
                        "MOTION SENSOR <OFF>"
                    };

                    int[] save = {2, 29, 23};

                    String[] soundLabels = {
                        "SOUND  [*]     <ON>",
                        "SOUND  [*]    <OFF>"
                    };

                    String[] vibrationLabels = {
                        "VIBRATION [#]  <ON>",
                        "VIBRATION [#] <OFF>"
                    };

                    String[] motionLabels = {
                        "MOTION SENSOR  <ON>",
                        "MOTION SENSOR <OFF>"
                    };

                    // Each option row takes a two-label set where value 0 shows ON and value 1
                    // shows OFF. Sound and vibration start at ON and are flipped to OFF below when
                    // disabled. The motion row starts from canvas.accelEnabled.
                    this.menu = new MenuOverlay("OPTIONS", onOffEx, save, 6);
                    this.menu.setOptions(0, soundLabels, 0);
                    this.menu.setOptions(1, vibrationLabels, 0);
                    this.menu.setOptions(2, motionLabels, canvas.accelEnabled ? 0 : 1);

                    this.dialog = null;

                    if (!SystemData.soundEnabled) {
                        this.menu.setOptionValue(0, 1);
                    }
                    if (!SystemData.vibrationEnabled) {
                        this.menu.setOptionValue(1, 1);
                    }
                    break;
                }

            case GS_MENU_HELP: {
                    String[] titles = {
                        "INTRO", "GOAL", "RULES", "CONTROLS", "HINTS & TIPS", "ABOUT"
                    };

                    int[] save = {0, 1, 3, 4, 6, 7};

                    this.menu = new MenuOverlay("HELP", titles, save, 6);

                    dialog = null;
                    canvas.setSoftLabels("Select", "Back");
                    break;
                }

            case GS_MENU_HELPSEL: {
                    // Read from the help menu before it is replaced below; the selected row
                    // indexes both titles and SystemData.helpTexts.
                    int helpTextIndex = this.menu.getSelected();

                    String[] titles = {
                        "INTRO", "GOAL", "RULES", "CONTROLS", "HINTS & TIPS", "ABOUT"
                    };
                    String[] text = SystemData.helpTexts[helpTextIndex];

                    // The ABOUT page ends with the build version
                    try {
                        // text refers to the stored help array itself, so the version string
                        // overwrites its last element in place. A repeat visit writes the same
                        // slot again. A missing property leaves the page as stored.
                        if (titles[helpTextIndex].equals("ABOUT")) {
                            String ver = midlet.getAppProperty("Internal-Version");

                            if (ver != null) {
                                text[text.length - 1] = "<BR><BR>" + ver;
                            }
                        }
                    } catch (Exception x) {
                    }

                    // The page lines are wrapped in font -3 to a width of 234 and handed to a
                    // text-only MenuOverlay with no items.
                    Object[] lines = GameFont.wrapText(-3, text, 234);

                    this.menu = new MenuOverlay("HELP_TEXT", null, null, 6);
                    this.menu.setText(titles[helpTextIndex], lines);

                    this.dialog = null;

                    canvas.setSoftLabels(null, "Back");
                    break;
                }

            case GS_MENU_PAUSE: {
                    // The trial menu puts the purchase item first and shifts every other row down
                    // by one; onKey's running item counter depends on this order.
                    if (SystemData.trialMode) {
                        String[] items = {
                            "Buy Ms. PAC-MAN", "RESUME", "OPTIONS", "HELP", "END GAME"
                        };

                        int[] icons = {35, 8, 2, 3, 33};

                        this.menu = new MenuOverlay("PAUSED", items, icons, 6);
                    } else {
                        String[] items = {
                            "RESUME", "OPTIONS", "HELP", "END GAME"
                        };

                        int[] icons = {8, 2, 3, 33};

                        this.menu = new MenuOverlay("PAUSED", items, icons, 6);
                    }

                    this.dialog = null;

                    canvas.setSoftLabels("Select", "Back");
                    break;
                }

            case GS_MENU_ENDGAME: {
                    this.dialog = new TextBox("END CURRENT GAME?");
                    this.menu = null;

                    canvas.setSoftLabels("Yes", "No");
                    break;
                }

            case GS_CONTINUE: {
                    // Remaining continues are computed before update increments continuesUsed; see
                    // state 6.
                    this.dialog = new TextBox("CONTINUE GAME? " + (3 - SystemData.continuesUsed) + " REMAINING.");
                    this.menu = null;

                    canvas.setSoftLabels("Yes", "No");
                    break;
                }

            case GS_BUYFULL: {
                    // endMessage is set by whichever path reached state 38: time up, game over, or
                    // the clear time.
                    String message = new StringBuffer().append(endMessage)
                            .append(" Press the BUY button to go to the download page and get the full version of Ms. PAC-MAN!")
                            .toString();
                    canvas.setSoftLabels("Buy", "Title");
                    this.dialog = new TextBox(message);
                    this.menu = null;
                    break;
                }

            default: {
                    break;
                }
            }

            // Only menu screens take the restored selection. Dialogs have no rows.
            if (refocus && this.menu != null) {
                this.menu.setSelected(prevSelection);
            }
        } catch (Exception x) {
        }
        // Cleared outside the try, so an exception while building a screen cannot leave overlays
        // hidden for good.
        screenChanging = false;
    }

    // 0 = sound, 1 = vibration, anything else = motion sensor
    private void toggleOption(int idx) {
        // The post-incremented counter compares idx with 0 and then with 1. Any other index,
        // including 2, falls to the motion-sensor branch, which also persists settings.
        int option = 0;

        try {
            if (option++ == idx) {
                SystemData.sound.setSoundEnabled(!SystemData.soundEnabled);

                queueEvent(4, false, null);
            } else if (option++ == idx) {
                SystemData.sound.setVibrationEnabled(!SystemData.vibrationEnabled);

                queueEvent(5, false, null);
            } else {
                canvas.accelEnabled = !canvas.accelEnabled;

                SystemData.store.saveSettings();
            }
        } catch (Exception p) {
        }
    }

    /**
     * Prepending puts the event at the head, so it is painted before everything already queued. A
     * non-null args array is stored right after its event byte.
     */
    public final void queueEvent(int event, boolean prepend, Object[] args) {
        int i = prepend ? 0 : settings.events.size();

        settings.events.insertElementAt(new Byte((byte) event), i);

        if (args != null) {
            settings.events.insertElementAt(args, i + 1);
        }
    }

    /**
     * Paint order: the loading blank, the help-text page or the end screen each return early.
     * Otherwise the event queue is drained in order, the keypad strip is drawn, and then the score
     * box and any overlay are drawn on top.
     */
    public void paintScreen(Graphics g) {
        if (settings == null) {
            return;
        }

        // While a new level loads (states 32 and 36), only the play area is blanked and the event
        // queue is left untouched.
        if (settings.state == 32 || settings.state == 36) {
            g.setColor(0);
            g.fillRect(8, 10, 224, 248);

            return;
        } else if (currentScreen == GS_MENU_HELPSEL && menu != null && !screenChanging) {
            if (helpBox != null || overlayScroll != 0) {
                overlayScroll = 0;
                helpBox = null;
            }
            menu.paint(g);
            return;
        } else if (settings.state >= 38) {
            g.setClip(0, 0, 240, 320);
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);

            int top = 22;

            if (chaseReversed) {
                int x = trailX;

                // Each sprite is a 15-pixel frame cut from a strip: the clip is one frame wide and
                // the strip is shifted left by frame × 15. Near the left edge the clip starts at
                // 0, so x = -5 keeps a 10-pixel sliver and x below -15 clips to nothing. The four
                // trailing sprites sit 18 pixels apart behind trailX.
                for (int i = 0; i < 4; i++) {
                    int clipX = x;
                    int clipW = 15;

                    if (clipX < 0) {
                        clipX = 0;
                        clipW = x < -15 ? 0 : x + 15;
                    }

                    g.setClip(clipX, top, clipW, 15);

                    g.drawImage(settings.images[6], x - animFrame % 2 * 15, top + 7, Graphics.VCENTER | Graphics.LEFT);

                    x -= 18;
                }

                // Going left, all four trailers use image 6 and the leader uses image 37. Going
                // right, the trailers use images 4, 47, 31 and 10 and the leader uses image 38.
                Image leader = settings.images[37];

                int clipX = leaderX;
                int clipW = 15;

                if (clipX < 0) {
                    clipX = 0;
                    clipW = leaderX < -15 ? 0 : leaderX + 15;
                }

                g.setClip(clipX, top, clipW, 15);

                g.drawImage(leader, leaderX - animFrame % 3 * 15, top + 7, Graphics.VCENTER | Graphics.LEFT);

                g.setClip(0, 0, 240, 320);
            } else {
                int x = trailX;

                for (int i = 0; i < 4; i++) {
                    Image follower;

                    switch (i) {
                    case 1:
                        follower = settings.images[47];
                        break;

                    case 2:
                        follower = settings.images[31];
                        break;

                    case 3:
                        follower = settings.images[10];
                        break;

                    default:
                        follower = settings.images[4];
                        break;
                    }

                    int clipX = x;
                    int clipW = 15;

                    if (clipX < 0) {
                        clipX = 0;
                        clipW = x < -15 ? 0 : x + 15;
                    }

                    g.setClip(clipX, top, clipW, 15);

                    g.drawImage(follower, x - animFrame % 2 * 15, top + 7, Graphics.VCENTER | Graphics.LEFT);

                    x -= 18;
                }

                Image leader = settings.images[38];

                int clipX = leaderX;
                int clipW = 15;

                if (clipX < 0) {
                    clipX = 0;
                    clipW = leaderX < -15 ? 0 : leaderX + 15;
                }

                g.setClip(clipX, top, clipW, 15);

                g.drawImage(leader, leaderX - animFrame % 3 * 15, top + 7, Graphics.VCENTER | Graphics.LEFT);

                g.setClip(0, 0, 240, 320);
            }

            // The dialog is drawn last so it sits over the chase strip.
            if (dialog != null && !screenChanging) {
                dialog.paint(g);
            }
            return;
        }

        // An overlay or pause blanks the whole screen and requeues the full field every frame, so
        // the field is redrawn under the box each time.
        if (settings.paused || menu != null || dialog != null) {
            restartPending = false;

            g.setClip(0, 0, 240, 320);

            g.setColor(0);
            g.fillRect(0, 0, 240, 320);

            refreshCommands();

            queueEvent(18, false, null);
        }

        boolean showPauseScore = false;

        boolean repaintHud = false;

        // Events are removed as they are read, so the queue ends each frame empty except for
        // events queued while painting.
        while (settings.events.size() != 0) {
            g.setClip(0, 0, 240, 320);

            byte event = ((Byte) settings.events.firstElement()).byteValue();

            settings.events.removeElementAt(0);

            // Each event is painted inside its own try, so one failing draw does not stop the rest
            // of the queue.
            try {
                switch (event) {
                case 0: {
                        maze.paint(g);
                        break;
                    }

                case 1: { // High score
                        if (!SystemData.trialMode) {
                            // The digit count places the label and number. For best 125: 3 digits,
                            // x = 8 + 24 + label width + 10, and paintNumber's leftmost digit
                            // lands at x - 24 = 18 + label width, just right of the label at 18.
                            // For best 0, x is 18 + label width and only the trailing zero is
                            // drawn.
                            int best = 10000;

                            switch (SystemData.difficulty) {
                            case 0:
                                best = SystemData.highScore0;
                                break;

                            case 1:
                                best = SystemData.highScore1;
                                break;

                            case 2:
                                best = SystemData.highScore2;
                                break;

                            default:
                                break;
                            }

                            int digits = 0;
                            int rest = best;
                            while (rest != 0) {
                                rest /= 10;
                                digits++;
                            }

                            int labelX = 18;
                            int labelY = 10 - settings.images[57].getHeight() - 2 + 0 + 0;

                            g.drawImage(settings.images[28], labelX, labelY + 1, Graphics.TOP | Graphics.LEFT);

                            paintNumber(g, 8 + digits * 8 + settings.images[28].getWidth() + 10,
                                        10 - settings.images[57].getHeight() - 1 + 0 + 0, best);
                        }
                        break;
                    }

                case 2: { // Score
                        paintScore(g);
                        break;
                    }

                case 3: {
                        paintFruitIcons(g);
                        break;
                    }

                case 4: {
                        if (!settings.demo) {
                            g.translate(0, 0);

                            this.paintSoundIcon(g);

                            g.translate(0, 0);
                        }
                        break;
                    }

                case 5: {
                        if (!settings.demo) {
                            g.translate(0, 0);

                            this.paintVibrationIcon(g);

                            g.translate(0, 0);
                        }
                        break;
                    }

                case 6: {
                        maze.paintValue(g, settings.popupIndex, settings.popupX, settings.popupY);
                        break;
                    }

                case 7: {
                        settings.bonus.drawFruit(g);
                        break;
                    }

                case 8: {
                        // Sprites 59, 58 and 56 are centered on x 120. Events 14 and 15 erase 59
                        // and 58 by repainting the maze under the same centered box.
                        drawSprite(g, 59, 120, 146, Graphics.TOP | Graphics.HCENTER);
                        break;
                    }

                case 9: {
                        drawSprite(g, 58, 120, 98, Graphics.TOP | Graphics.HCENTER);
                        paintLives(g);
                        break;
                    }

                case 10: {
                        paintLives(g);
                        break;
                    }

                case 11: {
                        drawSprite(g, 56, 120, 146, Graphics.TOP | Graphics.HCENTER);
                        break;
                    }

                case 12: {
                        g.setClip(0, 0, 240, 320);

                        g.setColor(0);
                        g.fillRect(0, 0, 240, 320);

                        if (!settings.demo) {
                            g.translate(0, 0);

                            this.paintSoundIcon(g);

                            this.paintVibrationIcon(g);

                            g.translate(0, 0);
                        }
                        break;
                    }

                case 14: {
                        int width = settings.images[59].getWidth();
                        int height = settings.images[59].getHeight();

                        // width >> 1 halves the sprite width, so the repaint matches the box
                        // centered at 120 where event 8 drew it.
                        maze.repaintRegion(g, 120 - (width >> 1), 146, width, height);
                        break;
                    }

                case 15: {
                        int width = settings.images[58].getWidth();
                        int height = settings.images[58].getHeight();

                        maze.repaintRegion(g, 120 - (width >> 1), 98, width, height);
                        break;
                    }

                case 16: {
                        settings.bonus.eatFruit(g);
                        break;
                    }

                case 17: {
                        settings.bonus.drawEatenScore(g);
                        break;
                    }

                case 18: {
                        // The score box is deferred to after the queue, so it paints over the
                        // field events. It is not shown when a menu or dialog is up.
                        if (settings.paused && menu == null && dialog == null) {
                            showPauseScore = true;
                        }
                        break;
                    }

                case 19: {
                        maze.paintDots(g);
                        break;
                    }

                case 20: {
                        maze.paintFlash(g);
                        break;
                    }

                case 21: {
                        maze.paintFade(g);
                        break;
                    }

                case 22: {
                        settings.bonus.drawBounds(g);
                        break;
                    }

                case 23: {
                        maze.paintPlayer(g);
                        break;
                    }

                case 24: {
                        maze.paintGhosts(g);
                        break;
                    }

                case 25: {
                        maze.paintBonus(g);
                        break;
                    }

                case 26: {
                        maze.paintEffects(g);
                        break;
                    }

                case 27: {
                        maze.paintStatic(g);
                        break;
                    }

                case 29: {
                        paintTimer(g);
                        break;
                    }

                default:
                    break;
                }
            } catch (Throwable t) {
            }
        }

        g.setClip(0, 0, 240, 320);

        // On-screen keypad, highlighted by the pressed direction
        if (canvas.bottomImageNeutral != null) {
            g.drawImage(canvas.bottomImageA, 0, 320, Graphics.BOTTOM | Graphics.LEFT);

            // The keypad art is chosen by the first matching pair of keyState bits, tested in this
            // order. If none match, the neutral image is drawn.
            if ((SystemData.keyState & 0x401) != 0) {
                g.drawImage(canvas.bottomImageB, 120, 320, Graphics.BOTTOM | Graphics.HCENTER);
            } else if ((SystemData.keyState & 0x10002) != 0) {
                g.drawImage(canvas.bottomImageC, 120, 320, Graphics.BOTTOM | Graphics.HCENTER);
            } else if ((SystemData.keyState & 0x1004) != 0) {
                g.drawImage(canvas.bottomImageD, 120, 320, Graphics.BOTTOM | Graphics.HCENTER);
            } else if ((SystemData.keyState & 0x4008) != 0) {
                g.drawImage(canvas.bottomImageE, 120, 320, Graphics.BOTTOM | Graphics.HCENTER);
            } else {
                g.drawImage(canvas.bottomImageNeutral, 120, 320, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }

        if (repaintHud) {
            this.paintTimer(g);
            this.paintScore(g);
        }

        // The score box and overlays are painted after all field events so they stay on top.
        if (showPauseScore) {
            paintScoreBox(g);
        }

        if (menu != null && !screenChanging) {
            menu.paint(g);
        } else if (dialog != null && !screenChanging) {
            dialog.paint(g);
        }
    }

    // Remaining trial time as seconds and tenths
    private void paintTimer(Graphics g) {
        // Draws nothing outside trial mode. timeLeft is in milliseconds. For 12345: seconds 12 and
        // tenths 3, drawn as "12.3". Below ten seconds the tens cell is left blank but still
        // advanced, so the units digit keeps its place. The black box clears a stale tens digit.
        if (SystemData.trialMode) {

            int height = digitHeight;
            int width = lastScoreLabelWidth;

            g.setFont(timerFont);

            int labelX = 8;

            int digitY = 10 - height - 1 + 0 + 0;

            int dotY = 10 - g.getFont().getHeight() + 1 + 0 + 0 + 2;

            int seconds = (int) (settings.timeLeft / 1000L);

            int tenths = (int) (settings.timeLeft % 1000L / 100L);

            g.setColor(0);

            g.fillRect(labelX - 1, digitY, width + 1, height);

            g.setColor(0xffffff);

            if (seconds >= 10) {
                this.paintDigit(g, seconds / 10, labelX, digitY);
            }
            labelX += 8;

            this.paintDigit(g, seconds % 10, labelX, digitY);
            labelX += 8;

            g.setColor(0xffffff);
            g.drawString(".", labelX + 1, dotY + 0, Graphics.TOP | Graphics.LEFT);

            this.paintDigit(g, tenths, labelX + (dotWidth + 0), digitY);
        }
    }

    private void paintScore(Graphics g) {
        // Right-aligned at x 214 through paintNumber, which also appends the fixed trailing zero.
        this.paintNumber(g, 214, 10 - settings.images[57].getHeight() - 1 + 0 + 0, settings.score);
    }

    // Digits are cut out of one strip image, 8 pixels each
    private final void paintDigit(Graphics g, int i, int x, int y) {
        final int charWidth = 8;
        final int height = settings.images[57].getHeight();
        // Digit i sits at pixels 8i to 8i+7 of strip image 57. For digit 3 the strip is drawn at x
        // - 24, and the 8-pixel clip shows only that cell.
        final int shift = charWidth * i;

        // The cell is blacked out first, so a new digit fully replaces the one drawn there before.
        g.setClip(x, y, charWidth, height);

        g.setColor(0);
        g.fillRect(x, y, charWidth, height - 1);

        g.drawImage(settings.images[57], x - shift, y, Graphics.TOP | Graphics.LEFT);

        g.setClip(0, 0, 240, 320);
    }

    // Paints a number right-aligned at x, with a trailing zero
    private void paintNumber(Graphics g, int x, int y, int value) {
        final int width = 8;

        int x_ = x;
        int y_ = y;
        // Each further digit moves 8 pixels left. The value is consumed lowest digit first, so
        // digits come out right to left.
        int shift = -width;

        // Every number gets a fixed trailing zero at x, with the value's digits laid out leftwards
        // from x - 8. Example: value = 125 draws "1250" with its leftmost digit at x - 24. A value of
        // 0 draws only the single zero.
        this.paintDigit(g, 0, x_, y_);

        x_ += shift;

        while (value != 0) {
            int digit = value % 10;

            value /= 10;

            this.paintDigit(g, digit, x_, y_);

            x_ += shift;
        }
    }

    /**
     * The life in play is not shown, so lives - 1 icons are drawn. The count is capped at 5, then
     * one more is added while extraLifePending is set, giving at most 6.
     */
    private final void paintLives(Graphics g) {
        if (settings.demo) {
            return;
        }

        g.setColor(0);
        g.setClip(0, 0, 240, 320);
        g.fillRect(14, 260, 94, 15);

        int lives = settings.lives - 1;

        if (lives > 5) {
            lives = 5;
        }

        if (settings.extraLifePending) {
            lives++;
        }

        Image icon = settings.images[37];
        int frameWidth = 15;

        for (int i = 0; i < lives; i++) {
            // Icon i is clipped at 14 + 16i, and the image is drawn 15 pixels left of that. The
            // clip therefore shows the strip's second 15-pixel frame: for i = 0 the clip starts at
            // 14 and the image at -1.
            g.setClip((2 + i * 2) * 8 - 0 + 8 - 10, 260, 15, icon.getHeight());
            g.drawImage(icon, (2 + i * 2) * 8 - 0 + 8 - frameWidth - 10, 260, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Fruit icons are drawn right to left from x 210, 15 pixels apart, after blacking out the
     * strip.
     */
    private final void paintFruitIcons(Graphics g) {
        if (settings.demo) {
            return;
        }

        g.setColor(0);
        g.setClip(0, 0, 240, 320);
        g.fillRect(120, 260, 105, 15);

        short count = 6;
        short level = settings.level;
        int offset;

        if (level >= 7) {
            level = 6;
        }

        offset = level - count;

        if (offset < 0) {
            offset = 0;
        }

        // The loop runs from 0 to count inclusive, so count + 1 icons are drawn. Level 2 draws
        // fruitData rows 0 to 2, and any level of 6 or more draws rows 0 to 6.
        if (level < count) {
            count = level;
        }

        for (int i = 0, pos = 0; i <= count; i++) {
            g.drawImage(settings.images[settings.bonus.fruitData[offset++][0]],
                        232 - (1 + pos++) * 15 - 15 + 8, 260, Graphics.TOP | Graphics.LEFT);
        }
    }

    private final void paintSoundIcon(Graphics g) {
        int x = 0;
        int y = 1;

        // A disabled icon is blanked to black rather than skipped, so toggling clears the old
        // image.
        if (SystemData.soundEnabled) {
            g.drawImage(settings.images[54], x, y, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setColor(0);
            g.fillRect(x, y, settings.images[54].getWidth(), 9);
        }
    }

    private final void paintVibrationIcon(Graphics g) {
        // Right-aligned against the 240-pixel width with one pixel of margin.
        int x = 240 - settings.images[60].getWidth() - 1;
        int y = 1;

        try {
            if (SystemData.vibrationEnabled) {
                g.drawImage(settings.images[60], x, y, Graphics.TOP | Graphics.LEFT);
            } else {
                g.setColor(0);
                g.fillRect(x, y, settings.images[60].getWidth(), 9);
            }
        } catch (Exception p) {
        }
    }

    /**
     * Synchronized because both update and the paths that reach it share menu and settings state.
     * Global option keys are handled first, then menu navigation, then what the current screen
     * does with soft keys.
     */
    public synchronized void onKey(int key) {
        try {
            // These two key values toggle sound and vibration from any screen. When the options
            // menu is open its row is synced too, so the menu never shows a stale value.
            if (key == 0x040000) {
                toggleOption(0);

                if (this.currentScreen == GS_MENU_OPTIONS) {
                    this.menu.setOptionValue(0, SystemData.soundEnabled ? 0 : 1);
                }

                queueEvent(4, false, null);
            } else if (key == 0x080000) {
                toggleOption(1);

                if (this.currentScreen == GS_MENU_OPTIONS) {
                    this.menu.setOptionValue(1, SystemData.vibrationEnabled ? 0 : 1);
                }
                queueEvent(5, false, null);
            }

            if (menu != null) {
                // Besides a fresh press, a held key (keyState equal to the same value) moves the
                // selection on each call while the menu reports focus.
                if (key == 0x02 || (SystemData.keyState == 0x02 && menu.isFocused() && keyRepeat++ >= 0)) {
                    this.keyRepeat = 0;

                    menu.moveSelection(1);
                } else if (key == 0x01 || (SystemData.keyState == 0x01 && menu.isFocused() && keyRepeat++ >= 0)) {
                    this.keyRepeat = 0;

                    menu.moveSelection(-1);
                } else if (key == 0x04) {
                    menu.changeOption(-1);

                    if (this.currentScreen == GS_MENU_OPTIONS) {
                        toggleOption(menu.getSelected());
                        queueEvent(4, false, null);
                        queueEvent(5, false, null);

                        if (menu.getSelected() == 0) {
                            queueEvent(4, false, null);
                        } else {
                            queueEvent(5, false, null);
                        }
                    }
                } else if (key == 0x08) {
                    menu.changeOption(1);

                    if (this.currentScreen == GS_MENU_OPTIONS) {
                        toggleOption(menu.getSelected());
                        queueEvent(4, false, null);
                        queueEvent(5, false, null);

                        if (menu.getSelected() == 0) {
                            queueEvent(4, false, null);
                        } else {
                            queueEvent(5, false, null);
                        }
                    }
                }
            }

            // Soft keys are handled per screen. On these screens, bit 0x20 acts as the left or
            // confirm key and bit 0x40 as the right or back key, both tested as bits of key.
            switch (this.currentScreen) {
            case GS_MENU_MAIN: {
                    if (settings.demo && ((key & 0x100000) != 0 || (key & 0x40) != 0)) {
                        // Return to the start screen
                        canvas.setPendingScreen(0, 7);
                        break;
                    }

                    // Opening the pause menu drops all queued events, since the overlay frame
                    // requeues the whole field anyway. It also zeroes lastTick so the menu time is
                    // not charged to the trial clock.
                    if ((key & 0x20) != 0 && !settings.paused) {
                        settings.lastTick = 0L;

                        settings.events.removeAllElements();

                        this.refreshCommands();

                        SystemData.sound.stop();

                        SystemData.sound.release();

                        this.showScreen(GS_MENU_PAUSE, false);
                        break;
                    }

                    if ((key & 0x40) != 0) {
                        if (settings.paused) {
                            settings.paused = false;

                            // Resuming in states 2, 5 or 10 leaves the soft keys empty; in any
                            // other state they return to Menu/Pause.
                            if (settings.state != 2 && settings.state != 5 && settings.state != 10) {
                                canvas.setSoftLabels("Menu", "Pause");
                            } else {
                                canvas.setSoftLabels(null, null);
                            }

                            // The prepended clear plus refreshCommands wipes the score box and
                            // redraws the field.
                            queueEvent(12, true, null);

                            refreshCommands();
                            break;
                        }

                        // Zeroing lastTick before pause keeps the pause length off the trial clock
                        // even if pause returns early.
                        settings.lastTick = 0L;

                        pause();
                    }
                    break;
                }

            case GS_MENU_OPTIONS: {
                    if ((key & 0x100000) != 0 || (key & 0x20) != 0) {
                        this.menu.changeOption(1);
                        toggleOption(menu.getSelected());
                    } else if ((key & 0x40) != 0) {
                        this.showScreen(GS_MENU_PAUSE, true);
                    }
                    break;
                }

            case GS_MENU_HELP: {
                    if ((key & 0x100000) != 0 || (key & 0x20) != 0) {
                        showScreen(GS_MENU_HELPSEL, false);
                    } else if ((key & 0x40) != 0) {
                        showScreen(GS_MENU_PAUSE, true);
                        // Returning from help forces row 2 after the refocus, overriding the
                        // remembered selection.
                        menu.setSelected(2);
                    }
                    break;
                }

            case GS_MENU_HELPSEL: {
                    if ((key & 0x40) != 0) {
                        this.showScreen(GS_MENU_HELP, true);
                    }
                    break;
                }

            case GS_MENU_PAUSE: {
                    // item counts rows as they are tested, and the trial test only consumes row 0
                    // in trial mode. So the same chain maps rows 0 to 4 in trial mode and rows 0
                    // to 3 otherwise.
                    if ((key & 0x100000) != 0 || (key & 0x20) != 0) {
                        int item = 0;
                        if (SystemData.trialMode && menu.getSelected() == item++) {
                            this.midlet.buyFullVersion();
                        } else if (menu.getSelected() == item++) {
                            this.showScreen(GS_MENU_MAIN, false);
                        } else if (menu.getSelected() == item++) {
                            showScreen(GS_MENU_OPTIONS, false);
                        } else if (menu.getSelected() == item++) {
                            showScreen(GS_MENU_HELP, false);
                        } else if (menu.getSelected() == item++) {
                            // In trial mode, END GAME goes straight to the end screen. The next
                            // tick of update replaces the pause menu with the purchase dialog.
                            if (SystemData.trialMode) {
                                settings.state = 38;
                                endMessage = "Game Over!";
                            } else {
                                showScreen(GS_MENU_ENDGAME, false);
                            }
                        }
                    } else if ((key & 0x40) != 0) {
                        this.showScreen(GS_MENU_MAIN, false);
                    }
                    break;
                }

            case GS_MENU_ENDGAME: {
                    if ((key & 0x20) != 0) {
                        // Yes
                        canvas.setPendingScreen(0, 7);
                    } else if ((key & 0x40) != 0) {
                        // No
                        this.showScreen(GS_MENU_PAUSE, true);
                    }
                    break;
                }

            case GS_CONTINUE: {
                    if ((key & 0x20) != 0) {
                        // Restart from the current level
                        SystemData.gameSettings = new GameSettings(this.settings.level);

                        // The fresh GameSettings keeps only the level. The next GameScreen
                        // constructor reads it from SystemData.gameSettings.
                        canvas.setPendingScreen(1, 0);

                        canvas.setSoftLabels(null, null);
                    } else if ((key & 0x40) != 0) {
                        canvas.setPendingScreen(0, 7);
                    }
                    break;
                }

            case GS_BUYFULL: {
                    if ((key & 0x20) != 0) {
                        this.midlet.buyFullVersion();
                    } else if ((key & 0x40) != 0) {
                        canvas.setPendingScreen(0, 7);
                    }
                    break;
                }

            default:
                break;
            }
        } catch (Exception x) {
        }
    }

    /**
     * The loading steps are reported through canvas.onIdle. Because callers pass time as 100 -
     * fontState, the final call receives startProgress + time, which is 100. A demo ends in state
     * 9, so the next update runs restartGame. A normal round queues the maze, dots, score, sprites
     * and fruit and places the actors.
     */
    private final void startRound(int time) {
        int startProgress = GameCanvas.fontState;

        this.maze.reset();

        short level;
        // Speed settings stop rising after level 19.
        if (this.settings.level >= 20) {
            level = 19;
        } else {
            level = this.settings.level;
        }

        this.maze.setSpeed(level);

        canvas.onIdle(GameCanvas.fontState + time / 4);
        // Each maze is loaded twice: first with variant 5, then with the session's own variant.
        this.maze.load(this.settings.mazeNumber, 5);

        canvas.onIdle(GameCanvas.fontState + time / 4);
        this.maze.load(this.settings.mazeNumber, this.settings.mazeVariant);

        canvas.onIdle(GameCanvas.fontState + time / 4);
        this.maze.prepare();
        queueEvent(10, false, null);

        if (this.settings.demo) {
            settings.state = 9;
        } else {
            this.maze.active = true;
            queueEvent(0, false, null);
            queueEvent(19, false, null);
            queueEvent(2, false, null);
            queueEvent(9, false, null); // Show READY!
            queueEvent(8, false, null);
            ready = true;
            pauseHint = true;

            this.maze.placeActors(false);

            this.settings.blinkMask = 0x55555555;
            settings.actors[0].x = 1;

            queueEvent(3, false, null);
        }
        canvas.onIdle(startProgress + time);
    }

    private final void startGame() {
        // Opening schedule: commands 5, 7 and 8 fire at the 2000 mark, erasing the READY sprite,
        // refreshing lives, and drawing the player and ghosts; commands 0 and 4 fire at the 4000
        // mark.
        this.addTask(new Task(0, 4000));
        this.addTask(new Task(5, 2000));
        this.addTask(new Task(4, 4000));
        this.addTask(new Task(7, 2000));
        this.addTask(new Task(8, 2000));

        // The trial clock starts at 30000 ms, and timeLimit keeps the start value so showResult
        // can compute the elapsed time.
        this.settings.timeLeft = 30000L;
        this.settings.timeLimit = 30000L;

        SystemData.playCount++;

        SystemData.store.saveSettings();

        this.startSoundPending = true;
        // This also advances the state set by startRound.
        this.settings.state++;
    }

    /**
     * Reloads the maze at the current speed, repositions the actors, and queues a full field
     * redraw with sprite 59 showing. It then advances the state by one (9 to 10, or 33 to 34), and
     * the scheduled commands 0 and 4 later return play to state 3 and clear sprite 59.
     */
    private void restartGame() {
        this.maze.freezeActors(true);

        this.maze.active = true;
        this.maze.setSpeed(this.settings.speedLevel);
        this.maze.load(this.settings.mazeNumber, this.settings.mazeVariant);

        queueEvent(0, false, null);
        queueEvent(2, false, null);
        this.maze.reset();
        this.maze.setSpeed(this.settings.speedLevel);
        this.maze.clearActors();
        this.maze.restoreActors();

        this.maze.placeActors(false);

        this.settings.player.reset();
        this.settings.blinkMask = 0x55555555;
        settings.actors[0].x = 1;

        this.queueEvent(3, false, null);

        this.queueEvent(19, false, null);
        this.queueEvent(8, false, null);
        this.pauseHint = true;

        addTask(new Task(0, 2000));
        this.queueEvent(10, false, null);

        addTask(new Task(4, 2000));
        this.queueEvent(1, false, null);
        this.queueEvent(3, false, null);
        this.queueEvent(4, false, null);
        this.queueEvent(5, false, null);

        this.settings.state++;
    }

    /**
     * Entered in state 12; the scheduled command 0 later moves the state from 13 to 14 and starts
     * the flash chain.
     */
    private void finishIntro() {
        addTask(new Task(0, 2000));
        this.settings.state++;

        SystemData.sound.stop();
    }

    /**
     * Outside trial mode, the state goes to 32 so the next update starts the next-level thread.
     * After levels 1, 4, 8, 12 and 16 an intermission screen is also requested: scene 10 after
     * level 1, 11 after level 4, and 12 after the others.
     */
    private void showResult() {
        this.maze.freezeActors(true);

        this.maze.reset();
        this.maze.clearActors();

        this.maze.placeActors(true);

        this.settings.blinkMask = 0x55555555;

        if (!SystemData.trialMode) {
            this.queueEvent(3, false, null);

            this.settings.state = 32;

            // Levels followed by an intermission
            if (this.settings.level == 1 || this.settings.level == 4 || this.settings.level == 8
                    || this.settings.level == 12 || this.settings.level == 16) {
                SystemData.gameSettings = this.settings;

                int scene;

                if (this.settings.level == 1) {
                    scene = 10;
                } else if (this.settings.level == 4) {
                    scene = 11;
                } else {
                    scene = 12;
                }
                canvas.setPendingScreen(3, scene);
            }
        } else {
            // Elapsed time is timeLimit - timeLeft in milliseconds. For 30000 - 17650 = 12350 the
            // message reads "Clear time: 12.3.".
            settings.state = 38;
            endMessage = "Clear time: " + ((this.settings.timeLimit - this.settings.timeLeft) / 1000L) + "."
                    + ((this.settings.timeLimit - this.settings.timeLeft) % 1000L) / 100L + ".";
        }
    }

    /**
     * Runs on the loader thread. Past level 254 it marks every level cleared and returns to the
     * start screen. Otherwise it raises the level, records a new maximum outside trial mode, steps
     * the speed and reloads the maze. It ends in state 33, which hands control back to update.
     */
    private void nextLevel() {
        progressing = false;

        if (this.settings.level >= 255) {
            SystemData.allLevelsCleared = true;

            canvas.onIdle(-1);

            canvas.setPendingScreen(0, 7);
            return;
        }

        // Steps 0 to 100 are reported to the canvas only when fontState is below zero on entry.
        if (GameCanvas.fontState < 0) {
            progressing = true;

            canvas.onIdle(0);
        }

        this.settings.setLevel((short) (this.settings.level + 1));

        if (progressing) {
            canvas.onIdle(10);
        }

        if (!SystemData.trialMode && SystemData.maxLevel <= this.settings.level) {
            SystemData.maxLevel = this.settings.level + 1;
            SystemData.store.saveSettings();
        }

        if (progressing) {
            canvas.onIdle(20);
        }

        // speedLevel stops increasing once it reaches 20.
        if (this.settings.speedLevel != 20) {
            this.settings.speedLevel++;
        }

        this.maze.setSpeed(0);

        if (progressing) {
            canvas.onIdle(30);
        }

        this.settings.roundFlag1 = false;
        this.settings.roundFlag2 = false;

        this.settings.roundStat1 = 0;
        this.settings.roundStat2 = 0;
        this.settings.roundStat3 = 0;
        this.settings.roundStat4 = 0;

        this.settings.roundOver = false;

        if (progressing) {
            canvas.onIdle(40);
        }

        this.maze.load(this.settings.mazeNumber, 5);

        if (progressing) {
            canvas.onIdle(60);
        }

        this.maze.load(this.settings.mazeNumber, this.settings.mazeVariant);

        if (progressing) {
            canvas.onIdle(80);
        }

        this.maze.rebuild();

        // Setting 33 last means update cannot resume play until the maze is rebuilt.
        this.settings.state = 33;

        if (progressing) {
            canvas.onIdle(100);
        }

        progressing = false;
    }

    private void resetPositions() {
        // The flash step is prepended so it paints before anything already queued, then the player
        // is redrawn. Command 0 ends the short wait state that follows.
        this.queueEvent(20, true, null);

        this.queueEvent(23, false, null);

        this.addTask(new Task(0, 200));

        // The current coordinates of the first four actors are zeroed on each flash step.
        for (int a = 0; a < 4; a++) {
            this.settings.actors[a].curX = 0;
            this.settings.actors[a].curY = 0;
        }

        this.settings.state++;
    }

    /**
     * Same shape as resetPositions, but it queues a fade step and leaves the actors alone.
     */
    private void startLifeLost() {
        this.queueEvent(21, true, null);

        this.queueEvent(23, false, null);

        this.addTask(new Task(0, 200));

        this.settings.state++;
    }

    /**
     * A life is removed first. If any remain, the state goes to 9 and the canvas restarts the
     * round. Otherwise a non-trial game records a beaten high score for the current difficulty and
     * saves. A demo then returns to the start screen, while a real game moves to state 5 and waits
     * for command 0 to reach state 6.
     */
    private void onRoundEnd() {
        this.settings.loseLife();

        this.settings.roundOver = true;
        this.maze.finish();

        this.refreshCommands();

        if (this.settings.lives > 0) {
            this.settings.state = 9; // Reset for next life
            canvas.restartRound();
        } else {
            canvas.setSoftLabels(null, null);

            boolean newHighScore = false;

            if (!SystemData.trialMode) {
                switch (SystemData.difficulty) {
                case 0: {
                        if (this.settings.score > SystemData.highScore0) {
                            SystemData.highScore0 = this.settings.score;
                            newHighScore = true;
                        }
                        break;
                    }

                case 1: {
                        if (this.settings.score > SystemData.highScore1) {
                            SystemData.highScore1 = this.settings.score;
                            newHighScore = true;
                        }
                        break;
                    }

                case 2: {
                        if (this.settings.score > SystemData.highScore2) {
                            SystemData.highScore2 = this.settings.score;
                            newHighScore = true;
                        }
                        break;
                    }

                default:
                    break;
                }

                SystemData.store.saveSettings();
            }

            this.queueEvent(11, false, null);
            this.queueEvent(19, false, null);

            if (this.settings.demo) {
                canvas.setPendingScreen(0, 7);
            } else {
                // State 5 also makes refreshCommands keep sprite 56 (event 11) on any redraw
                // during the wait.
                this.settings.state++;
                addTask(new Task(0, 2000));
            }
        }
    }

    private final void drawSprite(Graphics g, int spr, int x, int y, int anchor) {
        g.drawImage(settings.images[spr], x, y, anchor);
    }

    // Queues everything needed to redraw the play field
    private final void refreshCommands() {
        // After the fixed field events, the dynamic layers follow the flags: sprite 58 while
        // ready, otherwise the player in play state and the ghosts except in state 10 or while
        // player.mode is 1 in play. Sprite 59 is added while pauseHint is set, and sprite 56 in
        // state 5.
        for (int i = 0; i < allowedMenuKeys.length; i++) {
            queueEvent(allowedMenuKeys[i], false, null);
        }

        if (this.ready) {
            queueEvent(9, false, null);
        } else {
            if (this.settings.state == 3) {
                queueEvent(23, false, null);
            }

            if (this.settings.state != 10
                    && (this.settings.state != 3 || this.settings.player.mode != 1)) {
                queueEvent(24, false, null);
            }
        }

        if (this.pauseHint) {
            queueEvent(8, false, null);
        }

        if (this.settings.state == 5) {
            queueEvent(11, false, null);
        }
    }

    // Score box shown while the game is paused
    private final void paintScoreBox(Graphics g) {
        // Stored scores are a tenth of the shown value, so the box multiplies by 10, matching
        // paintNumber's trailing zero: a score of 125 shows as 1250. The trial box omits the high
        // score.
        if (scoreBox == null) {
            int best = 10000;

            switch (SystemData.difficulty) {
            case 0:
                best = SystemData.highScore0;
                break;

            case 1:
                best = SystemData.highScore1;
                break;

            case 2:
                best = SystemData.highScore2;
                break;

            default:
                break;
            }

            scoreBox = new TextBox("null");

            if (SystemData.trialMode) {
                this.scoreBox.setLines(new String[] {
                    "SCORE", "" + this.settings.score * 10
                });
            } else {
                this.scoreBox.setLines(new String[] {
                    "HIGH SCORE", "" + best * 10, " ", "SCORE", "" + this.settings.score * 10
                });
            }

            scoreBox.setBounds(-1, -1, 128, scoreBox.height);
        }

        g.setClip(0, 0, 240, 320);

        scoreBox.paint(g);
    }
}
