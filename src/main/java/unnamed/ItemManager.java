/*
 * Keeps the player's bag and the item tables it draws on. Loading fills static template arrays for
 * rewards, mission goods, medicines, equipment and special equipment from resource tables, and
 * each constructor loads them again. Medicines and mission goods are held as a count on their
 * shared template, changed through adjustCount. Equipment is held as int rows in ten slot vectors
 * indexed by the piece's status, and templates plus rows are combined back into Equipment objects
 * when listed. Gains in stock run checkTasks, which counts held items and equipment against each
 * task's needs, and writeState and readState save and restore the slot rows, the two counted kinds
 * and the gold in one fixed order.
 */
package unnamed;

import com.GameMain;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Instances share the static tables; only bags, gold and game belong to one instance.
 */
public final class ItemManager
{						
    /**
     * 背包，用于管理玩家所携带的所有装备和消耗品
     */		
	private Vector[] bags;					//背包
	/**
	 * 装备套装列表，用于存储所有装备和装备套装
	 */
	public  static Equipment[] equipments;	//装备套装
	/**
	 * 特殊套装
	 */
	private static Equipment[] specialEquipments;
	 /**
     * 药水列表，用于存储所有消耗品
     */	
	public  static Item[] medicines;				//药水 
	/**
	 * 奖励类型的物品列表，用于存储所有奖励类型的道具
	 */
	private static Trick[] tricks;
	/**
	 * 任务物品列表，用于存储所有任务道具
	 */
	private static CountedItem[] missionGoods; 
	/**
	 * 记录玩家银两
	 */
	private int gold;

	/**
	 * Read by checkTasks for the task manager and the map scene.
	 */
	private Game game;
	/**
	 * game stays null here, and checkTasks, which adjustCount runs on any gain, reads game, so
	 * adding counted stock needs the constructor that takes a Game.
	 */
	public ItemManager()
	{				
		loadData();		//载入物品数据
	}
	
