/*
 * Runs a battle screen. prepare builds it in three steps: skill and buff tables plus the battle
 * field, then both sides, the background and the number images, then fighter layers and the
 * command menu. update and render then act by phase, and in phase 0 each rendered frame plays a
 * turn and draws queued damage numbers. startDialog puts a TextDialog over the battle that takes
 * keys, updates and drawing until it closes. The dialog's answer comes back to onStart or onStop,
 * which act on pendingAction and pendingSubAction. The static skill, buff and enemy tables are
 * shared through the class, and reset clears them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.GameMain;
import com.GameScreen;

/**
 * Runs one battle. Phase 1 means waiting on the command menu, 0 means the fight is animating, and 2
 * means leaving to game mode 1.
 */
public final class BattleScene implements PurchaseListener, GameScreen, DialogCallback {

    Game game;
    FightUI ui;
    int phase;
    public static final int[] NUM_X;
    public static final int[] NUM_Y;
    LayerStack layers;
    private static Buff[] buffTypes;
    public static SpecialSkill[] skillTypes;
    public static boolean skipAnim;
    /**
     * Row 0 holds enemy ids and row 1 their levels, always the same length; null until the first
     * addEnemy, and reset sets it back to null.
     */
    static int[][] enemyQueue;
    /**
     * Name of the image now held in bgImage; prepare step 1 also reads the matching .sprite file
     * by this name.
     */
    private static String currentImageName;
    static String lastTitle;
    /**
     * Asks for one flash; render in phase 0 paints it and clears the flag, so each request flashes
     * in one frame only.
     */
    public static boolean flashScreen;
    BattleField battleField;
    private FrameSprite background;
    private static Image bgImage;
    /**
     * While true, the TextDialog in subScene gets every key and update call and is drawn over the
     * battle.
     */
    public boolean inSubScene;
    boolean needsRedraw;
    boolean paused;
    private Image[] numberImages;
    /**
     * Each entry is an int array: value part, frame counter, x, y, transform, style (index into
     * numberImages) and colour cell, where -1 means no crit overlay.
     */
    Vector damageNumbers;
    private FrameSprite numberSprite;
    private Image numberImage;
    private FrameSprite critSprite;
    private Image critImage;
    private int numberColor;
    /**
     * How many staggered parts addDamage splits a value into; kept between calls.
     */
    public int numberCount;
    public TextDialog subScene;
    /**
     * Chooses what onStart does when a dialog is confirmed: 0 nothing (apart from the level-cap
     * purchase), 1 advance the turn, 2 end or revive, 3 level-up check and city, 4 open screen 14.
     */
    int pendingAction;
    int pendingSubAction;
    /**
     * Set while the level-cap prompt is up; update acts on it once the prompt has closed.
     */
    private boolean pendingLevelUp;

    /**
     * Queues one enemy of the next battle: parallel arrays of ids and levels. Each call grows both
     * by one and writes the new pair at the end.
     */
    public static final void addEnemy(final int id, final int level) {
        // The first call creates one-element rows, so both rows start and stay equal in length.
        if (BattleScene.enemyQueue == null) {
            BattleScene.enemyQueue = new int[][]{{id}, {level}};
            return;
        }
        BattleScene.enemyQueue[0] = GameUtil.resizeArray(BattleScene.enemyQueue[0], 1);
        BattleScene.enemyQueue[1] = GameUtil.resizeArray(BattleScene.enemyQueue[1], 1);
        BattleScene.enemyQueue[0][BattleScene.enemyQueue[0].length - 1] = id;
        BattleScene.enemyQueue[1][BattleScene.enemyQueue[1].length - 1] = level;
    }

    public static final void loadBattleImage(final String imageName) {
        // Only a different name loads a new image; the same name again keeps the image already
        // held. prepare step 1 reads both fields, so this has to run before it.
        if (BattleScene.currentImageName == null || !BattleScene.currentImageName.equals(imageName)) {
            BattleScene.bgImage = GameUtil.createImage(String.valueOf(imageName) + ".png");
        }
        BattleScene.currentImageName = imageName;
    }

    public final Fighter[] getLivingTeam(final int side, final int status) {
        // The status argument is not passed on; the field is always asked for status 1.
        return this.battleField.getAliveUnits(side, 1);
    }

    public final Fighter[] selectTargets(final int selfSide, final int targetSide, final int slot, final int scheme) {
        return this.battleField.selectTargets(selfSide, targetSide, slot, scheme);
    }

    public final Fighter[] getTeam(final int side, final int status) {
        return this.battleField.getTeamFor(side, status);
    }

