/*
 * Drives one combatant of a turn-based battle: it holds the fighter's role, buffs and chosen
 * action, plays its sprite animations and applies damage, healing and statuses to other fighters.
 * The battle code calls updateTurn repeatedly. It moves from turn-start buff effects (phase 0)
 * through a death check (phase 2) to starting the chosen action (phase 3). The action then runs
 * through BattleView step players whose callbacks arrive in onEvent, while render acts on the
 * current state value each time it draws. Fighters reach each other directly, through fields such
 * as attacker.hitResolved, to hand the turn back. The static methods at the end parse a binary
 * script resource into an EventData.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Fighter implements StepListener, Drawable {

	/**
	 * Resting position; setHome sets it, and the fighter snaps back to it when an attack, skill or
	 * hurt sequence ends.
	 */
	private int homeX;
	private int homeY;
	/**
	 * Position in its team; compared with actionParams[0] when a replacement or reviving target is
	 * chosen, and with entry [2] of queued actions.
	 */
	int slot;
	/**
	 * Chosen action: [0] target slot, [1] action code (-2 ends the battle, -1 skips, 0 attacks, 1,
	 * 2 and 5 cast skills, 3 and 4 use items), [2] skill or item index, [3] a flag that
	 * setTargetIndex raises.
	 */
	int[] actionParams = null;
	Role role = null;
	/**
	 * Null until the first addBuff, and set back to null by die; every reader checks for null
	 * first.
	 */
	Vector activeBuffs = null;
	/**
	 * Step tables for BattleView.setSteps, keyed by action name and filled once in the private
	 * constructor.
	 */
	private Hashtable actionTable = null;
	/**
	 * Values used here: 0 idle, 1 skill or item sequence, 3 normal attack, 4 dead, 5 hurt, 14 weak
	 * pose.
	 */
	int state;
	/**
	 * When true, castSkill aims at exactly the fighter whose slot equals actionParams[0] instead
	 * of calling selectTargets.
	 */
	public boolean reviving = false;
	BattleScene scene = null;
	private FrameSprite sprite = null;
	/**
	 * Set to 1 by the roleId constructor and 2 by the sprite-name constructor; it selects the team
	 * side for target lookups and the color argument of every damage number.
	 */
	public byte kind;
	/**
	 * Read only for kind 2: tiers 4 and 5 cast skills in place, other tiers run to the target
	 * first.
	 */
	int tier;
	/**
	 * Seven rows of one int each; checkPassive writes a passive's next ready round into the row
	 * cooldownSlot picks.
	 */
	private int[][] cooldowns;//冷却阶段
	/** The hero's last command and its item and skill menu positions, restored by FightUI. */
	public int lastCommand;
	public int itemRow;
	public int itemCol;
	public int itemPage;
	public int skillIndex;
	public int skillScroll;
	/**
	 * Set by castSkill for effect 29; render state 1 then fills the screen for up to six calls.
	 */
	private boolean flashing;
	/**
	 * Two slots indexed by buff.type - 9, holding the overlay sprites of buff types 9 and 10;
	 * updateState drops both when the fighter turns weak.
	 */
	private FrameSprite[] extraSprites;
	private boolean inBattle;
	/**
	 * Effect view of the current skill, created in castSkill and removed in events 1 and 5.
	 */
	private BattleView skillAction;
	private BattleView moveAction;
	/**
	 * Second effect view, used only when the skill effect has type 2.
	 */
	private BattleView auxAction;
	/**
	 * The attacker's turn-end gate: the target sets it when its hurt sequence ends, when it
	 * absorbs the hit, or on an evade.
	 */
	private boolean hitResolved;
	private int flashTimer;
	public FrameSprite boomSprite;
	/**
	 * Last fighter that hit this one; state 5 uses it to release that fighter's turn.
	 */
	private Fighter attacker;
	/**
	 * Stage of updateTurn within a turn; phase 1 returns false and changes nothing.
	 */
	private int phase;
	/**
	 * Position in the list of turn-start buffs while phase 0 plays them one by one.
	 */
	private int buffIndex;
	/**
	 * Item being used this turn; die gives it back to the inventory, event 9 clears it once
	 * consumed.
	 */
	Consumable pendingItem;
	private boolean castsInPlace;
	/**
	 * True while a skill runs to its target; render state 1 then waits until both hitDone and
	 * returned are set.
	 */
	private boolean movingSkill;
	private boolean hitDone;
	private boolean returned;
	/**
	 * True once the fighter stands where the strike happens, so event 20 does not move it again.
	 */
	private boolean atCastSpot;
	/**
	 * Step player for this fighter's own sprite; each action reuses it or makes a new one and
	 * removes it from the layers when done.
	 */
	private BattleView animation;
	/**
	 * True only for roleIds 1 and 24, which attack from their home spot.
	 */
	private boolean inPlace;
	private Fighter target;
	private boolean strikeDone;
	private int damage;
	/**
	 * Each of these four is {next ready round, interval}, created as {-1, 0} on first use and
	 * updated by checkPassive.
	 */
	private int[] attackCritRoll;
	private int[] skillCritRoll;
	private int[] attackEvadeRoll;
	private int[] skillEvadeRoll;
	/**
	 * Fighters hit by the current skill; target is always targets[0] after castSkill.
	 */
	private Fighter[] targets;
	private Trick currentSkill;
	/**
	 * Rebuilt by collectActions with the queue entries addressed to this fighter's slot.
	 */
	Vector queuedActions;

	/**
	 * Shared setup for both sprite constructors; the table names here are the keys later looked up
	 * in actionTable.
	 */
	private Fighter(BattleScene battleScene) {
		this.inPlace = true;
		this.attackCritRoll = null;
		this.skillCritRoll = null;
		this.attackEvadeRoll = null;
		this.skillEvadeRoll = null;
		this.scene = battleScene;
		this.actionTable = new Hashtable();
		// Each table is passed to BattleView.setSteps; all rows of one action play in order. Only the
		// "trickact" middle row has -1 in its second column.
		int[][] steps = {
			{2, 2, 0},
			{3, -1, 0},
			{2, 2, 1}};
		this.actionTable.put("trickact", steps);
		steps = new int[][]{
			{3, 1, 0}};
		this.actionTable.put("trickactA", steps);
		steps = new int[][]{
			{1, 1, 0},
			{1, 1, 1}};
		this.actionTable.put("shi", steps);
		steps = new int[][]{
			{7, 1, 0}};
		this.actionTable.put("acta", steps);
		steps = new int[][]{
			{4, 2, 0}};
		this.actionTable.put("bact", steps);
		steps = new int[][]{
			{6, 1, 0}};
		this.actionTable.put("death", steps);
		steps = new int[][]{
			{0, 1, 0},
			{0, 1, 1}};
		this.actionTable.put("eatmed", steps);
		steps = new int[][]{
			{0, 1, 0}};
		this.actionTable.put("backAct", steps);
		steps = new int[][]{
			{0, 1, 0}};
		this.actionTable.put("toAct", steps);
		this.actionParams = new int[]{0, 0, 0, 0};
		this.role = null;
		this.activeBuffs = null;
		this.sprite = null;
		// Seven rows match the seven distinct rows 0 to 6 that cooldownSlot can return.
		this.cooldowns = new int[7][1];
		this.extraSprites=null;
	}

	/**
	 * Loads roleId.sprite and roleId.png from the hero resource folder; loadDataCached may return
	 * shared data for a repeated path.
	 */
	Fighter(BattleScene battleScene, int roleId) {
		this(battleScene);
		this.kind = 1;
		this.sprite = new FrameSprite(GameUtil.loadDataCached(new StringBuffer().append("/res/fight/hero/").append(roleId).append(".sprite").toString()), GameUtil.loadImage(new StringBuffer().append("/res/fight/hero/").append(roleId).append(".png").toString()));
	}

	/**
	 * Enemies may use different names for sprite and image; a mirrored one has its new sprite
	 * turned by flip(2).
	 */
	Fighter(BattleScene battleScene, String spriteName, String imageName, boolean mirrored) {
		this(battleScene);
		this.kind = 2;
		this.sprite = new FrameSprite(GameUtil.loadDataCached(new StringBuffer().append("/res/fight/hero/").append(spriteName).append(".sprite").toString()), GameUtil.loadImage(new StringBuffer().append("/res/fight/hero/").append(imageName).append(".png").toString()));
		if (mirrored) {
			this.sprite.flip(2);
		}
	}

	/**
	 * Stores a fresh choice and always clears the flag in [3]; the array is created only if it is
	 * null, which happens after the no-argument constructor.
	 */
	final void setActionParams(int target, int action, int index) {
		if (this.actionParams == null) {
			this.actionParams = new int[]{target, action, index, 0};
		} else {
			this.actionParams[0] = target;
			this.actionParams[1] = action;
			this.actionParams[2] = index;
			this.actionParams[3] = 0;
		}
	}

	/**
	 * Changes only the target; the flag in [3] becomes 1 only if it was 0, so any other nonzero
	 * value is kept.
	 */
	final void setTargetIndex(int target) {
		this.actionParams[0] = target;
		if (this.actionParams[3] == 0) {
			this.actionParams[3] = 1;
		}
	}

	public final void render(Graphics graphics) {
		// Each call does one step of the current state; states 1, 3 and 5 also decide when their
		// sequence is over and reset the fighter.
		switch (this.state) {
			case 1 -> {
				// With no animation left or it stopped, the skill or item sequence ends: the
				// sprite goes home and updateState recomputes the pose before state is forced to
				// 0.
				if (this.animation == null || !this.animation.running) {
					this.scene.layers.removeLayer(null);
					this.scene.layers.removeLayer(this.animation);
					this.moveAction = null;
					this.animation = null;
					this.updateState();
					this.state = 0;
					this.flashing = false;
					this.sprite.setPosition(this.homeX, this.homeY);
					this.sprite.render(graphics);
					this.scene.needsRedraw = false;
				} else {
					// flashTimer counts 1 to 6, so six calls fill the 240 by 320 area, odd counts
					// with color 0 and even counts with the other color.
					if (this.flashTimer < 6 && this.flashing) {
						this.flashTimer++;
						if (this.flashTimer % 2 == 0) {
							graphics.setColor(16711680);
						} else {
							graphics.setColor(0);
						}

						graphics.fillRect(0, 0, 240, 320);
					}

					// During a moving skill nothing is drawn here until both the hit and the walk
					// home are done; then the animation renders one last time and is removed.
					if (this.movingSkill) {
						if (this.returned && this.hitDone) {
							this.movingSkill = false;
							this.updateState();
							this.state = 0;
							this.animation.render(graphics);
							this.scene.layers.removeLayer(this.animation);
							this.animation = null;
							this.scene.needsRedraw = false;
						}

					} else {
						this.animation.render(graphics);
					}
				}
			}
			case 14 -> {
				// flashTimer doubles as a frame counter here: the weak pose advances one frame on
				// every fourth call, e.g. calls 4, 8 and 12.
				this.flashTimer++;
				if (this.flashTimer % 4 == 0) {
					this.sprite.stepForward();
					this.flashTimer = 0;
				}

				this.sprite.render(graphics);
			}
			case 4 -> {
				switch (this.kind) {
					default:
						break;
					case 2:
						// a defeated enemy slides off to the right
						if (this.sprite.x < 240) {
							// Ten pixels per call; at x 100 it needs 14 calls to reach 240, then
							// the sprite is hidden but still rendered.
							this.sprite.setPosition(this.sprite.x + 10, this.sprite.getY());
						} else {
							this.sprite.setVisible(false);
						}

						this.sprite.render(graphics);
						break;
					case 1:
						// A dead hero plays the "death" steps that die set up, then keeps drawing
						// its last sprite frame.
						if (this.animation != null && this.animation.running) {
							this.animation.render(graphics);
						} else {
							this.sprite.render(graphics);
						}
				}
			}
			case 5 -> {
				// A hit that took HP to zero or below kills the fighter at once, without waiting
				// for the hurt animation to end.
				if (this.role.getHp() <= 0) {
					this.animation = null;
					// Setting the attacker's hitResolved lets the attacker's state 3 branch
					// finish its turn once the damage numbers are gone.
					this.attacker.hitResolved = true;
					this.sprite.render(graphics);
					this.die();
				} else if (this.animation == null || !this.animation.running) {
					this.animation = null;
					this.state = 0;
					this.attacker.hitResolved = true;
					this.sprite.render(graphics);
					this.updateState();
				}
			}
			case 3 -> {
				// While moving or striking, the animation layer draws the sprite, so the plain
				// sprite is drawn only when there is none.
				if (this.animation == null) {
					this.sprite.render(graphics);
				}

				// Ends the normal attack only after the damage numbers are cleared, the animation
				// has ended (strikeDone) and the hit is resolved (hitResolved).
				if (this.scene.damageNumbers == null && this.strikeDone && this.hitResolved) {
					this.onEvent(3);
				}
			}
			default -> {
				// Idle and any other state: advance and draw the body and then each buff overlay
				// in slot order.
				this.sprite.stepForward();
				this.sprite.render(graphics);
				if (this.extraSprites!=null) {
					for (int i = 0; i < this.extraSprites.length; i++) {
						if (this.extraSprites[i] != null) {
							this.extraSprites[i].stepForward();
							this.extraSprites[i].render(graphics);
						}
					}
				}
			}
		}
	}
	/**
	 * Negative amounts harm and positive ones heal, since changeHp adds the amount to HP; the
	 * number shows at the sprite's right edge, 10 pixels above it, with style 1 for harm and 0 for
	 * healing.
	 */
	final void applyDamage(int amount) {
		if (amount < 0) {
			this.scene.addDamage(amount, this.getLeft() + this.getSpriteWidth(), this.sprite.getY() - 10, this.kind == 1 ? 2 : 0, 1);
		} else {
			this.scene.addDamage(amount, this.getLeft() + this.getSpriteWidth(), this.sprite.getY() - 10, this.kind == 1 ? 2 : 0, 0);
		}

		this.changeHp(amount);
	}

	/**
	 * Shows the amount with style 3 and adds it to MP, not HP; buff type 4 and item statuses 1 and
	 * 16 use it.
	 */
	final void applyRecovery(int amount) {
		this.scene.addDamage(amount, this.getLeft() + this.getSpriteWidth(), this.sprite.getY() - 10, this.kind == 1 ? 2 : 0, 3);
		this.role.addMp(amount);
	}

	/**
	 * Same as applyDamage but always with number style 2, which both critical paths use.
	 */
	private void applyCriticalDamage(int amount, boolean critical) {
		this.scene.addDamage(amount, this.getLeft() + this.getSpriteWidth(), this.sprite.getY() - 10, this.kind == 1 ? 2 : 0, 2);
		this.changeHp(amount);
	}

	private final void changeHp(int amount) {
		this.role.addHp(amount);
	}

	/**
	 * When restore is true, restores the role fully first. Setting actionParams[1] to -1 makes
	 * updateTurn skip the action.
	 */
	final void reset(boolean restore) {
		if (restore) {
			this.role.restoreFull();
		}

		this.sprite.setSequence(0);
		this.animation = null;
		this.state = 0;
		this.actionParams[1] = -1;
	}

	// returns true when the hit is absorbed (buff 8), otherwise plays the hurt animation
	private boolean receiveHit(Fighter attacker) {
		this.attacker = attacker;
		// The hit flash is loaded once and reused; each hit resets it to frame 0 at the fighter's
		// left edge, half a frame height down.
		if (this.boomSprite == null) {
			this.boomSprite = new FrameSprite(GameUtil.loadDataCached("/res/fight/skill/boom.sprite"), GameUtil.loadImage("/res/fight/skill/boom.png"));
		}
		this.boomSprite.setPosition(this.getLeft(), this.getTop() + this.sprite.getFrameHeight(0) / 2);
		this.boomSprite.setFrame(0);
		this.boomSprite.setVisible(true);
		if (this.findBuff(8) != null) {
			// An absorbed hit plays no hurt animation, so the attacker is released at once and a
			// style-4 zero is shown.
			attacker.hitResolved = true;
			this.scene.addDamage(0, this.getLeft() + this.getSpriteWidth() / 2, this.sprite.getY() - 10, this.kind == 1 ? 2 : 0, 4);
			return true;
		}
		if (this.animation == null) {
			this.animation = new BattleView(this.sprite);
			this.animation.setListener(this);
		}
		// Removed before being added so the step player is listed once even if it was already on
		// the layers.
		this.scene.layers.removeLayer(this.animation);
		this.scene.layers.addPendingLayer(this.animation);
		this.animation.setSteps((int[][]) this.actionTable.get("bact"));
		this.state = 5;
		return false;
	}

	/**
	 * Every buff is removed through removeBuff, so it runs its apply with turns 0 before the
	 * list is dropped. A pending item goes back to the player's inventory.
	 */
	final void die() {
		this.state = 4;
		// A hero plays its death steps through the step player; an enemy drops its player and
		// slides off in render state 4.
		if (this.kind == 1) {
			if (this.animation == null) {
				this.animation = new BattleView(this.sprite);
				this.animation.setListener(this);
			}
			this.animation.setSteps((int[][]) this.actionTable.get("death"));
		} else {
			this.scene.layers.removeLayer(this.animation);
		}
		if (this.activeBuffs != null) {
			// removeBuff takes elements out of this same Vector, so it is walked from the end; the
			// Vector is set to null after the loop.
			for (int i = this.activeBuffs.size() - 1; i >= 0; i--) {
				this.removeBuff((Buff) this.activeBuffs.elementAt(i));
			}
		}
		if (this.pendingItem != null) {
			this.scene.game.getItemManager().addItem(this.pendingItem, 1);
			this.pendingItem = null;
		}
		this.inBattle = false;
		this.activeBuffs = null;
		System.gc();
	}

	/**
	 * Moves the sprite at once as well, so a fighter is drawn at home from its first frame.
	 */
	final void setHome(int x, int y) {
		this.homeX = x;
		this.homeY = y;
		this.sprite.setPosition(x, y);
	}

	final void removeBuff(Buff buff) {
		// Accepts null so callers can pass findBuff results straight in, as item status 6 does.
		if (buff == null) {
			return;
		}
		buff.turns = 0;
		buff.apply(this);
		// Clearing the overlay slot stops render from drawing that buff's sprite.
		if (this.extraSprites != null && (buff.type == 9 || buff.type == 10)) {
			this.extraSprites[buff.type - 9] = null;
		}
		this.activeBuffs.removeElement(buff);
	}

	final void addBuff(Buff buff) {
		// Order matters: overlays first, then type 8 purges group 2, then the immunities of types
		// 8, 6 and 7 may reject the buff, and only then is it merged or appended.
		String spritePath = null;
		String imagePath = null;
		if (this.extraSprites == null) {
			this.extraSprites = new FrameSprite[2];
		}
		switch (buff.type) {
			case 9:
				spritePath = "/res/fight/skill/addact.sprite";
				imagePath = "/res/fight/skill/addact.png";
				break;
			case 10:
				// Type 10 uses one overlay per roleId, e.g. roleId 3 loads addfang3.sprite and
				// addfang3.png.
				imagePath = new StringBuffer().append("/res/fight/skill/addfang").append(this.role.roleId).append(".png").toString();
				spritePath = new StringBuffer().append("/res/fight/skill/addfang").append(this.role.roleId).append(".sprite").toString();
				break;
			default:
				break;
		}
		if (imagePath != null) {
			this.extraSprites[buff.type - 9] = new FrameSprite(GameUtil.loadDataCached(spritePath), GameUtil.loadImage(imagePath));
			this.extraSprites[buff.type - 9].setPosition(this.sprite.getCenterX(), this.sprite.getCenterY());
		}
		// buff 8 clears every buff of group 2
		if (buff.type == 8 && this.activeBuffs != null) {
			for (int i = 0; i < this.activeBuffs.size(); i++) {
				Buff other;
				if ((other = (Buff) this.activeBuffs.elementAt(i)).group == 2) {
					this.removeBuff(other);
					// removeBuff shifts later elements down, so the index is stepped back to look
					// at the element that took this place.
					i--;
				}
			}
		}
		if (this.findBuff(8) != null && buff.group == 2) {
			this.scene.addDamage(0, this.getLeft() + this.getSpriteWidth() / 2, this.sprite.getY() - 10, this.kind == 1 ? 2 : 0, 4);
			return;
		}
		// Types 6 and 7 each block one buff type named by their param; a blocked buff shows a
		// style-4 zero and is not added.
		if (this.findBuff(6) != null && buff.type == this.findBuff(6).param) {
			this.scene.addDamage(0, this.getLeft() + this.getSpriteWidth() / 2, this.sprite.getY() - 10, this.kind == 1 ? 2 : 0, 4);
			return;
		}
		if (this.findBuff(7) != null && buff.type == this.findBuff(7).param) {
			this.scene.addDamage(0, this.getLeft() + this.getSpriteWidth() / 2, this.sprite.getY() - 10, this.kind == 1 ? 2 : 0, 4);
			return;
		}
		if (this.activeBuffs == null) {
			this.activeBuffs = new Vector(5, 1);
			this.activeBuffs.addElement(buff);
			// Only timing-6 buffs act the moment they are added; other timings run from
			// updateTurn, attack hits or guards.
			if (buff.timing == 6) {
				buff.apply(this);
			}
		} else {
			// Merging same type: a timed buff keeps the larger value and duration, and a new
			// permanent one (turns < 0) makes it permanent. A permanent buff only gets the
			// larger value. E.g. value 5 for 2 turns plus value 8 for 3 gives value 8 for 3.
			int matches = 0;
			for (int i = 0; i < this.activeBuffs.size(); i++) {
				Buff other;
				if ((other = (Buff) this.activeBuffs.elementAt(i)).type == buff.type) {
					if (other.turns != -1) {
						other.value = Math.max(other.value, buff.value);
						if (buff.turns < 0) {
							other.turns = -1;
						} else {
							other.turns = Math.max(other.turns, buff.turns);
						}
					} else if (other.turns < 0 && buff.turns < 0) {
						other.value = Math.max(other.value, buff.value);
					}
					matches++;
				}
			}
			// A buff whose type is already present is folded into it and never added, so each type
			// appears at most once in the list.
			if (matches <= 0) {
				this.activeBuffs.addElement(buff);
				if (buff.timing == 6) {
					buff.apply(this);
				}
			}
		}
		sortBuffs(this.activeBuffs);
	}

	/**
	 * Reads every pair but changes nothing, so the order of the buffs stays as added.
	 */
	private static final void sortBuffs(Vector buffs) {
		for (int i = 0; i < buffs.size(); i++) {
			buffs.elementAt(i);
			for (int j = buffs.size() - 1; j > i; j--) {
				buffs.elementAt(j);
			}
		}
	}

	/**
	 * Returns true only when the turn's action has been started (phase 3, or any other unknown
	 * phase) or the battle was ended with -2; while it returns false the caller keeps calling.
	 */
	final boolean updateTurn() {
		if (this.actionParams[1] == -2) {
			// Code -2 kills every fighter of team 2, refreshes the units and marks the field
			// finished in one call.
			Fighter[] fighters = this.scene.battleField.getTeam(2);
			for (int i = 0; i < fighters.length; i++) {
				fighters[i].die();
			}
			this.scene.battleField.updateUnits();
			this.scene.battleField.finished = true;
			this.scene.needsRedraw = false;
			return true;
		}
		switch (this.phase) {
			case 0: {
				// i = 2 and 3 read two regen values; the second uses color 3 and each is shown 10
				// pixels further right. Phase 0 repeats while turn-start buffs play, so regen runs
				// only on its first call of the turn.
				Buff[] first = this.getBuffsByTrigger(0);
				// The check on first[0].inProgress also stops regen from repeating while the first
				// buff's effect is still playing.
				for (int i = 2; i < 4 && this.buffIndex == 0 && (first == null || !first[0].inProgress); i++) {
					int regen = this.role.regenerate(i);
					int color = i == 3 ? 3 : 0;
					if (regen != 0) {
						this.scene.numberCount = 1;
						// Regen numbers start at the sprite's left, the second one 10 pixels
						// further right.
						this.scene.addDamage(regen, this.getLeft() + (i - 2) * 10, this.sprite.getY() - 10, 0, color);
					}
				}
				Buff[] buffs;
				// Phase 0 runs each turn-start buff (timing 0) in turn, moving buffIndex only when
				// its animation or the damage numbers have ended.
				if ((buffs = this.getBuffsByTrigger(0)) != null) {
					// Phase 2 starts once every buff has had its turn; buffIndex is reset for the
					// next turn.
					if (this.buffIndex >= buffs.length) {
						this.phase = 2;
						this.buffIndex = 0;
						return false;
					}
					Buff buff = buffs[this.buffIndex];
					int value = buff.value;
					// A buff's effect is started only once; the calls after that just wait for it
					// to finish.
					if (!buff.inProgress) {
						switch (buff.type) {
							case 1:
								this.actionParams[1] = -1;
								break;
							case 3:
								if (buff.percentBased) {
									// Percent buffs scale by max HP, e.g. value 10 with max HP 500
									// adds 50 HP.
									value = this.role.getMaxHp() * buff.value / 100;
								}
								this.applyDamage(value);
								break;
							case 4:
								if (buff.percentBased) {
									value = this.role.getMaxMp() * buff.value / 100;
								}
								this.applyRecovery(value);
								break;
							case 5:
							case 36:
							case 38:
							case 40:
								// These types take their value off HP, e.g. value 30 shows as -30.
								this.applyDamage(-buff.value);
								break;
							case 14:
							case 34:
								// Types 14 and 34 turn the chosen action into a normal attack
								// unless the turn is skipped or an item (3) is being used.
								if (this.actionParams[1] == -1 || this.actionParams[1] == 3) {
									break;
								}
								this.actionParams[1] = 0;
								break;
							default:
								break;
						}
						buff.attachEffect(this);
						buff.inProgress = true;
					}
					// With an effect view, the next buff starts when the view stops running;
					// without one, it starts once the damage numbers are gone.
					if (buffs[this.buffIndex].effectId > 0) {
						if (!buffs[this.buffIndex].effect.running) {
							this.scene.layers.removeLayer(buffs[this.buffIndex].effect);
							buffs[this.buffIndex].inProgress = false;
							buffs[this.buffIndex].effect = null;
							this.buffIndex++;
						}
					} else if (this.scene.damageNumbers == null) {
						buffs[this.buffIndex].inProgress = false;
						this.buffIndex++;
					}
				} else {
					this.phase = 2;
				}
				return false;
			}
			case 1:
				return false;
			case 2:
				// A fighter killed by turn-start damage dies here and loses its action; the phase
				// does not advance on that call.
				if (this.role.getHp() <= 0 && this.state != 4) {
					this.die();
					this.actionParams[1] = -1;
					return false;
				}
				// Phase 3 begins only after every floating number has cleared.
				if (this.scene.damageNumbers == null) {
					this.phase++;
				}
				return false;
			case 3:
				// Reset each turn; only the run-to-target skill branch sets it again.
				this.movingSkill = false;
				switch (this.actionParams[1]) {
					case -1:
						this.scene.needsRedraw = false;
						break;
					case 0:
						this.attack();
						break;
					case 1:
					case 5: {
						this.currentSkill = this.role.findTrick(this.actionParams[2]);
						// Not enough MP turns the skill into a normal attack, and no MP is spent.
						if (this.currentSkill.mpCost > this.role.getMp()) {
							this.actionParams[1] = 0;
							this.attack();
							break;
						}
						int discount;
						// Equipment effect 13 is a percent discount, e.g. cost 40 at 25 gives 10
						// off, so 30 MP is paid.
						if ((discount = this.role.getEquipEffect(13)) != -1) {
							discount = this.currentSkill.mpCost * discount / 100;
						} else {
							discount = 0;
						}
						this.role.addMp(-this.currentSkill.mpCost + discount);
						this.castsInPlace = true;
						// Enemies outside tiers 4 and 5, and jobs 2 and 3, run to the target
						// before casting.
						if (this.kind == 2 && (this.tier <= 3 || this.tier > 5)) {
							this.castsInPlace = false;
						} else if (this.role.roleId == 2 || this.role.roleId == 3) {
							this.castsInPlace = false;
						}
						if (!this.castsInPlace) {
							// Targets are picked before the run, since castSkill skips its own
							// selection while movingSkill is true.
							this.targets = this.scene.selectTargets(this.kind, 1, this.actionParams[0], this.currentSkill.getRange());
							this.movingSkill = true;
							this.target = this.targets[0];
							this.scene.layers.removeLayer(this.animation);
							if (this.animation == null) {
								this.animation = new BattleView(this.sprite);
								this.animation.setListener(this);
								this.scene.layers.addPendingLayer(this.animation);
							}
							this.animation.setSteps((int[][]) this.actionTable.get("toAct"));
							int destX = this.target.sprite.x;
							int destY = this.target.sprite.getY();
							this.atCastSpot = false;
							// A centered skill runs to the fixed spot 120, NUM_Y[1] instead of the
							// target, and marks the cast spot as reached.
							if (this.currentSkill != null && this.currentSkill.centered != 0) {
								destX = 120;
								destY = BattleScene.NUM_Y[1];
								this.atCastSpot = true;
							}
							this.animation.addEntry(new StringBuffer().append("exmove ").append(destX).append(",").append(destY).toString(), 0, 20);
							this.animation.setListener(this);
							this.animation.restart(true);
							// Both flags start false; events 1 and 11 set them, and render state 1
							// ends the sequence once both are true.
							this.returned = false;
							this.hitDone = false;
							this.state = 1;
							break;
						}
						// The "f==fLast" entry is added only when a new player is made here; a
						// reused player keeps its earlier entries.
						if (this.animation == null) {
							this.animation = new BattleView(this.sprite);
							this.animation.addEntry("f==fLast", 0, 6);
							this.animation.setListener(this);
						}
						this.animation.setSteps((int[][]) this.actionTable.get("trickact"));
						// A hero's range-3 skill is cast from the fixed spot 120, NUM_Y[1].
						if (this.kind == 1 && this.currentSkill.getRange() == 3) {
							this.sprite.setPosition(120, BattleScene.NUM_Y[1]);
						}
						this.state = 1;
						break;
					}
					// Code 2 pays MP like code 1 and plays the "shi" steps; on too little MP it
					// also resets the skill index to 0.
					case 2: {
						this.currentSkill = this.role.findTrick(this.actionParams[2]);
						if (this.currentSkill.mpCost > this.role.getMp()) {
							this.actionParams[1] = 0;
							this.actionParams[2] = 0;
							this.attack();
							break;
						}
						int discount;
						if ((discount = this.role.getEquipEffect(13)) != -1) {
							discount = this.currentSkill.mpCost * discount / 100;
						} else {
							discount = 0;
						}
						this.role.addMp(-this.currentSkill.mpCost + discount);
						if (this.animation == null) {
							this.animation = new BattleView(this.sprite);
							this.animation.setListener(this);
						}
						this.animation.addEntry("f==fLast", 0, 6);
						this.animation.setSteps((int[][]) this.actionTable.get("shi"));
						this.state = 1;
						break;
					}
					case 3: {
						if (this.animation == null) {
							this.animation = new BattleView(this.sprite);
							this.animation.addEntry("f==fLast", 0, 10);
							this.animation.setListener(this);
						}
						this.animation.setSteps((int[][]) this.actionTable.get("eatmed"));
						this.state = 1;
						break;
					}
					case 4: {
						// Code 4 casts the skill of an item, looked up through ItemManager, with
						// no MP cost.
						this.currentSkill = ItemManager.getTrick(this.actionParams[2]);
						if (this.animation == null) {
							this.animation = new BattleView(this.sprite);
							this.animation.addEntry("f==fLast", 0, 6);
							this.animation.setListener(this);
						}
						this.animation.setSteps((int[][]) this.actionTable.get("trickact"));
						this.pendingItem = null;
						this.state = 1;
						break;
					}
					default:
						break;
				}
				// Back to phase 0 so the next turn starts with turn-start buffs again.
				this.phase = 0;
				return true;
			default:
				this.phase = 0;
				return true;
		}
	}

	private final void attack() {
		// One number group per normal attack.
		this.scene.numberCount = 1;
		// A new attack waits for its own hit to be resolved, not the last one's.
		this.hitResolved = false;
		Fighter[] team = this.scene.getTeam(this.kind, 1);
		// A slot past the end of the enemy team is replaced by a random slot, e.g. slot 4 against
		// three foes picks 0 to 2.
		if (this.actionParams[0] >= team.length) {
			this.actionParams[0] = GameUtil.randomInRange(0, team.length - 1);
		}
		// the chosen target is already dead, pick a living one instead
		if (team[this.actionParams[0]].state == 4) {
			Fighter[] living;
			Fighter replacement = (living = this.scene.getLivingTeam(this.kind, 1))[GameUtil.randomInRange(0, living.length - 1)];
			this.actionParams[0] = replacement.slot;
		}
		Fighter foe = team[this.actionParams[0]];
		this.scene.layers.removeLayer(this.animation);
		// Only roleIds 1 and 24 strike from home; every other fighter first runs to the foe with
		// an "exmove" entry and state 3 waits for the strike.
		if (this.role.roleId != 1 && this.role.roleId != 24) {
			this.inPlace = false;
		} else {
			this.inPlace = true;
		}
		if (this.inPlace) {
			this.onEvent(4);
			this.state = 3;
			return;
		}
		if (this.animation == null) {
			this.animation = new BattleView(this.sprite);
			this.animation.setListener(this);
		}
		this.scene.layers.addPendingLayer(this.animation);
		this.animation.setSteps((int[][]) this.actionTable.get("toAct"));
		this.animation.addEntry(new StringBuffer().append("exmove ").append(foe.sprite.x).append(",").append(foe.sprite.getY()).toString(), 0, 4);
		this.animation.setListener(this);
		this.animation.restart(true);
		this.state = 3;
	}

	public final Fighter getTarget() {
		return this.target;
	}

	final Buff findBuff(int type) {
		if (this.activeBuffs == null) {
			return null;
		}
		for (int i = 0; i < this.activeBuffs.size(); i++) {
			Buff buff;
			if ((buff = (Buff) this.activeBuffs.elementAt(i)).type == type) {
				return buff;
			}
		}
		return null;
	}

	/**
	 * Returns matching buffs in list order, or null when there are none, so callers never see an
	 * empty array.
	 */
	private final Buff[] getBuffsByTrigger(int timing) {
		if (this.activeBuffs == null) {
			return null;
		}
		int[] indices = null;
		for (int i = 0; i < this.activeBuffs.size(); i++) {
			Buff buff;
			if ((buff = (Buff) this.activeBuffs.elementAt(i)).timing == timing) {
				if (indices == null) {
					indices = new int[]{i};
				} else {
					(indices = GameUtil.resizeArray(indices, 1))[indices.length - 1] = i;
				}
			}
		}
		if (indices == null) {
			return null;
		}
		Buff[] buffs = new Buff[indices.length];
		for (int i = 0; i < buffs.length; i++) {
			buffs[i] = (Buff) this.activeBuffs.elementAt(indices[i]);
		}
		return buffs;
	}

	/**
	 * Permanent buffs (-1) are never counted down; a buff that reaches 0 is removed, e.g. turns 1
	 * becomes 0 and goes this turn.
	 */
	final void tickBuffs() {
		if (this.activeBuffs == null) {
			return;
		}
		for (int i = 0; i < this.activeBuffs.size(); i++) {
			Buff buff;
			if ((buff = (Buff) this.activeBuffs.elementAt(i)).turns != -1) {
				buff.turns--;
			}
			if (buff.turns == 0) {
				this.removeBuff(buff);
				i--;
			}
		}
	}

	final void updateState() {
		// Dead fighters keep state 4, so die is not run twice from here.
		if (this.state == 4) {
			return;
		}
		// at 20% health or less the fighter switches to the weak pose
		if (this.role.getHp() * 100 / this.role.getMaxHp() <= 20) {
			this.state = 14;
			this.extraSprites = null;
		} else {
			this.state = 0;
		}
		// Zero or less HP overrides the weak check and leads to die through the switch.
		if (this.role.getHp() <= 0) {
			this.state = 4;
		}
		switch (this.state) {
			case 0:
				this.sprite.setSequence(0);
				return;
			case 4:
				this.die();
				return;
			case 14:
				this.sprite.setSequence(5);
				break;
			default:
				break;
		}
	}

	/**
	 * Step-player callback; each id does one stage of an attack, skill or item sequence.
	 */
	public final void onEvent(int id) {
		switch (id) {
			case 0:
				// Hit flash ended: it is hidden and dropped, so receiveHit loads it again next
				// time.
				this.boomSprite.setVisible(false);
				this.boomSprite = null;
				return;
			case 1:
				this.scene.layers.removeLayer(this.skillAction);
				this.scene.layers.removeLayer(this.auxAction);
				this.auxAction = null;
				this.skillAction = null;
				// The skill effect ended during a moving skill: the hit is marked done and applied
				// through event 9; otherwise the caster's own steps move on.
				if (this.movingSkill) {
					this.hitDone = true;
					this.onEvent(9);
					return;
				}
				if (this.animation != null) {
					this.animation.advanceStep();
				}
				return;
			case 2:
				// Moves the effect view onto the target before its next step.
				this.skillAction.setPosition(this.target.sprite.getCenterX(), this.target.sprite.getCenterY());
				this.skillAction.advanceStep();
				return;
			case 3: {
				// Normal attack ends: clears the effects of buffs 12 and 13, then returns home
				// through event 5.
				this.strikeDone = false;
				Buff buff;
				if ((buff = this.findBuff(12)) != null && buff.effect != null) {
					this.findBuff(12).effect = null;
				}
				Buff other;
				if ((other = this.findBuff(13)) != null && other.effect != null) {
					this.findBuff(13).effect = null;
				}
				if (this.target != null) {
					this.target.findBuff(13);
				}
				this.onEvent(5);
				return;
			}
			case 4:
				if (this.animation == null) {
					this.animation = new BattleView(this.sprite);
					this.animation.setListener(this);
				}
				this.scene.layers.removeLayer(this.animation);
				this.scene.layers.addPendingLayer(this.animation);
				this.animation.addEntry("act", 0, 7);
				this.animation.addEntry("f==fLast", 0, 8);
				// Target is re-selected from actionParams[0] with range 1 when the strike starts.
				this.target = this.scene.selectTargets(this.kind, 1, this.actionParams[0], 1)[0];
				if (!this.inPlace) {
					this.sprite.setPosition(this.target.sprite.x, this.target.sprite.getY());
				}
				this.animation.setSteps((int[][]) this.actionTable.get("acta"));
				this.animation.restart(true);
				this.animation.setListener(this);
				return;
			case 5:
				// Return home: both views are removed, and updateState picks the idle, weak or
				// dead pose.
				this.scene.needsRedraw = false;
				this.sprite.setPosition(this.homeX, this.homeY);
				this.scene.layers.removeLayer(this.skillAction);
				this.skillAction = null;
				this.scene.layers.removeLayer(this.animation);
				this.animation = null;
				this.state = 0;
				this.updateState();
				return;
			case 6:
				this.castSkill();
				return;
			case 7: {
				// normal attack hit
				int raw;
				// E.g. attack 5000, no bonuses, target defense 2000 (20 off) and skill bonus 100:
				// 5000 * 80 * 100 / 10000 = 4000, then / 100 gives 40; a result of 0 or less
				// becomes a random 1 to 10.
				int dealt = (raw = (this.role.getAttack() + this.role.sumEquipmentBonus(5) * 100) * (100 - this.target.role.getDefense() / 100 - this.target.role.sumEquipmentBonus(4))
						* this.role.calcSkillBonus(this.target.role, this.target.kind) / 10000) / 100 <= 0 ? GameUtil.randomInRange(1, 10) : raw / 100;
				Fighter foe = this.target;
				// An evade jumps to the end of this case: no damage, a style-4 number on the foe,
				// and the attacker is released at once.
				if (!this.rollEvade(foe, 3)) {
					if (!foe.receiveHit(this)) {
						this.damage = dealt;
						if (this.rollCritical(this, 3)) {
							// A critical doubles the damage, e.g. 40 becomes 80, shown with the
							// critical style.
							this.damage <<= 1;
							foe.applyCriticalDamage(-this.damage, true);
						} else {
							foe.applyDamage(-this.damage);
						}
						Buff[] buffs;
						if ((buffs = this.getBuffsByTrigger(1)) != null) {
							for (int j = 0; j < buffs.length; j++) {
								// Type 12 heals the attacker by a share of the damage dealt, e.g.
								// 25 percent of 40 gives back 10 HP.
								if (buffs[j].type == 12) {
									buffs[j].attachEffect(this);
									this.applyDamage(this.damage * buffs[j].value / 100);
								} else {
									Buff buff = buffs[j];
									switch (buff.type) {
										case 2:
											// Type 2 adds its status only on a chance of value
											// percent, with value 0; the other listed types always
											// add it with their own value.
											if (GameUtil.rollChance(buff.value)) {
												foe.addBuff(BattleScene.findBuffType(buff.param).copyWith(buff.turns, 0));
											}
											break;
										case 19:
											foe.addBuff(BattleScene.findBuffType(buff.param).copyWith(buff.turns, buff.value));
											break;
										case 26:
											foe.addBuff(BattleScene.findBuffType(buff.param).copyWith(buff.turns, buff.value));
											break;
										case 27:
											foe.addBuff(BattleScene.findBuffType(buff.param).copyWith(buff.turns, buff.value));
											break;
										case 28:
											foe.addBuff(BattleScene.findBuffType(buff.param).copyWith(buff.turns, buff.value));
											break;
										case 35:
											foe.addBuff(BattleScene.findBuffType(buff.param).copyWith(buff.turns, buff.value));
											break;
										case 37:
											foe.addBuff(BattleScene.findBuffType(buff.param).copyWith(buff.turns, buff.value));
											break;
										case 39:
											foe.addBuff(BattleScene.findBuffType(buff.param).copyWith(buff.turns, buff.value));
											break;
										default:
											break;
									}
								}
							}
						}
						Buff[] guards;
						if ((guards = this.target.getBuffsByTrigger(4)) != null) {
							for (int j = 0; j < guards.length; j++) {
								// The target's first type-13 guard returning more than 0 sends
								// that share back to the attacker and ends the event at once.
								if (guards[j].type == 13 && this.damage * guards[j].value / 100 > 0) {
									guards[j].attachEffect(this.target);
									this.applyDamage(-this.damage * guards[j].value / 100);
									return;
								}
							}
						}
						break;
					}
					// An absorbed hit leaves damage at 0; receiveHit already released the
					// attacker.
					this.damage = 0;
					break;
				}
				this.hitResolved = true;
				this.damage = 0;
				this.scene.addDamage(1, foe.sprite.getCenterX(), foe.sprite.getY() - 10, 0, 4);
				return;
			}
			case 8:
				this.strikeDone = true;
				this.onEvent(11);
				return;
			case 9:
				switch (this.currentSkill.kind) {
					case 5: {
						int money;
						// Money kind: a hero target turns the amount negative, so gold is lost
						// instead of gained; then the case falls through to deal damage as well.
						if ((money = GameUtil.randomInRange(80, 200)) != 0) {
							if (this.target.kind == 1) {
								money = -money;
							}
							this.scene.game.getItemManager().addGold(money);
							String message;
							// The message differs for gain and loss and shows the absolute amount.
							if (money > 0) {
								message = new StringBuffer().append("\u83b7\u5f97\u91d1\u94b1").append(money).toString();
							} else {
								message = new StringBuffer().append("\u5931\u53bb\u91d1\u94b1").append(Math.abs(money)).toString();
							}
							this.scene.showDialogStyled(new String[]{message}, (byte) 1, (byte) 1);
						}
					}
					case 1:
					case 4:
						for (int j = 0; j < this.targets.length; j++) {
							// Same formula as a normal attack, against each target's own stats.
							int base = (this.role.getAttack() + this.role.sumEquipmentBonus(5) * 100) * (100 - this.targets[j].role.getDefense() / 100 - this.targets[j].role.sumEquipmentBonus(4))
									* this.role.calcSkillBonus(this.targets[j].role, this.targets[j].kind) / 10000;
							int dealt;
							// The skill reshapes the base value; a result of 0 or less becomes a
							// random 1 to 15.
							if ((dealt = this.currentSkill.computeDamage(base)) <= 0) {
								dealt = GameUtil.randomInRange(1, 15);
							}
							Fighter foe = this.targets[j];
							if (!this.rollEvade(foe, 1)) {
								if (!foe.receiveHit(this)) {
									this.damage = dealt;
									this.damage = this.damage <= 0 ? GameUtil.randomInRange(1, 10) : this.damage;
									int bonus;
									// Equipment effect 15 adds a percent, e.g. 15 on 60 damage
									// gives 69.
									if ((bonus = this.role.getEquipEffect(15)) != -1) {
										this.damage += this.damage * bonus / 100;
									}
									if (this.rollCritical(this, 1)) {
										this.damage <<= 1;
										foe.applyCriticalDamage(-this.damage, true);
									} else {
										foe.applyDamage(-this.damage);
									}
									this.applySkillEffects(foe, 1);
								}
							} else {
								this.damage = 0;
								this.scene.addDamage(0, foe.sprite.getCenterX(), foe.sprite.getY() - 10, 0, 4);
							}
							// Caster-side effects roll once per target, even when that target
							// evaded.
							this.applySkillEffects(this, 2);
						}
						break;
					case 2:
						for (int j = 0; j < this.targets.length; j++) {
							if (this.currentSkill.healAmount != 0) {
								int amount = this.currentSkill.healAmount;
								// healMode -5 treats the amount as a percent of max HP, e.g. 25 of
								// 400 gives 100; a result of 0 or less becomes a random 10 to 50.
								if (this.currentSkill.healMode == -5 && (amount = this.targets[j].role.getMaxHp() * amount / 100) <= 0) {
									amount = GameUtil.randomInRange(10, 50);
								}
								this.targets[j].applyDamage(amount);
								if (!this.targets[j].equals(this)) {
									this.targets[j].updateState();
								}
							}
							this.applySkillEffects(this.targets[j], 1);
							this.applySkillEffects(this, 2);
						}
						break;
					case 3: {
						Item item = (Item) this.pendingItem;
						for (int j = 0; j < this.targets.length; j++) {
							switch (item.status) {
								case 0:
									// Status 0 heals a percent of max HP plus a flat amount, e.g.
									// grade 10 and weight 20 on 300 HP gives 50.
									this.targets[j].applyDamage(this.targets[j].role.getMaxHp() * item.grade / 100 + item.weight);
									break;
								case 1:
									this.targets[j].applyRecovery(this.targets[j].role.getMaxMp() * item.grade / 100 + item.weight);
									break;
								case 6:
									// Status 6 removes each buff type listed in the first stats
									// row; absent types give null, which removeBuff ignores.
									for (int k = 0; k < this.currentSkill.stats[0].length; k++) {
										this.targets[j].removeBuff(this.targets[j].findBuff(this.currentSkill.stats[0][k]));
									}
									break;
								case 7:
									if (this.targets[j].state == 4) {
										// Status 7 revives a dead target without a full restore,
										// then falls through to status 16 to give back HP and MP
										// percentages.
										this.targets[j].reset(false);
									}
								case 16:
									this.targets[j].applyDamage(this.targets[j].role.getMaxHp() * item.grade / 100);
									this.targets[j].applyRecovery(this.targets[j].role.getMaxMp() * item.weight / 100);
									break;
								default:
									break;
							}
							if (!this.targets[j].equals(this)) {
								this.targets[j].updateState();
							}
						}
						this.pendingItem = null;
						break;
					}
					default:
						break;
				}
				// A moving skill walks home once its hit is applied; in-place casts end through
				// render state 1.
				if (this.movingSkill) {
					this.onEvent(11);
					return;
				}
				break;
			case 10:
				this.currentSkill = ItemManager.getTrick(this.actionParams[2]);
				this.castSkill();
				return;
			case 11:
				if (this.movingSkill) {
					// Marks the walk home for a moving skill; render state 1 also needs hitDone
					// before ending.
					this.returned = true;
				}
				this.sprite.setPosition(this.homeX, this.homeY);
				this.scene.layers.removeLayer(this.animation);
				this.animation = null;
				break;
			case 20:
				if (this.animation == null) {
					this.animation = new BattleView(this.sprite);
					this.animation.setListener(this);
				}
				// The moving skill added the action player already: removed first, it is listed once.
				this.scene.layers.removeLayer(this.animation);
				this.scene.layers.addPendingLayer(this.animation);
				this.animation.addEntry("act", 0, 6);
				if (!this.movingSkill) {
					this.animation.addEntry("f==fLast", 0, 7);
				}
				if (!this.atCastSpot) {
					this.sprite.setPosition(this.target.sprite.x, this.target.sprite.getY());
				}
				// Set so a later cast in this sequence does not move the sprite again.
				this.atCastSpot = true;
				this.animation.setSteps((int[][]) this.actionTable.get("trickactA"));
				this.animation.restart(true);
				this.animation.setListener(this);
				return;
			default:
				break;
		}
	}

	/**
	 * A hero first tries its timed passive, 7 for skills (mode 1) and 9 for attacks (mode 3); if
	 * that is not ready it falls through to the crit chance roll that enemies use directly.
	 */
	private boolean rollCritical(Fighter fighter, int mode) {
		boolean hit = false;
		switch (fighter.kind) {
			case 1:
				switch (mode) {
					case 1:
						if (fighter.skillCritRoll == null) {
							fighter.skillCritRoll = new int[]{-1, 0};
						}
						hit = this.checkPassive(this, fighter.skillCritRoll, 7);
						break;
					case 3:
						if (this.attackCritRoll == null) {
							this.attackCritRoll = new int[]{-1, 0};
						}
						hit = this.checkPassive(this, this.attackCritRoll, 9);
						break;
					default:
						break;
				}
				if (hit) {
					return true;
				}
			case 2:
				hit = GameUtil.rollChance(fighter.role.getCrit());
				break;
			default:
				break;
		}
		return hit;
	}

	/**
	 * Mode 1 uses only the defender's passive 6; mode 3 tries passive 8 and then the dodge chance.
	 * An enemy defender, whose passives always fail, evades skills never and attacks only by
	 * dodge.
	 */
	private boolean rollEvade(Fighter fighter, int mode) {
		boolean hit = false;
		switch (mode) {
			case 1:
				if (fighter.skillEvadeRoll == null) {
					fighter.skillEvadeRoll = new int[]{-1, 0};
				}
				hit = this.checkPassive(fighter, fighter.skillEvadeRoll, 6);
				break;
			case 3: {
				if (fighter.attackEvadeRoll == null) {
					fighter.attackEvadeRoll = new int[]{-1, 0};
				}
				if (this.checkPassive(fighter, fighter.attackEvadeRoll, 8)) {
					return true;
				}
				hit = GameUtil.rollChance(fighter.role.getDodge());
				break;
			}
			default:
				break;
		}
		return hit;
	}

	// roll[0] is the round the passive is next ready, roll[1] its interval
	private boolean checkPassive(Fighter fighter, int[] roll, int passive) {
		boolean hit = false;
		if (fighter.kind == 1) {
			int round = this.scene.battleField.getRoundsStarted();
			if (roll[1] > 0) {
				if (roll[0] <= round) {
					roll[0] = round + roll[1];
					fighter.cooldowns[cooldownSlot(passive)][0] = roll[0];
					hit = true;
				}
			} else {
				// The interval comes from equipment, or else from the item manager; if neither has
				// it, the lookup repeats on every call and nothing fires.
				roll[1] = fighter.role.getEquipEffect(passive);
				int available = 1;
				if (roll[1] == -1) {
					roll[1] = this.scene.game.getItemManager().findSpecialValue(passive);
					if (roll[1] == -1) {
						available = 0;
					}
				}
				if (available != 0) {
					if (roll[0] == -1) {
						roll[0] = round;
						fighter.cooldowns[cooldownSlot(passive)][0] = roll[0];
					}
					if (roll[0] <= round) {
						roll[0] = round + roll[1];
						fighter.cooldowns[cooldownSlot(passive)][0] = roll[0];
						hit = true;
					}
				}
			}
		}
		return hit;
	}

	/**
	 * Each row of stats: status id, side, duration, value, chance percent. Only rows whose
	 * side matches are used.
	 */
	private final void applySkillEffects(Fighter fighter, int side) {
		if (this.currentSkill.stats != null) {
			for (int i = 0; i < this.currentSkill.stats.length; i++) {
				// The chance is rolled for every row before the side is checked.
				if (GameUtil.rollChance(this.currentSkill.stats[i][4])) {
					int duration = this.currentSkill.stats[i][2];
					if (this.currentSkill.stats[i][1] == side) {
						int value = this.currentSkill.stats[i][3];
						switch (side) {
							case 1:
								fighter.addBuff(BattleScene.findBuffType(this.currentSkill.stats[i][0]).copyWith(duration, value));
								break;
							case 2:
								// Side-2 rows always go to this caster, whatever fighter is
								// passed.
								this.addBuff(BattleScene.findBuffType(this.currentSkill.stats[i][0]).copyWith(duration, value));
								break;
							default:
								break;
						}
					}
				}
			}
		}
	}

	private final void castSkill() {
		int side = 1;
		// Skill kinds 2 and 3 aim at the caster's own team (side 2); other kinds aim at the foes.
		if (this.currentSkill.kind == 2 || this.currentSkill.kind == 3) {
			side = 2;
		}
		// A reviving fighter aims at the one fighter in its chosen slot, fallen or not.
		if (this.reviving) {
			this.targets = this.scene.getTeam(this.kind, side);
			for (int i = 0; i < this.targets.length; i++) {
				if (this.targets[i].slot == this.actionParams[0]) {
					this.target = this.targets[i];
					break;
				}
			}
			this.targets = new Fighter[]{this.target};
		} else {
			if (!this.movingSkill) {
				this.targets = this.scene.selectTargets(this.kind, side, this.actionParams[0], this.currentSkill.getRange());
			}
			this.target = this.targets[0];
			// Item target mode 1 uses all fighters picked by getAliveUnits(1, 2).
			if (this.pendingItem != null && ((Item) this.pendingItem).targetKind == 1) {
				this.targets = this.scene.battleField.getAliveUnits(1, 2);
			}
		}
		// The target's layer index is taken first, and the linked view is inserted at that index.
		int layer = this.scene.layers.indexOf(this.target);
		if (this.currentSkill.effectId == 29) {
			this.flashing = true;
			this.flashTimer = 0;
		}
		SpecialSkill effect = BattleScene.findSkill(this.currentSkill.effectId);
		this.skillAction = effect.createView(this.kind);
		this.scene.numberCount = effect.hitCount;
		if (effect.type == 2) {
			this.auxAction = BattleScene.findSkill(effect.linkedId).createView(this.kind);
			effect.placeAt(this.auxAction, this.target);
			this.auxAction.addStep(effect.sequence, 1, 0);
			this.scene.layers.insertLayer(this.auxAction, layer);
		}
		if (effect.type == 1) {
			effect.placeAt(this.skillAction, this);
		} else if (this.currentSkill.getRange() > 1) {
			// One placement per target up to the range, e.g. range 3 with 2 targets places the
			// effect twice.
			int count = this.currentSkill.getRange() > this.targets.length ? this.targets.length : this.currentSkill.getRange();
			for (int i = 0; i < count; i++) {
				effect.placeAt(this.skillAction, this.targets[i]);
			}
		} else {
			effect.placeAt(this.skillAction, this.target);
		}
		// Passes -1 instead of the effect type while a moving skill is running.
		SpecialSkill.queueSteps(this.skillAction, this.movingSkill ? -1 : effect.type, this.target);
		this.skillAction.getSprite().setSequence(effect.sequence);
		this.scene.layers.addPendingLayer(this.skillAction);
		this.skillAction.setListener(this);
	}

	final void collectActions(Vector queue) {
		// Each call starts a new list, so earlier entries never carry over.
		if (this.queuedActions == null) {
			this.queuedActions = new Vector(1, 1);
		} else {
			this.queuedActions.removeAllElements();
			this.queuedActions = new Vector(1, 1);
		}
		for (int i = 0; i < queue.size(); i++) {
			int[] action;
			// Entry [2] of a queued action is the slot it belongs to.
			if ((action = (int[]) queue.elementAt(i))[2] == this.slot) {
				this.queuedActions.addElement(action);
			}
		}
	}

	public final int getPosY() {
		return this.sprite.getCenterY();
	}

	public final int getPosX() {
		return this.sprite.getCenterX();
	}

	public final int getX() {
		return this.sprite.x;
	}

	public final int getY() {
		return this.sprite.getY();
	}

	public final int getLeft() {
		// Flipped sprites report their left edge 30 pixels further right.
		if (this.sprite.flipped) {
			return this.sprite.getLeft(0, 0) + 30;
		}
		return this.sprite.getLeft(0, 0);
	}

	public final int getTop() {
		return this.sprite.getTop(0, 0);
	}

	private int getSpriteWidth() {
		return this.sprite.getWidth(0, 0);
	}

	public final int getKind() {
		return this.kind;
	}

	public final int getDepth() {
		return 0;
	}

	public final boolean isFinished() {
		return false;
	}

	// maps a passive id to its row in cooldowns
	private static int cooldownSlot(int passive) {
		switch (passive) {
			case 5:
				return 0;
			case 6:
				return 6;
			case 7:
				return 3;
			case 8:
				return 1;
			case 9:
				return 5;
			case 10:
				return 2;
			case 12:
				return 4;
			default:
				return -1;
		}
	}

	/**
	 * Leaves every field at its default: no action table, actionParams or sprite, unlike the other
	 * constructors.
	 */
	public Fighter() {}

	/**
	 * Reads texts, a type byte, then for type 0 or 2 (task talk) a table. Returns null when the file or a read
	 * fails.
	 */
	public static EventData loadScript(String path) {
		try {
			byte[] data;
			if ((data = GameUtil.readResourceBytes(path)) == null) {
				return null;
			}
			EventData script = new EventData();
			DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
			// readTexts and readTable handle their own read errors, so null comes back only when
			// the resource is missing or the mode byte cannot be read.
			readTexts(script, stream);
			script.mode = stream.readByte();
			switch (script.mode) {
				case 0:
				case 2:
					readTable(script, stream);
					break;
				default:
					break;
			}
			return script;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String readString(DataInputStream stream) {
		try {
			// The length is one signed byte followed by that many 2-byte chars, e.g. length 3
			// reads six bytes; a zero or negative length gives an empty string.
			byte length = stream.readByte();
			String s = "";
			for (int i = 0; i < length; i++) {
				s = new StringBuffer().append(s).append(stream.readChar()).toString();
			}
			return s;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static void readTexts(EventData script, DataInputStream stream) {
		try {
			byte count;
			// A zero count leaves scripts null; a group or row with a count of 0 or less stays
			// null inside the array.
			if ((count = stream.readByte()) == 0) {
				script.scripts = null;
				return;
			}
			script.scripts = new String[count][][];
			for (int i = 0; i < count; i++) {
				byte rows;
				if ((rows = stream.readByte()) > 0) {
					script.scripts[i] = new String[rows][];
					for (int j = 0; j < rows; j++) {
						byte columns;
						if ((columns = stream.readByte()) > 0) {
							script.scripts[i][j] = new String[columns];
							for (int k = 0; k < columns; k++) {
								script.scripts[i][j][k] = readString(stream);
							}
						}
					}
				}
			}
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
	}

	public static void readTable(EventData script, DataInputStream stream) {
		try {
			// Each entry is an int id, three single bytes (kind, extra, next index) and a string;
			// groupCount equals the number of groups read.
			byte count = stream.readByte();
			script.groupCount = count;
			script.headIds = new int[count][];
			script.kinds = new int[count][];
			script.extras = new int[count][];
			script.nextIndexes = new int[count][];
			script.texts = new String[count][];
			for (int i = 0; i < count; i++) {
				byte length = stream.readByte();
				script.headIds[i] = new int[length];
				script.kinds[i] = new int[length];
				script.extras[i] = new int[length];
				script.nextIndexes[i] = new int[length];
				script.texts[i] = new String[length];
				for (int j = 0; j < length; j++) {
					script.headIds[i][j] = stream.readInt();
					script.kinds[i][j] = stream.readByte();
					script.extras[i][j] = stream.readByte();
					script.nextIndexes[i][j] = stream.readByte();
					script.texts[i][j] = readString(stream);
				}
			}
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
	}
}
