/*
 * Holds one party member's stats, learned tricks and equipped items, and derives combat values
 * from them. All numbers live in one int matrix. Row 0 holds level, experience, required
 * experience and points. Rows 1 to 5 hold base stats in column 0, row 6 holds current and derived
 * values, row 7 holds regeneration amounts and row 8 holds maxima. applyEquipment rebuilds rows 6
 * to 8 from the base rows and the equipped items; gainExp, addItem, removeItem, recalculate and
 * setAttribute (for rows other than 0, 6 and 8) call it after changing inputs. loadRole builds a
 * role from the role data resource, create builds a bare one, and readFrom and writeTo move a role
 * through a save stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

 public final class Role
{

	
	public int    roleId = 0;
	public String name   = null;
	
	
	private int   growthRate;
	public  Trick tricks[] = null;
	/**
	 * Ten main slots; on equip, their basic stats are added to the base rows, and their getBonus
	 * values are summed into derived stats.
	 */
	private Equipment equipment[] = new Equipment[ 10 ];
	/**
	 * Two auxiliary slots, chosen by item type 5 in swapItem and getItemAt, and saved in the same
	 * row layout as the main slots.
	 */
	private Equipment auxEquipment[] = new Equipment[ 2 ];
	/**
	 * Two accessory slots, item type 6; each accessory's getStatBase gives a percentage used to
	 * fill row 7, and its tier is copied into skillSlots by addItem.
	 */
	private Equipment accessorySlots[] = new Equipment[ 2 ]; //饰品
	/**
	 * Level cap checked by gainExp; it is static, so every role shares it.
	 */
	public  static int      maxLevel     = 25;

	
	/**
	 * Sized 9x12 by loadRole and 10x12 by create; readFrom takes whatever shape the stream holds.
	 */
	private int attributes[][] = null;
	

	/**
	 * Two entries, each used as an index into skillBonusTable, so values must stay within 0 to 6;
	 * removeItem writes 0 into a cleared slot.
	 */
	private int skillSlots[] = null;
	/**
	 * Percent multipliers indexed as [own slot value][opponent slot value]; calcSkillBonus takes
	 * the larger of two entries.
	 */
	private static final int skillBonusTable[][] = 
	{
		{ 100,  75,  75,  75,  75,  75, 100  },
		{ 100, 100, 200,  50,  25,  25, 150  },
		{ 100,  50, 100, 200,  50,  50, 150  },
		{ 100,  50,  50, 100, 200,  25, 150  },
		{ 100,  25,  25,  50, 100, 200, 150  },
		{ 100, 200,  50,  25,  25, 100, 150  },
		{ 125,  25,  25,  25,  25,  25, 100  }
	};

	public Vector notes = null;	
	/**
	 * Temporary modifiers that the getters add on top of matrix values; they sit outside the
	 * matrix, so writeTo does not save them, and resetBonuses clears them.
	 */
	public int    attackBonus;	
	public int    defenseBonus;
	public int    dodgeBonus;
	public int    critBonus;
	public int    spellAttackBonus;
	public int    spellDefenseBonus;
	public int    speedBonus;
	public int    maxHpBonus;
	public int    maxMpBonus;
	
	
	/**
	 * Copy of attributes filled by takeSnapshot.
	 */
	private int snapshot[][] = null;
	
	
	
	
	
	//==================================================
	
	public final void resetBonuses()
	{		
		dodgeBonus        = 0;
		defenseBonus      = 0;
		attackBonus       = 0;
		critBonus         = 0;
		spellDefenseBonus = 0;
		spellAttackBonus  = 0;
		
		maxMpBonus        = 0;		
		maxHpBonus        = 0;
		
		speedBonus        = 0;
	}//end for resetBonuses()
	
	/**
	 * Adds each full maximum; addHp and addMp clamp to the maximum, so the result is exactly full.
	 */
	public final void restoreFull()
	{
		addHp( getMaxHp() );
		addMp( getMaxMp() );
	}
	
	/**
	 * Sums getBonus over occupied main slots only; auxiliary and accessory slots are not counted.
	 */
	public final int sumEquipmentBonus( final int attrIndex )
	{
		int bonus = 0;

		if( equipment != null )
		{
			for( int i = 0; i < equipment.length; ++i )
			{
				if( equipment[ i ] != null )
					bonus += equipment[ i ].getBonus( attrIndex );
			}//end for i
		}

		return bonus;
	}
	/**
	 * Summed accessory percentage for one attribute, e.g. accessories giving 10 and 5 yield 15.
	 */
	private int sumAccessoryBonus( final int attrIndex )
	{
		int bonus = 0;
		
		if( accessorySlots != null )
		{
			for( int i = 0; i < accessorySlots.length; i++ )
			{
				if( accessorySlots[i] != null)
				{
					bonus += accessorySlots[i].getStatBase(attrIndex);
				}
			}
		}
		return bonus;
	}
	
	/**
	 * Column 2 of row 6 is current HP; the result is clamped to 0..getMaxHp, so negative amounts
	 * act as damage.
	 */
	public final void addHp( final int addedHp )
	{
		attributes[6][2] += addedHp;
		if(attributes[6][2] > getMaxHp())
			attributes[6][2] = getMaxHp();
		if(attributes[6][2] < 0)
			attributes[6][2] =0;
	}

	//==========================把血量设置成指定值；	
	public final void setHp(int value){
	    // Negative values become 0 before the upper clamp, and getMaxHp is never negative, so HP
	    // ends within 0..getMaxHp.
	    if(value < 0 )
		    value = 0;		
	    attributes[6][2] = value;
		if(attributes[6][2] > getMaxHp()){
			attributes[6][2] = getMaxHp();
		}
	}
	
	/**
	 * Same clamping as addHp, applied to current MP in column 3.
	 */
	public final void addMp( final int addedMp )
	{
		attributes[6][3] += addedMp;
		if(attributes[6][3] > getMaxMp()){
			attributes[6][3] = getMaxMp();
		}
		if(attributes[6][3] < 0){
			attributes[6][3] = 0;		
		}
	}
	
	
	
	
	
	private int getBaseAttribute( final int attr, final int index )
	{
		return attributes[ 0 ][ index ];
	}
	
	
	// 获取指定属性
	public final int getStat( final int stat )
	{
		// Reads row 6, which holds current HP/MP and derived combat values rather than base stats.
		return attributes[6][stat];
	}
	
	public final void boostStat( final int stat, final int value )
	{
	    // Changes row 6 with no clamping or recalculation; the next applyEquipment overwrites
	    // derived columns 4 to 11.
	    attributes[6][stat] += value;
	}
	
	

	public final void setSkillSlot( final int index, final int skillID )
	{
		skillSlots[ index ] = skillID;
	}
	
	
	
	
	public final void setAttribute( final int category, final int index, final int value )
	{
		// Rows 0, 6 and 8 are stored as given with no recalculation; for base rows, columns 0 and
		// 1 both add into column 0, and derived values are rebuilt afterwards.
		switch( category )
		{
			
			case 0:
			case 6:
			case 8:
				attributes[ category ][ index ] = value;
				break;
			
			
			default:
				switch( index )
				{
					case 0:
					case 1:
						// Adding keeps equipment stats already folded into column 0; on a fresh
						// zeroed matrix it acts as a plain set.
						attributes[ category ][ 0 ] += value;
						break;
						
					default:
						attributes[ category ][ index ] = value;
						break;
				}			
				
				applyEquipment( null, true );
				break;
		}
	}
	
	
	public final void setMaxHp( final int attr, final int value )
	{
		// Overwritten by the next applyEquipment, which recomputes row 8 column 2.
		attributes[ 8 ][ 2 ] = value;
	}
	
	
	
	public final void recalculate()
	{
		// Rebuilds rows 6 to 8 from current base values without adding or removing an item.
		applyEquipment( null, true );
	}

	private void applyEquipment( final Equipment equipment, final boolean equipped )
	{
		// The sign lets one code path add an item's basic stats on equip and subtract them on
		// removal.
		final int k = ( equipped ) ? 1 : -1;
		
		if( equipment != null )
		{
			// Stamina
			attributes[ 3 ][ 0 ] += equipment.getBasicStat1() * k;
			
			// Energy
			attributes[ 4 ][ 0 ] += equipment.getBasicStat3() * k;
			
			// Attack
			attributes[ 1 ][ 0 ] += equipment.getBasicStat0() * k;
			
			// Defense
			attributes[ 2 ][ 0 ] += equipment.getBasicStat4() * k;
			
			attributes[ 5 ][0] += equipment.getBasicStat2() * k;
		}//end for if
		
		
		
		// Max HP is level times stamina, divided by 100 below: level 10 with stamina 500 gives
		// 5000 / 100 = 50, then the equipment bonus is added.
		attributes[ 8 ][ 2 ] = attributes[ 0 ][ 0 ] * attributes[ 3 ][ 0 ];	// maxHp
		attributes[8][3]     = attributes[ 0 ][ 0 ] * attributes[ 4 ][ 0 ];	// maxMp	
		
		
		// Defense (column 4) and attack (column 5) are level times base defense and attack,
		// without the division by 100 used for HP and MP.
		attributes[6][4] = attributes[0][0] * attributes[2][0];
		attributes[6][5] = attributes[0][0] * attributes[1][0];
		
		attributes[8][2] /= 100;
		attributes[8][3] /= 100;

		attributes[8][2] += sumEquipmentBonus( 2 );
		attributes[8][3]     += sumEquipmentBonus( 3 );
		attributes[6][4] += sumEquipmentBonus( 4 );
		attributes[6][5]    += sumEquipmentBonus( 5 );
		// Speed uses the max MP computed so far: max MP 80 at level 10 gives (80 + 10 + 10) / 10 =
		// 10.
		attributes[6][11]       = ( attributes[8][3] + 10 + attributes[0][0] ) / 10;
		// Magic is energy*3 + defense and spell defense is defense*2 + energy; energy 20 and
		// defense 30 give 90 and 80.
		attributes[6][7]     = attributes[4][0] * 3 + attributes[2][0];
		attributes[6][6]     = ( attributes[2][0] << 1 ) + attributes[4][0];
		// Dodge comes from total defense including its equipment bonus, e.g. 500 / 50 = 10; crit
		// comes from max HP, e.g. 25000 / 10000 = 2.
		attributes[6][8]    = attributes[6][4] / 50;
		attributes[6][9]    = attributes[8][2] / 10000;
		// Column 10 is (max HP + max MP + row 8 column 4) / 100.
		attributes[6][10]      = ( attributes[8][2] + attributes[8][3] + attributes[8][4] ) / 100;

		//  装备的值加上基础值
		for( int i = 6; i < 12; i++ )
		{
			// These bonuses are added after the formulas above, so they are flat additions that do
			// not feed speed, magic, dodge or crit.
			attributes[ 6 ][ i ] += sumEquipmentBonus( i );
		}

		// Row 7 becomes a regeneration amount per attribute: the accessory percentage times the
		// current value, or times the maximum for HP and MP; 10 percent of max HP 300 gives 30.
		for(int i = 2 ;i < 12; i++){
			if(i != 2 && i!=3){
				attributes[7][i] = sumAccessoryBonus(i) * (attributes[6][i]) / 100;
			}else{
				//计算饰品的对HP，MP的加成；
				attributes[7][i] = sumAccessoryBonus(i) * (attributes[8][i]) / 100;
			}
		}

		int eff;
		// Accessory effects 17 and 18 multiply max HP and MP by (1 + value), so 1 doubles them and
		// -1 means absent. They are applied after row 7, so regeneration uses the unmultiplied
		// maxima.
		if( ( eff = getEquipEffect( 17 ) ) != -1 )
		{
			attributes[ 8 ][ 2 ] += attributes[ 8 ][ 2 ] * eff;
		}				

		if( ( eff = getEquipEffect( 18 ) ) != -1 )
		{
			attributes[ 8 ][ 3 ] += attributes[ 8 ][ 3 ] * eff;
		}
		
		
		// Re-clamps current HP and MP to the new maxima, which drop when an item is removed.
		setHp(getHp());
		int mp = getMp();
		if(mp <0)
			mp =0;
		attributes[6][3] = mp;
		if(attributes[6][3] > getMaxMp())
			attributes[6][3] = getMaxMp();
	}
	
	
	
	public final int[][] getAttributes()
	{
		// Returns the live matrix, so writes by callers skip recalculation.
		return attributes;
	}
	
	
	public final int getExpRequired()
	{
		return attributes[ 0 ][ 2 ];
	}
	
	
	public final int getExp()
	{
		return attributes[ 0 ][ 1 ];
	}
	
	
	
	
	//在升级的同时，判断是否有新的技能需要学习；
	public final String learnNewSkills()
	{
		final StringBuffer buffer = new StringBuffer();
		
		// Row roleId - 1 of Trick.LEARN_LEVELS lists {trickId, level} pairs. A trick is learned
		// only when the current level equals its level exactly, so this has to run at each level
		// reached.
		for( int i = 0; i < Trick.LEARN_LEVELS[ roleId - 1 ].length; ++i )
		{
			final int id = Trick.LEARN_LEVELS[ roleId - 1 ][ i ][ 0 ];
			
			if( findTrick( id ) != null )
			{
				// 如果已学会，则跳过
				continue;
			}
			
			if( getLevel() == Trick.LEARN_LEVELS[ roleId - 1 ][ i ][ 1 ] )
			{
				
				final Trick trick = ItemManager.getTrick( id );
				
				if( trick != null && learnSkill( id ) )
				{
					buffer.append( "恭喜" ).append( name ).append( "学会" ).append( trick.name );
				}
				else
				{
					// FOR DEBUG
					System.out.println( "无法学习的技能,其ID : " + id );
				}
			}
		}
		return buffer.toString();
	}

	
	/**
	 * Adds experience and levels up while it covers the requirement; returns true when this call
	 * gained a level.
	 */
	public final boolean gainExp( final int value )
	{
		//如果已经到达最高等级，则只是累加经验，但是不升级；
		if( attributes[ 0 ][ 0 ] == maxLevel){
			// At the cap, experience still accumulates but is held at the requirement.
			attributes[ 0 ][ 1 ] += value;
			if( attributes[ 0 ][ 1 ] >= attributes[ 0 ][ 2 ] )
				{	
					attributes[ 0 ][ 1 ] = attributes[ 0 ][ 2 ];
					return false;
				}
		}else{
			attributes[ 0 ][ 1 ] += value;
			
//判断是否达到升级的条件，升级时，角色的属性值有新的变化，主要有：基础属性值，等级，应该分配的点数等；
			if( attributes[ 0 ][ 1 ] >= attributes[ 0 ][ 2 ] )
			{
				attributes[ 0 ][ 0 ] += 1;		// 等级
				// 经验值里面减去升级所需要的经验值；
				if( ( attributes[ 0 ][ 1 ] -= attributes[ 0 ][ 2 ] ) < 0 )
				{
					attributes[ 0 ][ 1] = 0;
				}
				// Cost grows with the square of the new level: level 4 with growth rate 100 needs
				// 16*100/100 = 16.
				attributes[ 0 ][ 2 ] = calcExpCost( attributes[ 0 ][ 0 ] );			// 下一升经验所需  
				// Each level grants 4 free points; column 5 is also raised by one per level.
				attributes[ 0 ][ 3 ] += 4;		// 点数
				attributes[ 0 ][ 5 ]++;
				
				
				// Rebuilds derived stats for the new level first, so restoreFull fills to the new
				// maxima.
				applyEquipment( null, true );
				
				restoreFull();
				
				// Recursing with 0 spends leftover experience. At level 3 with growth rate 100 and
				// requirement 9, exp 30 reaches level 4 with 21 left, and 21 >= 16 reaches level 5
				// with 5 left.
				gainExp( 0 );
				
				return true;
			}
		}
		return false;
	}
	
	
	
	public final void addFreePoints( final int value )
	{
		// Column 4 keeps a running total of points added here, next to the spendable pool in
		// column 3.
		attributes[ 0 ][ 4 ] += value;
		attributes[ 0 ][ 3 ] += value;
	}
	
	
	
	public final int getLevel()
	{
		return attributes[ 0 ][ 0 ];
	}
	
	
	
	public final int getHp()
	{
		return attributes[ 6 ][ 2 ];
	}
	
	
	
	public final int getMaxHp()
	{
		// Includes the temporary bonus and is clamped so it is never negative.
		int hp = attributes[ 8 ][ 2 ] + maxHpBonus;
		
		if( hp < 0 )
		{
			hp = 0;
		}
		
		return hp;
	}
	
	
	
	public final int getMaxMp()
	{
		
		int mp = attributes[ 8 ][ 3 ] + maxMpBonus;
		
		if( mp < 0 )
		{
			mp = 0;
		}

		
		return mp;
	}
	
	
	
	public final int getMp()
	{
		return attributes[ 6 ][ 3 ];
	}
	
	
	
	public final int getAttack()
	{
		// Adds Game.difficulty times 100 on top of the bonus.
		return attributes[ 6 ][ 5 ] + attackBonus + Game.difficulty * 100;
	}
	
	
	
	public final int getDefense()
	{
		if( defenseBonus > 0 )
		{
			System.out.println( name+"—增加防御-"+ defenseBonus );
		}
		
		// Adds Game.season times 100 on top of the bonus.
		return attributes[ 6 ][ 4 ] + defenseBonus + Game.season * 100;
	}
	
	public final int getSpeed()
	{
		if(speedBonus > 0)
			System.out.println(name+"—增加速度-"+speedBonus);
			return attributes[6][11] + speedBonus;
	}
	
	public final int getMagic()
	{
		return attributes[ 6 ][ 7 ] + spellAttackBonus;
	}
	
	public final int getDodge()
	{
		return attributes[ 6 ][ 8 ] + dodgeBonus;
	}
	
	
	
	public final int getCrit()
	{
		return attributes[ 6 ][ 9 ] + critBonus;
	}
	
	/**
	 * Column 1 compares the own first slot against both of the other's slots, column 2 compares
	 * both own slots against the other's first, and any other column gives 0. Own first slot 2
	 * against other slots {1, 3} with column 1 gives max(50, 200) = 200.
	 */
	public final int calcSkillBonus( final Role other, final int column )
	{
		int bonus = 0;
		
		switch (column) {
			case 1:
				bonus = Math.max( skillBonusTable[ skillSlots[ 0 ] ][other.skillSlots[ 0 ]],
						skillBonusTable[ skillSlots[ 0 ] ][ other.skillSlots[ 1 ] ]);
				break;
			case 2:
				bonus =  Math.max( skillBonusTable[ skillSlots[ 0 ] ][ other.skillSlots[ 0 ] ] , 
						skillBonusTable[ skillSlots[ 1 ] ][ other.skillSlots[ 0 ] ]);
				break;
			default: break;		
		}
		
		return bonus;
	}
	
	
	
	public final int getSkillSlot( final int index )
	{
		return skillSlots[ index ];
	}
	
	
	
	public final int[] getSkillSlots()
	{
		return skillSlots;
	}
	
	
	
	/**
	 * Puts the item into the slot array chosen by itemType and returns what was there, or null.
	 * Stats change only when addItem or removeItem runs.
	 */
	public final Equipment swapItem( final Equipment item, final int slot, final int itemType )
	{

		Equipment[] equipmentSlots = null;
		Equipment swappedItem = null;		
		switch(itemType)
		{
			case 5:
			{
				equipmentSlots = auxEquipment; 
			} break;
			case 6:
			{
				equipmentSlots = accessorySlots; 
			}break;
			default:
			{
				System.out.println("~~~注意：现在是普通装备类型~~~~~");
				equipmentSlots = equipment;
				}
				
			}		
			
		if( equipmentSlots[ slot ] == null )
		{
			equipmentSlots[ slot ] = item;
		}
		else
		{
			swappedItem = equipmentSlots[ slot ];
			equipmentSlots[ slot ] = item;
		}
		return swappedItem;
	}
	
	
	
	/**
	 * Keeps tricks sorted by ascending key with no duplicate keys; null input or a duplicate key
	 * returns false.
	 */
	public final boolean addTrick( Trick trick )
	{
		if( trick == null )
		{
			return false;
		}
		
		if( tricks == null )
		{
			tricks = new Trick[ 1 ];
			tricks[ 0 ] = trick;
		}
		else
		{
			// make sure that this trick is new to this role
			// 判断是否重复
			for(int i =0; i< tricks.length;i++)
			{
				if(tricks[i].key == trick.key)
				{
					System.out.println("have same trick !");
					return false;			
				} 
			}
			
			//如果没有重复，则按照ID的大小，将其插入到相应的位置；
			final Trick[] oldTricks = tricks;
			// Grows the array by one and appends, then re-sorts by swapping any later smaller key
			// into position j, so keys 3, 7, 5 become 3, 5, 7.
			tricks = new Trick[ oldTricks.length + 1 ];			
			System.arraycopy( oldTricks, 0, tricks, 0, oldTricks.length );
			
			tricks[ tricks.length - 1 ] = trick;		
			//按照技能ID排序，较小的排在前面；
			for(int j = 0; j < tricks.length;j++){
				for(int k = j; k < tricks.length;k++){				
					if(tricks[k].key< tricks[j].key){
						Trick tmp = tricks[j];
						tricks[j] = tricks[k];
						tricks[k] = tmp;
					}
				}
			}
		}		
		return true;
	}
	
	
	
	public final boolean learnSkill( final int skillId )
	{
		// Adds the catalogue trick at level 0 through addTrick, whose false result means the key
		// was already held.
		final Trick   trick = ItemManager.getTrick( skillId );
		final Trick newTrick = trick.copyWithLevel( 0 );		
		
		if( newTrick != null )
		{
			return addTrick( newTrick );
		}
		
		return true;
	}
	
	
	
	/**
	 * Return the trick(s) that the role can use.
	 * 根据指定的挂接关系，从当前技能数组里面找到角色可以使用的技能
	 * @return the array of trick
	 */
	public final Trick[] getActiveTricks()
	{
		// No trick array gives null; an array holding only nulls gives an empty array.
		if( tricks == null )
		{
			return null;
		}
		
		final Vector vector = new Vector();
		
		for( int i = 0; i < tricks.length; ++i )
		{
			if( tricks[ i ] == null )
			{
				continue;
			}
			
			boolean ok = true;
			
			for( int j = 0; j < tricks.length; ++j )
			{
				if( tricks[ j ] == null )
				{
					continue;
				}
				
				// A trick that another held trick requires (its requiredId) is left out, so only
				// the end of each chain shows.
				if( tricks[ j ].requiredId == tricks[ i ].key )
				{
					ok = false;
					break;
				}
			}
			
			if( ok )
			{
				vector.addElement( tricks[ i ] );
			}
		}
		//把Vector中的元素转换成数组；
		final Trick availableTricks[] = new Trick[ vector.size() ];
		
		for( int i = 0; i < vector.size(); ++i )
		{
			availableTricks[ i ] = (Trick) vector.elementAt( i );
		}		
		return availableTricks;
	}
	
	
	
	/**
	 * Linear search by key that skips null entries; returns null when the key is not held.
	 */
	public final Trick findTrick( final int id )
	{
		if( tricks == null )
		{
			return null;
		}
		
		for( int i = 0; i < tricks.length; ++i )
		{
			if( tricks[ i ] != null && tricks[ i ].key == id )
			{
				return tricks[ i ];
			}
		}
		
		return null;
	}
	
	
	public final Equipment getItemAt( final int index, final int itemType )
	{
		// Type 6 reads accessories, 5 the auxiliary slots and anything else the main slots,
		// matching swapItem.
		if(itemType == 6)
			return 	accessorySlots[index];
		if(itemType == 5)
			return 	auxEquipment[index];
		return equipment[ index ];
	}
	
	
	//==========当角色穿上装备后，首先把装备中的buff部分属性添加到角色的技能数组中；
	public final void addItem( Equipment equip )
	{
		// Basic stats are applied first. Status 5 then grants the buff trick whose id is the
		// item's quantity, and status 6 copies each accessory's tier into the skill slot with the
		// same index.
		applyEquipment( equip, true );
		
		switch(equip.status)
		{
		case 5:
			final Trick trick = ItemManager.getTrick( equip.quantity );
			addTrick( trick.copyWithLevel( 0 ) );
			System.out.println("角色添加BUFF  id : "+equip.quantity);
			break;
			
		case 6:
		//更新所有饰品都附加一个小技能；
			for(int i =0; i < accessorySlots.length;i++){
				if(accessorySlots[i] !=null){
					skillSlots[i] = accessorySlots[i].tier;
				}
			}
			break;
		default:break;
		}
		
	}
	
	
	
	
	
	
	public final void removeItem( final Equipment equip )
	{
		// Reverse of addItem: subtracts basic stats, then status 5 drops the trick keyed by
		// quantity and status 6 clears the first skill slot holding the item's tier.
		applyEquipment( equip, false );
		
		switch( equip.status )
		{
			case 5:
				final int buffID = equip.quantity;

				if( tricks != null ){
					for( int i = 0; i < tricks.length; ++i ){

						if( tricks[ i ].key == buffID ){

							tricks[ i ] = null;

							// One pass carries the single null to the end, e.g. [a, null, c]
							// becomes [a, c, null], so cutting the last cell keeps the rest in
							// sorted order.
							for( int j = 0; j < tricks.length - 1; ++j )
							{
								if( tricks[ j ] == null ){
									
									tricks[ j ] = tricks[ j + 1 ];
									tricks[ j + 1 ] = null;									
								}
							}
							final Trick[] oldTricks = tricks;
							
							tricks = new Trick[ oldTricks.length - 1 ];
							System.arraycopy( oldTricks, 0, tricks, 0, oldTricks.length - 1 );

							break;
						}
					}
				}
				System.out.println("角色移除BUFF  id : "+equip.quantity);
				
			break;
			case 6:
				//遍历角色的技能槽，看是否有该技能，如果有，则删除；
				for(int k = 0 ; k < skillSlots.length;k++){
					if(skillSlots[k] == equip.tier){
						skillSlots[k] =0 ;
						break;
					}					
				}				
				break;
			default:break;
		}
		
	}
	
	private int calcExpCost( final int level )
	{
		// Level squared times growthRate over 100, with integer division.
		return level * level * growthRate / 100;
	}
	
	
	public static final Role loadRole( final int roleID )
	{
		final ResourceReader reader;
		
		// Each row holds id, level, experience, attack, defense, stamina, energy and growth rate
		// in that order; with no matching id, the method returns null.
		reader = ResourceReader.open( "/res/data/role.txt" );
		final int total = reader.getInt( "count" );
		
		int[] rawData = null;
		for( int i = 0; i < total; ++i )
		{
			final int[] data = reader.getIntArray(Integer.toString(i));
			
			if( data[ 0 ] == roleID )
			{
				rawData = data;
				break;
			}
		}
		
		// 没有找到对应角色时释放资源
		if( rawData == null )
		{
			reader.clear();
			Runtime.getRuntime().gc();
		}
		
		Role role  = null;
		
		if( rawData != null )
		{
			final int[] data = rawData;

			role = new Role();
			role.roleId = roleID;
			
			if( data != null )
			{
				if( role.attributes == null )
				{
					role.attributes = new int[ 9 ][ 12 ];
					role.skillSlots = new int[ 2 ];
					
					role.setAttribute( 0, 0, data[ 1 ] );			// Level
					role.setAttribute( 0, 1, data[ 2 ] );			// Experience
					// growthRate must be set before the required experience is computed, since
					// calcExpCost reads it.
					role.growthRate = data[ 7 ];
					role.setAttribute( 0, 2, role.calcExpCost( role.getLevel() ) );	// Required exp
					
					role.name = TalkScreen.roleNames[ role.roleId ];				
				}
				else
				{
					role.setAttribute( 0, 3, ( ( role.getBaseAttribute( 0, 0 ) - 1 ) << 2 ) - role.getBaseAttribute( 0, 3 ) + role.getBaseAttribute( 0, 4 ) );
				}

				// Each call recalculates through setAttribute, so derived stats are complete after
				// the energy line.
				role.setAttribute( 1, 0, data[ 3 ] );			// Attack
				role.setAttribute( 2, 0, data[ 4 ] );			// Defense
				role.setAttribute( 3, 0, data[ 5 ] );			// Stamina
				role.setAttribute( 4, 0, data[ 6 ] );			// Energy
				
				
			}//end for if
			System.out.println("等级:"+role.getLevel());
			System.out.println("名字："+role.name);
			System.out.println("EXP:"+role.getExpRequired());
			System.out.println("\n攻击:"+role.attributes[1][0]);
			System.out.println("防御:"+role.attributes[2][0]);
			System.out.println("体力:"+role.attributes[3][0]);
			System.out.println("精力:"+role.attributes[4][0]);
			System.out.println("\nHP:"+role.getMaxHp());
			System.out.println("MP:"+role.getMaxMp());
			System.out.println("攻击:"+role.getAttack());
			System.out.println("仙攻："+( role.attributes[6][7] + role.spellAttackBonus ));
			System.out.println("防御:"+role.getDefense());
			System.out.println("仙防: "+ ( role.attributes[6][6] + role.spellDefenseBonus ));
			System.out.println("暴击:"+role.getCrit());
			System.out.println("闪避:"+role.getDodge());
			System.out.println("反击:"+role.attributes[6][10]);	
			System.out.println("速度:"+role.attributes[6][11]);
			
			// Starts at full HP and MP with no unspent points.
			role.restoreFull();
			role.attributes[ 0 ][ 3 ] = 0;
		}
		
		
		return role;
	}



