/*
 * Holds one timed stat modifier and applies it to a fighter's role bonuses. copyWith makes a fresh
 * copy with sign 1 and the given turns and value. apply adds value to the bonus chosen by type, or
 * subtracts it. attachEffect loads the buff's effect view once and queues it as a pending layer in
 * the fighter's scene.
 */
package unnamed;

public final class Buff extends Attribute implements StepListener {
	/** 效果 */
	public int value = 0;
	public int sign = 0;
	/** 剩余回合数|持续时间 */
	public int turns = 0;
	/** 效率 */
	public int rate = 0;
	/** 可加到的最大次数 */
	public int count = 0;

	public int effectId = 0;
	public boolean percentBased = false;
	public boolean stackable = false;
	/** 武功 法宝上的槽等级 分为上中下  */
	public int slot = 0;
	/** 法术等级 */
	public int tier = 0;
	/** 2 = debuff; the buff type buffs 6/7 block or the status an on-hit buff inflicts; when it fires */
	public int group, param, timing;

	boolean inProgress = false;

	BattleView effect = null;

	/**
	 * The copy takes the new turns and value (sign 1) but leaves count and stackable at their defaults and
	 * effect unset.
	 */
	public Buff copyWith(int turns, int value) {
		Buff copy;
		(copy = new Buff()).sign = 1;
		copy.type = this.type;
		copy.key = this.key;
		copy.group = this.group;
		copy.param = this.param;
		copy.timing = this.timing;
		copy.effectId = effectId;
		copy.value = value;
		copy.name = this.name;
		copy.percentBased = this.percentBased;
		copy.turns = turns;
		copy.rate = this.rate;
		copy.slot = this.slot;
		copy.tier = this.tier;
		return copy;
	}

	/**
	 * 使武侠的状态对应的数据改变 相应改变
	 * 
	 * @param dest
	 *            要改变状态 数据的武侠
	 */
	public void apply(Fighter dest){
		
		// The negation is written back into value and stays there, so a second call under the same
		// condition flips it back to positive.
		if (sign == 0 || turns == 0) { // 效果是负数，即效果衰弱状态
			value = -value;
		}
		
		switch (type) {
		case 0x09:
			// The percentage is turned into a flat amount from the role's stat 5 and stored back
			// into value; for example, value 20 on stat 150 becomes 20 * 150 / 100 = 30. The
			// negation above runs first, so -20 becomes -30.
			if (percentBased) {
				value = value * dest.role.getStat(5) / 100;
			}
			dest.role.attackBonus += value;
			break;
		case 0x0A:
			if (percentBased) {
				value = value * dest.role.getStat(4) / 100;
			}
			dest.role.defenseBonus += value;
			break;
		case 0x10:
			dest.role.speedBonus += value;
			break;
		case 0x11:
			dest.role.spellDefenseBonus += value;
			break;

		// Types 0x17, 0x18, 0x19, 0x1D and 0x2E subtract value from the same bonuses that other
		// types add to.
		case 0x17:
			if (percentBased) {
				value = value * dest.role.getStat(4) / 100;
			}
			dest.role.defenseBonus -= value;
			break;
		case 0x18:
			if (percentBased) {
				value = value * dest.role.getStat(5) / 100;
			}
			dest.role.attackBonus -= value;
			break;
		case 0x19:
			dest.role.spellDefenseBonus -= value;
			break;
		case 0x1D:
			dest.role.speedBonus -= value;
			break;

		case 0x29:
			dest.role.maxHpBonus += value;
			break;
		case 0x2A:
			dest.role.maxMpBonus += value;
			break;
		case 0x2B:
			dest.role.critBonus += value;
			break;
		case 0x2C:
			dest.role.spellAttackBonus += value;
			break;
		case 0x2D:
			dest.role.dodgeBonus += value;
			break;
		case 0x2E:
			if (percentBased) {
				value = value * dest.role.getStat(11) / 100;
			}
			dest.role.dodgeBonus -= value;
			break;
		default:
		}
	}
	
	public final void onEvent(int id) {
	}

	// 加载对应技能的动画
	final void attachEffect(Fighter dest) {
		// An effectId of zero or less means there is no effect to load.
		if (effectId <= 0) {
			return;
		}

		System.out.println("Buff--setSpeci     spiceID: " + effectId);

		// The view is created only once, and later calls keep the existing one.
		if (effect == null) {

			SpecialSkill skill = BattleScene.findSkill(effectId);

			effect = skill.createView(dest.kind);
			skill.placeAt(effect, dest);
			effect.addStep(0, 2, 0);

			dest.scene.layers.addPendingLayer(effect);
		}
	}
}
