package com;

import javax.microedition.lcdui.Graphics;

import unnamed.GameUtil;
import unnamed.ResourceReader;

/** Loading screen shown while the next mode's screen is prepared.
 *
 * <p>First plays one of three wipe-in animations (chosen by `style`), then
 * shows a random tip from "/res/menu/loadIntrol.txt" and a progress bar at
 * y=280. A LoadThread does the actual loading; once it is done and the bar
 * is full, GameMain.finishLoading() is called.
 *
 * <p>Wipe animation styles:
 * + Style 0 — grows a square in each 16 px cell.
 * + Style 1 — grows vertical strips from each cell.
 * + Style 2 — grows horizontal strips from each cell.
 *
 * <p>Update flow:
 * + If flashing, blinkTick++.
 * + progress += 6.
 * + After load: if progress < 240, set it to 240; else finish loading and reset.
 * + During load: once progress > 160 it is held back by 5 per frame, and
 *   flashing starts when it gets within 10 px of 240. */
public final class LoadingScreen implements GameScreen {

    /** Wipe animation step; the wipe ends when the cells are 16 px wide. */
    private int phase;
    /** Wipe style selector: 0/1/2 pick the wipe-in pattern. */
    private int style;
    /** Loader index — current item being prepared by LoadThread. */
    private int loadIndex;
    /** Y position of the progress bar (currently fixed at 280). */
    private int barY = 280;

    /** Progress bar fill width. */
    private int progress;
    /** Loading thread signals completion. */
    private boolean loadDone;
    /** Wipe animation finished. */
    private boolean wipeDone;
    /** Set once the wipe-in is over; the tip and progress bar are drawn from then on. */
    public boolean finished;

    /** Tip list (loaded once per session). */
    private static String[] tips = null;
    /** Currently-displayed tip index. */
    private int tipIndex;
    /** Loader thread has started. */
    private boolean started = false;
    /** Set once the bar nears the end; makes the loading label blink. */
    private boolean flashing = false;
    /** Frame counter for the blinking label. */
    private int blinkTick;

    /** Pick a random wipe style and place the progress bar. */
    public LoadingScreen() {
        // Picks 0, 1 or 2, matching the three wipe cases in render().
        style = GameUtil.nextRandom(3);
        barY = 280;
    }

    /** Loads the tip list once, picks a random tip and starts the loader
     * thread. Returns false if the loader was already started. */
    public final boolean prepare(int index) {
        // render() calls prepare(0) on every frame, and this guard makes sure only one LoadThread
        // starts per load.
        if (started) {
            return false;
        }
        started = true;
        if (tips == null) {
            ResourceReader reader;
            reader = ResourceReader.open("/res/menu/loadIntrol.txt");
            int count = 0;
            if (reader != null) {
                count = reader.getInt("count");
            }
            tips = new String[count];
            for (int k = 0; k < count; ++k) {
                // Tip keys are the indexes written as text: "0", "1", ...
                tips[k] = reader.getString(new StringBuffer().append("").append(k).toString());
            }
        }
        // Picked on every load. An empty tip file gives a range of 0 to -1.
        tipIndex = GameUtil.randomInRange(0, tips.length - 1);
        new LoadThread(this).start();
        return true;
    }

    /** Per-frame update; see the class comment. */
    public final void update() {
        if (flashing) {
            ++blinkTick;
        }
        // Once the load is done, the bar moves at a net +6 per frame.
        progress += 6;
        if (loadDone) {
            if (progress < 240) {
                progress = 240;
            } else {
                GameMain.finishLoading();
                reset();
            }
        } else if (progress > 160) {
            if (240 - progress < 10) {
                flashing = true;
            }
            progress -= 5;
        }
    }