    /**
     * Keys stay off while the battle loads; prepare step 2 keeps them off, and endDialog or reset
     * turns them back on. The 45 frame interval lasts until reset restores 60.
     */
    public BattleScene(final Game battleGame) {
        this.game = null;
        this.ui = null;
        this.phase = 1;
        this.layers = null;
        this.battleField = null;
        this.numberImages = null;
        this.numberCount = 1;
        this.pendingAction = 0;
        this.pendingSubAction = 0;
        GameMain.setKeysEnabled(false);
        this.game = battleGame;
        GameMain.frameInterval = 45;
    }

    @Override
    public final boolean prepare(final int step) {
        switch (step) {
            default: {
                return true;
            }
            case 0: {
                BattleScene.skillTypes = SpecialSkill.loadAll();
                BattleScene.buffTypes = FilmRunner.loadBuffs();
                this.battleField = new BattleField(this);
                return false;
            }
            case 1: {
                // Side 1 is the player's team and side 2 the enemies, as onKey and the debug
                // shortcut use them.
                this.battleField.spawnWave((byte)1);
                this.battleField.spawnWave((byte)2);
                this.background = new FrameSprite(GameUtil.readResourceBytes(String.valueOf(BattleScene.currentImageName) + ".sprite"), BattleScene.bgImage);
                this.background.setPosition(0, 30);
                // The five number images are loaded once per scene; a damage entry's style indexes
                // this array, and index 4 is drawn as picture cells, not digits.
                if (this.numberImages == null) {
                    this.numberImages = new Image[]{GameUtil.loadImage("/res/fight/num.png"), GameUtil.loadImage("/res/fight/num1.png"), GameUtil.loadImage("/res/fight/num2.png"), GameUtil.loadImage("/res/fight/num3.png"), GameUtil.loadImage("/res/fight/word.png")};
                    return false;
                }
                return false;
            }
            case 2: {
                final Fighter[] allFighters = this.battleField.units;
                this.layers = new LayerStack();
                // Every fighter becomes one layer, so layers.paint in paintBackground draws all of
                // them.
                for (int i = 0; i < allFighters.length; ++i) {
                    this.layers.addLayer(allFighters[i]);
                }
                this.openCommandMenu(210);
                GameMain.setKeysEnabled(false);
                return true;
            }
        }
    }

    /**
     * The type argument is not used. The battle UI always enters state 210, the command menu.
     */
    final void openCommandMenu(final int type) {
        if (this.ui == null) {
            this.ui = new FightUI(this);
        }
        this.ui.enterState(210, 0);
        this.phase = 1;
    }

    @Override
    public final boolean onKeyPressed(final int keyCode) {
        // An open dialog takes every key before the battle sees it.
        if (this.inSubScene) { return this.subScene.onKeyPressed(keyCode); }
        // Only phase 1, the command menu, passes keys on; keys in the animating and leaving phases
        // are dropped. The result is false unless the dialog answered.
        switch (this.phase) { case 1: {
            // debug shortcut: key 2 defeats every enemy
            if (Game.debugKill && keyCode == 2) {
                final Fighter[] fighters = this.battleField.getTeam(2);
                for (int j = 0; j < fighters.length; ++j) {
                    fighters[j].die();
                }
                this.battleField.playTurn();
                return false;
            }
            this.ui.handleKey(keyCode);
            return false;
        }
        default:
            return false; }
    }

    @Override
    public final boolean onKeyHeld(final int keyCode) {
        return false;
    }

    @Override
    public final void update() {
        // Leaving is checked first, so once phase 2 is set the next update switches to game mode 1
        // with sub-mode 2 and runs no battle logic.
        if (this.phase == 2) {
            GameMain.subMode = 2;
            GameMain.setMode(1);
            return;
        }
        // While a dialog is up the battle UI does not advance.
        if (this.inSubScene) {
            this.subScene.update();
            return;
        }
        // Runs only after the level-cap prompt has closed, because the branch above returns while
        // it is open; then the units are updated and the city is entered.
        if (this.pendingLevelUp) {
            this.battleField.updateUnits();
            Game.enterCity();
            this.pendingLevelUp = false;
        }
        if (this.ui != null) {
            this.ui.updateBout();
        }
    }

