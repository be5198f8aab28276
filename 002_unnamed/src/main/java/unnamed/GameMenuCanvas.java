/*
 * Full-screen canvas that builds the app's menu tree and turns key events into calls on whichever
 * screen ScreenManager holds as active. buildMenus puts together the root menu, its library
 * submenus with placeholder children, and a settings submenu of action items. It then shows the
 * root and stores a few extra screens in ScreenManager fields. keyPressed dispatches each press at
 * once and, when the active screen accepts the key, starts a timer task that re-dispatches it with
 * a growing held time until keyReleased or the next press cancels it. Dispatch and cancel both run
 * under UiThread's lock, so repeats from the timer thread and key events from the UI thread cannot
 * interleave.
 */
package unnamed;

import com.lanbedex.midlet.Remix;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * getInstance hands out the shared instance created at class load; buildMenus passes this canvas
 * as the owner of each ActionItem it creates.
 */
public final class GameMenuCanvas extends GameCanvas {
    /**
     * Key codes are read from application properties, falling back to the negative defaults when a
     * property is absent; dispatchKey tests them in a fixed order, so if two properties share a
     * code the earlier branch wins.
     */
    public static final int UP_KEY = AppProperties.getInt("Mspot-UpKey", -1);
    public static final int DOWN_KEY = AppProperties.getInt("Mspot-DownKey", -2);
    public static final int LEFT_KEY = AppProperties.getInt("Mspot-LeftKey", -3);
    public static final int RIGHT_KEY = AppProperties.getInt("Mspot-RightKey", -4);
    public static final int FIRE_KEY = AppProperties.getInt("Mspot-FireKey", -5);
    public static final int LEFT_SOFT_KEY = AppProperties.getInt("Mspot-LeftSoftKey", -6);
    public static final int RIGHT_SOFT_KEY = AppProperties.getInt("Mspot-RightSoftKey", -7);
    public static final int BACK_KEY = AppProperties.getInt("Mspot-BackKey", -8);
    /**
     * Values are in milliseconds and are passed straight to Timer.scheduleAtFixedRate; with the
     * defaults a held key is re-dispatched at about 270, 370, 470 ms after the press, and so on.
     */
    private static final int firstRepeatDelay = AppProperties.getInt("Mspot-FirstRepeatedKeypressDelay", 270);
    private static final int repeatDelay = AppProperties.getInt("Mspot-RepeatedKeypressDelay", 100);
    private static final GameMenuCanvas instance = new GameMenuCanvas();
    /**
     * Replaced by a fresh Timer in cancelRepeat whenever a repeat is cancelled; repeatTask is the
     * pending repeat or null, and both are written under the UiThread lock.
     */
    private Timer repeatTimer = new Timer();
    private volatile TimerTask repeatTask = null;

    public GameMenuCanvas() {
        // Passing false keeps key events flowing to keyPressed and keyReleased instead of
        // suppressing them for polling.
        super(false);
        setFullScreenMode(true);
    }

    /**
     * GameCanvas declares getGraphics protected; this override makes it callable from outside the
     * subclass.
     */
    public final Graphics getGraphics() {
        return super.getGraphics();
    }

