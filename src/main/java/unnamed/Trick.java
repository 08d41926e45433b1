package unnamed;

import java.util.Vector;

/**
 * A trick, shown as a menu item.
 */

public final class Trick extends Attribute {
	public static int maxStars = 3;

	/**
	 * Base attack used by {@link #computeDamage(int)}.
	 */
	public int attackBase;

	/**
	 * Defense value of the trick.
	 */
	public int defense;

	/**
	 * Amount of mana to perform this trick.
	 */
	public int mpCost;

	/** Power of the trick; reported only while the stage is above zero. */
	public int power;

	/** Flat bonus added to the computed damage. */
	public int bonus = 0;

	/***********************************************************************
	 * Evolvement //
	 **********************************************************************/
	private int stage = 1; // current stage

	/**
	 * Maximum evolvement.
	 */
	public int maxEvolve;

	/**
	 * Second description line.
	 */
	public String description2;

	/** speci.txt id of the skill animation (BattleScene.findSkill). */
	public int effectId;

	/**
	 * Evolve type.
	 */
	public int evolveType;

	/* --------UI Part---------- */

	/**
	 * Rank of the trick.
	 */
	public int rank = 0;

	/**
	 * Hit points of the trick.
	 */
	public int hitPoints = 0;

	/**
	 * Colors of the description text
	 */
	public int[] colors;

	/**
	 * Per role (row roleId - 1): pairs of a trick id and the level it is learned at.
	 */
	public static int LEARN_LEVELS[][][] = null;

	/**
	 * Trick stats; entries [0][2] and [0][3] grow when the trick evolves.
	 */
	public int stats[][];

	/** Action kind: 1 attack skill, 2 heal, 3 medicine, 4 attack item, 5 steal. */
	public int kind;
	/** Targets: 1 single, 2 two, 3 all (BattleField.selectTargets scheme). */
	public int range;
	/** Nonzero: cast at the stage centre. */
	public int centered;
	/** Heal amount; a percent of max HP when healMode is -5. */
	public int healAmount, healMode;
	/** Target flags: above 1 needs no pick; 2 | FLAG_TARGET targets the user. */
	public int flags;
	public static final int FLAG_TARGET = 1;
	/** Id of the trick this one evolves from; Role hides it once that is held. */
	public int requiredId;

	public final int getRange() {
		return range;
	}

	public final String describe() {
		StringBuffer buf = new StringBuffer();
		if (description != null) {
			buf.append(description).append("\n");
		}
		if (description2 != null) {
			buf.append(description2).append("\n");
		}
		buf.append("消耗灵力:").append(mpCost).append("\n");
		return buf.toString();
	}

	public final String[] getDescriptionLines() {
		Vector lines = new Vector();
		Vector lineColors = new Vector();

		// white
		if (description != null) {
			lines.addElement(description);
			int cols[] = new int[] { 0xffffff };
			lineColors.addElement(cols);
		}

		// orange
		if (description2 != null) {
			lines.addElement(description2);
			int cols[] = new int[] { 0xff8300 };
			lineColors.addElement(cols);
		}

		lines.addElement("消耗灵力:" + mpCost); // blue
		int cols[] = new int[] { 0x2f90ff };
		lineColors.addElement(cols);

		String ret[] = new String[lines.size()];
		// colors is rebuilt on every call, parallel to the returned lines.
		colors = new int[lines.size()];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = (String) lines.elementAt(i);
			colors[i] = ((int[]) lineColors.elementAt(i))[0];
		}