    /** Per-frame render.
     *
     * <p>+ Before `finished`: draw the next wipe step in black; when the wipe
     *   is over, re-enable updates.
     * + After: fill the screen black, draw the selected tip centred above the
     *   bar, the (blinking) "加载中..." label and the two-tone progress bar,
     *   then make sure the loader is started. */
    public final void render(Graphics g) {
        if (!finished) {
            g.setColor(0);
            if (!wipeDone) {
                // Each frame the square half-size grows by 1 px. At phase 8 the 16 px cells are
                // covered, about 8 frames.
                phase++;
            }
            switch (style) {
                case 0:
                    if (!wipeDone) {
                        for (int row = 20; row >= 0; row--) {
                            for (int col = 15; col >= 0; col--) {
                                // Cells are centred at (col*16+8, row*16+8). The grid is 16
                                // columns by 21 rows, which covers 240x320 plus one extra row.
                                g.fillRect((col << 4) + 8 - phase, (row << 4) + 8 - phase, phase << 1, phase << 1);
                            }
                        }
                        if (phase << 1 >= 16) {
                            phase = 0;
                            wipeDone = true;
                            finished = true;
                        }
                    }
                    break;
                case 1:
                    if (!wipeDone) {
                        for (int row = 20; row >= 0; row--) {
                            for (int col = 15; col >= 0; col--) {
                                // Strips are drawn 320 px tall from each cell, so columns fill
                                // downward. The same phase-8 end applies.
                                g.fillRect((col << 4) + 8 - phase, (row << 4) + 8 - phase, phase << 1, 320);
                            }
                        }
                        if (phase << 1 >= 16) {
                            phase = 0;
                            wipeDone = true;
                            finished = true;
                        }
                    }
                    break;
                case 2:
                    if (!wipeDone) {
                        for (int row = 20; row >= 0; row--) {
                            for (int col = 15; col >= 0; col--) {
                                // Strips are drawn 480 px wide, so rows fill to the right. The
                                // same phase-8 end applies.
                                g.fillRect((col << 4) + 8 - phase, (row << 4) + 8 - phase, 480, phase << 1);
                            }
                        }
                        if (phase << 1 >= 16) {
                            phase = 0;
                            wipeDone = true;
                            finished = true;
                        }
                    }
                    break;
            }
            if (wipeDone) {
                // Updates stay off during the wipe, so the bar does not move until the screen is
                // covered.
                GameMain.enableUpdate(true);
            }
            return;
        }
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        if (tips != null) {
            int lines = GameUtil.countLines(tips[tipIndex], 230, GameUtil.cellWidth);
            int tipChars = GameUtil.countVisibleChars(tips[tipIndex]);
            int charsPerLine = 230 / GameUtil.cellWidth;
            // Limits the width used for centring to the number of characters that fit on one 230
            // px line.
            int lineChars = tipChars > charsPerLine ? charsPerLine : tipChars;
            GameUtil.drawMarkupText(g, tips[tipIndex], 230 - lineChars * GameUtil.cellWidth >> 1,
                    barY - lines * GameUtil.cellHeight, 230, 320, -1, 2, 0);
        }
        g.setColor(12632256);
        // Blinks in a 10-frame cycle: 5 frames normal, then 5 frames highlighted.
        if (flashing && blinkTick % 10 >= 5) {
            g.setColor(GameUtil.colorLight);
        }
        g.drawString("加载中...", 220, barY + 8, Graphics.TOP | Graphics.RIGHT);
        g.setColor(12632256);
        g.fillRect(0, barY, 240, 4);
        // The clip limits both bar tones to the current progress width. It is reset to the full
        // screen afterwards.
        g.setClip(0, barY, progress, 4);
        g.setColor(15073297);
        g.fillRect(0, barY, progress, 2);
        g.setColor(10747904);
        g.fillRect(0, barY + 2, progress, 2);
        g.setClip(0, 0, 240, 320);
        // Starts the loader on the first frame after the wipe. Later calls return at once because
        // of the started flag.
        prepare(0);
    }

    /** Restore all per-load counters and animation state for reuse. Re-rolls
     * `style` so the next wipe uses a fresh pattern. */
    public final void reset() {
        style = GameUtil.nextRandom(3);
        loadIndex = 0;
        blinkTick = 0;
        progress = 0;
        loadDone = false;
        // Clearing started lets the next prepare() call start a new LoadThread.
        started = false;
        wipeDone = false;
        finished = false;
        flashing = false;
    }

    /** Key handlers are no-ops during loading. */
    public final boolean onKeyPressed(int key) {
        return false;
    }
    public final boolean onKeyHeld(int key) {
        return false;
    }

    // ===== Package-private accessors used by LoadThread.

    static int resetLoadIndex(LoadingScreen self, int value) {
        // Always sets the index to 0 and ignores the value passed.
        self.loadIndex = 0;
        return 0;
    }

    static int getLoadIndex(LoadingScreen self) {
        return self.loadIndex;
    }

    static int nextLoadIndex(LoadingScreen self) {
        return self.loadIndex++;
    }

    static boolean markLoadDone(LoadingScreen self, boolean done) {
        self.loadDone = true;
        return true;
    }
}
