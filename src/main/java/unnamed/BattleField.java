package unnamed;

import com.GameMain;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 战斗
 */
public final class BattleField {
	/**
	 * 标识场景
	 */
	BattleScene context;

	/**
	 * 战斗单位
	 */
	Fighter[] units = null;

	public boolean finished;
	/** Set by RewardHandler when a party member reached the level cap. */
	public boolean levelCapReached;

	/**
	 * 逃跑标志
	 */
	boolean escaped;

	/**
	 * 是否显示胜利提示
	 */
	boolean showResult = true;

	/**
	 * 行动顺序队列 0:归属，1:速度，2:ID值
	 */
	private int[][] turnQueue = null;

	/**
	 * 行动索引
	 */
	private int turnIndex;

	/**
	 * 战斗回合
	 */
	private int roundCount = 1;

	private int sortCount = 0;
	
	/* ****************************************************************
	 * 构造方法
	 ************************************************************** */

	BattleField(final BattleScene agent) {
		context = agent;
		finished = false;
	}

	/**
	 * 在战场上种下单位
	 * @param flag byte 敌我标记
	 * @param ids int[][] {{ID值}, {等级}}
	 */
	final void spawnUnits(final byte flag, final int[][] ids) {
		// Index of the first free slot in units, so units from a later call are added after
		// earlier ones.
		int index;
		
		// 更新人物数组
		if (units == null) {
			index = 0;
			units = new Fighter[ids[0].length];
		} else {
			index = units.length;
			final Fighter[] temp = new Fighter[units.length + ids[0].length];
			System.arraycopy(units, 0, temp, 0, units.length);
			units = temp;
		}
		final SpecialSkill[] specialSkills = BattleScene.skillTypes;

		// 创建战斗单位
		if (flag == 1) {
			for (int row = 0; row < ids[0].length; row++) {
				// 战场上第row个人
				units[row + index] = new Fighter(context, ids[0][row]);
				units[row + index].role = Game.itemList.findMember(ids[0][row]);

				// 恢复HP
				if (units[row + index].role.getEquipEffect(12) != -1) {
					units[row + index].role.restoreFull();
				}
				// 图片预加载
				if (units[row + index].role.tricks != null) {
					final Trick[] jutsus = units[row + index].role.tricks;
					for (int col = 0; col < jutsus.length; col++) {
						GameUtil.loadDataCached("/res/fight/skill/"
								+ specialSkills[jutsus[col].evolveCount].effectName);
						GameUtil.loadImage("/res/fight/skill/"
								+ specialSkills[jutsus[col].evolveCount].imageName);
					}
				}
				// Runs after stats are set, because the unit state is derived from them.
				units[row + index].updateState();

				// 设置人物初始坐标
				int h = BattleScene.NUM_Y[row];
				if (ids[0].length >= 2) {
					units[row + index].slot = row;
				} else if (ids[0].length == 1) {
					h = BattleScene.NUM_Y[1];
				}
				// Odd rows are shifted 20 px: left for the party, right for monsters.
				units[row + index].setHome(
						BattleScene.NUM_X[0] - row % 2 * 20, h);
			}
		} else {
			for (int row = 0; row < ids[0].length; row++) {
				// 战场上第row个人
				units[row + index] = createMonster(ids[0][row], ids[1][row]);

				// 该模式下按等级提高怪物的生命值
				if (BattleScene.skipAnim && units[row + index].tier > 1) {
					final Role stats = units[row + index].role;
					int wait = stats.getHp();
					wait *= (5 - stats.getLevel() / 25);
					if (stats.roleId == 22) {
						wait = (wait * 2) / 3;
					}
					stats.setMaxHp(2, wait);
					stats.setHp(stats.getMaxHp());
				}

				// 设置人物初始坐标
				int h = BattleScene.NUM_Y[row % 3];
				if (ids[0].length >= 2) {
					units[row + index].slot = row;
				} else if (ids[0].length == 1) {
					h = BattleScene.NUM_Y[1];
				}
				units[row + index].setHome(BattleScene.NUM_X[1]
						+ row % 2 * 20, h);
				// 图片预加载
				if (units[row + index].role.tricks != null) {
					final Trick[] jutsus = units[row + index].role.tricks;
					for (int col = 0; col < jutsus.length; col++) {
						GameUtil.loadDataCached("/res/fight/skill/"
								+ specialSkills[jutsus[col].evolveCount].effectName);
						GameUtil.loadImage("/res/fight/skill/"
								+ specialSkills[jutsus[col].evolveCount].imageName);
					}
				}
			}
		}
	}