    public final void buildMenus() {
        // ScreenManager is reset before any screen below is created or shown.
        ScreenManager.getInstance().reset();
        // Placeholder model for child screens of the browsing menus. Every query calls Remix.fail,
        // so a child must get a real model before it is shown or scrolled. equals never matches,
        // not even itself, and update returning false makes handleError code 600 go back.
        MenuObject dummyMenuObject = new MenuObject() {
            @Override // MenuObject
            public final MenuObject createSubmenu(int menuIndex) {
                Remix.fail("createSubmenu() invoked on dummyMenuObject");
                return null;
            }

            @Override
            public final boolean equals(Object other) {
                return false;
            }

            @Override // MenuObject
            public final boolean addItemsTo(int menuIndex, SongInfo item) {
                Remix.fail("getSong() invoked on DUMMY_MENU_OBJECT");
                return false;
            }

            @Override // MenuObject
            public final int getMenu(int menuIndex, String[] items, boolean[] dimmed) {
                Remix.fail("getMenu() invoked on DUMMY_MENU_OBJECT");
                return 0;
            }

            @Override // MenuObject
            public final int getMenuIndex(char c) {
                Remix.fail("getMenuIndex() invoked on DUMMY_MENU_OBJECT");
                return -1;
            }

            @Override // MenuObject
            public final int getMenuCount() {
                Remix.fail("getMenuSize() invoked on DUMMY_MENU_OBJECT");
                return 0;
            }

            @Override // MenuObject
            public final MenuObject clone() {
                Remix.fail("clone() invoked on DUMMY_MENU_OBJECT");
                return null;
            }

            @Override // MenuObject
            public final boolean update() {
                return false;
            }
        };
        // The library menus take their models straight from RemixDatabase and BufferManager, and
        // Statistics reads its counts from those same objects.
        RemixScreen allSongsItem = new PlayableMenu("All Songs", RemixDatabase.songsMenu);
        RemixScreen artistsItem = new NonPlayableMenu("Artists", RemixDatabase.artistsMenu);
        RemixScreen albumsItem = new NonPlayableMenu("Albums", RemixDatabase.albumsMenu);
        RemixScreen playlistsItem = new NonPlayableMenu("Playlists", RemixDatabase.playlistsMenu);
        RemixScreen onMyPhoneItem = new PlayableMenu("On My Phone", BufferManager.localSongs);
        // Each browsing menu gets exactly one placeholder child because MenuBase.getChild asserts
        // a single MenuBase child. Artists nests two levels and Albums and Playlists nest one.
        // Until setContents or init gives a child a real name and model, any query on it fails.
        RemixScreen artistsEmptyChild = new NonPlayableMenu("", dummyMenuObject);
        artistsEmptyChild.addChild(new PlayableMenu("", dummyMenuObject));
        artistsItem.addChild(artistsEmptyChild);
        albumsItem.addChild(new PlayableMenu("", dummyMenuObject));
        playlistsItem.addChild(new PlayableMenu("", dummyMenuObject));
        // Items built with an empty label override getLabel, so the text reflects the current
        // state of the setting rather than a fixed string.
        RemixScreen toggleShuffleItem = new ActionItem(this, "") {
            @Override // ActionItem
            public final String getLabel() {
                if (PlaybackControl.getInstance().shuffle) {
                    return "Turn Shuffle Off";
                }
                return "Turn Shuffle On";
            }

            @Override // ActionItem
            public final void run() {
                // A failing toggleShuffle only logs its error code; no alert is shown.
                try {
                    PlaybackControl.getInstance().toggleShuffle();
                } catch (ErrorCodeException e) {
                    Log.log(new StringBuffer().append("Toggle Shuffle: ").append(e.errorCode).toString());
                }
            }
        };
        RemixScreen toggleRepeatItem = new ActionItem(this, "") {
            @Override // ActionItem
            public final String getLabel() {
                if (PlaybackControl.getInstance().repeat) {
                    return "Turn Repeat Off";
                }
                return "Turn Repeat On";
            }

            @Override // ActionItem
            public final void run() {
                PlaybackControl.getInstance().toggleRepeat();
            }
        };
        // The label is phrased as the inverse of the flag: with SINGLE SONG MODE true the item
        // offers to turn playlists on. run flips the stored flag.
        RemixScreen toggleSongModeItem = new ActionItem(this, "") {
            @Override // ActionItem
            public final String getLabel() {
                if (Remix.getInstance().config.getBoolean("SINGLE SONG MODE")) {
                    return "Turn Playlists On";
                }
                return "Turn Playlists Off";
            }

            @Override // ActionItem
            public final void run() {
                Remix.getInstance().config.putBoolean("SINGLE SONG MODE", !Remix.getInstance().config.getBoolean("SINGLE SONG MODE"));
            }
        };
        RemixScreen onlineItem = new ActionItem(this, "") {
            @Override // ActionItem
            public final String getLabel() {
                if (DownloadThread.getNetworkState() == 4) {
                    return "Go Online";
                }
                return "Go Offline";
            }

            @Override // ActionItem
            public final void run() {
                int newState;
                // From state 4 the item asks for state 2 and sets forceOnline. From any other
                // state it asks for 4, which matches the Go Online label shown only in state 4.
                switch (DownloadThread.getNetworkState()) {
                    case 4:
                        newState = 2;
                        // The offline retries then ask the server with a NOP (or a ping) first.
                        DownloadThread.forceOnline = true;
                        break;
                    default:
                        newState = 4;
                        break;
                }
                DownloadThread.setOnlineSilently(newState);
            }
        };
        // editDatabaseItem, diagnosticsItem, toggleDebugItem and stopPlaybackItem are never added
        // to a menu here; they are handed to ScreenManager.screens at the end of buildMenus.
        RemixScreen editDatabaseItem = new UploadDatabaseScreen();
        RemixScreen diagnosticsItem = new DebugScreen("Diagnostics");
        RemixScreen toggleDebugItem = new ActionItem(this, "") {
            @Override // ActionItem
            public final String getLabel() {
                if (Remix.getInstance().config.getBoolean("DEBUG MODE")) {
                    return "Turn Debug Off";
                }
                return "Turn Debug On";
            }

            @Override // ActionItem
            public final void run() {
                Remix.getInstance().config.putBoolean("DEBUG MODE", !Remix.getInstance().config.getBoolean("DEBUG MODE"));
            }
        };
        RemixScreen stopPlaybackItem = new ActionItem(this, "") {
            @Override // ActionItem
            public final String getLabel() {
                if (PlaybackControl.getInstance().suspended) {
                    return "Start Playback";
                }
                return "Stop Playback";
            }

            @Override // ActionItem
            public final void run() {
                // The same suspended flag drives both the label and the choice, so the item
                // resumes playback when it offers to start and stops it otherwise.
                if (PlaybackControl.getInstance().suspended) {
                    PlaybackControl.getInstance().resume();
                } else {
                    PlaybackControl.getInstance().stop();
                }
            }
        };
        RemixScreen validationItem = new ActionItem(this, "Validation") {
            @Override // ActionItem
            public final void run() {
                String password;
                String message;
                String[] args;
                // The stored PASSWORD is shown to the user as the validation code. Without one, a
                // wait message without placeholders is shown instead, and args is empty.
                if ((password = Remix.getInstance().config.get("PASSWORD")) != null) {
                    message = "Your validation code is {code}. Please launch Remix on your PC and enter this code in the Settings dialog, then wait for the connection between the phone and PC to be established. If you have a large music library this process may take several minutes to complete. If nothing seems to be happening, try restarting Remix on your phone.\n\nIf you have not downloaded the PC application yet, you must do so before remote music will be available on your handset.  The PC application is available for download from: \n\nwww.brightwave.example/remix";
                    args = new String[]{Remix.getInstance().config.get("PASSWORD")};
                } else {
                    message = "Please wait while your phone connects to the Brightwave Remix service.";
                    args = new String[0];
                }
                String text = TextFormatter.format(message, args);
                // The alert gets this item's parent as its own parent, so it is tied to the
                // Settings menu the item sits in.
                RemixScreen screen = new WrappedTextMenuItem("Alert", text, 2, Action.OK, 16, Action.CANCEL, super.parent);
                ScreenManager.getInstance().popScreen(screen);
            }
        };
        RemixScreen statisticsItem = new ActionItem(this, "Statistics") {
            @Override // ActionItem
            public final void run() {
                // Account values are raw config strings. Missing ones show as 0 for counts and as
                // blank for dates.
                String transactionsRemaining = Remix.getInstance().config.get("TRANSACTIONS_REMAINING");
                String transactionsExp = Remix.getInstance().config.get("TRANSACTIONS_EXP");
                String boosterRemaining = Remix.getInstance().config.get("BOOSTER_REMAINING");
                String boosterExp = Remix.getInstance().config.get("BOOSTER_EXP");
                String numSongs = null;
                String numAlbums = null;
                String numPlaylists = null;
                // A failing count leaves that entry and the ones after it null, so they show as 0.
                // For example, if albumsMenu throws, Songs shows its real count while Albums and
                // Playlists show 0.
                try {
                    numSongs = String.valueOf(RemixDatabase.songsMenu.getMenuCount());
                    numAlbums = String.valueOf(RemixDatabase.albumsMenu.getMenuCount());
                    numPlaylists = String.valueOf(RemixDatabase.playlistsMenu.getMenuCount());
                } catch (ErrorCodeException e) {
                }
                // Seven values are passed, one for each of the placeholders {1} to {7}, with any
                // null already replaced before formatting.
                String text = TextFormatter.format("Account\nRemaining Downloads: {1}\nRenew Date: {2}\nBooster Pack Downloads: {3}\nBooster Pack Exp: {4}\n\nLibrary\nSongs: {5}\nAlbums: {6}\nPlaylists: {7}\n", new String[]{transactionsRemaining != null ? transactionsRemaining : "0", transactionsExp != null ? transactionsExp : "", boosterRemaining != null ? boosterRemaining : "0", boosterExp != null ? boosterExp : "", numSongs != null ? numSongs : "0", numAlbums != null ? numAlbums : "0", numPlaylists != null ? numPlaylists : "0"});
                RemixScreen screen = new WrappedTextMenuItem("Statistics", text, 2, Action.OK, 16, Action.CANCEL, super.parent);
                ScreenManager.getInstance().popScreen(screen);
            }
        };
        RemixScreen memoryLimitItem = new MemoryLimitScreen();
        RemixScreen resetApplicationItem = new ResetApplicationItem(this, "Reset Application");
        RemixScreen aboutItem = new ActionItem(this, "About") {
            @Override // ActionItem
            public final void run() {
                String text = TextFormatter.format("About\n\nBrightwave Remix\n\u00a9 2008, Brightwave, Inc.\nAll Rights Reserved\nBrightwave and Brightwave Remix are trademarks of Brightwave, Inc.\n\nVersion: {1}\nTo learn more about Brightwave, please visit us on the web at www.brightwave.example", new String[]{AppProperties.requireString("MIDlet-Version")});
                RemixScreen screen = new WrappedTextMenuItem("About", text, 2, Action.OK, 16, Action.CANCEL, super.parent);
                ScreenManager.getInstance().popScreen(screen);
            }
        };
        // This item is not added to any menu; it becomes ScreenManager.pendingScreen below. Its
        // alert pairs Action.CANCEL with Action.PURCHASE, and its text warns that choosing yes
        // exits the app.
        RemixScreen confirmPurchaseItem = new ActionItem(this, "Booster Pack") {
            @Override // ActionItem
            public final void run() {
                RemixScreen screen = new WrappedTextMenuItem("Booster Pack", TextFormatter.format("You do not have any more download credits available for this billing period.  You will receive additional download credits when your next billing period begins.  If you would like to purchase more download credits before the next billing period, you can purchase a booster pack.\n\nWould you like to purchase a booster pack?  Selecting yes will exit Remix.", new int[0]), 128, Action.CANCEL, 32, Action.PURCHASE, super.parent);
                ScreenManager.getInstance().popScreen(screen);
            }
        };
        RemixScreen settingsItem = new ChildrenMenu("Settings");
        settingsItem.addChild(toggleShuffleItem);
        settingsItem.addChild(toggleRepeatItem);
        settingsItem.addChild(toggleSongModeItem);
        settingsItem.addChild(onlineItem);
        settingsItem.addChild(statisticsItem);
        settingsItem.addChild(validationItem);
        settingsItem.addChild(memoryLimitItem);
        settingsItem.addChild(resetApplicationItem);
        settingsItem.addChild(aboutItem);
        RemixScreen menu = new ChildrenMenu("Remix");
        menu.addChild(onMyPhoneItem);
        menu.addChild(allSongsItem);
        menu.addChild(albumsItem);
        menu.addChild(artistsItem);
        menu.addChild(playlistsItem);
        menu.addChild(settingsItem);
        RemixScreen exitItem = new ActionItem(this, "Exit") {
            @Override // ActionItem
            public final void run() {
                Remix.getInstance().quitApp();
            }
        };
        menu.addChild(exitItem);
        // The root menu is shown before the extra screens are stored, and the Settings menu is
        // also stored as screenStack even though it is already a child of the root.
        ScreenManager.getInstance().showScreen(menu);
        ScreenManager.getInstance().pendingScreen = confirmPurchaseItem;
        ScreenManager.getInstance().screenStack = settingsItem;
        ScreenManager.getInstance().screens = new RemixScreen[]{toggleDebugItem, diagnosticsItem, editDatabaseItem, stopPlaybackItem};
    }

