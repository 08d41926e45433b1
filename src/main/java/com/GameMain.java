package com;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import unnamed.PurchaseListener;
import unnamed.BattleScene;
import unnamed.Game;
import unnamed.GameContext;
import unnamed.GameUtil;
import unnamed.FrameDrawer;
import unnamed.MenuScreen;
import unnamed.SoundClip;

// GameMain — top-level game loop & screen manager.
//
// A worker thread ticks every `frameInterval` ms and repaints the canvas. Each
// paint updates the current screen, feeds it the held keys and renders it.
// Key presses are dispatched directly via keyPressed()/pointerPressed().
//
// Modes: 1 = menu, 2 = map, 3 = battle. LoadingScreen is shown while the next
// mode's screen is being prepared.

public final class GameMain extends GameCanvas implements Runnable {

    /** State: 0=running, 2=exiting. */
    private static byte state = 0;

    /** Target ms per game tick. */
    public static int frameInterval = 50;

    /** Key state bitmask polled on the last frame. */
    private static int keyStates;

    /** Top-level run flag; set false on exitGame(). */
    private static boolean running = true;
    private static boolean inputEnabled = true;
    private static boolean renderEnabled = true;
    private static boolean updateEnabled = true;
    private static boolean keysEnabled = true;

    /** Current top-level mode: 1=menu, 2=adventure(map), 3=battle. */
    public static int mode = 0;
    /** Sub-mode that selects how mode 2 is entered and what the loader releases. */
    public static int subMode = 0;
    /** Current active screen. */
    private static GameScreen currentScreen = null;
    /** Previously active screen, kept as restore target. */
    public static GameScreen previousScreen = null;
    /** Target screen built by the loader and activated by finishLoading(). */
    public static GameScreen nextScreen = null;
    /** Persistent LoadingScreen reused across mode switches. */
    private static LoadingScreen loadingScreen = null;

    /** Persistent map state. */
    public static Game world = null;
    /** GameContext screen reused by pushScreen(). */
    private static GameContext transitionScreen = null;
    /** Background music player, created on the first playMusic() call. */
    private static SoundClip music = null;
    /** Pause overlay — freezes update/render until resume. */
    private static boolean paused = false;

    /** Worker thread frame-time measurement for tick pacing. */
    private long frameTime;

    /** Loads the SMS tables, switches to fullscreen, starts the worker thread,
     * prepares the first screen and creates the LoadingScreen. */
    GameMain() {
        // Builds the canvas with key events left on, so keyPressed() still fires while paint()
        // also polls getKeyStates().
        super(false);
        Config.loadSmsTable("/bin/sms.txt");
        Config.loadSubChannelTable("/bin/subChannels.txt");
        setFullScreenMode(true);
        // The worker thread starts before currentScreen is assigned, so the first paint can find
        // currentScreen still null if it comes before the next line.
        new Thread(this).start();

        currentScreen = new MenuScreen();
        // Calls prepare with 0, 1, 2, ... until it returns true, on this thread, so the
        // constructor blocks until the first screen is fully prepared.
        for (int loadKey = 0; !currentScreen.prepare(loadKey); )
            ++loadKey;
        // Built after the first screen, so setMode() cannot be used until construction has
        // finished.
        loadingScreen = new LoadingScreen();
    }

    /** Create the music player on the first call, then start it. */
    public static void playMusic(String musicId) {
        // The player is created once with the first id. Later calls with another id restart the
        // same player and ignore the new id.
        if (music == null) {
            music = new SoundClip(musicId, "audio/midi", -1);
        }
        music.play();
    }

    /** Switch to the shared GameContext screen, remembering the current screen
     * so restoreScreen() can return to it. All input is disabled meanwhile.
     * A single GameContext instance is reused. */
    public static final void pushScreen(PurchaseListener listener, int extraId, int x) {
        setEnabled(false);
        if (transitionScreen == null) transitionScreen = new GameContext(world);
        // previousScreen becomes the screen restoreScreen() returns to, so pushing twice before
        // restoring loses the first saved screen.
        previousScreen = currentScreen;
        transitionScreen.loadItem(extraId, x);
        transitionScreen.setListener(listener);
        // Input, update and render stay off after the switch. The pushed screen or its listener
        // has to turn them back on.
        currentScreen = transitionScreen;
    }