	final void spawnWave(final byte flag) {
		if (flag == 2) {
			// enemyQueue holds the enemy ids and levels. It is cleared so one wave cannot be
			// spawned twice.
			spawnUnits(flag, BattleScene.enemyQueue);
			BattleScene.enemyQueue = null;
		} else {
			// Party spawn data has only the ids row.
			spawnUnits(flag, new int[][] { Game.itemList
					.getPartyIds() });
		}
	}

	/**
	 * 获取战斗单位
	 * 
	 * @param flag int
	 * @return BattleUnit[]
	 */
	final Fighter[] getTeam(final int flag) {
		Fighter[] team = null;

		// 获取已保存的数据
		if (teamOne != null && flag == 1) {
			return teamOne;
		}
		if (teamTwo != null && flag == 2) {
			return teamTwo;
		}

		// 获取敌我单位数据
		int[] rows = null;
		for (int row = 0; row < units.length; row++) {
			if (units[row].kind == flag) {
				if (rows == null) {
					rows = new int[] { row };
				} else {
					rows = GameUtil.resizeArray(rows, 1);
					rows[rows.length - 1] = row;
				}
			}
		}

		// 压缩数据
		team = new Fighter[rows.length];
		for (int row = 0; row < rows.length; row++) {
			team[row] = units[rows[row]];
		}

		// 保存处理结果
		if (teamOne == null && flag == 1) {
			teamOne = team;
		}
		if (teamTwo == null && flag == 2) {
			teamTwo = team;
		}
		return team;
	}

	/**
	 * 获取己方或敌方单位列表
	 * @param side int 阵营
	 * @param status int 2:同阵营，其他:对方阵营
	 * @return BattleUnit[] 单位列表
	 */
	final Fighter[] getTeamFor(final int side, final int status) {
		// 获取敌我单位列表
		if (status == 2) {
			// Status 2 means the caller's own side; any other status means the opposing side.
			if (side == 1) {
				return getTeam(1);
			} else {
				return getTeam(2);
			}
		} else {
			if (side == 1) {
				return getTeam(2);
			} else {
				return getTeam(1);
			}
		}
	}

	/**
	 * 
	 * @param side int
	 * @param status int
	 * @return Fighters[]
	 */
	final Fighter[] getAliveUnits(final int side, final int status) {
		final Fighter[] team = getTeamFor(side, status);
		Fighter[] units = null;

		// 未死亡单位索引处理
		int[] indices = null;
		for (int row = 0; row < team.length; row++) {
			// State 4 is death. This returns null rather than an empty array when no one is alive,
			// and playTurn relies on that null.
			if (team[row].state != 4) {
				if (indices == null) {
					indices = new int[] { row };
				} else {
					indices = GameUtil.resizeArray(indices, 1);
					indices[indices.length - 1] = row;
				}
			}
		}
		final int[] myIndices = indices;

		// 生成战斗单位列表
		if (myIndices != null) {
			units = new Fighter[myIndices.length];
			for (int row = 0; row < myIndices.length; row++) {
				units[row] = team[myIndices[row]];
			}
		}
		return units;
	}

	/**
	 * 根据ID值在队伍中找到特定的战斗单位
	 * 
	 * @param selfSide int 阵营
	 * @param id int
	 * @return BattleUnit
	 */
	final Fighter findUnit(final int selfSide, final int id) {
		// Returns the first unit on that side with a matching slot, or null.
		final Fighter[] units = getTeamFor(selfSide, 2);
		for (int row = 0; row < units.length; row++) {
			if (units[row].slot == id) {
				return units[row];
			}
		}
		return null;
	}

