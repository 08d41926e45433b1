/*
 * Map exit point that sends the hero to another map on contact, or for state 1 on key 19 while
 * touching. loadPoints builds the points from a per-map data file. The first construction also
 * loads a shared table of entry rules keyed by source and target map, and the matching rule can
 * set required missions and film ids. canEnter checks these and shows a message when entry is
 * blocked, after which the hero is pushed back 8 pixels. Otherwise teleportPlayer writes the
 * arrival position, facing and map to MapScreen before the map exits.
 */
package unnamed;

import com.GameMain;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 地图切换点：主角碰到或按键后进入另一地图
 */
public final class SwitchPoint extends FrameSprite implements Actor {

	/**
	 * Shared by all instances; each row holds the source map, the target map, then the rule
	 * strings.
	 */
	private static String[][] pointConfigs = null;
	/**
	 * The index of the key a rule contains decides its meaning in the constructor; only getMission
	 * and film set anything.
	 */
	private static final String[] conditionKeys = { "completeMission", "getMission", "film", "goods", "equipment", "tao", "usefabao", "grade", "maintask",
			"trick" };
	private MapScreen game;
	/** 0、3 碰撞时切换 1 按键切换 3 不绘制 */
	private int state;
	/**
	 * Counts calls in state 0 so the animation advances on every third call.
	 */
	private int idleTicks = 0;
	private int sceneId; // 要去到的地图
	private int facing; // 进入的方向
	private int posX;
	private int posY;
	/**
	 * Missions that must all be completed before entry; null skips the mission check.
	 */
	private int[] requiredMissions;
	/**
	 * Film ids compared with the hero image's id range; null skips the story check.
	 */
	private int[] requiredFilms;
	private String blockMessage;

	@Override
	public int getDepth() {
		return state;
	}

	@Override
	public void render(Graphics g) {
		if (state == 3) {
			return;
		}

		super.render(g);
	}

	public void nextFrame() {
		if (state == 3) {
			return;
		}
		if (state == 0) {
			if (++idleTicks > 2) {
				idleTicks = 0;
			} else {
				return;
			}
		}
		super.nextFrame();
	}

	/**
	 * 
	 * @param game
	 * @param Image
	 *            使用图片资源
	 * @param x
	 * @param y
	 * @param sceneId 要去到的地图
	 * @param playerX
	 * @param playerY
	 * @param facing  到达时主角的方向
	 * @param type 未使用
	 */
	private SwitchPoint(MapScreen game, Image image, int x, int y, int sceneId, int playerX, int playerY, int facing, byte type) {
		
		super(image, 17, 36);
		this.game = game;
		this.sceneId = sceneId;
		this.posX = playerX;
		this.posY = playerY;
		this.facing = facing;
		setPosition(x, y);
		setVisible(true);
		
		// If state.txt cannot be opened, the constructor returns early and leaves the table null,
		// so the next construction tries to load it again.
		if (pointConfigs == null) {
			ResourceReader mapReader;
			if ((mapReader = ResourceReader.open("/res/data/switchPoint/state.txt")) == null) { // 加载切换点的进入限制
				return;
			}

			int rows;
			pointConfigs = new String[rows = mapReader.getInt("count")][];

			for (int idx = 0; idx < rows; ++idx) { // 读取多行
				String key = "mapState" + idx;

				// data[0] is the source map, data[1] the target map and data[2] the number of rule
				// strings, which are read from keys "m" plus row plus rule, for example m30 for
				// row 3, rule 0.
				int[] data = mapReader.getIntArray(key);
				int ruleCount = data[2];
				pointConfigs[idx] = new String[2 + ruleCount];

				pointConfigs[idx][0] = Integer.toString(data[0]);
				pointConfigs[idx][1] = Integer.toString(data[1]);

				for (int j = 0; j < ruleCount; ++j) {
					key = "m" + idx + j;
					pointConfigs[idx][j + 2] = mapReader.getString(key);
				}
			}
		}

		String[] matched = null;
		int m;
		// The first row whose source is the current map and whose target is this point's scene
		// wins.
		for (m = 0; m < pointConfigs.length; m++) {
			if (Integer.parseInt(pointConfigs[m][0]) == MapScreen.curMap &&
					Integer.parseInt(pointConfigs[m][1]) == sceneId) {
				matched = pointConfigs[m];
				break;
			}
		}

		// With no matching row, both requirement arrays stay null, so canEnter always allows
		// entry.
		if (matched == null) {
			System.out.println("找不对应该的限制！");
			return;
		}

		// 查询满足条件的限制
		for (m = 2; m < matched.length; m++) { // 前两项是地图编号
			String cond = matched[m];
			for (int t = 0; t < conditionKeys.length; t++) {
				// The first key found decides the rule; the key and one following character are
				// cut off, and the rest is read as a comma-separated int list.
				if (cond.indexOf(conditionKeys[t]) != -1) { // 找到对应该的key
					cond = cond.substring(conditionKeys[t].length() + 1, cond.length());
					switch (t) {
					case 0:
						break;
					case 1:
						requiredMissions = GameUtil.parseIntArray(cond, ",");
						break;
					case 2:
						requiredFilms = GameUtil.parseIntArray(cond, ",");
						break;
					default:
						break;
					}
					break;
				}
			}
		}
	}