    @Override
    public final void render(final Graphics g) {
        // Phase 1 draws the scene and the menu; phase 0 also advances the fight by one playTurn
        // per frame and draws damage numbers on top; phase 2 draws only an open dialog.
        switch (this.phase) {
            case 1: {
                this.paintBackground(g);
                this.paintUi(g);
                break;
            }
            case 0: {
                this.paintBackground(g);
                this.paintUi(g);
                this.battleField.playTurn();
                this.paintDamage(g);
                // The loop paints 1000 alternating fills into this one frame, yellow on every
                // tenth pass and red otherwise; the last pass (j = 1000) is the yellow full-screen
                // fill.
                if (BattleScene.flashScreen) {
                    int j = 0;
                    while (j < 1000) {
                        if (++j % 10 == 0) {
                            g.setColor(16776960);
                            g.fillRect(0, 0, 220, 320);
                        }
                        else {
                            g.setColor(16711680);
                            g.fillRect(20, 0, 220, 320);
                        }
                    }
                    BattleScene.flashScreen = false;
                    break;
                }
                break;
            }
        }
        // The dialog is drawn last so it covers the battle in every phase.
        if (this.inSubScene) { this.subScene.render(g); }
    }

    private final void paintUi(final Graphics graphics) {
        this.ui.paint(graphics);
    }

    private final void paintBackground(final Graphics graphics) {
        // The screen is cleared black first, then the background (placed at y 30), then the
        // fighter layers, then explosions on top.
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        this.background.render(graphics);
        if (this.layers != null) {
            this.layers.paint(graphics);
        }
        for (int i = 0; i < this.battleField.units.length; ++i) {
            // An explosion plays once: after its last frame has been drawn the sprite is hidden,
            // and stepForward still runs in that frame.
            if (this.battleField.units[i].boomSprite != null) {
                if (this.battleField.units[i].boomSprite.visible) {
                    this.battleField.units[i].boomSprite.render(graphics);
                    final Fighter fighter = this.battleField.units[i];
                    if (fighter.boomSprite.getFrame() >= fighter.boomSprite.getFrameCount() - 1) {
                        fighter.boomSprite.setVisible(false);
                    }
                    fighter.boomSprite.stepForward();
                }
            }
        }
    }

    /**
     * Draws every entry that has started and ages each drawn one by a frame per call. An entry
     * starts only once the one before it has reached frame 3, so parts of a split number appear
     * one after another: with two parts, part two first shows on the third call. An entry past the
     * sprite's last frame is removed, and the list is set to null when its last entry goes.
     */
    private final void paintDamage(final Graphics graphics) {
        restart:
        while (this.damageNumbers != null) {
            for (int i = 0; i < this.damageNumbers.size(); ++i) {
                final int[] entry = (int[])this.damageNumbers.elementAt(i);
                // Returning here also leaves every later entry undrawn for this frame.
                if (this.damageNumbers.size() > 1 && i != 0 && ((int[])this.damageNumbers.elementAt(i - 1))[1] < 3) {
                    return;
                }
                if (entry[1] >= this.numberSprite.getFrameCount()) {
                    if (this.damageNumbers.size() == 1) {
                        this.damageNumbers.removeAllElements();
                        this.damageNumbers = null;
                        return;
                    }
                    // removing shifts the list, so start over from the first entry
                    this.damageNumbers.removeElement(entry);
                    continue restart;
                }
                else {
                    this.numberSprite.setFrame(entry[1]);
                    int x = entry[2];
                    // Numbers too near the left edge are pushed right by one digit width per
                    // digit: width 10, value 250 and x 35 give 35 - 10 = 25, below 30, so x
                    // becomes 65.
                    if (x - this.numberSprite.getWidth() < 30) {
                        x += this.numberSprite.getWidth() * String.valueOf(entry[0]).length();
                    }
                    this.numberSprite.setPosition(x, entry[3]);
                    // The crit cell is a third of fightNumf.png, picked by the colour cell, and
                    // sits left of the number: for a 3-digit value 3 / 2 + 1 = 2, so x moves back
                    // two cell widths.
                    if (this.critSprite != null && entry[6] != -1) {
                        this.critSprite.setFrame(entry[1]);
                        this.critSprite.setSheet(this.critImage, this.critImage.getWidth() / 3, this.critImage.getHeight(), entry[6]);
                        this.critSprite.setPosition(x - this.critImage.getWidth() * (Integer.toString(entry[0]).length() / 2 + 1) / 3, entry[3]);
                        this.critSprite.setTransform(entry[4]);
                        this.critSprite.render(graphics);
                    }
                    // Style 4 (word.png) shows a picture: its image is cut into 3 cells and the
                    // value picks the cell. Styles 0 to 3 draw the value's digits from the image
                    // at that index.
                    if (entry[5] > 3) {
                        this.numberSprite.drawMode = 2;
                        this.numberSprite.setSheet(this.numberImages[entry[5]], this.numberImages[entry[5]].getWidth() / 3, this.numberImages[entry[5]].getHeight(), entry[0]);
                    }
                    else {
                        this.numberSprite.drawMode = 1;
                        this.numberSprite.setNumber(entry[0]);
                        this.numberSprite.setImage(this.numberImages[entry[5]]);
                    }
                    this.numberSprite.setTransform(entry[4]);
                    this.numberSprite.render(graphics);
                    // The counter is both the entry's age and the sprite frame shown next time.
                    ++entry[1];
                }
            }
            return;
        }
    }