	/**
	 * 
	 * @param schemeId int
	 * @param selfSide int
	 * @param state int
	 * @return Fighters[]
	 */
	final Fighter[] selectTargets(final int selfSide, final int targetSide,
			final int state, final int schemeId) {
		final Fighter[] units = getAliveUnits(selfSide, targetSide);
		boolean isOne = false;
		switch (schemeId) {
		case 1:// 单人
			isOne = true;
			break;
		case 2:// 两人
			break;
		case 3:// 全体
			return units;
		default:
			return null;
		}

		// 数据处理
		Fighter[] result = null;
		if (isOne) {
			result = new Fighter[1];
			for (var i = 0; i < units.length; i++) {
				// The single target is matched by slot; a random living unit is used if none
				// matches.
				if (units[i].slot == state) {
					result[0] = units[i];
				}
			}
			if (result[0] != null) {
				return result;
			} else {
				result[0] = units[GameUtil.randomInRange(0, units.length - 1)];
				return result;
			}
		} else {
			// Here state is used as an index into the living list. The second target is drawn from
			// 0 to 2 until it differs from state.
			if (units.length > 2) {
				var targetId = state;
				result = new Fighter[2];
				result[0] = units[state];
				while ((targetId = GameUtil.randomInRange(0, 2)) == state) {
					;
				}
				result[1] = units[targetId];
			} else {
				result = units;
			}
		}
		return result;
	}

	/**
	 * 回合播放
	 */
	final void playTurn() {
		// Keeps stepping through turns without a redraw; it stops when an action asks for one or
		// the battle ends.
		while (!context.needsRedraw) {
			// 判断是否胜利
			final Fighter[] team1 = getAliveUnits(1, 2);
			final Fighter[] team2 = getAliveUnits(1, 1);
			if (team1 == null || team2 == null) {
				// 显示对话框
				if (context.damageNumbers == null) {
					if (team2 == null) { // 胜利
						context.pendingAction = 3;
						boolean allInfo = showResult;

						// 掉落物品追加到背包
						for (var i = 0; i < units.length; i++) {
							if (units[i].pendingItem != null) {
								context.game.getSaveState().addItem(units[i].pendingItem, 1);
								units[i].pendingItem = null;
							}
						}
						
						if (allInfo) {
							// 胜利后的奖励
							final var result = new Vector<String>(4, 1);
							result.addElement("战斗胜利！");
							// 最高经验以及该经验对应的等级
							int exp = 0;
							int level = 0;
							final var team = getTeam(2);
							var best = 0;
							level = team[0].role.getLevel();
							exp = team[0].tier;
							for (var i = 0; i < team.length - 1; i++) {
								// compared with the best so far, so the highest tier wins wherever it stands
								if (team[best].tier < team[i + 1].tier) {
									best = i + 1;
									exp = team[i + 1].tier;
									level = team[i + 1].role.getLevel();
								}
								if (best != 0) {
									if (team[i].role.getLevel() < team[i + 1].role.getLevel()) {
										level = team[i + 1].role.getLevel();
									}
								}
							}

							// 奖励
							final var reward = new RewardHandler(this, result);
							reward.grantReward(exp, level, 1, 1);

							// 掉落
							final var ids = new int[teamTwo.length];
							for (var row = 0; row < ids.length; row++) {
								ids[row] = teamTwo[row].role.roleId;
							}
							final var products = context.game.worldData.rollDrops(ids);
							if (products != null) {
								// 提取不同类型的道具
								var list = new Vector<Consumable>();
								for (var i = 0; i < products.length; i++) {
									var sign = true;
									for (var j = 0; j < list.size(); j++) {
										final var _id = list.elementAt(j).key;
										if (_id == products[i].key) {
											sign = false;
											break;
										}
									}
									if (sign) {
										list.addElement(products[i]);
									}
								}

								// 记录每个物品出现的次数
								// 0:物品ID，1:物品数量
								final var items = new int[list.size()][2];
								for (var row = 0; row < list.size(); row++) {
									var _id = list.elementAt(row).key;
									items[row][0] = _id;
									for (var i = 0; i < products.length; i++) {
										if (_id == products[i].key) {
											items[row][1]++;
										}
									}
								}

								// 保存道具到背包
								for (var row = 0; row < list.size(); row++) {
									var item = list.elementAt(row);
									for (var i = 0; i < items.length; i++) {
										if (item.key == items[i][0]) {
											context.game.getSaveState().addItem(item, items[i][1]);
											result.addElement("获得"
													+ item.name
													+ "X" + items[i][1]);
											break;
										}
									}
								}
							}

							// 战斗信息
							final var infos = new String[result.size()];
							for (var i = 0; i < infos.length; i++) {
								infos[i] = result.elementAt(i);
							}
							context.showDialog(infos);
							context.needsRedraw = true;
						} else {
							context.showDialog(new String[] { "战斗胜利" });
							context.needsRedraw = true;
						}
					} else { // 失败
						// 回合累加
						roundCount++;
						// Escaping leaves with the same pending action as a victory.
						context.pendingAction = ((escaped) ? 3 : 2);

						// 金钱是否符合复活条件
						if (context.game.getSaveState().getGold() >= 30000) {
							context.pendingSubAction = 1;
							context.onMessage(new String[] { "战斗失败！失去3万金钱，便可原地复活！" },
									(byte) 6);
							context.subScene.setItemFlags(new int[] { -1 });
						} else {
							context.showDialog(new String[] { "战斗失败！金钱低于30000，无法使用金钱复活！" });
						}
					}
				}
				return;
			}

			// 所有单位行动完毕
			if (turnIndex >= turnQueue.length) {
				if (context.damageNumbers == null) {
					resetBattle();
				}
				return;
			}

			// 轮到该人行动
			Fighter actor = findUnit(turnQueue[turnIndex][0], turnQueue[turnIndex][2]);

			// 判断是否死亡
			if (actor.state == 4) {
				turnIndex++;
				context.needsRedraw = false;
			} else {
				// 选择动作
				if (actor.updateTurn()) {
					turnIndex++;
					// 行动完成
					if (actor.actionParams[1] == -1) {
						context.needsRedraw = false;
						return;
					} else {
						context.needsRedraw = true;
					}
				}
				return;
			}
		}
	}