    /**
     * Any running repeat is cancelled first, so only the most recently pressed key repeats. The
     * press itself is dispatched with a held time of 0, which is the only case where MenuBase
     * scrolling wraps past the ends of the list. resetIdle runs once per physical press, and the
     * repeats below do not call it. Exceptions are logged rather than passed back to the platform.
     */
    public final void keyPressed(final int key) {
        synchronized (UiThread.getLock()) {
            try {
                cancelRepeat();
                PlaybackControl.getInstance().resetIdle();
                dispatchKey(key, 0L);
                if (isRepeatable(key)) {
                    // Re-dispatches the held key with the time it has been held down
                    this.repeatTask = new TimerTask() {
                        // The start time is taken when the task is built, just after the immediate
                        // dispatch, so the first repeat reports roughly firstRepeatDelay ms held
                        // and each later one about repeatDelay more.
                        private final long startTime = System.currentTimeMillis();
                        private final int repeatedKey;
                        private final GameMenuCanvas owner;

                        {
                            this.owner = GameMenuCanvas.this;
                            // The pressed key is copied into the task so every repeat
                            // re-dispatches that same code.
                            this.repeatedKey = key;
                        }

                        @Override // java.util.TimerTask, java.lang.Runnable
                        public final void run() {
                            try {
                                // dispatchKey takes the UiThread lock itself, so a repeat waits
                                // while a key event is being handled. Exceptions are caught so
                                // they do not escape run, which would end the java.util.Timer
                                // thread.
                                GameMenuCanvas.dispatchKey(this.repeatedKey, System.currentTimeMillis() - this.startTime);
                            } catch (Exception e) {
                                Log.logException("KeyRepeatTimerTask.run()", e);
                            }
                        }
                    };
                    this.repeatTimer.scheduleAtFixedRate(this.repeatTask, firstRepeatDelay, repeatDelay);
                }
            } catch (Exception e) {
                Log.logException("RemixCanvas.keyPressed()", e);
            }
        }
    }