	public ItemManager(Game gameState){
		game=gameState;
		loadData();
	}

	
	/**
	 * 载入物品数据，包括装备、道具、奖励与任务物品
	 */
	private void loadData()
	{
		// Each table is read the same way: a "count" entry gives the row total, and rows are keyed
		// by their index as a string and split into fields parsed by position; a field that is not
		// a number makes parseInt throw and stops the load.
		ResourceReader tab = null;
		int count = 0;		
		int i = 0;
		String[] temp = null;
		Equipment equ;
		//加载奖励类道具数据
		tab = ResourceReader.open("/res/data/tick.txt");
		count = tab.getInt("count");
		// Rows are built into a local array, and the static field is set only once every row has
		// parsed.
		final Trick[] rewards = new Trick[count];
		for(i = 0; i < rewards.length; i++)
		{
			Trick item = new Trick();		
			temp = tab.getStringArray(Integer.toString(i));
			item.key = Integer.parseInt(temp[0]);	//编号
			item.name = temp[1];					//名字
			// A field of exactly "n" means no text and is stored as null.
			item.description = temp[2].equals("n") ? null : temp[2]; 
			item.description2 = temp[3].equals("n") ? null : temp[3];
			item.kind = Integer.parseInt(temp[4]);	//动作类别
			item.rank = Byte.parseByte(temp[5]);	//道具级别
			item.range = Integer.parseInt(temp[6]);	//目标范围
			item.effectId = Integer.parseInt(temp[7]);	//动画编号
			item.mpCost = Integer.parseInt(temp[8]);	//灵力消耗
			item.attackBase = Integer.parseInt(temp[9]);	//威力		
			item.centered = Integer.parseInt(temp[10]);	//居中施放	
			item.healAmount = Integer.parseInt(temp[11]);//回复量
			item.healMode = Integer.parseInt(temp[12]);	//回复方式
			item.flags = Integer.parseInt(temp[13]);	//目标标志
			item.requiredId = Integer.parseInt(temp[14]);		//前置技能
			item.maxEvolve = Integer.parseInt(temp[15]);	//最大进化
											//奖励类装备
			if(temp.length > 16){				
				// Reached only for rows with more than 16 fields; shorter rows never set stats,
				// and "n" sets it to null.
				if(temp[16].equals("n")){
					item.stats = null;
				}
				else{
					final Object t = GameUtil.parseArrayData(temp[16]);
					if(t == null){ 		//数据不是合法格式
						item.stats = null;
					}
					else{
						// parseArrayData returns Object; the JVM class name "[[I" marks an int[][],
						// anything else is treated as a single int[] and wrapped as one row.
						if(t.getClass().getName().equals("[[I")){ //二维数组
							item.stats = (int[][])t;
						}
						else{ //一维数组							
							item.stats = new int[1][];
							item.stats[0] = (int[])t;
						}
					}
				}
			}			
			rewards[i] = item;
		}
		tab.clear();
		// Runtime.gc only requests a collection after the reader is cleared; the load goes on
		// whether or not one runs.
		Runtime.getRuntime().gc();
		tricks = rewards;
		
		//加载任务道具
		tab = ResourceReader.open("/res/data/missiongoods.txt");
		count = tab.getInt("count");
		final CountedItem[] missionGoodsItems = new CountedItem[count];
		CountedItem goods;
		for(i = 0; i < count ; i++){
			temp = tab.getStringArray(Integer.toString(i));
			goods = new CountedItem();
			// Kind 2 is the value addItem, removeItem, isFull and findItem use to dispatch mission
			// goods, as 0 marks medicines and 1 equipment below.
			goods.type = 2;	
			goods.key = Integer.parseInt(temp[0]); 
			goods.name = temp[1];
			goods.description = temp[2];
			goods.value = Integer.parseInt(temp[3]);
			goods.iconIndex = Byte.parseByte(temp[4]);
			missionGoodsItems[i] = goods;
		}		
		tab.clear();
		Runtime.getRuntime().gc();		
		missionGoods = missionGoodsItems;	

		//加载药水
		tab = ResourceReader.open("/res/data/medicine.txt");		
		count = tab.getInt("count");
		final Item[] consumables = new Item[count];
		Item med;
		
		for(i = 0; i < count ; i++){
			temp = tab.getStringArray(Integer.toString(i));
			med = new Item();
			med.type = 0;		
			med.key = Integer.parseInt(temp[0]); 				//id
			med.name = temp[1];									//药水名称
			med.description = temp[2];							//描述
			med.grade = Integer.parseInt(temp[3]);				//级别
			med.flags = Integer.parseInt(temp[4]);		//效果值
			med.targetKind = Integer.parseInt(temp[5]);				//作用对象
			med.status = Byte.parseByte(temp[6]);				//作用效果
			med.value = Integer.parseInt(temp[7]);				//价格
			med.iconIndex = Byte.parseByte(temp[8]);					//品质
			med.tier = Byte.parseByte(temp[9]);				//用途
			med.amount = Integer.parseInt(temp[10]);			//个数
			med.weight = Integer.parseInt(temp[11]);			//重量
			consumables[i] = med;
		}
		tab.clear();
		Runtime.getRuntime().gc();						
		// medicines is static, so a new instance swaps in fresh templates, and counts held on the
		// old ones are no longer reached by findItem or adjustCount.
		medicines = consumables;
		
		//加载装备				
		tab = ResourceReader.open("/res/data/equipment.txt");
		count = tab.getInt("count");
		final Equipment[] equs = new Equipment[count];

		for(i = 0; i < count ; i++){
			temp = tab.getStringArray(Integer.toString(i));			
			equ = new Equipment();
			equ.type = 1;
			equ.key = Integer.parseInt(temp[0]);					//id
			equ.name = temp[1];									//名称
			equ.description = temp[2];							//描述
			equ.requiredRole = Integer.parseInt(temp[3]);		//职业要求
			equ.status = Byte.parseByte(temp[4]);					//装备类型
			equ.minLevel = Integer.parseInt(temp[5]);		//装备级别
			equ.value = Integer.parseInt(temp[6]);				//售价
			equ.iconIndex = Byte.parseByte(temp[7]);				//稀有度
			equ.tier = Byte.parseByte(temp[8]);					//级别
			equ.setHpBonus(Integer.parseInt(temp[9]));				//A属性
			equ.setMpBonus(Integer.parseInt(temp[10]));				//        4大基本上限
			equ.setDefenseBonus(Integer.parseInt(temp[11]));					
			equ.setAttackBonus(Integer.parseInt(temp[12]));
			equ.quantity = Integer.parseInt(temp[13]);					//耐久度
			equs[i] = equ;
		}
		tab.clear();
		Runtime.getRuntime().gc();		
		equipments = equs;
		
		//加载特殊套装
		tab = ResourceReader.open("/res/data/sqEqu.txt");
		count = tab.getInt("count");
		final Equipment[] specialEquips = new Equipment[count];
		
		for(i = 0; i < count ; i++){
			temp = tab.getStringArray(Integer.toString(i));
			equ = new Equipment();
			equ.type = 1;
			equ.key = Integer.parseInt(temp[0]);					//id
			equ.name = temp[1];									//名称
			equ.description = temp[2];							//描述
			// Special pieces always go to slot 6 whatever the table holds, the slot that addItem,
			// isFull and getEquipments treat apart.
			equ.status = 6;										//装备类型
			equ.iconIndex = Byte.parseByte(temp[3]);				//稀有度
			equ.tier = Byte.parseByte(temp[4]);					//级别
			equ.quality = Byte.parseByte(temp[5]);				//品质						
			// A zero seventh field means no extra stat, so setStatBase is skipped and the eighth
			// field is parsed only when the seventh is nonzero.
			if(Integer.parseInt(temp[6])!=0){
				equ.setStatBase(Integer.parseInt(temp[6]),Integer.parseInt(temp[7]));	//额外属性与值
			}		
			if(!temp[8].equals("n")){
				// The effect list is split on '|'; addItem later copies its first three values
				// into the slot 6 row.
				equ.equipEffect = GameUtil.parseIntArray(temp[8],"|");
			}
			else{
				equ.equipEffect = null;
			}
			specialEquips[i] = equ;
		}
		tab.clear();
		Runtime.getRuntime().gc();		
		specialEquipments = specialEquips;
	
		// Ten slots indexed by an equipment's status; a slot stays null until addItem adds its
		// first row and goes back to null when removeItem takes its last one.
		bags = new Vector[10];

		// Every load starts the player at 1000 gold; readState overwrites it from a save.
		gold = 1000;
	}
	
	/**
	 * 添加物品到背包
	 * @param item 物品实例
	 * @param num 物品数量
	 * @return 是否添加成功
	 */
	public final boolean addItem(Consumable item, int num)
	{		
		// An id with no template (findItem or createEquipment gave null) adds nothing.
		if(item == null){
			return false;
		}
		// isFull is asked before anything changes, so a full bag leaves counts and rows untouched.
		if(isFull( item,  num)){
			System.out.println("背包满，无法执行操作！"); 
			return false;					
		}
		Equipment equ;
		int[] ary;	
		switch(item.type)
		{
			// Counted kinds raise the template's count by num, which isFull has already kept at 99
			// or less.
			case 0:
				adjustCount(medicines, item.key, num);
				break;
			case 1:
				// Equipment adds exactly one row whatever num is; num only takes part in the
				// capacity check.
				equ = (Equipment)item;
				// Slot 6 rows store id and quality, then either three effect values or a single
				// -1 marker when equipEffect is null, so these rows are 5 or 3 ints long.
				if(equ.status == 6){
					if(equ.equipEffect!=null){
						ary = new int[5];
						ary[0] =  equ.key;
						ary[1] = equ.quality;
						// This reads equipEffect[0..2], so a non-null equipEffect array must hold at
						// least three entries.
						ary[2] = equ.equipEffect[0];
						ary[3] = equ.equipEffect[1];
						ary[4] = equ.equipEffect[2];
					}
					else {
						ary = new int[3]; 
						ary[0] =  equ.key;
						ary[1] = equ.quality;
						ary[2] = -1;
					}
				}
				else{
					// Ordinary rows keep the four values filterEquipment later passes to
					// cloneEnhanced, after the key: enhance level, sub type, quality and percent.
					ary = new int[5];
					ary[0] = equ.key;
					ary[1] = equ.enhanceLevel;
					ary[2] = equ.subType;
					ary[3] = equ.quality;
					ary[4] = equ.percent;
				}
				// The slot vector is created on first use with room for one row, growing by one.
				if(bags[equ.status]==null){
					bags[equ.status] = new Vector(1, 1);
					bags[equ.status].addElement(ary);
				}
				else{
					bags[equ.status].addElement(ary);
				}
				break;
			case 2:
				adjustCount(missionGoods, item.key, num);
				break;
			case 3:
				adjustCount(null, item.key, num);
				break;
		}	
		// A type outside 0 to 3 changes nothing and still returns true.
		return true;
	}