    /**
     * Shows value at x, y. style picks both the number image and the colour cell, and only 0, 1
     * and 3 get one, so other values draw no crit overlay.
     */
    public final void addDamage(final int value, final int x, final int y, final int transform, final int style) {
        if (this.damageNumbers == null) {
            this.damageNumbers = new Vector(1, 1);
        }
        if (this.numberImage == null) {
            this.numberImage = GameUtil.loadImage("/res/fight/num1.png");
        }
        if (this.numberSprite == null) {
            this.numberSprite = new FrameSprite(GameUtil.readResourceBytes("/res/fight/number.sprite"), this.numberImage, 1);
        }
        switch (style) {
            case 0: {
                this.numberColor = 1;
                break;
            }
            case 1: {
                this.numberColor = 0;
                break;
            }
            case 3: {
                this.numberColor = 2;
                break;
            }
            default: {
                this.numberColor = -1;
                break;
            }
        }
        if (this.critImage == null) {
            this.critImage = GameUtil.loadImage("/res/fight/fightNumf.png");
            this.critSprite = new FrameSprite(GameUtil.readResourceBytes("/res/fight/number.sprite"), this.critImage, 1);
            this.critSprite.drawMode = 2;
        }
        // When a part would be 0, such as value 2 with 3 parts, the count falls back to 1 and
        // stays 1 for later calls.
        if (this.numberCount <= 0 || value / this.numberCount == 0) {
            this.numberCount = 1;
        }
        // the value is shown as numberCount staggered parts
        for (int i = 0; i < this.numberCount; ++i) {
            // Example: value 100 with 3 parts queues three 33s at (x, y), (x + 5, y + 5) and (x, y
            // + 10); integer division drops the remainder.
            this.damageNumbers.addElement(new int[]{value / this.numberCount, 0, x + i % 2 * 5, y + i * 5, transform, style, this.numberColor});
        }
    }

    @Override
    public final void reset() {
        GameMain.frameInterval = 60;
        BattleScene.skipAnim = false;
        BattleScene.buffTypes = null;
        BattleScene.skillTypes = null;
        BattleScene.enemyQueue = null;
        BattleScene.lastTitle = null;
        if (this.damageNumbers != null) { this.damageNumbers.removeAllElements(); }
        this.damageNumbers = null;
        this.numberSprite = null;
        if (this.battleField != null) { this.battleField.release(); }
        this.battleField = null;
        if (this.ui != null) { this.ui.release(); }
        this.layers = null;
        System.gc();
        GameMain.setKeysEnabled(true);
    }

    /**
     * Reuses the held TextDialog, but endDialog drops it, so a dialog opened after a close gets a
     * new one. This scene is the callback, so the answer comes back here; keys stay off until
     * endDialog.
     */
    void startDialog(final Dialog dialog) { if (this.subScene == null) { this.subScene = new TextDialog(); }
        this.subScene.setContent(dialog);
        this.subScene.setCallback(this);
        this.inSubScene = true;
        GameMain.setKeysEnabled(false); }

    public final void showDialog(final String[] options)
    {
        final Dialog content = new Dialog();
        content.setLines(options);
        this.startDialog(content);
    }