    /**
     * Does nothing when no repeat is pending. MenuBase.handleKey also calls it to stop a held
     * BACK_KEY once its long press has fired.
     */
    public final void cancelRepeat() {
        synchronized (UiThread.getLock()) {
            if (this.repeatTask != null) {
                this.repeatTask.cancel();
                // MicroEmulator's MIDlet Timer (./run) keeps running a repeating task cancelled
                // after its first run, so its Timer goes too and a fresh one replaces it.
                this.repeatTimer.cancel();
                this.repeatTimer = new Timer();
                this.repeatTask = null;
            }
        }
    }

    /**
     * A key repeats only if the active screen accepts it. MenuBase also accepts BACK_KEY, so
     * holding that key can reach the 2500 ms a long press needs.
     */
    private static boolean isRepeatable(int key) {
        return ScreenManager.getInstance().activeScreen.acceptsKey(key);
    }

    /**
     * Releasing any key stops the repeat, even a key other than the one that started it.
     */
    public final void keyReleased(int key) {
        synchronized (UiThread.getLock()) {
            try {
                cancelRepeat();
            } catch (Exception e) {
                Log.logException("RemixCanvas.keyReleased()", e);
            }
        }
    }

    public static GameMenuCanvas getInstance() {
        return instance;
    }

    public final void hideNotify() {
    }