	/**
	 * 重置战斗
	 */
	final void resetBattle() {
		// 行动顺序参数重置
		turnIndex = 0;

		// 回合
		roundCount++;
		
		// 掉落物品追加到背包中
		for (var i = 0; i < teamOne.length; i++) {
			if (teamOne[i].pendingItem != null) {
				context.game.getSaveState().addItem(teamOne[i].pendingItem, 1);
			}
			teamOne[i].pendingItem = null;
		}
		
		// 状态重置
		for (var i = 0; i < units.length; i++) {
			// Clears each unit's chosen action before the next selection round.
			units[i].actionParams[0] = 0;
			units[i].actionParams[1] = 0;
			units[i].actionParams[2] = 0;
			units[i].actionParams[3] = 0;
			units[i].tickBuffs();
		}

		// 显示消息
		context.showMessage(210);
		// Input then returns to the first living party member.
		context.messageBox.selectedIndex = nextActiveIndex(teamOne, -1);
		GameMain.setInputEnabled(true);
	}

	/**
	 * 下一个存活人物索引
	 * @param team Fighters[] 队伍
	 * @param index int
	 * @return int
	 */
	final int nextActiveIndex(final Fighter[] team, int index) {
		// This is the last index when no member remains after index.
		index = ((index + 1 < team.length) ? skipDead(team, index + 1)
				: team.length - 1);
		// 边界越界判断
		if ((team[index].actionParams != null && team[index].actionParams[3] > 0)
				|| (index >= team.length)) {
			context.messageBox.reset();
			context.phase = 0;
			index = -1;
			// 敌方自动选择行动
			var _trick = 50;
			for (var i = 0; i < teamTwo.length; i++) {
				var unit = teamTwo[i];
				applyAction(unit, null, _trick);
			}
			// 行动顺序设置
			if (turnQueue == null) {
				turnQueue = new int[units.length][];
				for (var row = 0; row < units.length; row++) {
					// Each row is {side, speed, slot, 0}, with speed read at the moment of
					// sorting.
					turnQueue[row] = new int[] { units[row].kind,
							units[row].role.getSpeed(), units[row].slot, 0 };
				}
			} else {
				for (var row = 0; row < units.length; row++) {
					turnQueue[row] = new int[] { units[row].kind,
							units[row].role.getSpeed(), units[row].slot, 0 };
				}
			}

			// 冒泡排序->速度排序
			for (var i = 0; i < turnQueue.length; i++) {
				for (var j = turnQueue.length - 1; j > i; j--) {
					if (turnQueue[i][1] < turnQueue[j][1]) {
						final var row = turnQueue[i];
						turnQueue[i] = turnQueue[j];
						turnQueue[j] = row;
					}
				}
			}
			// Counts how many times the action order was rebuilt.
			sortCount++;
		}
		return index;
	}