    @Override
    public final void onStart()
    {
        this.endDialog(false);
        switch (this.pendingAction)
        {
            case 0:
            {
                // Yes on the level-cap prompt opens its purchase page (id 7); the map follows after it.
                if (this.pendingLevelUp) GameMain.pushScreen(this, 7, 0);
                return;
            }
            case 1:
            {
                this.ui.advanceTurn();
                this.pendingAction = 0;
                return;
            }
            case 2:
            {
                // Phase 2 makes the next update leave the battle unless a later step sets the
                // phase back.
                this.phase = 2;
                if (BattleScene.skipAnim)
                {
                    this.battleField.updateUnits();
                    GameMain.startGame();
                    return;
                }
                switch (this.pendingSubAction)
                {
                    case 1:
                    {
                        this.game.getItemManager().addGold(-30000);
                        this.onKey(0);
                        this.showDialog(new String[]
                        {
                            "失去3万金钱，复活成功！"
                        });
                        this.pendingSubAction = 0;
                        this.pendingAction = 0;
                        return;
                    }
                    default:
                    {
                        // Any other sub-action opens screen 0 and the phase stays 2.
                        GameMain.pushScreen(this, 0, 0);
                        return;
                    }
                }
            }
            case 3:
            {
                // The prompt is offered once: the flag is cleared and pendingLevelUp set, and
                // update enters the city after the prompt closes. Item flag 1 marks the prompt's
                // first choice. Without the prompt, units are updated and the city entered at
                // once.
                if (this.battleField.levelCapReached && !BattleScene.skipAnim && Game.purchaseEnabled)
                {
                    this.onMessage(new String[]
                    {
                        "你的等级已到了等级上限，是否开通等级上限功能？"
                    }, (byte) 6);
                    this.subScene.setItemFlags(new int[]
                    {
                        1
                    });
                    this.battleField.levelCapReached = false;
                    this.pendingLevelUp = true;
                }
                else
                {
                    this.battleField.updateUnits();
                    Game.enterCity();
                }
                this.pendingAction = 0;
                return;
            }
            case 4:
            {
                GameMain.pushScreen(this, 14, 0);
                this.pendingAction = 0;
                break;
            }
        }
    }

    /**
     * Only a cancel with pendingAction 2 and sub-action 1, a refused revival, opens screen 0.
     * Every close then hides the dialog, drops the TextDialog, asks for garbage collection and
     * enables keys.
     */
    private void endDialog(final boolean cancelled) { if (cancelled) {
        switch (this.pendingAction) {
            case 2: {
                switch (this.pendingSubAction) {
                    case 1: {
                        GameMain.pushScreen(this, 0, 0);
                        this.pendingSubAction = 0;
                        break;
                    }
                }
                break;
            }
        }
    }
        this.inSubScene = false;
        if (this.subScene != null) {
            this.subScene.reset(); this.subScene = null;
        }
        Runtime.getRuntime().gc();
        GameMain.setKeysEnabled(true); }

    /**
     * The cancel path: the same close as onStart, but with the refused-revival handling in
     * endDialog and no pendingAction step.
     */
    public final void onStop() {
        this.endDialog(true);
    }

    public static final SpecialSkill findSkill(final int id) {
        // Linear search by skillId: the first match wins and null means none. The table exists
        // only between prepare step 0 and reset.
        for (int i = 0; i < BattleScene.skillTypes.length; ++i) {
            if (BattleScene.skillTypes[i].skillId == id) {
                return BattleScene.skillTypes[i];
            }
        }
        return null;
    }

    public static final Buff findBuffType(final int id) {
        // Same search over the buff table, matched by key.
        for (int i = 0; i < BattleScene.buffTypes.length; ++i) {
            if (BattleScene.buffTypes[i].key == id) { return BattleScene.buffTypes[i]; }
        }
        return null;
    }

    /**
     * Like showDialog but with the given style; the level-cap prompt passes 6.
     */
    public final void onMessage(final String[] options, final byte style) {
        final Dialog dialog = new Dialog();
        dialog.setLines(options);
        dialog.style = style;
        this.startDialog(dialog);
    }

    /**
     * The mode and style arguments are not used: the dialog always gets style 1 and mode 1.
     */
    public final void showDialogStyled(final String[] options, final byte mode, final byte style) {
        final Dialog dialog = new Dialog();
        dialog.setLines(options);
        dialog.style = 1;
        dialog.setMode((byte)1);
        this.startDialog(dialog);
    }

    @Override
    public final void onPointer(final int type, final int tip) {
    }

    @Override
    public final void onKey(final int keyCode) {
        switch (keyCode) {
            case 0: {
                final Fighter[] friends = this.battleField.getTeam(1);
                for (int i = 0; i < friends.length; ++i) friends[i].reset(true);
                this.battleField.resetBattle();
                this.phase = 1;
                break;
            }
        }
    }

    @Override
    public final void onEnd() {
        switch (this.pendingAction) {
            case 2: {
                this.phase = 2;
                break;
            }
            default: {
                this.phase = 1;
                break;
            }
        }
    }

    static {
        NUM_X = new int[]{65, 160};
        NUM_Y = new int[]{135, 185, 235};
        BattleScene.buffTypes = null;
        BattleScene.skillTypes = null;
        BattleScene.skipAnim = false;
        BattleScene.enemyQueue = null;
        BattleScene.currentImageName = null;
        BattleScene.lastTitle = null;
        BattleScene.flashScreen = false;
        BattleScene.bgImage = null;
    }
}
