/*
 * Runs one play session: static settings, per-slot game state, the map and battle scenes, and
 * background music. prepare(0) must run first to create the task and item managers, the team and
 * frameDrawer, and to read settings archive 1. After that, startNewGame or loadGame fills in the
 * world state. Each frame, update, render and the key handlers forward to the map scene when
 * GameMain.mode is 2 or to the battle scene when it is 3, and they also drive tipQueue.
 * saveGameSlot writes the settings and then a slot stream in exactly the order loadGame reads
 * back, and reset tears the session down so it can start again.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.GameMain;
import javax.microedition.lcdui.Graphics;

public final class Game implements com.GameScreen {
    /**
     * setScene stores both scenes according to the GameMain.mode active at the time of the call.
     */
    public MapScreen mapScene;
    public BattleScene battleScene;
    public TaskManager taskManager;
    private ItemManager itemManager;
    public static TeamData team;
    public static FrameDrawer frameDrawer;
    /**
     * Set by enableSound and cleared by disableSound; resumeMusic plays only while this is true.
     */
    public static boolean midiPlaying;
    /**
     * Guards the setup in startNewGame; startNewGame and loadGame set it, and reset clears it.
     */
    public static boolean initialized;
    public static boolean paused;
    public static boolean soundOn;
    /**
     * Saved with each slot; resetToMenu zeroes the values in place.
     */
    public int[] counters;

    /**
     * At most one clip exists at a time, because playMusic closes the old clip before making the
     * next.
     */
    private static SoundClip midiPlayer;
    private static boolean musicLoop;

    public static int[] rewardStates;
    public static int[] purchaseCounts;
    public static int[] clickCounts;
    /**
     * Unlike the other three arrays, this one is not allocated in the static block, so it stays
     * null until initArrays runs inside loadSettings.
     */
    public static int[] slotUnlocked;

    /**
     * Stored as a single byte in the settings archive, as described in saveSettings.
     */
    public static int cash;
    public static int upgradeChances;
    public static byte expMultiplier;
    public static byte bonusMode;
    public static byte difficulty;

    public static byte season;
    public static boolean introShown;
    public static boolean tutorialDone;
    public static boolean autoBattle;

    public static final Camera camera;
    public static TipQueue tipQueue;
    /**
     * Slot that loadGame reads from.
     */
    public static int saveSlot;
    public static boolean loadRequested, isLogo, isUnlockFly, debugKill, doubleExpEnabled;
    public static boolean unlockAll, debugMode, hasFreeUpgrade, canBuyUpgrade = true, purchaseEnabled = true;
    /** Story chapters above this need the paid later story (bonusMode != 0). */
    public static int freeChapterLimit = 1;

    /**
     * Allocates only the arrays that are still null, so arrays already read from the settings
     * archive are kept. Sizes: slotUnlocked 3, purchaseCounts 20, clickCounts 20, rewardStates 5.
     */
    private static void initArrays() {
        if (slotUnlocked == null) {
            slotUnlocked = new int[3];
        }
        if (purchaseCounts == null) {
            purchaseCounts = new int[20];
        }
        if (clickCounts == null) {
            clickCounts = new int[20];
        }
        if (rewardStates == null) {
            rewardStates = new int[5];
        }
    }

    public Game() {
        mapScene = null;
        battleScene = null;
        taskManager = null;
        itemManager = null;
        // Fifteen entries; startNewGame and loadGame replace the whole array rather than clearing
        // it.
        counters = new int[15];
    }

    public final void startNewGame(MapScreen mainUi) {
        // Runs once per world: reset() clears initialized. Later calls leave the current game
        // untouched.
        if (!initialized) {
            MapScreen.recordX = -10;
            MapScreen.recordY = 175;
            MapScreen.windowY = 100;
            MapScreen.windowX = 100;
            initialized = true;
            FightHero.heroImage = null;
            FightHero.npcImage = null;
            // A new game starts with hero image id 1 and no npc image.
            FightHero.heroImage = SaveData.load(1);
            MapScreen.curMap = 1;
            counters = new int[15];
            TreasureBox.clearBoxRecords();
            if (team != null) {
                team.clear();
            }
            // team must already exist, as it does after prepare(0); reset leaves it null.
            team.addInitialMember();
        }
    }

    /**
     * itemManager must exist, which prepare(0) ensures, because resetCounts is called on it.
     * Settings load first, so the soundOn read from the slot later overrides the value from
     * archive 1.
     */
    public final void loadGame(MapScreen mainUi) {
        initialized = true;
        loadSettings();
        try {
            byte[] raw = ShopPanel.loadGame(saveSlot);
            ByteArrayInputStream bais = new ByteArrayInputStream(raw);
            DataInputStream in = new DataInputStream(bais);
            int hero;
            int npc;
            if (team != null) {
                team.clear();
                team = null;
            }
            team = TeamData.getInstance();
            itemManager.resetCounts();
            // These reads must follow saveGameSlot's write order field by field; changing one side
            // without the other shifts every later value.
            ItemManager.readState(in, itemManager);
            TeamData.read(in, team);
            // saveGameSlot writes -1 when no image was set.
            if ((hero = in.readInt()) == -1) {
                FightHero.heroImage = null;
            } else {
                FightHero.heroImage = SaveData.load(hero);
            }
            if ((npc = in.readInt()) == -1) {
                FightHero.npcImage = null;
            } else {
                FightHero.npcImage = SaveData.load(npc);
            }
            MapScreen.fairylandTipPending = in.readBoolean();
            MapScreen.fairylandTipShown = in.readBoolean();
            // Shorts are sign-extended on read, so the map and the positions round-trip only
            // within -32768 to 32767.
            MapScreen.curMap = in.readShort();
            MapScreen.recordX = in.readShort();
            MapScreen.recordY = in.readShort();
            MapScreen.recordState = in.readByte();
            difficulty = in.readByte();
            season = in.readByte();
            soundOn = in.readBoolean();
            MapScreen.flying = in.readBoolean();
            if (taskManager != null) {
                taskManager.clear();
                taskManager = null;
            }
            taskManager = new TaskManager(this);
            TaskManager.load(in, taskManager);
            TreasureBox.load(in);
            counters = SaveData.readIntArray(in);
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static final void saveSettings() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);
            // The field order here must match loadSettings, and the whole stream goes to archive
            // 1.
            out.writeBoolean(soundOn);
            out.writeByte(Role.maxLevel);
            // writeByte keeps only the low 8 bits and readByte sign-extends, so only -128..127
            // round-trip. For example, 200 cash reads back as -56.
            out.writeByte((byte) upgradeChances);
            out.writeByte(expMultiplier);
            out.writeByte(cash);
            out.writeByte(bonusMode);
            SaveData.writeIntArray(out, rewardStates);
            SaveData.writeIntArray(out, slotUnlocked);
            SaveData.writeIntArray(out, purchaseCounts);
            SaveData.writeIntArray(out, clickCounts);
            ShopPanel.saveArchive(baos.toByteArray(), 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void loadSettings() {
        try {
            byte[] raw;
            // With no archive yet, the static defaults stay, and initArrays only allocates the
            // arrays that are still missing.
            if ((raw = ShopPanel.loadArchive(1)) == null) {
                initArrays();
                return;
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(raw);
            DataInputStream in = new DataInputStream(bais);
            soundOn = in.readBoolean();
            // The byte is sign-extended on read, so a Role.maxLevel above 127 comes back negative.
            Role.maxLevel = in.readByte();
            upgradeChances = in.readByte();
            expMultiplier = in.readByte();
            cash = in.readByte();
            bonusMode = in.readByte();
            rewardStates = SaveData.readIntArray(in);
            slotUnlocked = SaveData.readIntArray(in);
            purchaseCounts = SaveData.readIntArray(in);
            clickCounts = SaveData.readIntArray(in);
            // Fills any array that is still null after reading.
            initArrays();
        } catch (IOException e) {
            // After a read error, the fields read so far keep their new values, and every array is
            // still made non-null.
            initArrays();
            e.printStackTrace();
        }
    }

    /**
     * Settings are written first, so archive 1 always matches the newest slot save. Returns false
     * when the slot could not be stored.
     */
    public final boolean saveGameSlot(int idx) {
        saveSettings();
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);
            ItemManager.writeState(out, itemManager);
            TeamData.write(out, team);
            // -1 marks a missing image for loadGame.
            out.writeInt(FightHero.heroImage == null ? -1 : FightHero.heroImage.id);
            out.writeInt(FightHero.npcImage == null ? -1 : FightHero.npcImage.id);
            out.writeBoolean(MapScreen.fairylandTipPending);
            out.writeBoolean(MapScreen.fairylandTipShown);
            out.writeShort(MapScreen.curMap);
            // writeShort keeps only the low 16 bits, so coordinates beyond the short range wrap on
            // load.
            out.writeShort(MapScreen.hero.x);
            out.writeShort(MapScreen.hero.getY());
            out.writeByte(MapScreen.hero.state);
            out.writeByte(difficulty);
            out.writeByte(season);
            out.writeBoolean(soundOn);
            out.writeBoolean(MapScreen.flying);
            TaskManager.save(out, taskManager);
            TreasureBox.save(out);
            SaveData.writeIntArray(out, counters);
            // Reports true only after ShopPanel.saveGame returns without an IOException.
            ShopPanel.saveGame(baos.toByteArray(), idx);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Step 0 builds the managers and loads the settings, step 1 has nothing left to do, and any
     * other step returns false. itemManager exists only after step 0, and both save and load depend
     * on it.
     */
    public final boolean prepare(int step) {
        switch (step) {
            case 0:
                // New managers are made on each call and replace any left from an earlier session.
                taskManager = new TaskManager(this);
                itemManager = new ItemManager(this);
                // frameDrawer is static, so it is created only on the first prepare.
                if (frameDrawer == null) {
                    FrameDrawer.releaseImages();
                    frameDrawer = new FrameDrawer();
                }
                team = TeamData.getInstance();
                // Settings load after the team exists, so the session starts with the stored
                // settings.
                loadSettings();
                return true;

            case 1:
                return true;
        }
        return false;
    }

    /**
     * Only a looping request swaps the clip; with repeat false, only musicLoop changes. The new
     * clip loads from /res/logo/ but is not started here, and resumeMusic starts it while
     * midiPlaying is true.
     */
    public static void playMusic(String name, int vol, boolean repeat) {
        musicLoop = repeat;
        if (!repeat) {
            return;
        }
        // Stops and closes the current clip before the new one is created.
        pauseMusic();
        if (midiPlayer != null) {
            midiPlayer.close();
            midiPlayer = null;
        }
        System.gc();
        if (midiPlayer == null) {
            midiPlayer = new SoundClip("/res/logo/" + name, "audio/midi", -1);
        }
    }

    public static void resumeMusic() {
        // Does nothing while sound is disabled, so the clip stays silent until enableSound.
        if (!midiPlaying) {
            return;
        }
        if (midiPlayer != null) {
            midiPlayer.play();
        }
    }

    public static void enableSound() {
        midiPlaying = true;
        resumeMusic();
    }

    public static void disableSound() {
        midiPlaying = false;
        pauseMusic();
    }

    public static void pauseMusic() {
        if (midiPlayer != null) {
            midiPlayer.stop();
        }
    }

    /**
     * Every key press first advances tipQueue, whatever the mode; in modes other than 2 and 3 that
     * is all that happens. The method always returns false.
     */
    public final boolean onKeyPressed(int key) {
        tipQueue.advance();
        switch (GameMain.mode) {
            case 2: {
                mapScene.onKeyPressed(key);
                break;
            }
            case 3: {
                battleScene.onKeyPressed(key);
            }
        }
        return false;
    }

    /**
     * Routes the key the same way as onKeyPressed but leaves tipQueue alone.
     */
    public final boolean onKeyHeld(int key) {
        switch (GameMain.mode) {
            case 2: {
                mapScene.onKeyHeld(key);
                break;
            }

            case 3: {
                battleScene.onKeyHeld(key);
            }
        }
        return false;
    }

    /**
     * Zeroes counters in place and keeps the same array, then switches to mode 2 with subMode 3.
     */
    public final void resetToMenu() {
        if (counters != null) {
            for (int i = 0; i < counters.length; i++) {
                counters[i] = 0;
            }
        }
        GameMain.subMode = 3;
        GameMain.setMode(2);
    }

    /**
     * Switches to mode 3 with subMode 4; update and render skip battleScene while it is null.
     */
    public static void enterBattle() {
        GameMain.subMode = 4;
        GameMain.setMode(3);
    }

    public static void enterCity() {
        GameMain.subMode = 5;
        GameMain.setMode(2);
    }

    /**
     * Stores scene under the mode active at the call, so GameMain.mode must already be switched.
     * In any other mode the scene is dropped, and a scene of the wrong type throws
     * ClassCastException.
     */
    public final void setScene(com.GameScreen scene) {
        switch (GameMain.mode) {
            case 2:
                mapScene = (MapScreen) scene;
                break;
            case 3:
                battleScene = (BattleScene) scene;
        }
    }

    /**
     * Returns null for modes other than 2 and 3, or when that scene was never set.
     */
    public final com.GameScreen getScene(int mode) {
        switch (mode) {
            case 2:
                return mapScene;
            case 3:
                return battleScene;
        }
        return null;
    }

    public final ItemManager getItemManager() {
        return itemManager;
    }

    public final void update() {
        switch (GameMain.mode) {
            case 2:
                if (mapScene != null) {
                    mapScene.update();
                }
                break;
            case 3:
                if (battleScene != null) {
                    battleScene.update();
                }
        }
        // tipQueue ticks every frame, even when there is no scene.
        tipQueue.tick();
    }

    public final void render(Graphics g) {
        switch (GameMain.mode) {
            case 2:
                if (mapScene == null) {
                    break;
                }
                mapScene.render(g);
                break;
            case 3:
                if (battleScene != null) {
                    battleScene.render(g);
                }
        }
        // Tips are painted after the scene, so they appear on top of it.
        tipQueue.paint(g);
    }

    /**
     * The map scene is reset but kept, while the battle scene is dropped. itemManager becomes null,
     * so prepare(0) must run again before saving or loading.
     */
    public final void reset() {
        if (mapScene != null) {
            mapScene.reset();
        }
        if (battleScene != null) {
            battleScene.reset();
        }
        battleScene = null;
        FightHero.heroImage = null;
        FightHero.npcImage = null;
        if (itemManager != null) {
            itemManager.release();
        }
        itemManager = null;
        if (team != null) {
            team.clear();
        }
        team = null;
        // Lets the next startNewGame call run its setup again.
        initialized = false;
    }

    /**
     * Nulls each element from last to first; a null array is ignored, and the length stays the
     * same.
     */
    public static void clearArray(Object items[]) {
        if (items == null) {
            return;
        }
        int i = items.length - 1;
        while (i >= 0) {
            items[i] = null;
            i--;
        }
    }

    static {
        // Sound starts on but music stays silent until enableSound; camera and tipQueue are
        // created once and shared by every Game instance.
        team = null;
        frameDrawer = null;
        midiPlaying = false;
        initialized = false;
        paused = false;
        soundOn = true;
        midiPlayer = null;
        musicLoop = true;
        rewardStates = new int[5];
        purchaseCounts = new int[20];
        clickCounts = new int[20];
        cash = 0;
        upgradeChances = 0;
        expMultiplier = 0;
        bonusMode = 0;
        difficulty = 0;
        season = 0;
        introShown = true;
        tutorialDone = true;
        autoBattle = true;
        camera = new Camera();
        tipQueue = new TipQueue();
        saveSlot = 0;
    }
}