	/**
	 * 根据物品类别和编号添加物品
	 * @param id 物品编号
	 * @param type 物品类别
	 * @param num 物品数量
	 * @return 添加是否成功
	 */
	public final boolean addItemOfType(int id, int type, int num)
	{
		// findItem returns the shared template, so this changes that template's count, or for
		// equipment kinds adds a row built from the template's fields.
		return addItem(findItem(type, id), num);
	}

	/**
	 * 添加制定参数的装备
	 * @param id 装备编号
	 * @param enhance 强化阶
	 * @param extra1 首孔孔值
	 * @param extra2 次孔孔值
	 * @param extra3 末孔孔值
	 */
	public final boolean addEquipment(int id, int enhance, int extra1, int extra2, int extra3)
	{		
		// All-zero values mean a plain piece taken as the table template; any nonzero value builds
		// a new piece through createEquipment with those values.
		if(enhance == 0 && extra1 == 0 && extra2 == 0 && extra3 == 0)
		{
			return addItem(findItem(1, id), 1);
		}
		else
		{
			return addItem(Equipment.createEquipment(id, enhance, extra1, extra2, extra3), 1);
		}
	}
	
	/**
	 * 获取装备在背包中的索引值
	 * @param item 装备实例
	 * @return 该装备在背包中的索引
	 */
	private int findEquipmentIndex(Equipment item)
	{
		Vector list = bags[item.status] ;	
		int[] ids;
		// bags[item.status] is dereferenced without a null check, so the slot must already hold at
		// least one row.
		for (int i = 0; i < list.size(); i++)
		{	
			ids = (int[])list.elementAt(i);
			if (ids[ 0 ] == item.key)
			{
				// Slot 6 rows hold other fields, so there the key alone picks the first matching
				// row.
				if(item.status == 6){
					return i;
				}
				if (ids[ 1] == item.enhanceLevel && ids[2 ] == item.subType && ids[3] == item.quality && ids[4] == item.percent)
				{					 
					return i;
				}					
			}
		}
		// -1 means no row matches; removeItem then prints a message and leaves the slot as it is.
		return -1;	
	}
	
	/**
	 * 特殊装备，有个值
	 */
	public final int findSpecialValue(int id){
		// Scans slot 6 for the first row whose second value is 0 and whose third equals id, and
		// returns that row's fourth value; -1 when slot 6 is empty or nothing matches.
		Vector list = bags[6];
		if(list == null){
			return -1;
		}
		int[] ids;
		for (int i = 0; i < list.size(); i++){	
			ids = (int[])list.elementAt(i);
			if(ids != null && ids[1]==0){
				if (ids[2] == id){
					return ids[3];
				}
			}
		}		
		return -1;		
	}
	
	/**
	 * 从背包中清除指定物品
	 * @param item 物品实例
	 * @param num 数量
	 * @return 移除操作是否成功
	 */
	public final boolean removeItem(Consumable item, int num)
	{				
		// Counted kinds with nothing held fail at once; equipment is held as rows, not through
		// count, so it skips this test.
		if(item.count <= 0 && item.type != 1)
		{				
			return false;
		}
		Equipment equ;
		switch(item.type)
		{
			case 0:
				adjustCount(medicines, item.key, -num);
				return true;
			case 1:
				equ = (Equipment)item;	
				// When the slot holds a single row the whole slot is set back to null without
				// comparing that row, so this path never leaves an empty vector in a slot.
				if(bags[equ.status].size() == 1){
					bags[equ.status] = null;
				}
				else{
					// With several rows the first exact match found by findEquipmentIndex is
					// removed.
					int i = findEquipmentIndex(equ);					
					if(i >= 0){						
						bags[equ.status].removeElementAt(i);
					}
					else{
						System.out.println("移除装备出错！！！！！");
					}
				}
				return true;
			case 2:
				adjustCount(missionGoods, item.key, -num);
				return true;			
			case 3:				
				adjustCount(null, item.key, -num);
				return true;
		}		
		// Kinds outside 0 to 3 fall through to false.
		return false;
	}
	
	/**
	 * 指定某类型的物品，并从中移除制定id的物品
	 * @param id 物品编号
	 * @param type 物品类别
	 * @param num 数量
	 * @return 移除操作是否成功
	 */
	public final boolean removeItemOfType(int id, int type, int num)
	{
		return removeItem(findItem(type, id), num);
	}
	
	//修改物品数量
	private final void adjustCount(Consumable[] item, int id, int value)
	{
		// Kind 3 has no table and passes null, which holds no item to change.
		for (int i = 0; item != null && i < item.length ; i ++)
		{
			// Only the first template with the id changes; an id missing from the table changes
			// nothing and skips the task check.
			if (item[i].key == id)
			{
				item[i].count  += value ;
				// Only gains run checkTasks, after the count is updated, so each task sees the new
				// amount; losses do not re-check tasks.
				if (value > 0)
				{
					checkTasks ( ) ;
				}else{
					System.out.println("删除成功！");
				}
				
				break;
			}								
		}
	}
	