	/**
	 * 排序次数
	 */
	public final int getSortCount() {
		return sortCount;
	}

	/**
	 * 活着的人
	 * 
	 * @param team 队伍
	 * @param index 起始索引
	 * @return 存活单位的索引
	 */
	static int skipDead(final Fighter[] team, int index) {
		while (index < team.length && team[index].state == 4) {
			// Wraps to 0 past the end, so the search continues from the start of the team.
			index = (index + 1) % team.length;
		}
		return index;
	}

	/**
	 * 获取下一个存活对象
	 * 
	 * @param units BattleUnit[] 单位列表
	 * @param index int 首位索引
	 * @param offset int 偏移量
	 * @param isAlive boolean true:不检查死亡状态
	 * @return int 返回索引
	 */
	final int nextTarget(final Fighter[] units, int index, final int offset,
			boolean isAlive) {
		index = GameUtil.moveIndex(index, units.length, offset);
		if (isAlive) {
			return index;
		}
		// Keeps stepping by the same offset until a living unit is found.
		return ((units[index].state == 4) ? nextTarget(units, index, offset,
				false) : index);
	}

	/**
	 * 动作指令
	 * 
	 * @param actId 行动单位
	 * @param tricks 可选招数
	 * @param trickRate 使用招数的几率
	 */
	final void applyAction(final Fighter actId, final int[] tricks, final int trickRate) {
		// Candidate targets come from side 1. The choice depends on the last pair of neighbouring
		// levels compared.
		Fighter[] team = getTeamFor(2, 1);
		int[] targets = null;
		targets = new int[] { 0 };
		for (var row = 0; row < team.length - 1; row++) {
			if (team[row].role.getLevel() > team[row + 1].role.getLevel()) {
				targets[0] = row;
			} else if (team[row].role.getLevel() == team[row + 1].role.getLevel()) {
				targets[0] = GameUtil.randomInRange(0, row);
			} else {
				targets[0] = row + 1;
			}
		}

		// 触发技能逻辑
		if (actId.role.tricks != null && GameUtil.rollChance(trickRate)) {
			Trick jutsu = null;
			if (tricks == null) {// 随机指定技能
				var x = GameUtil.randomInRange(0, actId.role.tricks.length - 1);
				jutsu = actId.role.tricks[x];
			} else {// 从指定招数中随机选择
				var x = GameUtil.randomElement(tricks);
				jutsu = actId.role.findTrick(x);
			}
			// Kind 2 tricks target a random member of the enemy's own side.
			if (jutsu.kind == 2) {
				targets[0] = GameUtil.randomInRange(0, getTeam(2).length - 1);
			}
			actId.setActionParams(targets[0], jutsu.kind, jutsu.key);
		} else {
			actId.setActionParams(targets[0], 0, 0);
		}
	}

