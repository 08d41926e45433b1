/*
 * Plays a scripted cutscene on top of a MapScreen. Each frame, update() pulls command lines from a
 * ScriptReader, and runCommand() sorts each line into a family by its first three letters and then
 * into a numeric code. Commands that finish at once return true, and the loop in update() moves
 * straight on to the next line. A command that lasts several frames returns false and usually
 * leaves state at 1; waitType then picks the per-frame work in update(), while currentPhase plus
 * the pendingFilms queue pick the overlay that draw() paints. Scripted images, sprites and effects
 * live in parallel vectors indexed together, one shared counter times most waits, and a static
 * loader reads the buff table.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.GameMain;

public class FilmRunner implements EffectListener {

    // 画面模式（1背景 2黑屏 3红色闪烁）
    public static int screenMode;
    /**
     * Source of the current command name and its arguments; update() steps it, and handlers read
     * their arguments through getArgs() when they run or, for waits, again on every frame.
     */
    public ScriptReader scriptReader;
    /**
     * Scene the cutscene plays on: its spriteManager receives the NPCs, boxes and scene sprites
     * added here, and its showTip and showTalk flags make update() return early.
     */
    private MapScreen world;
    /**
     * NPCs created by add_npc, in creation order. findMonster and findSprite take the first match
     * by id, while setVisible and stopRole touch every match; reset() removes each one from the
     * spriteManager before clearing the vector.
     */
    private Vector npcs;

    /**
     * runCommand sets it to 1 before every command; any handler or draw step that sets it back to
     * 0 lets the next update() read the following command.
     */
    private int state;   // 脚本状态（0空闲 1等待）
    /**
     * Overlay selector for drawPhase(): runCommand clears it to 0, and the text box, the flashes,
     * effect playback and set_all_face set it; draw() paints it before the queued films.
     */
    private int currentPhase;
    /**
     * Selects the per-frame branch of update() while state is 1; family-1 move commands copy their
     * code into it and several other commands set it directly. Zero, or a code with no branch
     * there, gives no per-frame work, and draw() also checks it for 11 when sprite playback
     * completes.
     */
    private int waitType;
    /**
     * Queue of int[]{0, phase} entries drawn by draw() every frame on top of currentPhase, so an
     * overlay such as setView keeps showing after the script has moved on; removeFilm() takes
     * entries out, and entries whose first element is not 0 are not drawn.
     */
    private Vector pendingFilms;
    /**
     * Entry a draw or view command wants queued; runCommand moves it into pendingFilms after
     * removing any older entry for the same phase, then clears it.
     */
    private int[] pendingFilm;

    /**
     * Set to 1 when the reader runs out of lines or a step fails, and by go_to_sence; after the
     * constructor nothing in this class sets it back to 0.
     */
    public int finished;              // 脚本是否结束标记
    /**
     * Frame counter shared by the timed waits: movePet, delay, see_around, set_all_face and the
     * three flash commands each zero it when they start, and draw() also advances it while
     * screenMode is 3, so any of these running together step the same count.
     */
    private int counter;
    /**
     * Holds the two NPCs for npcs_walk; created once in the constructor, refilled by id when
     * update() handles waitType 50, then handed over as walkers.
     */
    private Npc[] walkPair;
    /**
     * Rows of ints parsed by loadWalkPath() from player_walk_to and consumed by the hero's
     * walkPath() in update() case 36.
     */
    private int[][] walkDirections;

    /**
     * 文本框显示组件。
     */
    private ScrollingText textBox;

    /**
     * Scripted still images as int[]{id, x, y, shown}, index-aligned with images; draw() paints
     * entry i with images.elementAt(i), so both vectors must be added to and cleared together.
     * Several entries may share an id.
     */
    private Vector imageSlots;
    /**
     * 静态图片。
     */
    private Vector images;

    /**
     * 动态精灵与其配置信息。
     */
    private Vector spriteInfos;
    /**
     * Index-aligned with spriteInfos, whose entries are int[]{id, type, repeatCount, playCount}; a
     * playCount of -1 marks a sprite that draw() neither paints nor advances. removeSprite() takes
     * one index out of both vectors at once to keep them aligned.
     */
    private Vector sprites;

    /**
     * Flash sprites queued by moveNpc and played through once each by drawPhase 5.
     */
    private Vector effects;
    /**
     * Holds int[]{type, target} for the effect at the same index; drawPhase 5 removes entries in
     * step with effects and empties the vector when no effects remain.
     */
    private Vector effectInfos;
    /**
     * Effect manager created in the constructor with this runner passed as its listener; window
     * moves, shakes, the flash image frames and the framed view all go through it.
     */
    private EffectManager stage;
    /**
     * Command family taken from the three-letter prefix: 0 setup, 1 move, 2 draw, 3 set, -1
     * everything else. A comment line does not reset it, so it keeps the family of the command
     * before it.
     */
    private int commandFamily;
    /**
     * Border thickness for drawPhase 31, stepped by flashStep each frame and painted in
     * flashColor; neither size nor step is reset between flashes, so a new drawFlashFrame starts
     * from wherever the last one stopped.
     */
    private int flashSize;
    private int flashStep;
    private int flashColor;
    /**
     * Characters moved by walkNpc or npcs_walk, paired by index with walkTargets rows {x, y,
     * step}; update() case 46 clears both once every walker reports arrival.
     */
    private Character[] walkers;
    private int[][] walkTargets;
    /**
     * addBox sprites keyed by one-element int[] arrays. Arrays compare by identity, so get() works
     * only with the exact key object; endBox therefore walks keys() and matches on the first
     * element, and boxes with the same code can coexist.
     */
    private Hashtable boxes;

    //清除vector
    private static void clearVector(Vector vector) {
        // Lets reset() clear vectors without checking each for null first.
        if (vector == null) {
            return;
        }
        vector.removeAllElements();
    }

    /**
     * 添加静态图片。
     */
    private void addImageEntry(String[] args, boolean show) {
        // Arguments are id, resource path under /res, x and y. The image is appended with its slot
        // even when the id already exists, so duplicates give several slots; initImg passes
        // show=false and drawImg passes true.
        int index = Integer.parseInt(args[0]);
        String resPath = args[1];
        int x = Integer.parseInt(args[2]);
        int y = Integer.parseInt(args[3]);
        // 加载图像资源
        Image img = GameUtil.loadImage("/res" + resPath);
        // 加入资源队列
        imageSlots.addElement(new int[]{
                index,
                x,
                y,
                show ? 1 : 0});
        images.addElement(img);
    }

    /**
     * Used by drawImg with exactly three arguments (id, x, y): every slot with that id is moved
     * and made visible, and no image is loaded.
     */
    private void updateImageEntry(String[] args) {
        int index = Integer.parseInt(args[0]);
        int x = Integer.parseInt(args[1]);
        int y = Integer.parseInt(args[2]);
        for (int i = 0; i < imageSlots.size(); i++) {
            int[] d = (int[]) imageSlots.elementAt(i);
            if (d[0] == index) {
                d[1] = x;
                d[2] = y;
                d[3] = 1;
            }
        }
    }

    //移动图片（0）或精灵（1）
    private void runMoveAction(String[] args, int type) {
        // Called every frame while a move wait is active; each call advances one step, and
        // reaching the target sets state to 0 so the wait ends.
        switch (type) {
            case 0: {
                int id = Integer.parseInt(args[0]);
                int tx = Integer.parseInt(args[1]);
                int ty = Integer.parseInt(args[2]);
                int step = Integer.parseInt(args[3]);
                if (imageSlots == null) {
                    return;
                }
                for (int i = 0; i < imageSlots.size(); i++) {
                    int[] d1 = (int[]) imageSlots.elementAt(i);
                    // Only the first slot with this id that is currently shown moves; the return
                    // after it means later slots with the same id stay put.
                    if (d1[0] != id || d1[3] != 1) continue;
                    // 先移动横坐标，到位后再移动纵坐标
                    if (tx < d1[1]) {
                        // Example: x 10, target 25, step 10 gives 20, then 25 (30 clamped back);
                        // only on the following frames does y start moving.
                        d1[1] = d1[1] - step;
                        if (d1[1] < tx) {
                            d1[1] = tx;
                        }
                    } else if (tx > d1[1]) {
                        d1[1] = d1[1] + step;
                        if (d1[1] > tx) {
                            d1[1] = tx;
                        }
                    } else if (ty < d1[2]) {
                        d1[2] = d1[2] - step;
                        if (d1[2] < ty) {
                            d1[2] = ty;
                        }
                    } else if (ty > d1[2]) {
                        d1[2] = d1[2] + step;
                        if (d1[2] > ty) {
                            d1[2] = ty;
                        }
                    }
                    if (d1[1] == tx && d1[2] == ty) {
                        state = 0;
                    }
                    return;
                }
                return;
            }
            case 1: {
                // Each argument is id&tx&ty&dx&dy. end starts true and is cleared by any matched
                // sprite still off its target; ids with no sprite do not hold the wait open.
                boolean end = true;
                for (int i = 0; i < args.length; i++) {
                    String[] data = GameUtil.splitString(args[i], "&");
                    for (int j = 0; j < spriteInfos.size(); j++) {
                        int[] d = (int[]) spriteInfos.elementAt(j);
                        if (d[0] != Integer.parseInt(data[0])) continue;
                        int tx = Integer.parseInt(data[1]);
                        int ty = Integer.parseInt(data[2]);
                        int dx = Integer.parseInt(data[3]);
                        int dy = Integer.parseInt(data[4]);
                        FrameSprite sprite = (FrameSprite) sprites.elementAt(j);
                        // Unlike images, x and y move in the same frame. On overshoot the step is
                        // undone and the remaining gap added instead: x 95, target 100, dx 10
                        // gives 105, back to 95, then plus 5 lands on 100.
                        if (sprite.x < tx) {
                            sprite.translate(dx, 0);
                            if (sprite.x > tx) {
                                sprite.translate(-dx, 0);
                                sprite.translate(tx - sprite.x, 0);
                            }
                        } else if (sprite.x > tx) {
                            sprite.translate(-dx, 0);
                            if (sprite.x < tx) {
                                sprite.translate(dx, 0);
                                sprite.translate(tx - sprite.x, 0);
                            }
                        }
                        if (sprite.getY() < ty) {
                            sprite.translate(0, dy);
                            if (sprite.getY() > ty) {
                                sprite.translate(0, -dy);
                                sprite.translate(0, ty - sprite.getY());
                            }
                        } else if (sprite.getY() > ty) {
                            sprite.translate(0, -dy);
                            if (sprite.getY() < ty) {
                                sprite.translate(0, dy);
                                sprite.translate(0, ty - sprite.getY());
                            }
                        }
                        // end stays true only when every matched sprite sits exactly on its target
                        // after this frame's step.
                        if (sprite.x != tx || sprite.getY() != ty) {
                            end = false;
                        }
                        break;
                    }
                }
                if (end) {
                    state = 0;
                }
                break;
            }
            default:
                break;
        }
    }

    //显示精灵
    private void showSprites(String[] args) {
        // Runs once when moveSprite starts: each argument's first &-field names a sprite id, and
        // every matching sprite gets playCount 0 and a new scene layer before the moves begin.
        for (int i = 0; i < args.length; i++) {
            String[] subArgs = GameUtil.splitString(args[i], "&");
            for (int j = 0; j < spriteInfos.size(); j++) {
                int[] d = (int[]) spriteInfos.elementAt(j);
                if (d[0] == Integer.parseInt(subArgs[0])) {
                    d[3] = 0;
                    addToScene((FrameSprite) sprites.elementAt(j));
                }
            }
        }
    }

    //隐藏图片
    private void hideImages(String[] args) {
        // Only the first argument is read; every slot with that id is marked hidden, and the image
        // stays loaded.
        int id = Integer.parseInt(args[0]);
        for (int j = 0; j < imageSlots.size(); j++) {
            int[] d = (int[]) imageSlots.elementAt(j);
            if (d[0] == id) {
                d[3] = 0;
            }
        }
    }

    //添加精灵效果
    private void addSpriteWithEffect(int index, int type, String spritePath, String imagePath, int x, int y,
                                     int action, int columns, int rows, int repeatCount, boolean show) {
        // Replaces any sprite already registered under this index, removing only the first match
        // and printing a notice to the console.
        for (int i = 0; i < spriteInfos.size(); i++) {
            int[] info = (int[]) spriteInfos.elementAt(i);
            if (info[0] == index) {
                removeSprite(i);
                System.out.println("\u6ce8\u610f\uff1a\u5df2\u6536\u5f55ID\uff1a" + index + "\u7684\u7cbe\u7075!");
                break;
            }
        }
        FrameSprite sprite = null;
        String found = GameUtil.findEntryNameContaining(imagePath);
        // Zero columns or rows count as one, so the frame size never divides by zero: a
        // 128-pixel-wide strip with 4 columns gives 32-pixel frames, and with 0 columns one
        // 128-pixel frame.
        int cols = columns == 0 ? 1 : columns;
        int rowCount = rows == 0 ? 1 : rows;
        // When findEntryNameContaining resolves the image name, both resources come from the
        // resolved names. The action argument is applied only on the /res fallback below, as a
        // sequence for a .sprite sprite or as a frame index for a plain grid.
        if (found != null) {
            String sprName = GameUtil.findDataNameContaining(spritePath);
            Image img = GameUtil.loadImage(found);
            if (!spritePath.equals("null")) {
                sprite = new FrameSprite(GameUtil.loadDataCached(sprName), img);
            } else {
                sprite = new FrameSprite(img, img.getWidth() / cols, img.getHeight() / rowCount);
            }
        }
        if (sprite == null) {
            if (!spritePath.equals("null")) {
                sprite = new FrameSprite(GameUtil.loadDataCached("/res" + spritePath),
                        GameUtil.loadImage("/res" + imagePath));
                sprite.setSequence(action);
            } else {
                Image sampleImg = GameUtil.loadImage("/res" + imagePath);
                sprite = new FrameSprite(sampleImg, sampleImg.getWidth() / cols, sampleImg.getHeight() / rowCount);
                sprite.setFrame(action);
            }
        }
        // Type 2 mirrors the sprite and falls through to type 1, so both release the wait at once;
        // type 2 is kept out of the scene because draw() paints it with drawWithCamera.
        switch (type) {
            case 2:
                sprite.setTransform(2);
            case 1:
                state = 0;
                break;
            default:
                break;
        }
        sprite.setPosition(x, y);
        if (type != 2) {
            addToScene(sprite);
        }
        // The playCount starts at 0, so draw() counts repeats for this sprite from the next frame.
        spriteInfos.addElement(new int[]{index, type, repeatCount, 0});
        sprites.addElement(sprite);
    }

    //绘制精灵：参数少于4个时显示已有精灵，否则新建
    private void drawSprites(String[] args) {
        // With fewer than four arguments this reuses a sprite by id: three arguments reposition it
        // and make it visible, one or two add it to the scene again. Four or more create a new
        // sprite, and then indices 0 to 7 are all read.
        if (args.length < 4) {
            for (int i = 0; i < spriteInfos.size(); i++) {
                int[] info = (int[]) spriteInfos.elementAt(i);
                if (info[0] == Integer.parseInt(args[0])) {
                    info[3] = 0;
                    FrameSprite sprite = (FrameSprite) sprites.elementAt(i);
                    // Three arguments mean id, x and y; the sprite is only made visible, so unlike
                    // the shorter form no extra scene layer is created.
                    if (args.length == 3) {
                        sprite.setPosition(Integer.parseInt(args[1]), Integer.parseInt(args[2]));
                        sprite.setVisible(true);
                    } else {
                        addToScene(sprite);
                    }
                    // Types 1 and 2 let the script go on at once; other types leave the drawSprite
                    // wait in place for draw() to end.
                    if (info[1] == 1 || info[1] == 2) {
                        state = 0;
                    }
                    return;
                }
            }
            return;
        }
        addSpriteEx(Integer.parseInt(args[0]), Integer.parseInt(args[1]), args[2], args[3], Integer.parseInt(args[4]),
                Integer.parseInt(args[5]), Integer.parseInt(args[6]), Integer.parseInt(args[7]), true);
    }

    //移除精灵
    private FrameSprite removeSprite(int index) {
        // Removes the entry from both parallel vectors at the same index and hides the sprite; any
        // SpriteLayer that addToScene made for it is not removed here.
        FrameSprite sprite = (FrameSprite) sprites.elementAt(index);
        spriteInfos.removeElementAt(index);
        sprites.removeElementAt(index);
        sprite.setVisible(false);
        return sprite;
    }

    /**
     * Linear search on element [0] of each int[]; returns the first match, or -1 for a null vector
     * or no match.
     */
    private static int indexOfId(int id, Vector vector) {
        if (vector == null) {
            return -1;
        }
        for (int i = 0; i < vector.size(); i++) {
            int[] d = (int[]) vector.elementAt(i);
            if (d[0] == id) {
                return i;
            }
        }
        return -1;
    }

    // 添加精灵
    private void addSpriteEx(int index, int type, String spritePath, String imagePath, int x, int y, int action,
                             int repeatCount, boolean show) {
        // Same replacement rule as addSpriteWithEffect, but the action is always applied as a
        // sequence, so both load paths expect .sprite data.
        int found = indexOfId(index, spriteInfos);
        if (found != -1) {
            removeSprite(found);
            System.out.println("\u6ce8\u610f\uff1a\u5df2\u6536\u5f55ID\uff1a" + index + "\u7684\u7cbe\u7075!");
        }
        FrameSprite sprite = null;
        String resPath;
        if ((resPath = GameUtil.findEntryNameContaining(imagePath)) != null) {
            String sprName = GameUtil.findDataNameContaining(spritePath);
            sprite = new FrameSprite(GameUtil.loadDataCached(sprName), GameUtil.loadImage(resPath));
        }
        if (sprite == null) {
            sprite = new FrameSprite(GameUtil.loadDataCached("/res" + spritePath),
                    GameUtil.loadImage("/res" + imagePath));
        }
        sprite.setSequence(action);
        switch (type) {
            case 2:
                sprite.setTransform(2);
            case 1:
                state = 0;
                break;
            default:
                break;
        }
        sprite.setPosition(x, y);
        if (show && type != 2) {
            addToScene(sprite);
        }
        // show false (initSprite) stores playCount -1, which keeps draw() from painting or
        // advancing the sprite until drawSprite or moveSprite sets it to 0.
        spriteInfos.addElement(new int[]{index, type, repeatCount, show ? 0 : -1});
        sprites.addElement(sprite);
    }

    /**
     * Makes the sprite visible and wraps it in a new SpriteLayer at level 1, offset to the
     * sprite's position at this moment; each call creates another layer.
     */
    private void addToScene(FrameSprite sprite) {
        sprite.setVisible(true);
        SpriteLayer task = new SpriteLayer();
        task.setView(sprite);
        task.setOffset(sprite.x, sprite.getY());
        task.setLevel(1);
        world.spriteManager.addSprite(task);
    }

    //添加效果
    private void addEffects(String[] args) {
        // Each argument is type&target with optional x and y, which default to 0. Every effect
        // gets its own sprite loaded from the shanMore files and is queued with its type and
        // target for drawPhase 5.
        for (int j = 0; j < args.length; j++) {
            String[] parts = GameUtil.splitString(args[j], "&");
            int type = Integer.parseInt(parts[0]);
            //目标
            int target = Integer.parseInt(parts[1]);
            int posX = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;
            int posY = parts.length > 3 ? Integer.parseInt(parts[3]) : 0;
            FrameSprite effect = new FrameSprite(GameUtil.loadDataCached("/res/film/shanMore.sprite"),
                    GameUtil.loadImage("/res/film/shanMore.png"));
            switch (type) {
                case 0: {
                    effect.setSequence(4);
                    // Effect type 0 places a known NPC at the given position before anchoring the
                    // effect; type 1 instead anchors on the old position and hides the NPC or
                    // disables the hero; type 2 moves then hides. 1000 and the hero's role id
                    // both mean the hero.
                    Npc sprite = findMonster(target);
                    if (sprite != null) {
                        sprite.setPosition(posX, posY);
                        // The effect is placed near the head, offset by half its own size; for an
                        // NPC that does not use raw coordinates it is pushed down a further half
                        // of the NPC's height.
                        effect.setPosition(sprite.getHeadX() + effect.getWidth() / 2, sprite.getHeadY() + effect.getHeight() / 2);
                        //如果不在平台上
                        if (!sprite.rawCoords) {
                            effect.setPosition(effect.x, effect.getY() + sprite.getHeight() / 2);
                        }
                    } else if (target == 1000 || target == MapScreen.hero.role.roleId) {
                        //主角
                        effect.setPosition(MapScreen.hero.getHeadX() + effect.getWidth(),
                                MapScreen.hero.getHeadY() + MapScreen.hero.getHeight());
                    }
                    effects.addElement(effect);
                    effectInfos.addElement(new int[]{type, target});
                    break;
                }
                case 1: {
                    effect.setSequence(5);
                    Npc sprite = findMonster(target);
                    if (sprite != null) {
                        effect.setPosition(sprite.getHeadX() + effect.getWidth() / 2, sprite.getHeadY() + effect.getHeight() / 2);
                        sprite.setPosition(posX, posY);
                        //如果不在平台上
                        if (!sprite.rawCoords) {
                            // The anchor here is taken before the NPC moves, and without raw
                            // coordinates the effect also shifts left by its own width.
                            effect.setPosition(effect.x - effect.getWidth(), effect.getY() + sprite.getHeight() / 2);
                        }
                        sprite.setVisible(false);
                    } else if (target == 1000 || target == MapScreen.hero.role.roleId) {
                        //主角
                        effect.setPosition(MapScreen.hero.getHeadX() + effect.getWidth(),
                                MapScreen.hero.getHeadY() + MapScreen.hero.getHeight());
                        MapScreen.hero.setEnabled(false);
                    }
                    effects.addElement(effect);
                    effectInfos.addElement(new int[]{type, target});
                    break;
                }
                case 2: {
                    effect.setSequence(4);
                    Npc sprite = findMonster(target);
                    if (sprite != null) {
                        sprite.setPosition(posX, posY);
                        effect.setPosition(sprite.getHeadX() + effect.getWidth() / 2, sprite.getHeadY() + effect.getHeight() / 2);
                        //如果不在平台上
                        if (!sprite.rawCoords) {
                            effect.setPosition(effect.x, effect.getY() + sprite.getHeight() / 2);
                        }
                        // NPCs of kind 2 get a further shift, left by their width and down by
                        // another half of their height, on top of the adjustment above.
                        if (sprite.getKind() == 2) {
                            effect.setPosition(effect.x - sprite.getWidth(), effect.getY() + sprite.getHeight() / 2);
                        }
                        sprite.setVisible(false);
                    } else if (target == 1000 || target == MapScreen.hero.role.roleId) {
                        //主角
                        MapScreen.hero.setPosition(posX, posY);
                        effect.setPosition(MapScreen.hero.getHeadX() + effect.getWidth(),
                                MapScreen.hero.getHeadY() + MapScreen.hero.getHeight());
                    }
                    effects.addElement(effect);
                    effectInfos.addElement(new int[]{type, target});
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * 局部实例重置
     */
    public final void reset() {
        // Returns the runner to an empty scene: the static screenMode goes back to 0, added NPCs
        // leave the sprite manager, and every queue and parallel vector is emptied. boxes, walkers
        // and textBox are left as they are.
        screenMode = 0;
        if (npcs != null) {
            for (int i = 0; i < npcs.size(); i++) {
                world.spriteManager.removeSprite((Npc) npcs.elementAt(i));
            }
        }
        clearVector(pendingFilms);
        clearVector(npcs);
        clearVector(spriteInfos);
        clearVector(sprites);
        clearVector(imageSlots);
        clearVector(images);
        clearVector(effects);
        clearVector(effectInfos);
        // The hero is set to direction 4, the same direction role_stop gives.
        MapScreen.hero.setDirection((byte) 4);
    }

    /**
     * 构造器函数
     *
     * @param world 世界场景实例
     * @param scriptId 脚本编号
     */
    public FilmRunner(MapScreen world, int scriptId) {
        // Starts idle, so the first update() reads the first command. flashStep starts at 2 and
        // flashSize at 0, so the first border flash grows from nothing.
        state = 0;
        currentPhase = 0;
        waitType = 0;
        pendingFilms = null;
        pendingFilm = null;
        finished = 0;
        walkPair = null;
        walkDirections = null;
        imageSlots = new Vector();
        images = new Vector();
        spriteInfos = new Vector();
        sprites = new Vector();
        effects = new Vector();
        effectInfos = new Vector();
        stage = null;
        commandFamily = -1;
        flashStep = 2;
        boxes = null;
        this.world = world;
        scriptReader = new ScriptReader(scriptId, this);
        npcs = new Vector();
        walkPair = new Npc[2];
        // The manager receives this runner as its listener, through which waits that update()
        // never ends itself, such as window moves, can be released by setIdle or onFinished.
        stage = EffectManager.init(world, this);
        pendingFilms = new Vector();
    }

    // 按类型查找精灵：0脚本精灵 1脚本NPC，ID为1或1000时为主角
    private FrameSprite findSprite(int type, int id) {
        // Ids 1 and 1000 resolve to the hero whatever the type; otherwise type 0 searches the
        // scripted sprites, type 1 the added NPCs, and any other type gives null.
        if (id != 1 && id != 1000) {
            if (type == 0) {
                int index;
                if ((index = indexOfId(id, spriteInfos)) != -1) {
                    return (FrameSprite) sprites.elementAt(index);
                }
            } else if (type == 1) {
                for (int i = 0; i < npcs.size(); i++) {
                    Npc npc = (Npc) npcs.elementAt(i);
                    if (npc.id == id) {
                        return npc;
                    }
                }
            }
            return null;
        }
        return MapScreen.hero;
    }

    /**
     * Reports -1 once the sprite is on its last frame, the current frame before that, and -100
     * when no sprite matches, so callers can tell a finished sprite from a missing one.
     */
    public final int getSpriteFrame(int type, int id) {
        FrameSprite sprite;
        if ((sprite = findSprite(type, id)) != null) {
            if (sprite.getFrame() >= sprite.getFrameCount() - 1) {
                return -1;
            }
            return sprite.getFrame();
        }
        return -100;
    }

    /**
     * Returns the current sequence, or -1 when no sprite matches the type and id.
     */
    public final int getSpriteAction(int type, int id) {
        FrameSprite sprite;
        if ((sprite = findSprite(type, id)) != null) {
            return sprite.getSequence();
        }
        return -1;
    }

    /**
     * 设置待机状态
     */
    public final void setIdle() {
        // Releases any wait so the next update() reads a new command; waitType and currentPhase
        // are replaced when that command runs.
        state = 0;
    }

    /**
     * Listener callback with the same effect as setIdle: it only clears state.
     */
    public final void onFinished() {
        state = 0;
    }

    /**
     * Per-frame driver: the effect stage always updates, but the script itself is frozen while
     * the world shows a message box or a talk.
     */
    public final void update() {
        stage.update();
        if (world.showTip) {
            return;
        }
        if (world.showTalk) {
            return;
        }
        switch (state) {
            //空闲
            case 0: {
                // In the idle state the reader is stepped and commands run back to back in one
                // frame until one returns false; running out of lines, or a failed step, ends the
                // film with finished = 1 and stops the reader.
                if (scriptReader.hasNext()) {
                    if (scriptReader.step()) {
                        // 连续执行所有即时指令
                        while (runCommand(scriptReader.getCommand())) {
                            if (!scriptReader.hasNext()) {
                                finished = 1;
                                scriptReader.stop();
                                return;
                            }
                            scriptReader.step();
                        }
                        break;
                    }
                    finished = 1;
                    scriptReader.stop();
                    return;
                }
                finished = 1;
                scriptReader.stop();
                return;
            }
            //等待
            case 1: {
                // Waiting: the chosen branch runs every frame until some path sets state back to
                // 0. waitType 0, left by moveNpc, by set_all_face after its first frame, or by
                // waits handled wholly in draw(), does nothing here.
                switch (waitType) {
                    //移动图片
                    case 16:
                        // moveImg re-reads its arguments each frame and moves one step.
                        runMoveAction(scriptReader.getArgs(), 0);
                        return;
                    //播放移动窗
                    case 26:
                        // move_window's target, speed and mode were given to the stage when the
                        // command ran; this branch never clears state itself.
                        stage.moveByMode();
                        return;
                    case 27: {
                        // Script modes 1, 0, 2 and 3 map to steer codes 13, 14, 15 and 16; any
                        // other value is passed through unchanged.
                        int mode = Integer.parseInt(scriptReader.getArgs()[0]);
                        int delay = Integer.parseInt(scriptReader.getArgs()[1]);
                        if (mode == 1) {
                            mode = 13;
                        } else if (mode == 0) {
                            mode = 14;
                        } else if (mode == 2) {
                            mode = 15;
                        } else if (mode == 3) {
                            mode = 16;
                        }
                        MapScreen.airship.steer(mode);
                        // counter was zeroed when the command started and is compared before it is
                        // incremented, so delay 3 steers on five frames: the checks of 0 to 3 fail
                        // and 4 > 3 ends the wait.
                        if (counter++ > delay) {
                            state = 0;
                        }
                        return;
                    }
                    //延时
                    case 29:
                        // Counted the same way as movePet: delay N keeps the script waiting for N
                        // + 2 updates, so delay 0 lasts two.
                        if (counter++ > Integer.parseInt(scriptReader.getArgs()[0])) {
                            state = 0;
                            return;
                        }
                        return;
                    case 34:
                        runMoveAction(scriptReader.getArgs(), 1);
                        return;
                    case 35:
                        stage.moveToTarget();
                        return;
                    //玩家移动
                    case 36:
                        // The hero is updated and given direction 5 every frame while walkPath()
                        // works through walkDirections; the wait ends when walkPath returns true.
                        MapScreen.hero.update();
                        MapScreen.hero.setDirection((byte) 5);
                        if (MapScreen.hero.walkPath(walkDirections)) {
                            state = 0;
                        }
                        return;
                    //转身
                    case 37: {
                        String[] args = scriptReader.getArgs();
                        int[][] faces = new int[args.length][3];
                        for (int k = 0; k < args.length; k++) {
                            String[] fields = GameUtil.splitString(args[k], "|");
                            for (int m = 0; m < fields.length; m++) {
                                faces[k][m] = Integer.parseInt(fields[m]);
                            }
                        }
                        for (int k = 0; k < faces.length; k++) {
                            int id = faces[k][0];
                            int type = faces[k][1];
                            int dir = faces[k][2];
                            counter = 0;
                            switch (type) {
                                case 0:
                                    if (id != 1 && id != 1000) {
                                        // an id with no character on this scene is skipped, as type 1 skips it
                                        Character character = world.findSpriteById(id);
                                        if (character != null) {
                                            character.setFace(true, dir);
                                        }
                                        break;
                                    }
                                    MapScreen.hero.setFace(true, dir);
                                    break;
                                case 1:
                                    for (int i = 0; i < npcs.size(); i++) {
                                        Npc sprite = (Npc) npcs.elementAt(i);
                                        if (sprite.getId() == id) {
                                            sprite.setFace(true, dir);
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        // This case runs once: waitType 0 stops re-parsing, and currentPhase 37 hands
                        // timing to drawPhase 37, which clears faces after 11 frames.
                        waitType = 0;
                        currentPhase = 37;
                        return;
                    }
                    //环顾四周
                    case 44: {
                        // Arguments are a character id and a mode. Mode 0 turns the hero through
                        // states 3, 2, 0 and 1 at counts 10, 20, 30 and 40 and ends at 45; for
                        // other ids mode 0 is only a 45-frame pause, and other modes do not end
                        // the wait from here.
                        int npc = Integer.parseInt(scriptReader.getArgs()[0]);
                        int inout = Integer.parseInt(scriptReader.getArgs()[1]);
                        counter++;
                        switch (inout) {
                            case 0:
                                if (npc == 1 || npc == 1000) {
                                    switch (counter) {
                                        case 10:
                                            MapScreen.hero.setState(3, (byte) 1);
                                            break;
                                        case 20:
                                            MapScreen.hero.setState(2, (byte) 1);
                                            break;
                                        case 30:
                                            MapScreen.hero.setState(0, (byte) 1);
                                            break;
                                        case 40:
                                            MapScreen.hero.setState(1, (byte) 1);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                if (counter >= 45) {
                                    state = 0;
                                }
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    //npc移动
                    case 46: {
                        // With no walkers the flag stays true and the wait ends on the first
                        // frame; otherwise every approach() call must return true in the same
                        // frame, and each call still runs after an earlier one has failed.
                        boolean flag = true;
                        if (walkers != null) {
                            for (int l = 0; l < walkers.length; l++) {
                                if (!walkers[l].approach(walkTargets[l])) {
                                    flag = false;
                                }
                            }
                        }
                        if (flag) {
                            walkers = null;
                            walkTargets = null;
                            state = 0;
                        }
                        return;
                    }
                    case 50: {
                        String[] args = scriptReader.getArgs();
                        // Each argument is an NPC id followed by #-separated x|y points.
                        String[] path1 = GameUtil.splitString(args[0], "#");
                        String[] path2 = GameUtil.splitString(args[1], "#");
                        int id1 = Integer.parseInt(path1[0]);
                        int id2 = Integer.parseInt(path2[0]);
                        int[][] walks1 = new int[path1.length - 1][2];
                        int[][] walks2 = new int[path2.length - 1][2];
                        for (int i = 1; i < path1.length; i++) {
                            String[] point = GameUtil.splitString(path1[i], "|");
                            walks1[i - 1][0] = Integer.parseInt(point[0]);
                            walks1[i - 1][1] = Integer.parseInt(point[1]);
                        }
                        for (int i = 1; i < path2.length; i++) {
                            String[] point = GameUtil.splitString(path2[i], "|");
                            walks2[i - 1][0] = Integer.parseInt(point[0]);
                            walks2[i - 1][1] = Integer.parseInt(point[1]);
                        }
                        // If one NPC matches both ids only walkPair[0] is set, because the else-if skips
                        // the second test.
                        for (int i = 0; i < npcs.size(); i++) {
                            Npc npc = (Npc) npcs.elementAt(i);
                            if (npc.getId() == id1) {
                                this.walkPair[0] = npc;
                            } else if (npc.getId() == id2) {
                                this.walkPair[1] = npc;
                            }
                        }
                        // Both walk to the last point of their paths (x first, then y), like walkNpc.
                        walkers = walkPair;
                        walkTargets = new int[][]{{walks1[walks1.length - 1][0], walks1[walks1.length - 1][1], 2}, {walks2[walks2.length - 1][0], walks2[walks2.length - 1][1], 2}};
                        for (int i = 0; i < 2; i++) {
                            // Both NPCs are marked not arrived with a step of 2, and switching
                            // waitType to 46 makes the following frames run the shared walker loop
                            // instead of parsing these arguments again.
                            walkPair[i].setArrived(false);
                            walkPair[i].setMoveStep(2);
                        }
                        waitType = 46;
                        return;
                    }
                    case 53:
                        world.fadeTicks = 0;
                        state = 0;
                        return;
                    case 79: {
                        String[] args = GameUtil.splitString(scriptReader.getArgs()[0], "&");
                        Dialog dialog = new Dialog();
                        dialog.setLines(args);
                        dialog.style = 5;
                        world.showMessageBox(dialog);
                        state = 0;
                        return;
                    }
                    case 179:
                        return;
                    default:
                        return;
                }
            }
            default:
                break;
        }
    }

    /**
     * 脚本动画渲染。
     */
    public final void draw(Graphics gn) {
        // Screen modes are painted first, under everything else; screenMode is static and set by
        // blankScreen, so it stays in effect across commands until changed or reset.
        switch (screenMode) {
            case 1:
                FrameDrawer.drawBackground(gn);
                break;
            //过场黑屏
            case 2:
                gn.setColor(0x000000);
                gn.fillRect(0, 0, 240, 320);
                break;
            //红色闪烁
            case 3:
                // Red shows on two frames of every three, whenever the advanced counter is not a
                // multiple of 3; this is the same counter the timed waits use.
                counter++;
                if (counter % 3 != 0) {
                    gn.setColor(0xff0000);
                    gn.fillRect(0, 0, 240, 320);
                }
                break;
            default:
                break;
        }
        // finishedCount counts sprites that are hidden (-1) or on their last frame this pass;
        // spriteEnded records whether any sprite reached its repeat limit or was a type-4 sprite
        // ending.
        int finishedCount = 0;
        boolean spriteEnded = false;
        //绘制动画精灵
        if (sprites != null) {
            for (int i = 0; i < sprites.size(); i++) {
                int[] spriteInfo = (int[]) spriteInfos.elementAt(i);
                if (spriteInfo[3] == -1) {
                    finishedCount++;
                } else {
                    FrameSprite localSprite = (FrameSprite) sprites.elementAt(i);
                    // Only types 2 and 3 are painted here, type 2 being mirrored again first; the
                    // other types rely on their scene layer and are only advanced here.
                    switch (spriteInfo[1]) {
                        case 2:
                            localSprite.setTransform(2);
                        case 3:
                            localSprite.drawWithCamera(gn);
                            break;
                        default:
                            break;
                    }
                    if (localSprite.getFrame() >= localSprite.getFrameCount() - 1) {
                        finishedCount++;
                        switch (spriteInfo[1]) {
                            case 0:
                            case 2:
                            case 3:
                                // 记录播放次数，达到次数后移除
                                spriteInfo[3]++;
                                // repeatCount -1 loops forever; otherwise the sprite is dropped
                                // once its last frame has been reached repeatCount times, so
                                // repeatCount 2 removes it on the second pass. Removal looks the
                                // id up again rather than using i.
                                if (spriteInfo[2] != -1 && spriteInfo[3] >= spriteInfo[2]) {
                                    int k = indexOfId(spriteInfo[0], spriteInfos);
                                    if (k != -1) {
                                        removeSprite(k);
                                    }
                                    spriteEnded = true;
                                }
                                break;
                            // Type 4 plays through to its last frame and is hidden there, but
                            // stays registered.
                            case 4:
                                spriteEnded = true;
                                localSprite.setVisible(false);
                                break;
                            default:
                                break;
                        }
                    }
                    localSprite.nextFrame();
                }
            }
            //所有精灵都播放完了以后
            if (spriteEnded && finishedCount > 0 && finishedCount >= sprites.size() && waitType == 11) {
                state = 0;
            }
        }
        //绘制图片
        if (imageSlots != null) {
            for (int i = 0; i < imageSlots.size(); i++) {
                int[] imageInfo = (int[]) imageSlots.elementAt(i);
                // Slots flagged 1 are painted at world coordinates shifted by the map window, with
                // anchor 0, which MIDP treats as top-left.
                if (imageInfo[3] == 1) {
                    gn.drawImage((Image) images.elementAt(i), imageInfo[1] - MapScreen.windowX,
                            imageInfo[2] - MapScreen.windowY, 0);
                }
            }
        }

        // The current phase is painted first, and the queued films are painted after it.
        drawPhase(gn, currentPhase);
        if (pendingFilms.size() > 0) {
            Enumeration ene = pendingFilms.elements();
            while (ene.hasMoreElements()) {
                int[] film = (int[]) ene.nextElement();
                // drawFlashFrame's 31 is both queued and currentPhase: drawn above, not a second time
                if (film[0] == 0 && film[1] != currentPhase) {
                    drawPhase(gn, film[1]);
                }
            }
        }
    }

    /**
     * Paints one overlay per call; several phases also end their wait by setting state to 0, so
     * drawing rather than update() times them.
     */
    private void drawPhase(Graphics gn, int phase) {
        switch (phase) {
            //效果动画
            case 5: {
                int count = 0;
                // Each effect is drawn, and on its last frame it is removed from effects and
                // effectInfos at the same index before its target is restored; the loop does not
                // step back, so the effect that moves into slot i is handled on the next frame.
                for (int i = 0; i < effects.size(); i++) {
                    FrameSprite effect = (FrameSprite) effects.elementAt(i);
                    effect.drawWithCamera(gn);
                    if (effect.getFrame() >= effect.getFrameCount() - 1) {
                        effect.setVisible(false);
                        effects.removeElementAt(i);
                        effect = null;
                        int[] info = (int[]) effectInfos.elementAt(i);
                        // Types 0 and 2 make their NPC visible again or re-enable the hero; type 1
                        // targets are left as they are.
                        switch (info[0]) {
                            case 0:
                            case 2:
                                if (info[1] != 1000 && info[1] != MapScreen.hero.role.roleId) {
                                    // a target with no NPC, which addEffects also passes over, has none to show
                                    Npc target = findMonster(info[1]);
                                    if (target != null) {
                                        target.setVisible(true);
                                    }
                                    break;
                                }
                                MapScreen.hero.setEnabled(true);
                                break;
                            default:
                                break;
                        }
                        effectInfos.removeElementAt(i);
                    }
                    if (effect != null) {
                        effect.nextFrame();
                    }
                    count++;
                }
                // count is zero only when effects was already empty on entry, so a moveNpc wait
                // ends on the frame after the last effect finished.
                if (count == 0) {
                    effectInfos.removeAllElements();
                    state = 0;
                    return;
                }
                break;
            }
            //文本框
            case 17: {
                // The half frame is skipped while blankScreen has blanked the map; the corner
                // label and the scrolling text are drawn in white, and onInput() with key 18
                // closes the box.
                if (!TileMap.blank) {
                    Game.frameDrawer.drawHalfFrame(gn, 0, 0, 240, 320);
                }
                gn.setColor(0xffffff);
                gn.drawString("\u8df3\u8fc7", 235, 315, Graphics.BOTTOM | Graphics.RIGHT);
                textBox.drawScroll(gn, 0xffffff);
                return;
            }
            //全屏闪烁
            case 30: {
                String[] strs = scriptReader.getArgs();
                int color1 = GameUtil.parseIntOrZero(strs[0]);
                int color2 = GameUtil.parseIntOrZero(strs[1]);
                // The third argument is read through parseIntOrZero like the two colours and used as the
                // period of the colour swap; a value of 0 would divide by zero.
                int interval = GameUtil.parseIntOrZero(strs[2]);
                // The current colour is saved and restored so the fill does not carry over into
                // later drawing; counter++ == 50 ends the wait on the 51st frame.
                int color = gn.getColor();
                if (counter % interval == 0) {
                    gn.setColor(color1);
                } else {
                    gn.setColor(color2);
                }
                gn.fillRect(0, 0, 240, 320);
                gn.setColor(color);
                if (counter++ == 50) {
                    state = 0;
                    return;
                }
                break;
            }
            //边框闪烁
            case 31: {
                String[] strs = scriptReader.getArgs();
                int color1 = GameUtil.parseIntOrZero(strs[0]);
                int color2 = GameUtil.parseIntOrZero(strs[1]);
                int store = gn.getColor();
                // With step 2 from 0: sizes 2 to 14 use colour 1 and 16 to 20 keep it; at 22 the
                // step flips and colour 2 takes over down to 16; from 14 colour 1 returns, and at
                // 4 while shrinking the step turns positive again, so the border swings between 4
                // and 22 pixels.
                flashSize += flashStep;
                if (flashSize > 20) {
                    flashStep = -flashStep;
                    flashColor = color2;
                } else if (flashSize < 15) {
                    if (flashSize < 5 && flashStep < 0) {
                        flashStep = -flashStep;
                    }
                    flashColor = color1;
                }
                gn.setColor(flashColor);
                gn.fillRect(0, 0, 240, flashSize);
                gn.fillRect(0, 320 - flashSize, 240, flashSize);
                gn.fillRect(0, 0, flashSize, 320);
                gn.fillRect(240 - flashSize, 0, flashSize, 320);
                gn.setColor(store);
                // After 51 frames the queued film 31 is removed together with the wait, so the
                // border stops along with the command.
                if (counter++ == 50) {
                    removeFilm(31);
                    state = 0;
                }
                break;
            }
            case 32:
                stage.drawFrames(gn);
                // drawFlashImg shows the stage frames loaded from shanimg.png for six frames,
                // counter 0 to 5.
                if (counter++ == 5) {
                    state = 0;
                    return;
                }
                break;
            //取消表情
            case 37: {
                // Once the count passes 10, faces still showing on the hero or on any added NPC
                // are cleared and the script resumes; faces set on world characters found by
                // findSpriteById are not cleared here.
                if (counter++ > 10) {
                    if (MapScreen.hero.isShowingFace()) {
                        MapScreen.hero.setFace(false, -1);
                    }
                    for (int i = 0; i < npcs.size(); i++) {
                        Npc sprite = (Npc) npcs.elementAt(i);
                        if (sprite.isShowingFace()) {
                            sprite.setFace(false, -1);
                        }
                    }
                    waitType = 0;
                    state = 0;
                }
                return;
            }
            // Once the stage is inactive the 69 and 70 entries leave the queue; while it is still
            // active this case falls through to the animation shared with phases 49 and 70.
            case 69:
                if (!stage.isActive()) {
                    removeFilm(69);
                    removeFilm(70);
                    return;
                }
            // setView and setFilmView stay queued in pendingFilms, so the masked view is animated
            // and drawn every frame even after the script moves on.
            case 49:
            case 70:
                stage.animate();
                EffectManager.drawMask(gn);
                return;
            default:
                break;
        }
    }

    /**
     * Builds textBox from the first argument, splitting it on & into lines: a&b becomes a,
     * newline, b, newline, while a single line is kept as it is. The four layout numbers default
     * to 10, 10, 210 and 270.
     */
    private void showTalk() {
        String text = "";
        String[] lines = GameUtil.splitString(scriptReader.getArgs()[0].trim(), "&");
        if (lines.length == 1) {
            text = lines[0];
        } else {
            for (int i = 0; i < lines.length; i++) {
                text = text + lines[i] + "\n";
            }
        }
        textBox = new ScrollingText();
        // More than one argument means all four layout numbers must be present, at indices 1 to 4.
        if (scriptReader.getArgs().length > 1) {
            textBox.layout(text, GameUtil.font, Integer.parseInt(scriptReader.getArgs()[1]),
                    Integer.parseInt(scriptReader.getArgs()[2]), Integer.parseInt(scriptReader.getArgs()[3]),
                    Integer.parseInt(scriptReader.getArgs()[4]));
            return;
        }
        textBox.layout(text, GameUtil.font, 10, 10, 210, 270);
    }

    // 脚本指令处理，返回true表示可继续执行下一条
    public final boolean runCommand(String command) {
        // Every command starts as a wait with no phase, so a handler that continues at once must
        // return true, and one that waits must leave state at 1 or later set it to 0.
        state = 1;
        currentPhase = 0;
        waitType = 0;
        int commandCode;
        // Comment lines get code 0 but keep the previous commandFamily; code 0 reaches a default
        // branch in every family, so they always return true.
        if (command.startsWith("//")) {
            commandCode = 0;
        } else {
            // The family test looks for substrings within the first three characters, so bind_film
            // (prefix bin) contains in and lands in family 0.
            String prefix = command.substring(0, 3);
            commandFamily = -1;
            if (prefix.indexOf("in") != -1) {
                commandFamily = 0;
            } else if (prefix.indexOf("add") != -1) {
                commandFamily = 0;
            } else if (prefix.indexOf("go") != -1) {
                commandFamily = 0;
            } else if (prefix.indexOf("mov") != -1) {
                commandFamily = 1;
            } else if (prefix.indexOf("dra") != -1) {
                commandFamily = 2;
            } else if (prefix.indexOf("set") != -1) {
                commandFamily = 3;
            }
            switch (commandFamily) {
                case 0:
                    // Names in family 0 map to codes run by runInstant; an unmatched name gives
                    // -1, which runInstant ignores before returning true.
                    commandCode = command.equals("add_npc") ? 3
                            : command.equals("initSprite") ? 8
                            : command.equals("add_money") ? 54
                            : command.equals("add_things") ? 23
                            : command.equals("addBox") ? 21
                            : command.equals("in_team") ? 66
                            : command.equals("initImg") ? 7
                            : command.equals("addTrick") ? 59
                            : command.equals("add_eq") ? 61
                            : command.equals("gotoUI") ? 42
                            : command.equals("go_to_sence") ? 43
                            : command.equals("bind_film") ? 41
                            : command.equals("addSprite") ? 71 : -1;
                    break;
                case 1:
                    commandCode = command.equals("moveNpc") ? 5
                            : command.equals("moveSprite") ? 34
                            : command.equals("moveImg") ? 16
                            : command.equals("move_window") ? 26
                            : command.equals("movePet") ? 27 : -1;
                    break;
                case 2:
                    if (command.equals("draw_flash_screen")) {
                        commandCode = 30;
                    } else if (command.equals("drawFlashFrame")) {
                        // drawFlashFrame also queues film 31, so the border can be drawn from the
                        // queue as well as from currentPhase.
                        pendingFilm = new int[]{0, 31};
                        commandCode = 31;
                    } else {
                        commandCode = command.equals("drawFlashImg") ? 32
                                : command.equals("drawSprite") ? 11
                                : command.equals("drawImg") ? 15 : -1;
                    }
                    break;
                case 3:
                    if (command.equals("setView")) {
                        pendingFilm = new int[]{0, 49};
                        commandCode = 49;
                    } else if (command.equals("set_talk")) {
                        commandCode = 4;
                    } else if (command.equals("set_window")) {
                        commandCode = 53;
                    } else if (command.equals("set_all_face")) {
                        commandCode = 37;
                    } else if (command.equals("set_player_pos")) {
                        commandCode = 22;
                    } else if (command.equals("set_npcs_pos")) {
                        commandCode = 19;
                    } else if (command.equals("set_player_pos_ex")) {
                        // set_player_pos_ex acts at once: the hero is disabled and placed at the
                        // two arguments, and code -1 falls to the family default, which returns
                        // true.
                        MapScreen.hero.setEnabled(false);
                        MapScreen.hero.setPosition(Integer.parseInt(scriptReader.getArgs()[0]),
                                Integer.parseInt(scriptReader.getArgs()[1]));
                        commandCode = -1;
                    } else if (command.equals("setViewEnd")) {
                        commandCode = 69;
                    } else if (command.equals("setFilmView")) {
                        pendingFilm = new int[]{0, 70};
                        commandCode = 70;
                    } else {
                        commandCode = -1;
                    }
                    break;
                default:
                    if (command.equals("syn")) {
                        commandCode = 10;
                    } else if (command.equals("while")) {
                        commandCode = 48;
                    } else if (command.equals("playSpriteAction")) {
                        commandCode = 13;
                    } else if (command.equals("blankScreen")) {
                        commandCode = 14;
                    } else if (command.equals("endSprite")) {
                        commandCode = 33;
                    } else if (command.equals("endImg")) {
                        commandCode = 18;
                    } else if (command.equals("endBox")) {
                        // Each argument is a box code; boxes whose key starts with it are hidden
                        // but stay in the table and in the scene.
                        String[] args = scriptReader.getArgs();
                        // no addBox yet leaves boxes null: then there is no box to hide
                        if (args != null && boxes != null) {
                            for (int i = 0; i < args.length; i++) {
                                int id = Integer.parseInt(args[i]);
                                Enumeration enumer = boxes.keys();
                                while (enumer.hasMoreElements()) {
                                    int[] boxKey = (int[]) enumer.nextElement();
                                    FrameSprite sprite;
                                    if (boxKey[0] == id && (sprite = (FrameSprite) boxes.get(boxKey)) != null) {
                                        sprite.setVisible(false);
                                    }
                                }
                            }
                        }
                        commandCode = -1;
                    } else if (command.equals("player_walk_to")) {
                        commandCode = 36;
                    } else if (command.equals("role_stop")) {
                        commandCode = 55;
                    } else if (command.equals("tip")) {
                        commandCode = 20;
                    } else if (command.equals("textBox")) {
                        commandCode = 17;
                    } else if (command.equals("shake_window")) {
                        commandCode = 24;
                    } else if (command.equals("close_shake")) {
                        commandCode = 58;
                    } else if (command.equals("see_around")) {
                        commandCode = 44;
                    } else if (command.equals("role_turn")) {
                        commandCode = 2;
                    } else if (command.equals("accept_main_mission")) {
                        commandCode = 56;
                    } else if (command.equals("walkNpc")) {
                        commandCode = 46;
                    } else if (command.equals("hide_role")) {
                        setVisible(scriptReader.getArgs(), false);
                        commandCode = -1;
                    } else if (command.equals("hide_all_role")) {
                        commandCode = 60;
                    } else if (command.equals("hide_all_mapNpc")) {
                        if (world.monsters != null) {
                            for (int i = 0; i < world.monsters.length; i++) {
                                world.monsters[i].setVisible(false);
                            }
                        }
                        commandCode = -1;
                    } else if (command.equals("hideAllMapEnemy")) {
                        MapScreen.showMonsters = false;
                        commandCode = -1;
                    } else if (command.equals("hideAllPoint")) {
                        MapScreen.showGates = false;
                        commandCode = -1;
                    } else if (command.equals("showAllMapEnemy")) {
                        MapScreen.showMonsters = true;
                        commandCode = -1;
                    } else if (command.equals("showAllMapPoint")) {
                        MapScreen.showGates = true;
                        commandCode = -1;
                    } else if (command.equals("openBox")) {
                        commandCode = -1;
                    } else if (command.equals("removeGoods")) {
                        commandCode = 45;
                    } else if (command.equals("delay")) {
                        commandCode = 29;
                    } else if (command.equals("over_mission")) {
                        commandCode = 57;
                    } else if (command.equals("npcs_walk")) {
                        commandCode = 50;
                    } else if (command.equals("roles_turn")) {
                        commandCode = 40;
                    } else if (command.equals("load_pet")) {
                        MapScreen.flying = true;
                        world.startFlight();
                        commandCode = -1;
                    } else if (command.equals("closePet")) {
                        world.stopFlight();
                        commandCode = -1;
                    } else if (command.equals("show_npcs")) {
                        commandCode = 1;
                    } else if (command.equals("out_team")) {
                        commandCode = 65;
                    } else if (command.equals("open_pet")) {
                        commandCode = 62;
                    } else if (command.equals("back_menu")) {
                        commandCode = 39;
                    } else if (command.equals("auto_boss")) {
                        commandCode = 52;
                    } else if (command.equals("autoMoveWindow")) {
                        commandCode = 35;
                    } else {
                        // Unknown names are logged and get -1, which runTimed ignores, so the
                        // script continues past them.
                        System.out.println("///////////////////");
                        System.out.println("error key " + command);
                        System.out.println("///////////////////");
                        commandCode = -1;
                    }
                    break;
            }
        }
        if (commandCode != -1) {
            System.out.println("dealKey:--" + command + "--");
        } else {
            System.out.println("error key :---" + command + "---error-----");
        }
        // Queuing replaces any older entry for the same phase, so repeating setView leaves a
        // single entry for 49.
        if (pendingFilm != null) {
            removeFilm(pendingFilm[1]);
            pendingFilms.addElement(pendingFilm);
            pendingFilm = null;
        }
        // Dispatch goes by the family (commandFamily), not by commandCode, so an unknown command in
        // family 0 still runs runInstant with -1 and returns true.
        switch (commandFamily) {
            case 0:
                return runInstant(commandCode);
            case 1: {
                // Family 1 copies the code into waitType so update() repeats the move each frame;
                // codes without a per-frame branch reset it and continue.
                waitType = commandCode;
                switch (commandCode) {
                    // moveNpc does not wait on update(): it queues the effects and hands over to
                    // drawPhase 5, which ends the wait once all of them have played.
                    case 5:
                        addEffects(scriptReader.getArgs());
                        waitType = 0;
                        currentPhase = 5;
                        return false;
                    case 16:
                        return false;
                    //移动窗相关
                    case 26: {
                        String[] strs = scriptReader.getArgs();
                        stage.setTarget(Integer.parseInt(strs[0]), Integer.parseInt(strs[1]));
                        stage.setSpeed(Integer.parseInt(strs[2]));
                        stage.setMode(Integer.parseInt(strs[3]));
                        return false;
                    }
                    // movePet starts flight only if it is not already on, and zeros counter, which
                    // update() case 27 compares against the delay.
                    case 27:
                        if (!MapScreen.flying) {
                            MapScreen.flying = true;
                            world.startFlight();
                        }
                        counter = 0;
                        return false;
                    // The named sprites are shown before the first step, so they are in the scene
                    // while update() case 34 moves them.
                    case 34:
                        showSprites(scriptReader.getArgs());
                        return false;
                    default:
                        waitType = 0;
                        return true;
                }
            }
            case 2: {
                switch (commandCode) {
                    // drawSprite waits with waitType 11; draw() ends the wait on a frame where a
                    // sprite hits its repeat limit or type-4 end and every registered sprite is
                    // hidden or on its last frame, unless drawSprites already released it for a
                    // type 1 or 2 sprite.
                    case 11:
                        waitType = 11;
                        drawSprites(scriptReader.getArgs());
                        return false;
                    case 15:
                        // drawImg with exactly three arguments moves existing slots; any other
                        // count loads a new, shown image and needs four arguments.
                        if (scriptReader.getArgs().length == 3) {
                            updateImageEntry(scriptReader.getArgs());
                        } else {
                            addImageEntry(scriptReader.getArgs(), true);
                        }
                        return true;
                    case 30:
                        // Each flash zeros the shared counter, and its draw phase then ends the
                        // wait after a fixed number of frames.
                        counter = 0;
                        currentPhase = 30;
                        return false;
                    case 31:
                        currentPhase = 31;
                        counter = 0;
                        return false;
                    case 32:
                        // The stage loads the flash frames before drawPhase 32 paints them.
                        stage.loadFrames("/res/film/shanimg.png");
                        currentPhase = 32;
                        counter = 0;
                        return false;
                    default:
                        return true;
                }
            }
            case 3: {
                switch (commandCode) {
                    // The talk is started and state set to 0 at once, so the next line runs on the
                    // next update() unless world.showTalk holds update() back.
                    case 4: {
                        int id = Integer.parseInt(scriptReader.getArgs()[0]);
                        world.startTalk(id, 1);
                        state = 0;
                        return false;
                    }
                    case 19:
                        moveSpritesTo();
                        return true;
                    case 22:
                        MapScreen.hero.setEnabled(true);
                        // Translating by the difference places the hero at the absolute position:
                        // hero x 100 and argument 130 give a shift of 30.
                        MapScreen.hero.translate(
                                Integer.parseInt(scriptReader.getArgs()[0]) - MapScreen.hero.x,
                                Integer.parseInt(scriptReader.getArgs()[1]) - MapScreen.hero.getY());
                        return true;
                    case 37:
                        waitType = 37;
                        return false;
                    // Arguments 0 to 3 set the viewport. A fifth activates the stage with that
                    // step and keeps the script waiting, while with four the stage is deactivated
                    // and the script continues on the next frame.
                    case 49: {
                        String[] strs = scriptReader.getArgs();
                        stage.setViewport(Integer.parseInt(strs[0]), Integer.parseInt(strs[1]),
                                Integer.parseInt(strs[2]), Integer.parseInt(strs[3]));
                        if (strs.length > 4) {
                            stage.setActive(true);
                            stage.setStep(Integer.parseInt(strs[4]));
                        } else {
                            stage.setActive(false);
                            state = 0;
                        }
                        return false;
                    }
                    // Moves the map window directly and keeps the stage at the same position; the
                    // script continues.
                    case 53:
                        MapScreen.windowX = Integer.parseInt(scriptReader.getArgs()[0]);
                        MapScreen.windowY = Integer.parseInt(scriptReader.getArgs()[1]);
                        stage.setPosition(MapScreen.windowX, MapScreen.windowY);
                        return true;
                    // Removes any queued 69 entry, then activates the stage and puts it in state
                    // 1; the script waits with no phase or waitType of its own.
                    case 69:
                        removeFilm(commandCode);
                        stage.setActive(true);
                        stage.enterState(1);
                        return false;
                    case 70:
                        // setFilmView uses a fixed 240 by 160 viewport starting 80 pixels down,
                        // with the first argument as its step.
                        stage.setViewport(0, 80, 240, 160);
                        stage.setStep(Integer.parseInt(scriptReader.getArgs()[0]));
                        stage.setActive(true);
                        return false;
                    default:
                        return true;
                }
            }
            default:
                return runTimed(commandCode);
        }
    }

    /**
     * Family 0 setup commands; each returns true so the next line runs in the same frame, except
     * go_to_sence, which returns false after resetting to the menu.
     */
    private boolean runInstant(int commandCode) {
        switch (commandCode) {
            //添加NPC
            case 3: {
                int kind = Integer.parseInt(scriptReader.getArgs()[0]);
                int x = Integer.parseInt(scriptReader.getArgs()[1]);
                int y = Integer.parseInt(scriptReader.getArgs()[2]);
                int angle = Integer.parseInt(scriptReader.getArgs()[3]);
                int depth = Integer.parseInt(scriptReader.getArgs()[4]);
                String res = scriptReader.getArgs()[5];
                int animIndex = Integer.parseInt(scriptReader.getArgs()[6]);
                int flipH = Integer.parseInt(scriptReader.getArgs()[7]);
                Npc npc = null;
                // Arguments: kind, x, y, angle, depth, resource, animIndex, flipH. Kind 0 uses one
                // image under /res/npc, kind 1 an image|data pair there, kind 2 an image|data pair
                // of full paths, and kind 3 a fight hero's .png and .sprite.
                switch (kind) {
                    case 0:
                        npc = new Npc(world, x, y, angle, depth, 0,
                                GameUtil.loadImage("/res/npc/" + res), animIndex, flipH, null, null, 0, 0, null);
                        break;
                    case 1: {
                        String[] args = GameUtil.splitString(res, "|");
                        npc = new Npc(world, x, y, angle, depth, 0,
                                GameUtil.loadImage("/res/npc/" + args[0]), GameUtil.loadDataCached("/res/npc/" + args[1]),
                                null, null, 0, 0, null);
                        break;
                    }
                    case 2: {
                        String[] args = GameUtil.splitString(res, "|");
                        npc = new Npc(world, x, y, angle, GameUtil.loadImage(args[0]),
                                GameUtil.loadDataCached(args[1]), (byte) 0);
                        npc.setSequence(0);
                        break;
                    }
                    case 3:
                        npc = new Npc(world, x, y, angle,
                                GameUtil.loadImage("/res/fight/hero/" + res + ".png"),
                                GameUtil.loadDataCached("/res/fight/hero/" + res + ".sprite"));
                        // Kind 3 NPCs use raw coordinates, take depth as their starting sequence
                        // and animIndex 1 as a mirror; setSpriteFace and the effect placement both
                        // check rawCoords.
                        npc.rawCoords = true;
                        npc.setSequence(depth);
                        if (animIndex == 1) {
                            npc.setTransform(2);
                        }
                        break;
                    default:
                        break;
                }
                world.spriteManager.addSprite(npc);
                npcs.addElement(npc);
                // The NPC goes into both the sprite manager and npcs, so reset() can take it back
                // out.
                state = 0;
                break;
            }
            case 7:
                addImageEntry(scriptReader.getArgs(), false);
                break;
            case 8: {
                String[] args = scriptReader.getArgs();
                addSpriteEx(Integer.parseInt(args[0]), Integer.parseInt(args[1]), args[2], args[3],
                        Integer.parseInt(args[4]), Integer.parseInt(args[5]), Integer.parseInt(args[6]),
                        Integer.parseInt(args[7]), false);
                break;
            }
            //添加箱子
            case 21: {
                // Arguments: code, x, y, an image under /res/map/misc, a data file or null, and
                // for null the frame width and height.
                String[] args = scriptReader.getArgs();
                if (boxes == null) {
                    boxes = new Hashtable();
                }
                int code = Integer.parseInt(args[0]);
                Image img = GameUtil.loadImage("/res/map/misc/" + args[3]);
                FrameSprite sprite;
                // A data file other than null gives an animated box starting at sequence 0; null
                // cuts the image into frames of the given width and height.
                if (!args[4].equals("null")) {
                    sprite = new FrameSprite(GameUtil.loadDataCached("/res/map/misc/" + args[4]), img);
                    sprite.setSequence(0);
                } else {
                    sprite = new FrameSprite(img, Integer.parseInt(args[5]), Integer.parseInt(args[6]));
                }
                sprite.setPosition(Integer.parseInt(args[1]), Integer.parseInt(args[2]));
                // A fresh key array is used every time, so a repeated code adds a second box
                // rather than replacing the first.
                boxes.put(new int[]{code}, sprite);
                addToScene(sprite);
                break;
            }
            //增加物品
            case 23: {
                int id = Integer.parseInt(scriptReader.getArgs()[0]);
                int count = Integer.parseInt(scriptReader.getArgs()[1]);
                int cost = Integer.parseInt(scriptReader.getArgs()[2]);
                world.gameApp.getItemManager().addItemOfType(id, count, cost);
                break;
            }
            //绑定过场动画
            case 41: {
                int id = Integer.parseInt(scriptReader.getArgs()[0]);
                // Loads the saved data for this id into FightHero.heroImage, then requests a
                // garbage collection.
                FightHero.heroImage = SaveData.load(id);
                state = 0;
                System.gc();
                break;
            }
            //切换界面
            case 42:
                world.switchScene(2, Integer.parseInt(scriptReader.getArgs()[0]), 0);
                break;
            //跳转场景
            case 43: {
                String[] ss = scriptReader.getArgs();
                // One argument sets only the map; four also set the recorded position and state.
                // finished is raised and false returned, so no further line runs in this frame.
                MapScreen.curMap = Integer.parseInt(ss[0]);
                if (ss.length != 1) {
                    MapScreen.recordX = Integer.parseInt(ss[1]);
                    MapScreen.recordY = Integer.parseInt(ss[2]);
                    MapScreen.recordState = Integer.parseInt(ss[3]);
                }
                world.gameApp.resetToMenu();
                finished = 1;
                return false;
            }
            //增加金币
            case 54:
                world.gameApp.getItemManager().addGold(Integer.parseInt(scriptReader.getArgs()[0]));
                break;
            //学习技能
            case 59: {
                // Arguments are a role id and a |-separated list of skill ids, learnt in order.
                String[] skillIds = GameUtil.splitString(scriptReader.getArgs()[1], "|");
                Role role = Game.team.findMember(Integer.parseInt(scriptReader.getArgs()[0]));
                for (int i = 0; i < skillIds.length; i++) {
                    role.learnSkill(Integer.parseInt(skillIds[i]));
                }
                break;
            }
            //增加装备
            case 61: {
                int id = Integer.parseInt(scriptReader.getArgs()[0]);
                int limit = Integer.parseInt(scriptReader.getArgs()[1]);
                int usage = Integer.parseInt(scriptReader.getArgs()[2]);
                int count = Integer.parseInt(scriptReader.getArgs()[3]);
                int enchant = Integer.parseInt(scriptReader.getArgs()[4]);
                world.gameApp.getItemManager().addEquipment(id, limit, usage, count, enchant);
                break;
            }
            //入队
            case 66:
                Game.team.addMember(Integer.parseInt(scriptReader.getArgs()[0]));
                break;
            case 71: {
                String[] args = scriptReader.getArgs();
                addSpriteWithEffect(Integer.parseInt(args[0]), Integer.parseInt(args[1]), args[2], args[3],
                        Integer.parseInt(args[4]), Integer.parseInt(args[5]), Integer.parseInt(args[6]),
                        Integer.parseInt(args[7]), Integer.parseInt(args[8]), Integer.parseInt(args[9]), true);
                break;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * Commands outside the four families; most finish at once and return true, while the waiting
     * ones return false with a waitType or currentPhase.
     */
    private boolean runTimed(int commandCode) {
        switch (commandCode) {
            case 1:
                setVisible(scriptReader.getArgs(), true);
                break;
            case 2:
                setSpriteFace(Integer.parseInt(scriptReader.getArgs()[0]),
                        Integer.parseInt(scriptReader.getArgs()[1]));
                break;
            //同时执行多条指令
            case 10: {
                // syn steps back to its own line and reads the block after it, parsing and running
                // each line through runCommand. Each nested call resets state, currentPhase and
                // waitType first, so the wait left in force is the one set by the last waiting
                // line, while films queued by earlier lines remain; the result is true only if
                // every line returned true.
                scriptReader.stepBack(-1);
                String[] ss = scriptReader.readBlock(1);
                boolean all = true;
                for (int i = 0; i < ss.length; i++) {
                    scriptReader.parseLine(ss[i]);
                    if (!runCommand(scriptReader.getCommand())) {
                        all = false;
                    }
                }
                return all;
            }
            case 13: {
                FrameSprite sprite;
                if ((sprite = findSprite(Integer.parseInt(scriptReader.getArgs()[0]),
                        Integer.parseInt(scriptReader.getArgs()[1]))) != null) {
                    sprite.setSequence(Integer.parseInt(scriptReader.getArgs()[2]));
                }
                // playSpriteAction changes the sequence and yields one frame: state 0 together
                // with false ends the command loop until the next update.
                state = 0;
                return false;
            }
            case 14: {
                String[] ss = scriptReader.getArgs();
                // Mode 2 also blanks the tile map and continues; mode 3 yields one frame; any
                // other mode unblanks the map and continues.
                if ((screenMode = Integer.parseInt(ss[0])) == 2) {
                    TileMap.blank = true;
                    break;
                }
                if (screenMode == 3) {
                    state = 0;
                    return false;
                }
                TileMap.blank = false;
                break;
            }
            case 17:
                showTalk();
                currentPhase = 17;
                return false;
            case 18:
                hideImages(scriptReader.getArgs());
                break;
            case 20: {
                String[] ss = scriptReader.getArgs();
                Dialog dialog = new Dialog();
                dialog.setLines(ss);
                dialog.style = 1;
                world.showMessageBox(dialog);
                waitType = 20;
                return false;
            }
            //震屏
            case 24: {
                String[] ss = scriptReader.getArgs();
                stage.setRunning(true);
                stage.startShake(Integer.parseInt(ss[0]), Integer.parseInt(ss[1]), Integer.parseInt(ss[2]));
                break;
            }
            case 29:
                waitType = 29;
                counter = 0;
                return false;
            case 33: {
                String[] ss = scriptReader.getArgs();
                for (int i = 0; i < ss.length; i++) {
                    int id = Integer.parseInt(ss[i]);
                    // Every sprite entry with a listed id is removed, each removal printing a
                    // console notice.
                    for (int j = 0; j < spriteInfos.size(); j++) {
                        int[] info = (int[]) spriteInfos.elementAt(j);
                        if (info != null && info[0] == id) {
                            System.out.println("\u79fb\u9664ID:" + id + "\u7684NPC\u6210\u529f!");
                            removeSprite(j);
                        }
                    }
                }
                break;
            }
            case 35: {
                String[] ss = scriptReader.getArgs();
                // autoMoveWindow gives the stage a target and speed; update() case 35 calls
                // moveToTarget every frame and does not end the wait itself.
                stage.setTarget(Integer.parseInt(ss[0]), Integer.parseInt(ss[1]));
                stage.setSpeed(Integer.parseInt(ss[2]));
                waitType = 35;
                return false;
            }
            case 36:
                // player_walk_to parses the path now and lets update() case 36 drive the hero
                // along it.
                loadWalkPath();
                waitType = 36;
                return false;
            case 39:
                // back_menu clears this runner's scene before GameMain.startGame(), and returns
                // false so no further line runs in this frame.
                reset();
                GameMain.startGame();
                return false;
            case 40: {
                String[] ss = scriptReader.getArgs();
                for (int i = 0; i < ss.length; i++) {
                    String[] parts = GameUtil.splitString(ss[i], "|");
                    setSpriteFace(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
                }
                break;
            }
            case 44:
                counter = 0;
                waitType = 44;
                return false;
            //移除物品
            case 45: {
                int id = Integer.parseInt(scriptReader.getArgs()[0]);
                int count = Integer.parseInt(scriptReader.getArgs()[1]);
                int cost = Integer.parseInt(scriptReader.getArgs()[2]);
                world.gameApp.getItemManager().removeItemOfType(id, count, cost);
                break;
            }
            case 46:
                // walkNpc builds walkers and walkTargets from id|x|y|step arguments; update() case
                // 46 moves them until all arrive.
                setWalkers(scriptReader.getArgs());
                waitType = 46;
                return false;
            case 48:
                // Steps back to the while line and runs its block once or skips past endWhile, then
                // resumes on the next update.
                scriptReader.stepBack(-1);
                scriptReader.runIf();
                state = 0;
                return false;
            case 50:
                // npcs_walk only records the wait here; update() case 50 parses the paths on the
                // next frame and then switches to the walker loop.
                waitType = 50;
                return false;
            case 52:
                autoBoss();
                break;
            case 55:
                stopRole(Integer.parseInt(scriptReader.getArgs()[0]), Integer.parseInt(scriptReader.getArgs()[1]));
                break;
            case 56:
                world.gameApp.taskManager.restoreTask(Integer.parseInt(scriptReader.getArgs()[0]), 0);
                break;
            case 57:
                world.gameApp.taskManager.completeTask(Integer.parseInt(scriptReader.getArgs()[0]));
                break;
            case 58:
                stage.setRunning(false);
                break;
            case 60:
                setVisible(scriptReader.getArgs(), false);
                break;
            case 62:
                Game.isUnlockFly = true;
                break;
            //离队
            case 65:
                Game.team.removeMember(Integer.parseInt(scriptReader.getArgs()[0]));
                break;
            default:
                break;
        }
        return true;
    }

    // 按队伍等级直接结算战斗
    private void autoBoss() {
        // Queues the enemies named by the arguments in BattleScene at a level derived from the
        // team, sets skipAnim and switches GameMain to mode 3.
        int[] ids = Game.team.getMemberIds();
        int maxLevel = 0;
        if (ids.length == 1) {
            maxLevel = Game.team.findMember(ids[0]).getLevel();
        } else {
            // The loop compares neighbours so that, with two or more members, maxLevel ends as the
            // highest member level; with no members it stays 0.
            for (int i = 0; i < ids.length - 1; i++) {
                if (i != 0) {
                    maxLevel = Math.max(Game.team.findMember(ids[i + 1]).getLevel(), maxLevel);
                } else {
                    maxLevel = Math.max(Game.team.findMember(ids[i]).getLevel(), Game.team.findMember(ids[i + 1]).getLevel());
                }
            }
        }
        // Example: member levels 10, 14 and 12 give 14 + 3 times 3 = 23.
        int level = maxLevel + ids.length * 3;
        for (int i = 0; i < scriptReader.getArgs().length; i++) {
            // A new roll is drawn for every enemy and the level is level - roll + i times roll;
            // with base 23 and every roll 2, the first three enemies get 21, 23 and 25.
            int roll = GameUtil.randomInRange(1, 2);
            BattleScene.addEnemy(Integer.parseInt(scriptReader.getArgs()[i]), level - roll + i * roll);
        }
        BattleScene.skipAnim = true;
        GameMain.setMode(3);
    }

    //场景对白等待过渡态
    public final void onInput(int key) {
        // Only a waiting text box (phase 17) reacts: key 18 resets it and resumes the script, and
        // every other key or state is ignored.
        switch (state) {
            case 1:
                switch (currentPhase) {
                    case 17:
                        if (key == 18) {
                            textBox.reset();
                            state = 0;
                        }
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    private void stopRole(int type, int id) {
        // Type 0 stops the hero (ids 1 or 1000 only) and type 1 every added NPC with the id, by
        // setting direction 4; the script continues in every case.
        switch (type) {
            //主角
            case 0:
                if (id != 1 && id != 1000) {
                    break;
                }
                MapScreen.hero.setDirection((byte) 4);
                break;
            case 1:
                for (int i = 0; i < npcs.size(); i++) {
                    if (((Npc) npcs.elementAt(i)).getId() == id) {
                        ((Npc) npcs.elementAt(i)).setDirection((byte) 4);
                    }
                }
                break;
            default:
                break;
        }
        state = 0;
    }

    private void loadWalkPath() {
        String[] strs = scriptReader.getArgs();
        // Each argument becomes one |-separated row of ints; the hero's collision is switched off
        // for the walk, and nothing here turns it back on.
        int[][] ints = new int[strs.length][];
        for (int i = 0; i < strs.length; i++) {
            ints[i] = GameUtil.parseIntArray(strs[i], "|");
        }
        walkDirections = ints;
        MapScreen.hero.setCollision(false);
    }

    //根据ID设置精灵朝向（对话npc转身）
    private void setSpriteFace(int id, int action) {
        // Non-hero ids are looked up in the world first; only if none is found does the first
        // matching added NPC take the action, as a raw sequence for raw-coordinate NPCs and as a
        // state otherwise.
        if (id != 1 && id != 1000) {
            Character character;
            if ((character = world.findSpriteById(id)) == null) {
                for (int i = 0; i < npcs.size(); i++) {
                    Npc npc = (Npc) npcs.elementAt(i);
                    if (npc.getId() == id) {
                        if (npc.rawCoords) {
                            npc.setSequence(action);
                            break;
                        }
                        npc.setState(action, (byte) 1);
                        break;
                    }
                }
            } else {
                character.setState(action, (byte) 1);
            }
            state = 0;
            return;
        }
        MapScreen.hero.setState(action, (byte) 1);
        state = 0;
    }

    private Npc findMonster(int id) {
        // Returns the first added NPC with this id, or null; the effects and walkNpc use it.
        for (int i = 0; i < npcs.size(); i++) {
            if (((Npc) npcs.elementAt(i)).getId() == id) {
                return (Npc) npcs.elementAt(i);
            }
        }
        return null;
    }

    //设置移动对象
    private void setWalkers(String[] ids) {
        // Each argument is "id|x|y|step"; the target and step are kept in walkTargets for
        // approach() in update() case 46.
        walkers = new Character[ids.length];
        walkTargets = new int[ids.length][3];
        for (int i = 0; i < ids.length; i++) {
            String[] args = GameUtil.splitString(ids[i], "|");
            int id = Integer.parseInt(args[0]);
            // Ids 1 and 1000 move the hero; any other id is looked up among the added NPCs.
            if (id != 1 && id != 1000) {
                walkers[i] = findMonster(Integer.parseInt(args[0]));
            } else {
                walkers[i] = MapScreen.hero;
            }
            walkers[i].setArrived(false);
            walkers[i].setMoveStep(Integer.parseInt(args[3]));
            walkTargets[i][0] = Integer.parseInt(args[1]);
            walkTargets[i][1] = Integer.parseInt(args[2]);
            walkTargets[i][2] = Integer.parseInt(args[3]);
        }
    }

    private void moveSpritesTo() {
        String[] strs = scriptReader.getArgs();
        // Each argument is id|x|y and moves the first added NPC with that id; ids with no NPC are
        // passed over, and the command continues.
        for (int i = 0; i < strs.length; i++) {
            String[] locations = GameUtil.splitString(strs[i], "|");
            for (int j = 0; j < npcs.size(); j++) {
                if (((Npc) npcs.elementAt(j)).getId() == Integer.parseInt(locations[0])) {
                    ((Npc) npcs.elementAt(j)).setPosition(Integer.parseInt(locations[1]),
                            Integer.parseInt(locations[2]));
                    break;
                }
            }
        }
        state = 0;
    }

    //设置可见性
    private void setVisible(String[] ids, boolean visible) {
        // Non-hero ids change every matching added NPC and world monster; hero ids toggle whether
        // the hero is enabled rather than its visibility.
        if (ids == null) {
            return;
        }
        for (int i = 0; i < ids.length; i++) {
            int id = Integer.parseInt(ids[i]);
            if (id != 1 && id != 1000) {
                if (npcs != null && npcs.size() > 0) {
                    for (int j = 0; j < npcs.size(); j++) {
                        Npc npc = (Npc) npcs.elementAt(j);
                        if (npc.getId() == id) {
                            npc.setVisible(visible);
                        }
                    }
                }
                if (world.monsters != null) {
                    for (int j = 0; j < world.monsters.length; j++) {
                        if (world.monsters[j].getId() == id) {
                            world.monsters[j].setVisible(visible);
                        }
                    }
                }
            } else {
                MapScreen.hero.setEnabled(visible);
            }
        }
        state = 0;
    }

    /**
     * Returns the live vector rather than a copy, so callers see NPCs added or cleared later.
     */
    public final Vector getNpcs() {
        return npcs;
    }

    //移除管线
    private void removeFilm(int kind) {
        // Removes only the first entry for the phase; runCommand's remove-before-add keeps it to
        // one entry per phase for the commands it queues.
        if (pendingFilms.size() == 0) {
            return;
        }
        for (int i = 0; i < pendingFilms.size(); i++) {
            int[] marks = (int[]) pendingFilms.elementAt(i);
            if (marks[1] == kind) {
                pendingFilms.removeElementAt(i);
                return;
            }
        }
    }

    /**
     * Leaves every field at its default; the instance methods that use world, stage, the reader or
     * the vectors need the other constructor.
     */
    public FilmRunner() {
    }

    public static Buff[] loadBuffs() {
        // Reads buff.txt, where count gives the number of rows and row i is stored under the key i
        // as a string array whose first ten columns are required.
        ResourceReader r = ResourceReader.open("/res/fight/buff.txt");
        int count = r.getInt("count");
        Buff[] data = new Buff[count];
        for (int i = 0; i < count; i++) {
            String[] strs = r.getStringArray(Integer.toString(i));
            Buff b = new Buff();
            b.key = Integer.parseInt(strs[0]);
            b.name = strs[1];
            b.value = Integer.parseInt(strs[2]);
            b.type = Byte.parseByte(strs[3]);
            b.turns = Integer.parseInt(strs[4]);
            b.rate = Integer.parseInt(strs[5]);
            b.count = Integer.parseInt(strs[6]);
            b.effectId = Integer.parseInt(strs[7]);
            b.percentBased = Integer.parseInt(strs[8]) != 0;
            b.slot = Integer.parseInt(strs[9]);
            // Columns 10 to 13 are read in order inside one try, so a row with twelve columns sets
            // tier and group, then the missing param column throws, and param and timing keep the
            // values the new Buff starts with.
            try {
                b.tier = Integer.parseInt(strs[10]);
                b.group = Integer.parseInt(strs[11]);
                b.param = Integer.parseInt(strs[12]);
                b.timing = Integer.parseInt(strs[13]);
            } catch (Exception e) {
                // 第11列起可选 (tier, group, param, timing)
            }
            data[i] = b;
        }
        return data;
    }
}