	/**
	 * 获取背包中存在的指定装备的数量
	 * @param id 装备编号
	 * @param slot 装备位置
	 * @param extra1 首孔孔值
	 * @param extra2 次孔孔值
	 * @return 该装备的数量
	 */
	private int countEquipment(int id, int slot, int extra1, int extra2){
		Vector list = bags[slot];
		
		if (list == null)
		{
			return 0;
		}
		
		int count = 0;
		int[] ids;
		// Used by checkTasks for equipment needs: counts rows with the key whose third and fourth
		// values, sub type and quality in ordinary rows, equal extra1 and extra2; enhance level
		// and percent are not compared, and an empty slot gives 0.
		for (int i = 0; i < list.size(); i++)
		{	
			ids = (int[])list.elementAt(i);
			if(ids[0] == id && ids[2]==extra1 && ids[3]==extra2){
				count++; 
			}
		}	
		return count;			
	}
	
	/**
	 * 获取背包中的某个装备，强化等级与末孔的值按0匹配
	 * @param slot 装备位置
	 * @param id 装备编号
	 * @param extra1 首个孔的值
	 * @param extra2 次个孔的值
	 * @return 满足参数要求的装备实例
	 */
	public final Equipment findEquipment(int slot, int id, int enhance, int extra1, int extra2, int extra3)
	{
		// The slot must hold at least one row, since it is read without a null check.
		Vector list = bags[slot] ;		
		int[] ids;
		for (int i = 0; i < list.size(); i++)
		{	
			ids = (int[])list.elementAt(i);
			if (ids[0] == id)
			{
				// Only rows with enhance level 0 and percent 0 match, together with the two hole
				// values; the result is a new clone of the first table template with that key, not
				// the row itself.
				if (ids[1] == 0 && ids[2] == extra1 && ids[3] == extra2 && ids[4] == 0)
				{	
					for (int j = 0; j < equipments.length; j++)				
					{
						if(equipments[j].key == id)
						{
							return equipments[j].cloneEnhanced(0, extra1, extra2, 0);							
						}
					}
									
				}					
			}
		}
		// null when no row matches or no template has the id.
		return null;
	} 	
	
	/**
	 * 获取当前玩家的银两
	 * @return 玩家的银两
	 */
	public final int getGold() 
	{
		return gold;
	}

	/**
	 * 增加玩家的银两
	 * @param value 增加的银两
	 */
	public final void addGold(int value) 
	{
		// No bound is checked; a negative value lowers the gold.
		gold += value;
	}
	
	
	/**
	 * 使用物品
	 * @param role 使用对象
	 * @param item 物品实例
	 * @return 使用结果
	 */
	public final String useItem(Role role,Consumable item)
	{
		if(item == null){
			return "使用发生错误";
		}
		final Item useItem = (Item)item;
		// Tier 1 items are refused here with a message and nothing consumed.
		if(useItem.tier == 1){
			return "只能在战斗场景";
		}
		// This dispatches on the target kind: 0 for one character, 1 for the whole party.
		switch(useItem.targetKind){
			case 0:	//作用于单人
				switch(useItem.status){					
					case 0://加血
						if (role.getHp() < role.getMaxHp())
						{	
							// HP gained is a percentage of max HP plus a flat weight, e.g. max
							// 500, grade 20 and weight 30 give 500*20/100+30 = 130; integer
							// division drops fractions.
							role.addHp((role.getMaxHp()*useItem.grade/100) + useItem.weight);
							removeItem(item, 1);		
							return "使用成功";
						}
						return "血已满，暂时无法使用!";
					case 1:	//加魔
						if (role.getMp() < role.getMaxMp())
						{
							// MP follows the same rule with max MP, and one item is used only when
							// MP is below its maximum.
							role.addMp((role.getMaxMp()*useItem.grade/100) + useItem.weight);
							removeItem(item, 1);		
							return "使用成功";
						}
						return "灵力已满，暂时无法使用!";
					case 11:
						return "使用成功，加"+useItem.grade+"点真气值！";
					case 12:				//加属性点
						// Consumes one item and adds grade free points without any check on the
						// role.
						role.addFreePoints(useItem.grade);
						removeItem(useItem, 1);
						return "使用成功，加"+useItem.grade+"点属性点！";
					case 16:					//加血加灵
						// Refused only when both HP and MP are full; otherwise grade is the HP
						// percent and weight the MP percent, e.g. max HP 400 and grade 25 add 100.
						if (role.getMp() >= role.getMaxMp() && role.getHp() >= role.getMaxHp())
						{
							return "不能使用！";
						}	
						role.addHp(role.getMaxHp()*useItem.grade/100);
						role.addMp(role.getMaxMp()*useItem.weight/100);
						removeItem(item, 1);		
						return "使用成功";				
				}				
				return "不能使用！";					
			case 1:	//组队药水
				// Party items act on every member id of the team, not only on role.
				final int[] t = Game.team.getMemberIds();
				boolean can = false;
				switch(useItem.status){
					case 0:										
						// can becomes true if any member is below full HP.
						for(int i=0;i<t.length;i++){										
							if(Game.team.findMember(t[i]).getHp()!= Game.team.findMember(t[i]).getMaxHp()){											
									can = true;
							}									
						}
						if(can){
							for(int i=0;i<t.length;i++){												
								// Members at 0 HP are skipped, and each healed member gains a
								// share of the user's max HP, not their own.
								if(Game.team.findMember(t[i]).getHp() > 0){
									Game.team.findMember(t[i]).addHp(role.getMaxHp()*useItem.grade/100);											
								}
							}
							removeItem(item, 1);		
							return "使用成功";
						}
						return "不能使用";
					case 16:					//加血加灵
						// Here any member short of full HP or MP allows use, and then every
						// member, including one at 0 HP, gets both gains based on the user's
						// maxima.
						for(int i=0;i<t.length;i++){										
							if(Game.team.findMember(t[i]).getHp()!= Game.team.findMember(t[i]).getMaxHp() ||
								Game.team.findMember(t[i]).getMp()!= Game.team.findMember(t[i]).getMaxMp()){											
									can = true;
							}									
						}
						if(can){
							for(int i=0;i<t.length;i++){	
								Game.team.findMember(t[i]).addHp(role.getMaxHp()*useItem.grade/100);												
								Game.team.findMember(t[i]).addMp(role.getMaxMp()*useItem.weight/100);														
							}
							removeItem(item, 1);		
							return "使用成功";
						}
						return "不能使用";
				}
					
				// Other statuses end at the common refusal below.
				break;					
		}
		return "不能使用！";
	}
				