	/**
	 * 创建怪物
	 * 
	 * @param id 怪物ID
	 * @param max_formRow 等级
	 * @return 未找到时为null
	 */
	private final Fighter createMonster(final int id, final int max_formRow) {
		// 加载资源文件
		Fighter unit = null;
		// Monster data is read once and shared by all battles; release does not clear it.
		if (monsterData == null) {
			final var res = ResourceReader.open("/res/fight/monster.txt");
			final int maxCount = res.getInt("count");
			monsterData = new String[maxCount];
			for (int row = 0; row < maxCount; row++) {
				monsterData[row] = res.getString(Integer.toString(row));
			}
		}

		// 遍历怪物库
		for (var row = 0; row < monsterData.length; row++) {
			String[] monsterStrings = GameUtil.splitString(
					monsterData[row], ",");
			// CSV columns: 0 is the id, 7 to 10 are expressions with g bound to the level, and 11
			// is the tier (the reward type).
			if (Integer.parseInt(monsterStrings[0]) == id) {
				unit = new Fighter(context, monsterStrings[2],
						monsterStrings[1],
						Integer.parseInt(monsterStrings[3]) == 1);
				unit.tier = Integer.parseInt(monsterStrings[11]);
				unit.role = Role.create(id, monsterStrings[4], max_formRow,
						(int[]) GameUtil.parseArrayData(monsterStrings[6]));
				unit.role.setSkillSlot(0, Integer.parseInt(monsterStrings[5]));
				// If an expression fails, the attributes set before it are kept and the unit is
				// still returned.
				try {
					var reader = new ArgReader();
					var dialog = new Hashtable<String, IntValue>();
					dialog.put("g", new IntValue(max_formRow));
					unit.role.setAttribute(1, 0,
							((IntValue) reader.evaluate(monsterStrings[7], dialog)).getValue());
					unit.role.setAttribute(2, 0,
							((IntValue) reader.evaluate(monsterStrings[8], dialog)).getValue());
					unit.role.setAttribute(3, 0,
							((IntValue) reader.evaluate(monsterStrings[9], dialog)).getValue());
					unit.role.setAttribute(4, 0,
							((IntValue) reader.evaluate(monsterStrings[10], dialog)).getValue());
					unit.role.restoreFull();
					dialog.clear();
				} catch (final Exception ex) {
					/* intentionally ignored */
				}
				break;
			}
		}
		return unit;
	}

	/**
	 * 属性更新
	 */
	final void updateUnits() {
		// HP为0的主人公恢复1点
		for (var row = 0; row < teamOne.length; row++) {
			// Party members at 0 HP are brought back to 1 HP after battle.
			if (teamOne[row].role.getHp() == 0) {
				teamOne[row].role.addHp(1);
			}
		}

		// 己方单位
		final var team1 = getTeam(1);
		for (var row = 0; row < team1.length; row++) {
			// 清除所有buff
			if (team1[row].activeBuffs != null) {
				for (var i = 0; i < team1[row].activeBuffs.size(); i++) {
					var effect = (Buff) team1[row].activeBuffs.elementAt(i);
					// Each buff is applied with sign 0 to undo its effect before the list is
					// cleared.
					effect.sign = 0;
					effect.apply(team1[row]);
				}
				team1[row].activeBuffs.removeAllElements();
			}

			// 属性更新
			team1[row].role.resetBonuses();

			// 技能
			var skills = team1[row].role.tricks;
			if (skills != null) {
				for (var col = 0; col < skills.length; col++) {
					if (skills[col] != null) {// 操作该招数
						// evolve returns null when a trick has nothing new to learn.
						var jutsu = skills[col].evolve();
						if (jutsu != null) {
							team1[row].role.learnSkill(jutsu.key);
						}
					}
				}
			}
		}
	}

	/**
	 * 资源回收
	 */
	final void release() {
		units = null;
		teamOne = null;
		teamTwo = null;
		turnQueue = null;
		context = null;
		System.gc();
	}

	/**
	 * 获取当前行动的人物
	 * 
	 * @return Fighter
	 */
	public final Fighter currentUnit() {
		Fighter actor = null;
		// turnIndex already points past the unit now acting, so the current unit is the one at
		// turnIndex - 1.
		if (turnIndex > turnQueue.length || turnIndex - 1 < 0) {
			actor = null;
		} else {
			int[] var = turnQueue[turnIndex - 1];
			actor = findUnit(var[0], var[2]);
		}
		return actor;
	}
	/**
	 * 己方单位
	 */
	private Fighter[] teamOne;
	/**
	 * 敌方单位
	 */
	private Fighter[] teamTwo;
	/**
	 * 怪物配置文件
	 */
	private static String[] monsterData = null;
}