    public final void showNotify() {
    }

    /**
     * Routes a key code to the active screen. UP_KEY calls scrollDown and DOWN_KEY calls scrollUp;
     * in MenuBase, scrollDown moves toward the start of the list and scrollUp toward its end.
     * timeHeld is 0 for the press itself and the time since the press for a repeat.
     */
    public static void dispatchKey(int key, long timeHeld) {
        synchronized (UiThread.getLock()) {
            if (key == UP_KEY) {
                ScreenManager.getInstance().activeScreen.scrollDown(timeHeld);
            } else if (key == DOWN_KEY) {
                ScreenManager.getInstance().activeScreen.scrollUp(timeHeld);
            } else if (key == LEFT_KEY) {
                ScreenManager.getInstance().activeScreen.scrollLeft();
            } else if (key == RIGHT_KEY) {
                ScreenManager.getInstance().activeScreen.scrollRight();
            } else if (key == FIRE_KEY) {
                // In debug mode with logged entries, FIRE clears the log instead of selecting. A
                // later press selects once nothing is logged.
                if (Log.isLogged() && Remix.getInstance().config.getBoolean("DEBUG MODE")) {
                    Log.clearLogged();
                } else {
                    ScreenManager.getInstance().activeScreen.onClose();
                }
            } else {
                // Every other code, BACK_KEY and soft keys included, goes to handleKey together
                // with its held time.
                ScreenManager.getInstance().activeScreen.handleKey(key, timeHeld);
            }
        }
    }
}