public static final Role create( final int roleId,
		 final String name, final int level, final int tricks[] )
 {
	 // Only roleId, name and level are set: base stats and growthRate stay 0, and trick ids are
	 // stored as ItemManager.getTrick returns them, not through copyWithLevel.
	 final Role role = new Role();
	 
	 role.attributes = new int[ 10 ][ 12 ];
	 role.skillSlots = new int[ 2 ];
	 
	 role.roleId = roleId;
	 role.name   = name;
	 
	 role.setAttribute( 0, 0, level );
	 
	 if( tricks != null )
	 {
		 role.tricks = new Trick[ tricks.length ];
		 
		 for( int i = 0; i < tricks.length; ++i )
		 {
			 role.tricks[ i ] = ItemManager.getTrick( tricks[ i ] );
		 }
	 }
	 

	 return role;
 }



public static final void readFrom( final DataInputStream in, Role role ) throws IOException
{
	int i;
	
	// Any exception, such as a null item lookup, is printed and rethrown as IOException.
	try
	{		
			
		role.roleId = in.readShort();
		role.name   = in.readUTF();
 		
		role.attributes = SaveData.readIntMatrix( in );
		
		
		// A trick count of 0 leaves role.tricks unchanged; each trick is a short key followed by
		// an int level.
		i = in.readShort();
		if( i > 0 )
		{
			role.tricks = new Trick[ i ];

			for( i = 0; i < role.tricks.length; ++i )
			{
				role.tricks[ i ] = ItemManager.getTrick( in.readShort() ).copyWithLevel( in.readInt() );
			}
		}
		
		role.growthRate = in.readShort();
		

		
		
		// Field order must match writeTo exactly: id, name, matrix, tricks, growth rate, skill
		// slots, equipment, accessories, auxiliary slots.
		role.skillSlots = new int[ 2 ];
        for( i = 0; i < role.skillSlots.length; ++i )
        {
                role.skillSlots[ i ] = in.readInt();
        }
        
        
		for( i = 0; i < role.equipment.length; ++i )
		{
			final int data[] = SaveData.readIntArray( in );
			
			// A null row marks an empty slot, which is left as it was.
			if( data != null )
			{
				role.equipment[ i ] = ( (Equipment) ItemManager.findItem( 1, data[ 0 ] ) ).cloneEnhanced( data[ 1 ], data[ 2 ], data[ 3 ], data[ 4 ] );
			}
		}
		
		
		
		for( i = 0; i < role.accessorySlots.length; ++i )
		{
			final int id = in.readInt();
			// An id of 0 marks an empty accessory slot.
			if( id != 0 )
			{
				role.accessorySlots[ i ] = (Equipment) ItemManager.findItem( 6, id );
			}
		}
		
		// Auxiliary slots use the equipment rows' layout, null for an empty slot.
		for( i = 0; i < role.auxEquipment.length; ++i )
		{
			final int data[] = SaveData.readIntArray( in );
			if( data != null )
			{
				role.auxEquipment[ i ] = ( (Equipment) ItemManager.findItem( 1, data[ 0 ] ) ).cloneEnhanced( data[ 1 ], data[ 2 ], data[ 3 ], data[ 4 ] );
			}
		}
	}
	
	catch( final Exception e )
	{
		e.printStackTrace();
		throw new IOException( e.toString() );
	}
}



