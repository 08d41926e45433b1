/*
 * Wandering map monsters that patrol around a spawn point, chase the hero once it comes near, and
 * start a battle on contact. loadMonsters builds the monsters for a map from a resource file. Each
 * update call then advances a small state machine: 0 patrols and watches for the hero, 1 chases, 2
 * keeps queueing enemies and entering battle, and 3 walks back to spawn. The enemy ids and the
 * levels precomputed at construction decide what queueEnemies hands to BattleScene. The slot index
 * picks which entry of the game's counters array is set when the monster catches the hero.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MapEnemy extends FrameSprite implements Actor {

    /**
     * Behaviour state read by update: 0 patrol, 1 chase, 2 battle pending, 3 return to spawn.
     */
    private int state;
    private MapScreen scene;
    /**
     * Reused on each chase or return tick to compute one step from the current frame position
     * toward a target.
     */
    private Motion mover;
    /**
     * Patrol anchor: patrol range and the return trip are measured from this point, and a new
     * random heading is drawn only while standing exactly on it.
     */
    private int spawnX;
    private int spawnY;
    private int speed;
    /**
     * Patrol heading: 0 down, 1 up, 2 left, 3 right, matching the signs passed to translate.
     */
    private int direction;
    /**
     * Index into the game's counters array that is set to 1 when this monster reaches the hero.
     */
    public int slot;
    /**
     * Shared pool of enemy ids; each queued enemy is drawn from it at random, so one id can appear
     * more than once in a battle.
     */
    private int[] enemyIds;
    private int[] enemyLevels = new int[3];
    /**
     * 0 for the strip-image monster and 1 for the sprite-data monster; it selects the patrol
     * range, the detection rule and the type reported by getType.
     */
    private int kind = 0;
    /**
     * Cycles through 0 to 99, one step per update.
     */
    private int tick = 0;
    /**
     * Idle ticks allowed at the end of a patrol leg; the sprite-data constructor sets it to 40 to
     * 50.
     */
    private int stepLimit;
    /**
     * Idle ticks counted so far at the current patrol end; reset to 0 on each reversal.
     */
    private int stepCount = 0;

    /**
     * Each enemy level is the highest party level minus 0 to 2, clamped to [min, max]. For
     * example, a top level of 12 with range [5,10] always gives 10.
     */
    private void init(MapScreen scene, int x, int y, int index, int[] enemyIds, int min, int max) {
        this.scene = scene;
        this.mover = new Motion();
        setPosition(x, y);
        this.speed = 3;
        this.spawnX = x;
        this.spawnY = y;
        this.slot = index;
        this.enemyIds = enemyIds;
        int[] partyIds = Game.team.getPartyIds();
        // For two or more members, the loop compares the first pair on its first pass and then
        // folds in each later member, so topLevel ends as the highest level in the party. An empty
        // party leaves it 0.
        int topLevel = 0;
        if (partyIds.length == 1) {
            topLevel = Game.team.findMember(partyIds[0]).getLevel();
        } else {
            for (int i = 0; i < partyIds.length - 1; i++) {
                if (i != 0) {
                    topLevel = Math.max(topLevel, Game.team.findMember(partyIds[i + 1]).getLevel());
                } else {
                    topLevel = Math.max(Game.team.findMember(partyIds[i]).getLevel(), Game.team.findMember(partyIds[i + 1]).getLevel());
                }
            }
        }
        for (int i = 0; i < this.enemyLevels.length; i++) {
            // Three levels are precomputed because queueEnemies queues at most three enemies.
            int level = topLevel + GameUtil.randomInRange(-2, 0);
            if (level < min) {
                this.enemyLevels[i] = min;
            } else if (level > max) {
                this.enemyLevels[i] = max;
            } else {
                this.enemyLevels[i] = level;
            }
        }
    }

    /**
     * Strip-image monster: kind stays 0 and speed 3, the patrol range is 10, and the hero is
     * noticed within 40 as measured by Motion.distance.
     */
    private MapEnemy(MapScreen scene, int x, int y, int index, int[] enemyIds, int min, int max, Image image, int width, int height) {
        super(image, width, height);
        init(scene, x, y, index, enemyIds, min, max);
    }

    /**
     * Sprite-data monster: kind and stepLimit are set before init, which does not touch them.
     * Speed is set after init because init resets it to 3.
     */
    private MapEnemy(MapScreen scene, int x, int y, int index, int[] enemyIds, int min, int max, Image image, byte[] data) {
        super(data, image);
        this.kind = 1;
        this.stepLimit = GameUtil.randomInRange(40, 50);
        init(scene, x, y, index, enemyIds, min, max);
        this.speed = 4;
    }

    /**
     * Called once per frame. It advances the animation and runs one step of the state machine, and
     * every path returns from inside the outer switch.
     */
    public final void update() {
        int range;
        this.tick++;
        if (this.tick > 99) {
            this.tick = 0;
        }
        nextFrame();
        switch (this.state) {
            case 0:
                if (this.kind == 1) {
                    range = 20;
                } else {
                    range = 10;
                }
                // Because of this test, a monster that has drifted off its spawn point keeps its
                // current heading instead of drawing a new one.
                if (getY() == this.spawnY && this.x == this.spawnX) {
                    this.direction = GameUtil.randomInRange(0, 3);
                }
                // Example: a kind 0 monster heading down moves 3 per tick to offsets 3, 6, 9 and
                // 12. At 9 the test 9 > 10 fails, so it steps on. At 12 the test 12 > 10 holds,
                // and with stepLimit 0 it turns up on that tick.
                switch (this.direction) {
                    case 0:
                        // Past range the monster idles on sequence 4 until stepCount reaches
                        // stepLimit, then reverses; only idle ticks count. stepLimit is 0 for kind
                        // 0, so those monsters reverse on the next tick.
                        if (getY() - this.spawnY > range) {
                            if (this.stepCount >= this.stepLimit) {
                                this.direction = 1;
                                setSequence(2);
                                this.stepCount = 0;
                                break;
                            } else {
                                setSequence(4);
                                this.stepCount++;
                                break;
                            }
                        } else {
                            setSequence(1);
                            translate(0, this.speed);
                            break;
                        }
                    case 1:
                        if (this.spawnY - getY() > range) {
                            if (this.stepCount >= this.stepLimit) {
                                this.direction = 0;
                                setSequence(0);
                                this.stepCount = 0;
                                break;
                            } else {
                                setSequence(4);
                                this.stepCount++;
                                break;
                            }
                        } else {
                            setSequence(3);
                            translate(0, -this.speed);
                            break;
                        }
                    case 2:
                        if (this.spawnX - this.x > range) {
                            if (this.stepCount >= this.stepLimit) {
                                this.direction = 3;
                                setSequence(4);
                                this.stepCount = 0;
                                break;
                            } else {
                                setSequence(4);
                                this.stepCount++;
                                break;
                            }
                        } else {
                            setSequence(5);
                            translate(-this.speed, 0);
                            break;
                        }
                    case 3:
                        if (this.x - this.spawnX > range) {
                            if (this.stepCount >= this.stepLimit) {
                                this.direction = 2;
                                setSequence(6);
                                this.stepCount = 0;
                                break;
                            } else {
                                setSequence(4);
                                this.stepCount++;
                                break;
                            }
                        } else {
                            setSequence(7);
                            translate(this.speed, 0);
                            break;
                        }
                    default:
                        break;
                }
                FightHero hero;
                // Detection only runs while both the hero and this monster are visible, so a
                // hidden hero is never chased.
                if ((hero = MapScreen.hero).visible && this.visible) {
                    switch (this.kind) {
                        case 1:
                            // Kind 1 notices the hero only ahead of it. distance is how far the
                            // hero lies along the current heading and must be 0 to 20, and
                            // distance2 is the sideways offset, at most 20. A hero behind the
                            // monster gives a negative distance and is ignored.
                            int distance = 0;
                            int distance2 = 0;
                            switch (this.direction) {
                                case 0:
                                    distance = hero.getFrameTop(0) - getY();
                                    distance2 = Math.abs(hero.getFrameLeft(0) - getFrameLeft(0));
                                    break;
                                case 1:
                                    distance = getY() - hero.getFrameTop(0);
                                    distance2 = Math.abs(hero.getFrameLeft(0) - getFrameLeft(0));
                                    break;
                                case 2:
                                    distance = this.x - hero.getFrameLeft(0);
                                    distance2 = Math.abs(hero.getFrameTop(0) - getFrameTop(0));
                                    break;
                                case 3:
                                    distance = hero.getFrameLeft(0) - this.x;
                                    distance2 = Math.abs(hero.getFrameTop(0) - getFrameTop(0));
                                    break;
                            }
                            if (distance < 0 || distance > 20 || distance2 > 20) {
                                return;
                            }
                            this.state = 1;
                            return;
                        default:
                            // Kind 0 uses a radius instead. The horizontal offset and the offset
                            // from this monster's top to the hero's vertical middle are combined
                            // by Motion.distance, and the result must be at most 40.
                            if (Motion.distance(Math.abs(hero.getFrameLeft(0) - getFrameLeft(0)), Math.abs(hero.getFrameTop(0) + hero.getHeight() / 2 - getFrameTop(0))) > 40) {
                                return;
                            }
                            this.state = 1;
                            return;
                    }
                }
                return;
            case 1:
                // The target is refreshed every tick, so the chase follows a moving hero. The step
                // is four times the patrol speed: 12 for kind 0 and 16 for kind 1.
                this.mover.setEnd(MapScreen.hero.getFrameLeft(0), MapScreen.hero.getFrameTop(0));
                this.mover.setStart(getFrameLeft(0), getFrameTop(0));
                this.mover.setSpeed(this.speed << 2, this.speed << 2);
                this.mover.computeStep(this.mover.findAngleIndex());
                translate(this.mover.getStepX(), this.mover.getStepY());
                if (MapScreen.hero.collidesWith(this)) {
                    // The slot flag marks this monster as having caught the player. State 2 then
                    // keeps queueing enemies on later ticks.
                    this.scene.gameApp.counters[this.slot] = 1;
                    this.state = 2;
                    queueEnemies();
                    Game.enterBattle();
                }
                // Flying breaks off the chase and sends the monster back toward its spawn point.
                if (MapScreen.flying) {
                    this.state = 3;
                    return;
                }
                return;
            case 2:
                queueEnemies();
                Game.enterBattle();
                return;
            case 3:
                // Within 10 of spawn the monster snaps onto it and resumes patrol. The exact
                // position lets state 0 draw a fresh heading on the next tick.
                if (Motion.distance(this.spawnX - this.x, this.spawnY - getY()) <= 10) {
                    setPosition(this.spawnX, this.spawnY);
                    this.state = 0;
                    return;
                }
                this.mover.setEnd(this.spawnX, this.spawnY);
                this.mover.setStart(getFrameLeft(0), getFrameTop(0));
                // Returning runs at patrol speed plus 2, which is 5 or 6 per tick and slower than
                // the chase.
                this.mover.setSpeed(this.speed + 2, this.speed + 2);
                this.mover.computeStep(this.mover.findAngleIndex());
                translate(this.mover.getStepX(), this.mover.getStepY());
                // Touching the hero on the way back goes straight to state 2, which queues enemies
                // and enters battle on the next tick without setting the slot counter.
                if (MapScreen.hero.intersects(this, 0, 1, 1)) {
                    this.state = 2;
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Adds one to three enemies to the next battle. Each is a random id from enemyIds with the
     * precomputed level for its queue position, so the first enemy always gets enemyLevels[0].
     */
    private void queueEnemies() {
        int count = GameUtil.randomInRange(1, 3);
        // Maps 20 to 26 limit the battle to one enemy.
        if (20 <= MapScreen.curMap && MapScreen.curMap <= 26) {
            count = 1;
        }
        for (int i = 0; i < count; i++) {
            // count is at most 3, matching the enemyLevels array length.
            BattleScene.addEnemy(this.enemyIds[GameUtil.randomInRange(0, this.enemyIds.length - 1)], this.enemyLevels[i]);
        }
    }

    /**
     * Reads the enemy file for map id, expecting count, id, level (min and max), an optional type,
     * and an e<i> entry of x, y and slot for each index below count. A count of 0 returns null.
     * Type 1 builds sprite-data monsters sharing one image and data array; any other or missing
     * type builds strip-image monsters. A NullPointerException anywhere in loading is caught and
     * reported with the map id, so callers also get null for failed data.
     */
    public static final MapEnemy[] loadMonsters(MapScreen scene, int id) {
        try {
            ResourceReader reader;
            int count;
            if ((count = (reader = ResourceReader.open(new StringBuffer().append("/res/emeny/").append(id).append(".txt").toString())).getInt("count")) == 0) {
                return null;
            }
            MapEnemy[] m = new MapEnemy[count];
            int[] enemyIds = reader.getIntArray("id");
            int[] levelRange = reader.getIntArray("level");
            String typeText = reader.getString("type");
            // -1 stands for a missing type entry and falls into the default branch.
            int type = -1;
            if (typeText != null) {
                type = Integer.parseInt(typeText);
            }
            switch (type) {
                case 1:
                    Image ti = GameUtil.loadImage("/res/npc/hunghung.png");
                    byte[] data = GameUtil.readResourceBytes("/res/npc/hunghung.sprite");
                    for (int i = 0; i < m.length; i++) {
                        int[] position = reader.getIntArray(new StringBuffer().append("e").append(i).toString());
                        m[i] = new MapEnemy(scene, position[0], position[1], position[2], enemyIds, levelRange[0], levelRange[1], ti, data);
                    }
                    break;
                default:
                    Image img = GameUtil.loadImage("/res/map/eff/effect2.png");
                    for (int i = 0; i < m.length; i++) {
                        int[] position = reader.getIntArray(new StringBuffer().append("e").append(i).toString());
                        // Frame width is a quarter of the image width; for example, an image 128
                        // pixels wide gives 32-pixel frames.
                        m[i] = new MapEnemy(scene, position[0], position[1], position[2], enemyIds, levelRange[0], levelRange[1], img, img.getWidth() >> 2, img.getHeight());
                    }
                    break;
            }
            return m;
        } catch (NullPointerException e) {
            System.out.println(new StringBuffer().append("\u5730\u56fe\uff1a").append(id).append("\uff0c\u627e\u5230\u5339\u914d\u7684\u6570\u636e\u6216\u6570\u636e\u51fa\u9519").toString());
            return null;
        }
    }

    /**
     * Sprite-data monsters report type 0 and strip-image ones type 2.
     */
    @Override
	public final byte getType() {
        switch (this.kind) {
            case 1:
                return 0;
            default:
                return 2;
        }
    }

    @Override
	public final int getLevel() {
        return 1;
    }

    @Override
	public final boolean isShown() {
        return this.visible;
    }

    @Override
	public final int getDepth() {
        return 0;
    }

    @Override
	public final void reset() {
    }

    @Override
	public final void updateBounds(Camera region) {
        if (!this.visible) {
            return;
        }
    }

    @Override
	public final FrameSprite getSprite() {
        return this;
    }
}
