/*
 * Runs one turn-based battle between side 1 (the party) and side 2 (monsters). spawnWave fills the
 * shared units array, and getTeam then caches each side's fighters in teamOne and teamTwo. Each
 * round, nextActiveIndex has the enemies pick actions and sorts turnQueue by speed. playTurn then
 * walks turnIndex through that queue until one side has no living unit, and ends with rewards and
 * drops or the defeat prompt. Both sides must be spawned before getTeam first runs, because each
 * side's team array is filled only once.
 */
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
	BattleScene scene;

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

	/**
	 * Raised only when nextActiveIndex rebuilds turnQueue and read through getRoundsStarted.
	 * roundCount is a separate counter, raised in resetBattle and on defeat.
	 */
	private int roundsStarted = 0;
	
	/* ****************************************************************
	 * 构造方法
	 ************************************************************** */

	BattleField(final BattleScene scene) {
		this.scene = scene;
		finished = false;
	}

	/**
	 * 在战场上种下单位
	 * @param side byte 敌我标记
	 * @param ids int[][] {{ID值}, {等级}}
	 */
	final void spawnUnits(final byte side, final int[][] ids) {
		// New fighters go after any existing ones, so a second call appends. For example, 3 party
		// members and then 2 monsters give a units array of length 5, with the monsters at 3 and
		// 4.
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
		// Each trick's effectId indexes this table to find the sprite data and image that are
		// preloaded before the fight.
		final SpecialSkill[] specialSkills = BattleScene.skillTypes;

		// 创建战斗单位
		if (side == 1) {
			for (int row = 0; row < ids[0].length; row++) {
				// 战场上第row个人
				units[row + index] = new Fighter(scene, ids[0][row]);
				units[row + index].role = Game.team.findMember(ids[0][row]);

				// 恢复HP
				if (units[row + index].role.getEquipEffect(12) != -1) {
					units[row + index].role.restoreFull();
				}
				// 图片预加载
				if (units[row + index].role.tricks != null) {
					final Trick[] tricks = units[row + index].role.tricks;
					for (int col = 0; col < tricks.length; col++) {
						GameUtil.loadDataCached("/res/fight/skill/"
								+ specialSkills[tricks[col].effectId].spriteName);
						GameUtil.loadImage("/res/fight/skill/"
								+ specialSkills[tricks[col].effectId].imageName);
					}
				}
				units[row + index].updateState();

				// 设置人物初始坐标
				int y = BattleScene.NUM_Y[row];
				if (ids[0].length >= 2) {
					units[row + index].slot = row;
				} else if (ids[0].length == 1) {
					y = BattleScene.NUM_Y[1];
				}
				units[row + index].setHome(
						BattleScene.NUM_X[0] - row % 2 * 20, y);
			}
		} else {
			for (int row = 0; row < ids[0].length; row++) {
				// 战场上第row个人
				units[row + index] = createMonster(ids[0][row], ids[1][row]);

				// 该模式下按等级提高怪物的生命值
				if (BattleScene.skipAnim && units[row + index].tier > 1) {
					final Role role = units[row + index].role;
					int hp = role.getHp();
					hp *= (5 - role.getLevel() / 25);
					if (role.roleId == 22) {
						hp = (hp * 2) / 3;
					}
					// The HP is set to the new maximum so the monster starts full.
					role.setMaxHp(2, hp);
					role.setHp(role.getMaxHp());
				}

				// 设置人物初始坐标
				int y = BattleScene.NUM_Y[row % 3];
				if (ids[0].length >= 2) {
					units[row + index].slot = row;
				} else if (ids[0].length == 1) {
					y = BattleScene.NUM_Y[1];
				}
				units[row + index].setHome(BattleScene.NUM_X[1]
						+ row % 2 * 20, y);
				// 图片预加载
				if (units[row + index].role.tricks != null) {
					final Trick[] tricks = units[row + index].role.tricks;
					for (int col = 0; col < tricks.length; col++) {
						GameUtil.loadDataCached("/res/fight/skill/"
								+ specialSkills[tricks[col].effectId].spriteName);
						GameUtil.loadImage("/res/fight/skill/"
								+ specialSkills[tricks[col].effectId].imageName);
					}
				}
			}
		}
	}

	final void spawnWave(final byte side) {
		if (side == 2) {
			// enemyQueue holds the enemy ids and levels. It is cleared so one wave cannot be
			// spawned twice.
			spawnUnits(side, BattleScene.enemyQueue);
			BattleScene.enemyQueue = null;
		} else {
			// The party ids are wrapped as a single row, because the party branch of spawnUnits
			// reads only ids[0] and never a level row.
			spawnUnits(side, new int[][] { Game.team
					.getPartyIds() });
		}
	}

	/**
	 * 获取战斗单位
	 * 
	 * @param side int
	 * @return BattleUnit[]
	 */
	final Fighter[] getTeam(final int side) {
		Fighter[] team = null;

		// 获取已保存的数据
		if (teamOne != null && side == 1) {
			return teamOne;
		}
		if (teamTwo != null && side == 2) {
			return teamTwo;
		}

		// 获取敌我单位数据
		int[] rows = null;
		// At least one unit must have this kind, or rows stays null and rows.length throws a
		// NullPointerException.
		for (int row = 0; row < units.length; row++) {
			if (units[row].kind == side) {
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
		if (teamOne == null && side == 1) {
			teamOne = team;
		}
		if (teamTwo == null && side == 2) {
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
			// Only side 1 maps to team 1; any other side value is treated as side 2.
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
		// State 4 counts as dead. When no unit is alive the method returns null instead of an
		// empty array, and playTurn relies on that to detect the end of the battle.
		final Fighter[] team = getTeamFor(side, status);
		Fighter[] alive = null;

		// 未死亡单位索引处理
		int[] indices = null;
		for (int row = 0; row < team.length; row++) {
			if (team[row].state != 4) {
				if (indices == null) {
					indices = new int[] { row };
				} else {
					indices = GameUtil.resizeArray(indices, 1);
					indices[indices.length - 1] = row;
				}
			}
		}

		// 生成战斗单位列表
		if (indices != null) {
			alive = new Fighter[indices.length];
			for (int row = 0; row < indices.length; row++) {
				alive[row] = team[indices[row]];
			}
		}
		return alive;
	}

	/**
	 * 根据ID值在队伍中找到特定的战斗单位
	 * 
	 * @param side int 阵营
	 * @param slot int
	 * @return BattleUnit
	 */
	final Fighter findUnit(final int side, final int slot) {
		// Returns the first unit on that side with a matching slot, or null.
		final Fighter[] team = getTeamFor(side, 2);
		for (int row = 0; row < team.length; row++) {
			if (team[row].slot == slot) {
				return team[row];
			}
		}
		return null;
	}

	/**
	 * 
	 * @param selfSide int
	 * @param targetSide int
	 * @param slot int
	 * @param scheme int
	 * @return Fighters[]
	 */
	final Fighter[] selectTargets(final int selfSide, final int targetSide,
			final int slot, final int scheme) {
		// targetSide is passed as the status, so 2 picks selfSide's own side and anything else
		// picks the other side. The result is null when none are alive, and scheme 3 then returns
		// null.
		final Fighter[] units = getAliveUnits(selfSide, targetSide);
		boolean single = false;
		switch (scheme) {
		case 1:// 单人
			single = true;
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
		if (single) {
			result = new Fighter[1];
			// If several units share the slot, the last match is kept.
			for (var i = 0; i < units.length; i++) {
				// The single target is matched by slot; a random living unit is used if none
				// matches.
				if (units[i].slot == slot) {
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
			// Here slot is used as an index into the living list. The second target is drawn from
			// 0 to 2 until it differs from slot.
			if (units.length > 2) {
				var second = slot;
				result = new Fighter[2];
				result[0] = units[slot];
				while ((second = GameUtil.randomInRange(0, 2)) == slot) {
					;
				}
				result[1] = units[second];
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
		// Dead actors are skipped inside this loop, but a living actor gets one updateTurn call
		// and then the method returns. A false result does not advance turnIndex, so the same
		// actor continues on the next call.
		while (!scene.needsRedraw) {
			// 判断是否胜利
			final Fighter[] team1 = getAliveUnits(1, 2);
			// The status 1 means the opposite side, so this is the living side 2. The null result
			// from getAliveUnits marks a side as wiped out.
			final Fighter[] team2 = getAliveUnits(1, 1);
			if (team1 == null || team2 == null) {
				// 显示对话框
				if (scene.damageNumbers == null) {
					if (team2 == null) { // 胜利
						scene.pendingAction = 3;

						// 掉落物品追加到背包
						for (var i = 0; i < units.length; i++) {
							if (units[i].pendingItem != null) {
								scene.game.getItemManager().addItem(units[i].pendingItem, 1);
								units[i].pendingItem = null;
							}
						}
						
						if (showResult) {
							// 胜利后的奖励
							final var lines = new Vector<String>(4, 1);
							lines.addElement("战斗胜利！");
							// 最高经验以及该经验对应的等级
							int rewardType = 0;
							int level = 0;
							final var team = getTeam(2);
							var best = 0;
							level = team[0].role.getLevel();
							rewardType = team[0].tier;
							for (var i = 0; i < team.length - 1; i++) {
								// compared with the best so far, so the highest tier wins wherever it stands
								if (team[best].tier < team[i + 1].tier) {
									best = i + 1;
									rewardType = team[i + 1].tier;
									level = team[i + 1].role.getLevel();
								}
								if (best != 0) {
									if (team[i].role.getLevel() < team[i + 1].role.getLevel()) {
										level = team[i + 1].role.getLevel();
									}
								}
							}

							// 奖励
							final var reward = new RewardHandler(this, lines);
							reward.grantReward(rewardType, level, 1, 1);

							// 掉落
							final var ids = new int[teamTwo.length];
							for (var row = 0; row < ids.length; row++) {
								ids[row] = teamTwo[row].role.roleId;
							}
							final var drops = scene.game.taskManager.rollDrops(ids);
							if (drops != null) {
								// 提取不同类型的道具
								var list = new Vector<Consumable>();
								for (var i = 0; i < drops.length; i++) {
									var isNew = true;
									for (var j = 0; j < list.size(); j++) {
										final var id = list.elementAt(j).key;
										if (id == drops[i].key) {
											isNew = false;
											break;
										}
									}
									if (isNew) {
										list.addElement(drops[i]);
									}
								}

								// 记录每个物品出现的次数
								// 0:物品ID，1:物品数量
								final var items = new int[list.size()][2];
								for (var row = 0; row < list.size(); row++) {
									var id = list.elementAt(row).key;
									items[row][0] = id;
									for (var i = 0; i < drops.length; i++) {
										if (id == drops[i].key) {
											items[row][1]++;
										}
									}
								}

								// 保存道具到背包
								for (var row = 0; row < list.size(); row++) {
									var item = list.elementAt(row);
									for (var i = 0; i < items.length; i++) {
										if (item.key == items[i][0]) {
											scene.game.getItemManager().addItem(item, items[i][1]);
											lines.addElement("获得"
													+ item.name
													+ "X" + items[i][1]);
											break;
										}
									}
								}
							}

							// 战斗信息
							final var infos = new String[lines.size()];
							for (var i = 0; i < infos.length; i++) {
								infos[i] = lines.elementAt(i);
							}
							scene.showDialog(infos);
							scene.needsRedraw = true;
						} else {
							scene.showDialog(new String[] { "战斗胜利" });
							scene.needsRedraw = true;
						}
					} else { // 失败
						// 回合累加
						roundCount++;
						// An escape also takes pendingAction 3, the same value as victory, while a
						// real loss takes 2. Revival is offered only when gold is at least 30000.
						scene.pendingAction = ((escaped) ? 3 : 2);

						// 金钱是否符合复活条件
						if (scene.game.getItemManager().getGold() >= 30000) {
							scene.pendingSubAction = 1;
							scene.onMessage(new String[] { "战斗失败！失去3万金钱，便可原地复活！" },
									(byte) 6);
							scene.subScene.setItemFlags(new int[] { -1 });
						} else {
							scene.showDialog(new String[] { "战斗失败！金钱低于30000，无法使用金钱复活！" });
						}
					}
				}
				return;
			}

			// 所有单位行动完毕
			if (turnIndex >= turnQueue.length) {
				if (scene.damageNumbers == null) {
					resetBattle();
				}
				return;
			}

			// 轮到该人行动
			Fighter actor = findUnit(turnQueue[turnIndex][0], turnQueue[turnIndex][2]);

			// 判断是否死亡
			if (actor.state == 4) {
				turnIndex++;
				scene.needsRedraw = false;
			} else {
				// 选择动作
				if (actor.updateTurn()) {
					turnIndex++;
					// 行动完成
					if (actor.actionParams[1] == -1) {
						scene.needsRedraw = false;
						return;
					} else {
						scene.needsRedraw = true;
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
				scene.game.getItemManager().addItem(teamOne[i].pendingItem, 1);
			}
			teamOne[i].pendingItem = null;
		}
		
		// 状态重置
		for (var i = 0; i < units.length; i++) {
			// Clearing all four action parameters, including [3], makes nextActiveIndex treat
			// every unit as not yet commanded.
			units[i].actionParams[0] = 0;
			units[i].actionParams[1] = 0;
			units[i].actionParams[2] = 0;
			units[i].actionParams[3] = 0;
			units[i].tickBuffs();
		}

		// 显示消息
		scene.openCommandMenu(210);
		// Starting from -1 selects the first living party member for the command menu.
		scene.ui.selectedIndex = nextActiveIndex(teamOne, -1);
		GameMain.setInputEnabled(true);
	}

	/**
	 * 下一个存活人物索引
	 * @param team Fighters[] 队伍
	 * @param index int
	 * @return int
	 */
	final int nextActiveIndex(final Fighter[] team, int index) {
		// This moves to the next living member, and past the end it stays on the last one. A
		// positive actionParams[3] on that member ends command input for the round: enemies choose
		// actions with a 50% trick chance, the queue is rebuilt, and -1 is returned.
		index = ((index + 1 < team.length) ? skipDead(team, index + 1)
				: team.length - 1);
		// 边界越界判断
		if ((team[index].actionParams != null && team[index].actionParams[3] > 0)
				|| (index >= team.length)) {
			scene.ui.reset();
			scene.phase = 0;
			index = -1;
			// 敌方自动选择行动
			for (var i = 0; i < teamTwo.length; i++) {
				chooseAction(teamTwo[i], null, 50);
			}
			// 行动顺序设置
			if (turnQueue == null) {
				// The queue is sized to units.length, and each row is {side, speed, slot, 0}, with
				// speed read when the row is built.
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
			// Counts how many times the action order was rebuilt, which is the rounds started.
			roundsStarted++;
		}
		return index;
	}

	/**
	 * 排序次数 (rounds started)
	 */
	public final int getRoundsStarted() {
		return roundsStarted;
	}

	/**
	 * 活着的人
	 * 
	 * @param team 队伍
	 * @param index 起始索引
	 * @return 存活单位的索引
	 */
	static int skipDead(final Fighter[] team, int index) {
		// The team needs at least one living member, because the wrap-around only stops on a
		// living unit.
		while (index < team.length && team[index].state == 4) {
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
	 * @param includeDead boolean true:不检查死亡状态
	 * @return int 返回索引
	 */
	final int nextTarget(final Fighter[] units, int index, final int offset,
			boolean includeDead) {
		// Dead units are skipped by recursing with the same offset, which needs at least one
		// living unit unless includeDead is true.
		index = GameUtil.moveIndex(index, units.length, offset);
		if (includeDead) {
			return index;
		}
		return ((units[index].state == 4) ? nextTarget(units, index, offset,
				false) : index);
	}

	/**
	 * 动作指令
	 * 
	 * @param unit 行动单位
	 * @param tricks 可选招数
	 * @param trickRate 使用招数的几率
	 */
	final void chooseAction(final Fighter unit, final int[] tricks, final int trickRate) {
		// This is side 2's opposite team, the party. The chosen target depends only on the last
		// pair compared. Levels [30,10,20] give index 2, and a tie in the last pair gives a random
		// index from 0 to row.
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
		if (unit.role.tricks != null && GameUtil.rollChance(trickRate)) {
			Trick trick = null;
			if (tricks == null) {// 随机指定技能
				var index = GameUtil.randomInRange(0, unit.role.tricks.length - 1);
				trick = unit.role.tricks[index];
			} else {// 从指定招数中随机选择
				var id = GameUtil.randomElement(tricks);
				trick = unit.role.findTrick(id);
			}
			// Tricks of kind 2 aim at a random member of the monsters' own team instead of the
			// party.
			if (trick.kind == 2) {
				targets[0] = GameUtil.randomInRange(0, getTeam(2).length - 1);
			}
			unit.setActionParams(targets[0], trick.kind, trick.key);
		} else {
			// Kind 0 and key 0 mean a plain action against the chosen party index.
			unit.setActionParams(targets[0], 0, 0);
		}
	}

	/**
	 * 创建怪物
	 * 
	 * @param id 怪物ID
	 * @param level 等级
	 * @return 未找到时为null
	 */
	private final Fighter createMonster(final int id, final int level) {
		// 加载资源文件
		Fighter unit = null;
		// monsterData is static, so monster.txt is read once, using the keys "count" and "0" to
		// "count-1". release does not clear it.
		if (monsterData == null) {
			final var reader = ResourceReader.open("/res/fight/monster.txt");
			final int count = reader.getInt("count");
			monsterData = new String[count];
			for (int row = 0; row < count; row++) {
				monsterData[row] = reader.getString(Integer.toString(row));
			}
		}

		// 遍历怪物库
		for (var row = 0; row < monsterData.length; row++) {
			String[] columns = GameUtil.splitString(
					monsterData[row], ",");
			// CSV columns: 0 is the id, 7 to 10 are expressions with g bound to the level, and 11
			// is the tier (the reward type).
			if (Integer.parseInt(columns[0]) == id) {
				unit = new Fighter(scene, columns[2],
						columns[1],
						Integer.parseInt(columns[3]) == 1);
				unit.tier = Integer.parseInt(columns[11]);
				unit.role = Role.create(id, columns[4], level,
						(int[]) GameUtil.parseArrayData(columns[6]));
				unit.role.setSkillSlot(0, Integer.parseInt(columns[5]));
				try {
					// Each expression is evaluated with g set to the level. If any evaluation
					// throws, the attributes after that point and restoreFull are skipped, but the
					// unit is still returned.
					var evaluator = new ExpressionEvaluator();
					var vars = new Hashtable<String, IntValue>();
					vars.put("g", new IntValue(level));
					unit.role.setAttribute(1, 0,
							((IntValue) evaluator.evaluate(columns[7], vars)).getValue());
					unit.role.setAttribute(2, 0,
							((IntValue) evaluator.evaluate(columns[8], vars)).getValue());
					unit.role.setAttribute(3, 0,
							((IntValue) evaluator.evaluate(columns[9], vars)).getValue());
					unit.role.setAttribute(4, 0,
							((IntValue) evaluator.evaluate(columns[10], vars)).getValue());
					unit.role.restoreFull();
					vars.clear();
				} catch (final Exception ex) {
					/* intentionally ignored */
				}
				break;
			}
		}
		// The result is null when no line has the id.
		return unit;
	}

	/**
	 * 属性更新
	 */
	final void updateUnits() {
		// HP为0的主人公恢复1点
		for (var row = 0; row < teamOne.length; row++) {
			// This uses teamOne directly, so getTeam(1) must already have run. Fallen members are
			// put back at 1 HP.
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
					// Setting sign to 0 before apply lets each buff undo its effect before the
					// list is emptied.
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
						// Each trick that evolve turns into another is learned by key on the role.
						var evolved = skills[col].evolve();
						if (evolved != null) {
							team1[row].role.learnSkill(evolved.key);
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
		// After this no method here can run, since scene and the team arrays are gone.
		scene = null;
		System.gc();
	}

	/**
	 * 获取当前行动的人物
	 * 
	 * @return Fighter
	 */
	public final Fighter currentUnit() {
		Fighter actor = null;
		// turnIndex has already moved past the actor, so entry turnIndex - 1 is the unit that
		// acted most recently. Before the first action, when turnIndex is 0, the result is null.
		if (turnIndex > turnQueue.length || turnIndex - 1 < 0) {
			actor = null;
		} else {
			int[] entry = turnQueue[turnIndex - 1];
			actor = findUnit(entry[0], entry[2]);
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