public static final void writeTo( final DataOutputStream out, final Role role ) throws IOException
{
	try
	{
		// Temporary bonus fields and the snapshot are not written. Equipment rows carry {key,
		// enhanceLevel, subType, quality, percent} or null; accessories carry only their key, with
		// 0 for empty.
		out.writeShort( role.roleId );
		out.writeUTF( role.name );
		
		

		SaveData.writeIntMatrix( out, role.attributes );
		
		
		if( role.tricks != null )
		{
			out.writeShort( role.tricks.length );
			for( int i = 0; i < role.tricks.length; ++i )
			{

				// Keys are written as shorts and read back signed, so they must fit a signed
				// 16-bit range.
				out.writeShort( role.tricks[ i ].key );

				out.writeInt( role.tricks[ i ].getCurrentLevel() );

			}
		}
		else
		{
			out.writeShort( 0 );
		}
		
		out.writeShort( role.growthRate );
		
		
		for(int i = 0; i < role.skillSlots.length; ++i)
		{
			out.writeInt( role.skillSlots[ i ] );
		}
		//===========写装备
		for( int i = 0; i < role.equipment.length; ++i )
		{
			
			final Equipment item;
			
			if( ( item = role.equipment[ i ] ) != null )
			{
				SaveData.writeIntArray( out, new int[]
					{
						item.key,
						item.enhanceLevel,
						item.subType,
						item.quality,
						item.percent
					} );
			}

			else
			{
				SaveData.writeIntArray( out, null );
			}
		}
		//=========写饰品

		for(int i= 0; i <role.accessorySlots.length;i++){
			
			Equipment item ;
			
			if( ( item = role.accessorySlots[ i ] ) != null )
			{
				out.writeInt(item.key);
			}
			else
			{
				out.writeInt(0);
			}
			
			
		}
		//=========写辅助装备
		for( int i = 0; i < role.auxEquipment.length; ++i )
		{
			final Equipment item = role.auxEquipment[ i ];
			SaveData.writeIntArray( out, item == null ? null : new int[]
				{
					item.key,
					item.enhanceLevel,
					item.subType,
					item.quality,
					item.percent
				} );
		}
	}
	
	catch( final Exception e )
	{
		e.printStackTrace();
		throw new IOException( e.toString() );
	}
}