	/**
	 * 装备装备
	 * @param equipment 装备实例
	 * @param role 装备的对象
	 * @param forced 是否强制装备
	 * @return 是否能装备
	 */
	private final int equipInternal(Equipment equipment, int index, int newSlot, Role role, boolean forced)
	{			
		// Returns 1 when the role's level is below the piece's minimum, checked only when not
		// forced; the role rules below apply even when forced.
		if (!forced && equipment.minLevel > role.getLevel())
		{
			return 1;
		}
		//是否符合职业要求
		if (equipment.requiredRole > 0 && equipment.requiredRole != role.roleId )
		{
			// A positive requiredRole allows only that role id; 0 allows any role.
			return 0;
		}
		// A negative requiredRole excludes the role whose id equals its absolute value, giving 3;
		// e.g. -2 refuses role 2 and accepts the others.
		if (equipment.requiredRole < 0 && Math.abs( equipment.requiredRole) == role.roleId )
		{
			return 3 ;
		}		
		// A null result is handled as a free slot, with nothing returned to the bag.
		final Equipment oldEquipment = role.swapItem(equipment, newSlot, equipment.status);
		if ( oldEquipment == null)
		{
			equipment.isBound = true;
			role.addItem(equipment);
			// Slot 5 pieces are not taken out of the bag when worn, so their row stays listed.
			if(equipment.status != 5){
				removeItem(equipment, 0);
			}
		} 
		else 
		{
			role.removeItem(oldEquipment);
			role.addItem(equipment);
			equipment.isBound = true;
			oldEquipment.isBound = false;		//old	 
			if(equipment.status != 5){
				// The new piece's row is removed before the old piece's row is added, and index,
				// found before any change, is passed as num, which for equipment only feeds the
				// capacity check.
				removeItem(equipment, 0);
				addItem(oldEquipment, index);			
			}
		}
		// 2 is the only success code.
		return 2;
	}
	
	/**
	 * 装备装备
	 * @param equipment 装备实例
	 * @param role 装备的对象
	 * @param forced 是否强制装备
	 * @return 是否能装备
	 */
	public final int equip(Equipment equipment, Role role, boolean forced)
	{
		// findEquipmentIndex runs on the bag before equipInternal changes it.
		return equipInternal(equipment, findEquipmentIndex(equipment), equipment.status, role, forced);
	}	
		
	/**
	 * 装备至指定位置
	 * @param item 装备实例
	 * @param role 装备对象
	 * @param slot 位置
	 * @return 是否能装备
	 */
	public final int equipAt(Equipment item, Role role, int slot){
		// Like equip but with no level bypass and a chosen slot for swapItem; the bag row is still
		// looked up by the piece's own status.
		return equipInternal(item, findEquipmentIndex(item), slot, role, false);
	}
	
	/**
	 * 过滤装备列表
	 */
	private static Equipment[] filterEquipment(Vector list, Equipment[] dest, Role role){
		final Vector t = new Vector();
		int[] ids;
		Equipment e;
		Equipment ne;
		if (list == null)
		{
			// A null slot gives null, as does a slot whose rows match no listed piece.
			return null;
		}		
		for(int i=0;i<list.size();i++){
			ids = (int[])list.elementAt(i);
			for(int j=0;j<dest.length;j++){
				// Only the first template whose key matches a row is used: continue tries the next
				// template, and the break after the switch ends the search.
				if(ids[0] == dest[j].key){									
					e = dest[j];					
					switch(e.status){
						// Pieces whose template status is 5 are listed as the shared template
						// itself, one entry per row.
						case 5:
							t.addElement(dest[j]);
							break;
						case 6:
							// Status 6 templates are listed only when their quality is 1.
							if(dest[j].quality == 1){
								t.addElement(dest[j]);
							}
							break;
						default:
							// Other pieces become a clone carrying the row's four stored values,
							// kept only when no role is given or requiredRole is 0 or equals the
							// role's id.
							ne = dest[j].cloneEnhanced(ids[1], ids[2], ids[3], ids[4]);
							if(role!=null){
								if(ne.requiredRole==0 || ne.requiredRole ==role.roleId){
									t.addElement(ne);
								}
							}
							else{
								t.addElement(ne); 
							} 
							break;
					}									
				}
				else{
					continue;
				}					
				break;
			}			
		}
		if(t.size() == 0){
			return null;
		}
		final Equipment[] eqs = new Equipment[ t.size() ] ;
		for (int i = 0 ; i < t.size() ; i ++)
		{
			eqs[i] = (Equipment)t.elementAt( i );			
		}
		return  eqs ;
	}
	
	/**
	 * 获取指定类型的装备，如果role不为null则只获取适合该人物的
	 * @param type 装备位置
	 * @param role 指定的人物
	 * @return 装备类数组
	 */
	public final Equipment[] getEquipments(int type, Role role)
	{
		Equipment[] dest = null;
		// Slot 6 rows are matched against the special table and every other slot against the
		// ordinary one; type must be 0 to 9 or indexing bags throws.
		if(type == 6){
			dest = specialEquipments;
		}
		else{
			dest = equipments;
		}
		return filterEquipment(bags[type], dest, role);		
	}	
	