	private SwitchPoint(MapScreen game, Image image, int x, int y, int sceneId, int playerX, int playerY, int facing) {
		this(game, image, x, y, sceneId, playerX, playerY, facing, (byte) 0);
	}

	/**
	 * 带状态的切换点
	 */
	private SwitchPoint(MapScreen game, Image image, int x, int y, int sceneId, int playerX, int playerY, int facing, int dp, int state) {
		// state is set after the shared setup; the other constructors leave it at 0.
		this(game, image, x, y, sceneId, playerX, playerY, facing);
		this.state = state;
	}

	public void reset() {
	}

	public boolean handleTrigger(int keyState, Character hero) {
		// Returns true whenever a state 1 point touches the hero on key 19, whether entry succeeds
		// or not.
		if (keyState == 19 && state == 1 && hero.collidesWith(this)) {
			if (canEnter()) {
				GameMain.setEnabled(false);
				teleportPlayer();
				game.exitGame();
			} else {
				stepPlayer(hero);
			}
			return true;
		}
		return false;
	}

	public boolean checkTrigger(Character primaryHero) {

		// While the tip flag is set on maps 20 to 26, standing with x between 240 and 253, 128 and
		// 144, or 384 and 399, and y strictly between 80 and 192, sends the hero to map 31 at
		// (112, 200) with state 1. This check comes before the contact check for this point.
		if (MapScreen.fairylandTipShown && MapScreen.curMap >= 20 && MapScreen.curMap <= 26 && ((primaryHero.x < 253 && primaryHero.x > 240 && primaryHero.getY() < 192 && primaryHero.getY() > 80) || (primaryHero.x < 144 && primaryHero.x > 128 && primaryHero.getY() < 192 && primaryHero.getY() > 80) || (primaryHero.x < 399 && primaryHero.x > 384 && primaryHero.getY() < 192 && primaryHero.getY() > 80))) {

			GameMain.setEnabled(false);

			MapScreen.fairylandTipPending = false;

			MapScreen.recordX = 112;
			MapScreen.recordY = 200;
			MapScreen.recordState = 1;

			MapScreen.curMap = 31;
			this.game.exitGame(); // exitMap
		} else {
			if (primaryHero.collidesWith(this)) { // 有效碰撞点
				// Only states 0 and 3 act on contact; state 1 waits for the key in handleTrigger.
				switch (this.state) {
				case 0:
				case 3: {
					if (canEnter()) {
						GameMain.setEnabled(false); // 进入其他地图
						teleportPlayer();
						game.exitGame(); // exitMap
					} else { // 走一个格子
						stepPlayer(primaryHero);
					}
					break;
				}
				}
			}
		}

		// The animation advances on every call, and the result is always false.
		nextFrame();

		return false;
	}

	/**
	 * 检查剧情进度是否允许进入
	 * 
	 * @return 允许true,不允许false
	 */

	private boolean storyAllowsEntry() {
		if (requiredFilms == null || FightHero.heroImage == null) {
			return true;
		}

		// With one film id, entry is refused only when the hero image's maxId equals that id.
		if (requiredFilms.length == 1) {
			if (FightHero.heroImage.maxId == requiredFilms[0]) {
				return false;
			}
			return true;
		}

		for (int a = 0; a < requiredFilms.length; a++) {
			// With two or more ids, entry is allowed when minId..maxId overlaps
			// requiredFilms[0]..requiredFilms[1]; for example, films {10, 20} and ids 15..30
			// overlap. An empty array skips the loop and refuses entry.
			if (FightHero.heroImage.minId <= requiredFilms[1] && FightHero.heroImage.maxId >= requiredFilms[0]) {
				return true;
			}
		}

		return false;
	}