public final void takeSnapshot()
{
	// Copies value by value, so later changes to attributes leave the snapshot as taken.
	snapshot = new int[ attributes.length ][ attributes[ 0 ].length ];
	
	for( int i = 0; i < snapshot.length; ++i )
	{
		for( int j = 0; j < snapshot[ i ].length; ++j )
		{
			snapshot[ i ][ j ] = attributes[ i ][ j ];
		}
	}
}


public final Equipment[] getAccessories(){
	return accessorySlots;	
}

/**
 * 按恢复值恢复角色的指定属性，不超过其上限
 * @param att 恢复的属性
 * @return real recover value
 */
public final int regenerate( final int att )
{
	// Adds the row 7 amount to the current value, caps it at the row 8 maximum and returns what
	// was actually added: current 90, max 100 and amount 30 give 120, capped to 100, returning 30
	// - 20 = 10.
	final int recover = attributes[7][att];

	attributes[ 6 ][ att ] += recover;


	if( attributes[ 6 ][ att ] > attributes[ 8 ][ att ] )
	{

		final int real = recover - ( attributes[ 6 ][ att ] - attributes[ 8 ][ att ] );
		attributes[ 6 ][ att ] = attributes[ 8 ][ att ];
		return real;
	}

	return recover;

}

/** 获得饰品所附加的装备效果，没有则返回-1 */
public final int getEquipEffect( final int effect )
{
	// Returns the value of the first accessory whose equipEffect pair names the requested effect,
	// or -1; applyEquipment asks for 17 and 18.
	if( accessorySlots == null )
	{
		return -1;
	}

	for( int i = 0; i < accessorySlots.length; ++i )
	{
		final Equipment item;

		//如果这个位置有饰品存在，则从饰品中找出效果信息；
		if( ( item = accessorySlots[ i ] ) != null )
		{
			//如果这个装备的属性与传入的属性相同，则返回装备所附加的属性值；
			if( item.equipEffect != null && item.equipEffect[ 0 ] == effect )
				return item.equipEffect[ 1 ];
		}
	}

	return -1;
}

}//end for public final class Role