	//获取数量大于0的物品列表
	private static void getItems(Vector result, Consumable[] items){									
		// A null table (kind 3) holds nothing.
		for(int i = 0; items != null && i < items.length; i++)
		{
			if(items[i].count > 0)
			{
				// Each held template is added as the object withQuantity returns for its held
				// count.
				result.addElement(items[i].withQuantity(items[i].count));				
			}
		}							
	}
		
	/**
	 * 获取可用药水
	 */
	public final Item[] getUsableMedicines(){
		final Consumable[] t = getItems(0);
		if(t == null){
			return null;
		}
		final Vector temp = new Vector(5,1);
		Item med;
		for(int i=0;i<t.length;i++){
			med = (Item)t[i];			
			// Tiers 0 and 3 are left out, while tier 1, which useItem refuses, stays in; if items
			// are held but none passes, the result is an empty array, not null.
			if(med.tier != 0 && med.tier != 3){
				temp.addElement(med);
			}			
		}	
		final Item[] rt = new Item[temp.size()];
		for(int i=0;i<rt.length;i++){
			rt[i] = (Item)temp.elementAt(i);
		}
		return rt;
	}

	
	/**
	 *  获取背包中指定种类的物品
	 * @param type 物品种类
	 */
	private final Consumable[] getItems(int type)
	{
		final Vector temp = new Vector(5,2);

		// Equipment kinds return arrays built elsewhere and skip the vector; any unlisted type
		// leaves it empty, which gives null.
		switch(type)
		{
			case 0:
				getItems(temp, medicines);
				break;
			case 1:
				return getAllEquipments();
			case 2:				
				getItems(temp, missionGoods);
				break;
			case 3:
				getItems(temp, null);
				break;
			case 6:
				return getMissionEquipments();				
		}		
		if(temp.size() == 0){
			return null;
		}
		
		final Consumable[] item = new Consumable[temp.size()];
		for(int i = 0; i < item.length; i++)
		{
			item[i] = (Consumable)temp.elementAt(i);
		}
			
		return item;
	}
	
	/**
	 * 根据物品类型获取可用的道具
	 * @param type	物品类型
	 */
	public final Consumable[] listItems(int type)
	{		
		return getItems(type);		
	}
			
	//通过ID查找物品
	private static final Consumable findById( Consumable[] list , int id )
	{
		// A null table (kind 3) finds nothing.
		for(int i=0;list != null && i<list.length;i++){
			// Returns the table's own object, so changing its count changes what is held.
			if(list[i].key == id){
				return list[i];
			}
		}	
		return null ;	
	}
	
	/**
	 * 根据类别和id查找物品
	 * @param type 物品种类
	 * @param id	物品ID
	 */
	public static final Consumable findItem(int type, int id)
	{								
		// The result is the shared template, not a held entry, so it is found even when none is
		// held; an unlisted type gives null.
		switch(type)
		{
			case 0:					
				return  findById( medicines, id );
			case 1:
				return findById( equipments, id );
			case 2:
				return findById( missionGoods, id );
			case 3:
				return findById( null, id);
			case 6:
				return findById( specialEquipments, id);				
		}
		return null;
	}	
	/**
	 * 根据类别与id获得物品实例
	 * @param type 物品种类
	 * @param id 物品ID
	 */
	public final Consumable findItemOf(int type, int id)	
	{	
		// Unlike findItem this searches only held entries, so it gives null when none with the id
		// is held; for equipment the first matching clone wins.
		Consumable[] list = getItems(type);
		if(list == null){
			return null;
		}
		for (int i = 0; i < list.length; i ++)
		{			
			if (list[i].key == id)
			{
				return list[i];
			}			
		}
		return null;

	}
	
	/**
	 * 返回所有装备类型数组
	 */
	private final Equipment[] getAllEquipments()
	{			
		final Equipment[][] equ = new Equipment[10][];
		int num = 0;
		// Slots are visited from 0 to 9 with 6 skipped, so pieces come grouped by slot, e.g. two
		// in slot 0 and one in slot 3 give three entries with slot 0's first.
		for(int i=0;i<equ.length;i++){			
			switch(i){
				case 6:					
					continue;				
				default:	
					equ[i] = filterEquipment(bags[i], equipments, null);										
					if(equ[i]!=null){
						num+=equ[i].length;
					}
					break;
			}
		}		
		// null rather than an empty array when no ordinary piece is held.
		if(num == 0){
			return null;
		}		
		Equipment[] t = new Equipment[num];
		num = 0;
		for(int i=0;i<equ.length;i++){
			if(equ[i]!=null){
				for(int j=0;j<equ[i].length;j++){
					// num is the write offset, advanced by each slot's length after it is copied.
					t[num+j]=equ[i][j];
				}
				num=num+equ[i].length;
			}			
		}		
		return t;
	}
	
	/**
	 * 返回所有任务装备
	 */
	private final Equipment[] getMissionEquipments(){
		final Vector equs = bags[6];
		if(equs==null){
			return null;
		}
		// One entry per slot 6 row, each the special template with the row's key; a row whose key
		// is not in the table leaves its entry null.
		Equipment[] t = new Equipment[equs.size()];
		int[] ids;
		for(int i=0;i<equs.size();i++){
			ids = (int[])equs.elementAt(i);
			for(int j=0;j<specialEquipments.length;j++){
				if(ids[0]==specialEquipments[j].key){
					t[i]=specialEquipments[j];					
					break;		
				}
			}
		}		
		return t;				
	}		