    /** Sets subMode=2, which makes the loader release the world, then loads
     * mode 1 (menu). */
    public static void startGame() {
        // subMode 2 makes LoadThread reset the world and set it to null after initScreen(), so the
        // menu loads with no world.
        subMode = 2;
        setMode(1);
    }

    /**
     * Routes every mode change through the loading screen. All four enable flags go off first, so
     * the old screen gets no more calls.
     */
    public static final void setMode(int newMode) {
        setEnabled(false);
        mode = newMode;
        loadingScreen.reset();
        // In battle the wipe is skipped and updates are switched on at once, so the progress bar
        // starts moving from the first frame.
        if (mode == 3) {
            // Battle loads skip the wipe-in animation.
            loadingScreen.finished = true;
            updateEnabled = true;
        }
        currentScreen = loadingScreen;
        // Render is switched back on straight away so the wipe can draw. Update stays off until
        // the wipe finishes and enableUpdate() is called.
        renderEnabled = true;
    }

    /** Construct the next-mode target screen. Called by the loading thread.
     *
     * <p>MODE 1 — main menu: create MenuScreen + play "menu.mid".
     *
     * <p>MODE 2 — map mode:
     * + If world is null, create and prepare it and seed random with 8.
     * + subMode 1: clear isLogo, create the map MapScreen(world), play "map.mid" looped.
     * + subMode 3: previousScreen = world's screen 2, next is the world's map
     *   screen, play "map.mid" once.
     * + subMode 5: previousScreen = world's screen 3, next is the world's map
     *   screen, play "map.mid" looped.
     *
     * <p>MODE 3 — battle mode:
     * + If world is null, create a new Game instance.
     * + Else, set previousScreen = world's screen 2.
     * + Create BattleScene(world), play "fight.mid" looped. */
    public static void initScreen() {
        switch (mode) {
            case 1:
                nextScreen = new MenuScreen();
                Game.playMusic("menu.mid", -1, true);
                return;
            case 2:
                // Seeding with a fixed value of 8 makes the random sequence the same every time a
                // new world is created in map mode.
                if (world == null) {
                    world = new Game();
                    world.prepare(0);
                    GameUtil.seedRandom(8);
                }
                // Any subMode other than 1, 3 or 5 leaves nextScreen as it was. That is null after
                // finishLoading(), and LoadThread would then throw when it calls prepare.
                switch (subMode) {
                    case 1:
                        Game.isLogo = false;
                        nextScreen = new unnamed.MapScreen(world);
                        Game.playMusic("map.mid", -1, true);
                        return;
                    case 3:
                        // LoadThread resets this screen and then clears the reference, so the
                        // world's screen 2 is released while the map is loading.
                        previousScreen = world.getScene(2);
                        nextScreen = world.mapScene;
                        Game.playMusic("map.mid", -1, false);
                        return;
                    case 5:
                        previousScreen = world.getScene(3);
                        nextScreen = world.mapScene;
                        Game.playMusic("map.mid", -1, true);
                        return;
                }
                return;
            case 3:
                // A world created here skips prepare(0) and the seed, unlike map mode.
                if (world == null) {
                    world = new Game();
                } else {
                    previousScreen = world.getScene(2);
                }
                nextScreen = new BattleScene(world);
                Game.playMusic("fight.mid", -1, true);
                return;
        }
    }

    /** Promote the queued nextScreen to currentScreen after the loading thread
     * has populated it (through the world if there is one). Also resumes music. */
    public static final void finishLoading() {
        setEnabled(false);
        // When a world exists, it becomes the active screen and holds nextScreen as its inner
        // screen, so world-level drawing wraps every mode.
        if (world != null) {
            currentScreen = world;
            world.setScene(nextScreen);
        } else {
            currentScreen = nextScreen;
        }
        previousScreen = null;
        nextScreen = null;
        Game.resumeMusic();
        // Asks for a collection once the loader's references are gone, before the new screen
        // starts allocating.
        Runtime.getRuntime().gc();
        setEnabled(true);
    }