		return ret;
	}

	/**
	 * Gets the current power level.
	 * 
	 * @return the power level
	 */
	public final int getPower() {
		if (stage <= 0) {
			return 0;
		}
		return power;
	}

	/**
	 * Gets the level of this trick.
	 * 
	 * @return the level
	 */
	public final int getCurrentLevel() {
		return lastLevel;
	}

	/**
	 * Computes the damage: attackBase scaled by percent / 10000, plus a
	 * random value from 1 to 10, plus the bonus.
	 * 
	 * @param percent
	 *            damage scale against 10000
	 * @return the effective damage in a raw score
	 * @see #attackBase
	 * 
	 */
	public final int computeDamage(int percent) {
		// Multiplication happens before division. For example, attackBase 500 at percent 15000
		// gives 750, then 1 to 10, then the bonus. A large attackBase times percent can overflow
		// int.
		int d = this.attackBase * percent / 10000 + GameUtil.randomInRange(1, 10);
		return d + bonus;
	}

	/***********************************************************************
	 * Evolvement Methods //
	 **********************************************************************/

	/**
	 * Increases the stage by one if it is below maxEvolve.
	 * 
	 * @return new version of the trick with the new stats, or null if not
	 *         evolved
	 */
	public final Trick evolve() {
		// The stage starts at 1, so a maxEvolve of 3 allows two evolutions.
		if (stage < maxEvolve) {
			stage++;
		} else {
			return null;
		}

		// The returned copy always has level 0.
		lastLevel = 0;

		switch (evolveType) {
		// Attack and spirit power double. Defense and stats[0][2] grow by 1.5 times, truncated, so
		// 15 becomes 22.
		case 1: {
			this.attackBase = this.attackBase << 1;
			this.defense = this.defense * 150 / 100;
			this.mpCost = this.mpCost << 1;
			this.stats[0][2] = this.stats[0][2] * 150 / 100;
			this.stats[0][3] = this.stats[0][3] << 1;
		}
		default:
			;
		}

		// This trick is changed in place as well as copied.
		return copyWithLevel(lastLevel);
	}

	// the level used for copyWithLevel
	private int lastLevel;

	/**
	 * Gets a copy of this trick with the given level.
	 * 
	 * @param lastLevel
	 *            the destination level
	 * @return trick of the level specified
	 */
	public final Trick copyWithLevel(int lastLevel) {
		Trick copy = new Trick();
		copy.name = this.name;
		copy.key = this.key;
		copy.type = this.type;
		copy.lastLevel = lastLevel;
		copy.rank = this.rank;
		copy.iconIndex = this.iconIndex;
		copy.color = this.color;
		// Each stats row is copied, so evolving one object leaves the other's stats as they were.
		if (this.stats != null) {
			copy.stats = new int[this.stats.length][];
			for (int i = 0; i < this.stats.length; i++) {
				copy.stats[i] = new int[this.stats[i].length];
				System.arraycopy(this.stats[i], 0, copy.stats[i], 0, this.stats[i].length);
			}
		}
		copy.stage = this.stage;
		copy.mpCost = this.mpCost;
		copy.attackBase = this.attackBase;
		copy.defense = this.defense;
		copy.power = this.power;

		copy.evolveType = this.evolveType;
		copy.effectId = this.effectId;

		copy.hitPoints = this.hitPoints;
		copy.description = this.description;
		copy.description2 = this.description2;
		copy.bonus = this.bonus;
		copy.maxEvolve = this.maxEvolve;
		copy.kind = this.kind;
		copy.range = this.range;
		copy.centered = this.centered;
		copy.healAmount = this.healAmount;
		copy.healMode = this.healMode;
		copy.flags = this.flags;
		copy.requiredId = this.requiredId;
		return copy;
	}

	/**
	 * Creates a trick; fills the shared level tables on first use.
	 */
	public Trick() {
		// The tables are static and are built once, by the first constructor call.
		if (LEARN_LEVELS == null) {
			LEARN_LEVELS = new int[][][] {
					{
							{ 27, 2 }, { 28, 3 }, { 29, 7 }, { 30, 10 },
							{ 31, 13 }, { 32, 18 }, { 33, 20 }, { 34, 26 },
							{ 35, 34 }, { 36, 40 }, { 37, 42 }, { 38, 50 },
							{ 39, 60 },
					},
					{
							{ 40, 10 }, { 41, 13 }, { 42, 16 }, { 43, 23 },
							{ 44, 25 }, { 45, 31 }, { 46, 40 }, { 47, 42 },
							{ 48, 50 }, { 49, 61 },
					},
					{
							{ 50, 10 }, { 51, 14 }, { 52, 20 }, { 53, 24 },
							{ 54, 28 }, { 56, 35 }, { 57, 42 }, { 58, 51 },
							{ 59, 61 }, { 60, 65 },
					}, };
		}
	}
}