	/**
	 * 获取指定装备类型的装备道具
	 * @param types	装备类型列表
	 */
	public final Consumable[] getItemsByType(int[] types)
	{	
		// roleId 0 means no role filter.
		return getEquipmentsByType(types,0);
	}
		/**
		 * Lists table pieces, held or not: each template whose status is in types becomes at most
		 * one clone, since the break leaves the type loop after the first add.
		 */
		public static Consumable[] getEquipmentsByType(int[] types, int roleId){	
			final Vector temp = new Vector(5,2);
			int i=0;
			int j=0;
			for(i = 0; i < equipments.length; i++)
			{
				for(j=0;j<types.length;j++)
				{
					if (equipments[i].status  != types[j]){
						continue;
					}
					final Equipment temEquipment = equipments[i];
					// Only equipment whose tier is 0 to 3 is listed; cloneEnhanced uses -1 for
					// the first hole.
					if(temEquipment.tier == 0 || temEquipment.tier == 1 || temEquipment.tier == 2 || temEquipment.tier == 3){
						final Equipment tmp=equipments[i].cloneEnhanced(0, -1, 0, 0);//下面判断是否适合该角色
						// With a nonzero roleId only pieces with requiredRole 0 or equal to it are
						// kept.
						if(roleId!=0){
							if(tmp.requiredRole==0 || roleId==tmp.requiredRole){
								temp.addElement(tmp);
							}
						}
						else{
							temp.addElement(tmp);
						}
						break;
					}					
				}
			}
		
			// null when nothing matches.
			if(temp.size() == 0){
				return null;
			}
			final Equipment[] eqs = new Equipment[ temp.size() ] ;
			for (i = 0 ; i < temp.size() ; i ++)
			{
				eqs[i] = (Equipment)temp.elementAt( i );			
			}
					
			return  eqs ;	
		}
	/**
	 * 获取作用对象为0到3的药品对象列表
	 */
	public final Consumable[] getMedicinesByEffect(int code)
	{
		final Item[] list = medicines;
		final Vector temps = new Vector(6,1);
		// Every medicine template qualifies whether held or not, each given as withQuantity(0);
		// null when none does.
		for(int i =0 ;i < list.length;i++){			
			switch(list[i].targetKind){
				case 0:
				case 1:
				case 2:
				case 3:							
					temps.addElement(list[i].withQuantity(0));
					break;
			}			
		}		
		if(temps.size() == 0){
			return null;
		}
		final Consumable[] temp = new Consumable[temps.size()];
		for(int i = 0; i < temp.length; i++)
		{
			temp[i] = (Consumable)temps.elementAt(i);
		}
		
		return  temp ;
	}
	
	/**
	 * 根据标识码获取奖励
	 *  @param id	道具标识码
	 */
	public static final Trick getTrick(int id)
	{	
		int i=0;
		// Null entries are skipped and the first key match is returned; a missing id prints a
		// message and gives null.
		for(i=0; i<tricks.length; i++){
			if(tricks[i]!=null){
				if( tricks[i].key==id){
					return tricks[i];
				}		
			}
		}
		System.out.println("CPack getTrick is null,id is "+id);
		return null;
	}
	
	/**
	 * 重置背包内的物品数量
	 *
	 */
	public final void resetCounts()
	{
		// Drops every equipment row and zeroes the counts on three shared tables; the special
		// table and gold are left as they are.
		bags = new Vector[10];
		clearCounts(equipments);
		clearCounts(medicines);
		clearCounts(missionGoods);		
	}
	
	private static final void clearCounts(Consumable[] items)
	{
		for(int i = 0; i < items.length; i++)
		{
			items[i].count = 0;
		}
	}
	
	public final void release() 
	{
		// The shared tables are emptied and set to null, so afterwards findItem returns null for
		// these kinds until another load; the special table is kept.
		Game.clearArray(equipments);
		equipments = null;
		Game.clearArray(medicines);
		medicines = null;
		Game.clearArray(missionGoods);
		missionGoods = null;
		Game.clearArray(tricks);
		tricks = null;
		
		for(int i = 0; i < bags.length; i++)
		{
			if(bags[i] != null)
			{
				bags[i].removeAllElements();
				bags[i] = null;
			}
		}		
		// bags is null afterwards, so methods that index it would throw on this instance.
		bags = null;
		System.gc();
	}
	
	/**
	 * 背包已满，限制玩家收集道具
	 */
	public final boolean isFull(Consumable item,int number){
		int count=0;				
		switch(item.type)
		{
			case 0:	//药
			case 2:
			case 3:
				// Counted kinds are full when the held count plus number passes 99, e.g. 95 held
				// plus 5 makes 100 and is refused while 95 plus 4 is allowed; the template must
				// exist, as its count is read directly.
				if(findItem(item.type, item.key).count+number>99){
					return true;
				}				
				return false;
			case 1:

				switch((((Equipment)item).status)){
								
					case 6://特殊装备
						return false;
					default:						
						for(int i=0;i<bags.length;i++){
							if(bags[i]!=null)
							count=count+bags[i].size();
						}				
						
						// Rows in all ten slots, slot 6 too, share one limit: 1265 rows plus 5
						// reach 1270 and are refused.
						if((count+number)<1270){
							return false;
						}
						return true;
				}								
		}		
		return false;
	}	
	
	
	// 写一类物品的持有数量：个数（无则-1），然后每个物品的编号与数量
	private static void writeStacks(DataOutputStream dos, Consumable[] held) throws IOException
	{
		// -1 marks a kind with nothing held, which readStacks reads as a loop of no pairs.
		if(held == null){
			dos.writeInt(-1);
			return;
		}
		dos.writeInt(held.length);
		for(int i=0;i<held.length;i++){
			dos.writeInt(held[i].key);
			dos.writeInt(held[i].count);
		}
	}