    /** Tear down the transition screen and return currentScreen to
     * previousScreen. */
    public static final void restoreScreen() {
        setEnabled(false);
        // Setting this to null means the next pushScreen() builds a new GameContext.
        transitionScreen = null;
        // If nothing was pushed, previousScreen may be null here, and the next paint would fail on
        // currentScreen.
        currentScreen = previousScreen;
        Runtime.getRuntime().gc();
        setEnabled(true);
    }

    // ===========================================================
    // GameCanvas rendering pipeline
    // ===========================================================

    /** Forces a full-canvas repaint, then services pending repaints. */
    public final void flushGraphics() {
        // Covers the fixed 240x320 area used by every drawing routine in this class.
        repaint(0, 0, 240, 320);
        serviceRepaints();
    }

    public final void paint(Graphics g) {
        g.setFont(GameUtil.font);
        // While paused, the current screen is neither updated nor given keys. Only this overlay is
        // drawn.
        if (paused) {
            String pause = "游戏暂停中...";
            int w = g.getFont().stringWidth(pause);
            FrameDrawer.drawBackground(g);
            g.setColor(0xffffff);
            // Centres the text: with w = 100, x = (240 - 100) / 2 = 70. Shift binds looser than
            // minus, so the subtraction happens first.
            g.drawString(pause, 240 - w >> 1, 160, 0);
            pause = "继续";
            g.drawString(pause, 5, 320 - g.getFont().getHeight() - 5, 0);
            return;
        }
        if (updateEnabled) {
            // Update runs before input, so a held key affects the next frame's update, not this
            // one.
            currentScreen.update();
        }
        if (keysEnabled) {
            keyStates = getKeyStates();
            // Only one held key is reported per frame, in this priority order: up, down, left,
            // right, fire. Diagonals report only the direction that comes first.
            if ((keyStates & UP_PRESSED) != 0) {
                currentScreen.onKeyHeld(13);
            } else if ((keyStates & DOWN_PRESSED) != 0) {
                currentScreen.onKeyHeld(14);
            } else if ((keyStates & LEFT_PRESSED) != 0) {
                currentScreen.onKeyHeld(15);
            } else if ((keyStates & RIGHT_PRESSED) != 0) {
                currentScreen.onKeyHeld(16);
            } else if ((keyStates & FIRE_PRESSED) != 0) {
                currentScreen.onKeyHeld(19);
            } else {
                // -2 means keys are enabled but none is held. -1 below means keys are disabled.
                currentScreen.onKeyHeld(-2);
            }
        } else {
            keyStates = 0;
            currentScreen.onKeyHeld(-1);
        }
        if (renderEnabled) {
            currentScreen.render(g);
        }
    }

    /** Map a raw platform keycode to the project's virtual key code.
     *
     * <p>+ Soft keys: -6/-21/21 → 17 (left), -7/-22/22 → 18 (right).
     * + '#' → 11, '*' → 12, '0' → 1, '1' → 2, '3' → 4, '5' → 19, '7' → 8, '9' → 10.
     * + Otherwise by game action: up → 13, down → 14, left → 15, right → 16, fire → 19.
     * + Everything else → -1 (unmapped). */
    private final int mapKey(int raw) {
        switch (raw) {

            // Digit keycodes are their ASCII values ('0' = 48). These are checked before game
            // actions, so keypad 5 becomes 19 directly.
            case 48: return 1;
            case 49: return 2;

            case 51: return 4;

            case 53: return 19;

            case 55: return 8;

            case 57: return 10;

            case 35: return 11;

            case 42: return 12;

            case -21:
            case -6:
            case 21: return 17;

            case -22:
            case -7:
            case 22: return 18;
        }
        // Only reached for raw codes not matched above.
        switch (getGameAction(raw)) {

            case UP: return 13;

            case DOWN: return 14;

            case LEFT: return 15;

            case RIGHT: return 16;

            case FIRE: return 19;
        }
        return -1;
    }