	private void teleportPlayer() {
		// The hero arrives offset from the stored position by 16 right and 48 down; the facing is
		// stored in recordState.
		MapScreen.recordX = posX + 16;
		MapScreen.recordY = posY + 48;

		MapScreen.recordState = facing;
		MapScreen.curMap = sceneId;
	}

	private boolean canEnter() {

		boolean allDone = true;
		if (requiredMissions != null) { // 需要查看任务情况
			// Missions are checked in order, and the first unfinished one stops the loop and
			// supplies the message.
			for (int i = 0; i < requiredMissions.length; i++) {
				if (!game.gameApp.taskManager.isCompleted(requiredMissions[i])) {
					allDone = false;
					blockMessage = "未完成任务：#" + game.gameApp.taskManager.getTask(requiredMissions[i]).name + "$";
					break;
				}
			}
		}

		// A failed mission check shows its message and returns before the story check, so each
		// attempt shows at most one message.
		if (!allDone) {
			game.showText(new String[] { blockMessage + "，不能进入" });
			return false;
		}

		if (!storyAllowsEntry()) {
			game.showText(new String[] { "暂时不能进入!可能有剧情未完成!" });
			return false;
		}
		return true;
	}

	public static SwitchPoint[] loadPoints(MapScreen game, Image src, int mapId) {
		try {
			ResourceReader reader;
			int count;
			// Any exception while reading, such as a missing file or a row with fewer than six
			// values, makes the whole load return null.
			SwitchPoint[] points = new SwitchPoint[count = (reader = ResourceReader.open("/res/data/switchPoint/" + mapId + ".txt")).getInt("count")];
			for (int i = 0; i < count; i++) {
				int[] vs = reader.getIntArray(i + "");
				SwitchPoint point;
				// Row length picks the constructor. 7 values use the first six with state 0. 8
				// values add vs[6] and vs[7], with vs[7] as state, and a different setOverride.
				// Any other length uses the first six with state 0.
				switch (vs.length) {
				case 7:
					point = new SwitchPoint(game, src, vs[0], vs[1], vs[2], vs[3], vs[4], vs[5]);
					point.setOverride(0, 12, 17, 24);
					break;
				case 8:
					point = new SwitchPoint(game, src, vs[0], vs[1], vs[2], vs[3], vs[4], vs[5], vs[6], vs[7]);
					point.setOverride(0, 0, 17, 36);
					break;
				default:
					point = new SwitchPoint(game, src, vs[0], vs[1], vs[2], vs[3], vs[4], vs[5], (byte) 0);
					point.setOverride(0, 12, 17, 24);
					break;
				}
				points[i] = point;
			}

			reader.clear();
			return points;

		} catch (Exception e) {

		}
		return null;
	}

	/**
	 * 
	 * @param hero 当场景不满足条件的时候 向其他地方暂行一步
	 */
	private static void stepPlayer(Character hero) { // 处于要进入地图的边界
		// Moves the hero 8 pixels according to hero.state: 0 moves y by -8, 1 moves y by +8, 2
		// moves x by +8 and 3 moves x by -8. Each of these sets direction 4, and other states
		// leave the hero unchanged.
		switch (hero.state) {
		case 0:
			hero.translate(0, -8);
			hero.setDirection((byte)4);
			break;
		case 1:
			hero.translate(0, 8);
			hero.setDirection((byte)4);
			break;
		case 2:
			hero.translate(8, 0);
			hero.setDirection((byte)4);
			break;
		case 3:
			hero.translate(-8, 0);
			hero.setDirection((byte)4);
			break;
		default:
		}

	}

	@Override
	public byte getType() {
		return 1;
	}

	@Override
	public int getLevel() {
		return 1;
	}

	@Override
	public boolean isShown() {
		return visible;
	}

	@Override
	public void updateBounds(Camera sprite) {
		if (!visible) {
			return;
		}
	}

	@Override
	public FrameSprite getSprite() {
		return this;
	}
}