	// 读一类物品的持有数量，写回静态模板
	private static void readStacks(DataInputStream dis, int type, ItemManager im) throws IOException
	{
		try
		{
			// Both values of a pair are read even when the id is unknown, keeping the stream in
			// step; templates not in the save keep the counts they had.
			final int n = dis.readInt();
			for(int i=0;i<n;i++){
				final Consumable item = findItem(type, dis.readInt());
				final int count = dis.readInt();
				if(item != null){
					item.count = count;
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// Counts set before the failure stay changed.
			throw e;
		}
	}

	// 读取背包状态数据
	public static final void readState(DataInputStream dis, ItemManager im) throws IOException
	{
		// Reads in the order writeState writes: ten slot matrices, medicine counts, mission goods
		// counts, then gold.
		for(int i=0;i<im.bags.length;i++){
			final int[][] rows = SaveData.readIntMatrix(dis);
			if(rows == null){
				im.bags[i] = null;
			}
			else{
				final Vector list = new Vector(5, 1);
				for(int j=0;j<rows.length;j++){
					// The read arrays become the rows directly, so they must follow the row
					// layouts addItem builds.
					list.addElement(rows[j]);
				}
				im.bags[i] = list;
			}
		}
		readStacks(dis, 0, im);
		readStacks(dis, 2, im);		
		try
		{
			// A read failure is printed and passed on to the caller, and gold keeps its previous
			// value.
			im.gold = dis.readInt();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw e;
		}
	}
	
	// 存储背包状态数据
	public static final void writeState(DataOutputStream dos, ItemManager im) throws IOException
	{
		try
		{
			// Slots are written 0 to 9, with null for an empty slot, which readState turns back
			// into a null slot.
			for(int i=0;i<im.bags.length;i++){
				final Vector list = im.bags[i];
				int[][] rows;
				if(list == null){
					rows = null;
				}
				else{
					rows = new int[list.size()][];
					for(int j=0;j<list.size();j++){
						rows[j] = (int[])list.elementAt(j);
					}
				}
				SaveData.writeIntMatrix(dos, rows);
			}		
			// Only held entries are written, taken through getItems, so a kind with none writes
			// -1.
			writeStacks(dos, im.getItems(0));
			writeStacks(dos, im.getItems(2));		
			dos.writeInt(im.gold);
		}
		catch (IOException e)
		{
			// The caller's catch then leaves the partial data unsaved.
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * 用于任务中统计某物品的个数
	 *
	 */
	public final int countItem(int type, int id){		
		Consumable t;
		int count = 0;
		// For equipment each held ordinary piece with the id counts once, whatever its enhance or
		// holes; slot 6 is not included because getItems(1) skips it.
		switch(type){
			case 1:
				// getItems(1) returns null when no equipment is held, which counts as none.
				final Consumable[] list = getItems(type);
				for(int i=0;list != null && i<list.length;i++){
					if(list[i].key==id){
						count++;
					}
				}
				break;			
			default:
				// Other kinds take the count of the held entry findItemOf gives, 0 when none is
				// held.
				t = findItemOf(type, id);
				if(t!=null){
					count = t.count;
				}		
				
				break;
		}		
		
		return count;
	}
	
	/**
	 * 检查玩家的任务所需道具与装备是否满足
	 *
	 */
	public final void checkTasks(){
		// Tasks from getTasks(0) are checked on goods only, as [kind, id, amount] rows, and are
		// marked ready, not completed, when every row is met.
		MissionTask[] list = game.taskManager.getTasks(0);		
		Vector temp = new Vector();
		
		int k=0,l=0;
		if(list!=null){
			for(int i=0;i<list.length;i++){
				//1.已领奖或已锁定的任务不检查
				if(game.taskManager.isCompleted(list[i].key) || game.taskManager.isReadyToComplete(list[i].key)){
					continue;
				}
				//2.道具是否满足
				if(list[i].needGoods==null){														
					continue;
				}
				else{
					// k stops at the first unmet need, so k equal to the length means every need
					// is met.
					for(k=0;k<list[i].needGoods.length;k++){
						if(countItem(list[i].needGoods[k][0],list[i].needGoods[k][1])>=
							list[i].needGoods[k][2]){
							
						}
						else{						
							break;
						}
					}
				}
				if(k<list[i].needGoods.length){
					continue;
				}
				else{
					game.taskManager.markReadyToComplete(list[i].key);
				}
			}
		}		
		int wait = 0;
		// Tasks from getTasks(1) may need goods, equipment or both, and are completed at once when
		// every listed need is met.
		MissionTask[] lists = game.taskManager.getTasks(1);
		if(lists!=null){
			for(int i=0;i<lists.length;i++){
				if(game.taskManager.isReadyToComplete(lists[i].key) || game.taskManager.isCompleted(lists[i].key)){
					continue;
				}
				//1.道具是否满足
				if(lists[i].needGoods==null){
					// -1 marks no goods needed; when no equipment is needed either, the task is
					// skipped below.
					k=-1;
				}
				else{
					for(k=0;k<lists[i].needGoods.length;k++){
						if(countItem(lists[i].needGoods[k][0],lists[i].needGoods[k][1])>=
							lists[i].needGoods[k][2]){
							
						}
						else{						
							break;
						}
					}
				}				
				//2.装备是否满足
				if(lists[i].needEquipment==null){
					l=-1;
				}
				else{
					for(l=0;l<lists[i].needEquipment.length;l++){
						// Equipment rows are read as slot, id, first hole, second hole and amount,
						// in the order countEquipment takes them.
						if(countEquipment(lists[i].needEquipment[l][1],lists[i].needEquipment[l][0], 
								lists[i].needEquipment[l][2],lists[i].needEquipment[l][3])>=lists[i].needEquipment[l][4]){
							
							
						}
						else{
							break;
						}
					}
				}
				
				if(k==-1 && l==-1)continue;
				
								
				if(lists[i].needGoods!=null && k<lists[i].needGoods.length){
					continue;
				}
				if(lists[i].needEquipment!=null && l<lists[i].needEquipment.length){
					continue;
				}
				else{
						// Each completed task adds one message, and wait counts them to size the
						// text array.
						temp.addElement(("恭喜可以完成任务："+lists[i].name));
						game.taskManager.completeTask(lists[i].key);
						wait++;
				}					
			}
		}
		if(wait>0){					
			final String[] text = new String[wait];
			for(int i=0;i<text.length;i++){
				text[i] = (String)temp.elementAt(i);
			}
			//提示可完成的任务
			switch(GameMain.mode)
			{
				case 2:
					if(game.mapScene !=  null)
					{
						game.mapScene.showText(text);					
					}
					break;										
			}	
		}
	}	
	

}