    /** {@inheritDoc}
     *
     * <p>If paused: the left soft key (17) unpauses and resumes music.
     * Else: forward the mapped key to currentScreen.onKeyPressed, or
     * -1 if input is disabled. */
    protected final void keyPressed(int rawKey) {
        if (paused) {
            // While paused, only the left soft key does anything. Every other key is swallowed.
            if (mapKey(rawKey) == 17) {
                paused = false;
                Game.resumeMusic();
            }
            return;
        }
        if (inputEnabled) {
            currentScreen.onKeyPressed(mapKey(rawKey));
        } else {
            // With input disabled the screen still receives a call, with -1, so it can tell that a
            // press was blocked.
            currentScreen.onKeyPressed(-1);
        }
    }

    /** {@inheritDoc}
     *
     * <p>The bottom-left corner acts as the left soft key (and unpauses),
     * the bottom-right corner as the right soft key. */
    protected final void pointerPressed(int x, int y) {
        // Treats the 40x40 bottom-left corner as the left soft key. This matches where paint()
        // draws "继续".
        if (x <= 40 && y >= 280) {
            if (paused) {
                paused = false;
                Game.resumeMusic();
                return;
            }
            if (inputEnabled) {
                currentScreen.onKeyPressed(17);
            }
            return;
        }
        // The right corner does not unpause. While paused it still sends 18 if inputEnabled is
        // set.
        if (x >= 200 && y >= 280 && inputEnabled) {
            currentScreen.onKeyPressed(18);
        }
    }

    /** Worker thread main loop. Runs until `running` becomes false (exit).
     *
     * <p>Each iteration:
     * + Capture startTime.
     * + Switch on state: case 0 → flushGraphics (render + repaint). case 2 →
     *   running = false (exit).
     * + Compute elapsed time since startTime.
     * + If elapsed < frameInterval, sleep (frameInterval − elapsed) ms. */
    public final void run() {
        while (running) {
            long s = System.currentTimeMillis();
            switch (state) {
                case 0:
                    // Drives a repaint and waits for it to finish, so each paint's update, input
                    // and render happen on this tick.
                    flushGraphics();
                    break;
                case 2:
                    running = false;
                    break;
            }
            frameTime = System.currentTimeMillis() - s;
            if (frameTime < frameInterval) {
                try {
                    // Sleeps only for the rest of the frame. A frame that overruns gets no
                    // catch-up, so the game slows down instead of skipping.
                    Thread.sleep(frameInterval - frameTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static final void pauseGame() {
        // Music pauses even when a tip is showing, but the paused overlay is not raised then.
        // showNotify() resumes only in that tip case.
        if (!GameContext.tipActive) paused = true;
        Game.pauseMusic();
    }

    public static final void resumeGame() {
        Game.resumeMusic();
        paused = false;
    }

    /** Exit game. Stops the worker loop and tears down the MIDlet. */
    public static final void exitGame() {
        setEnabled(false);
        state = 2;
        // destroyApp is called straight away. The loop stops on its next tick, when it sees state
        // 2.
        MainMIDlet.midlet.destroyApp(false);
    }

    public static void setInputEnabled(boolean enabled) {
        inputEnabled = enabled;
    }

    public static void enableUpdate(boolean enabled) {
        // Always turns updates on, whatever value is passed.
        updateEnabled = true;
    }

    public static void setKeysEnabled(boolean enabled) {
        keysEnabled = enabled;
    }

    /**
     * Switches keys, update, render and input together. The mode-switch code relies on this to
     * freeze the outgoing screen.
     */
    public static void setEnabled(boolean enabled) {
        keysEnabled = enabled;
        updateEnabled = enabled;
        renderEnabled = enabled;
        inputEnabled = enabled;
    }

    /** {@inheritDoc} — pause when the app is backgrounded. */
    protected final void hideNotify() {
        pauseGame();
    }

    /** {@inheritDoc} — resume music only if the tip overlay was showing. */
    protected final void showNotify() {
        // Outside the tip case, the pause overlay stays up until the user resumes with the soft
        // key.
        if (GameContext.tipActive) {
            Game.resumeMusic();
            paused = false;
        }
    }
}
