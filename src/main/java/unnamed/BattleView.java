package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 玩家战斗画面
 */
public final class BattleView implements Drawable {
	private FrameSprite s;
	private int[][] steps;// 动画步骤序列
	private int stepIdx, stepCount;// 动画索引: stepIdx - 当前步骤索引， stepCount - 步骤总数
	private StepListener listener;

	private int[][] waypoints; // 主角行动路线位置点
	private int dx, dy;
	private int efxSceneIdx, efxSceneCount;
	private Vector disEntries;
	private int disEntryIdx;
	private TriggerEntry currentScene;
	private int passCount = 0;
	private Motion motion;
	private boolean directionUp;
	private boolean isPlay;
	private boolean isWaypoint;

	public BattleView(FrameSprite player) {
		s = player;
	}

	/**
	 * 为游戏主角指定动作的事件监听者
	 * 
	 * @param listener
	 *            游戏主角动作事件监听者
	 */
	public final void setListener(StepListener listener) {
		this.listener = listener;
	}

	/**
	 * 添加游戏主角行动路线位置点
	 * 
	 * @param x
	 *            主角横坐标
	 * @param y
	 *            主角纵坐标
	 */
	public final void addWaypoint(int x, int y) {
		if (waypoints == null) {
			waypoints = new int[1][];
			waypoints[0] = new int[] { x, y };
			return;
		}
		waypoints = GameUtil.expandRows(waypoints, 1);
		waypoints[waypoints.length - 1] = new int[] { x, y };
	}

	/**
	 * 追加动画步骤
	 * 
	 * @param seq
	 *            动画序列索引
	 * @param action
	 *            动画动作
	 * @param loop
	 *            未使用，步骤的第三项固定为0
	 */
	public final void addStep(int seq, int action, int loop) {
		if (steps == null)
			steps = new int[][] { { seq, action, 0 } };
		else {
			steps = GameUtil.expandRows(steps, 1);
			// Appended steps always get 0 in column 2, so they play forward.
			steps[steps.length - 1] = new int[] { seq, action, 0 };
		}
		stepCount++;
		applyStep();
	}

	/**
	 * 设定当前动画的播放场景
	 * 
	 * @param scenes
	 *            动画播放剧情场景
	 */
	public final void setSteps(int[][] scenes) {
		stepCount = scenes.length;
		steps = new int[stepCount][];
		for (int i = 0; i < stepCount; i++) {
			int[] step = new int[scenes[i].length];
			for (int j = 0; j < step.length; j++)
				step[j] = scenes[i][j];
			steps[i] = step;
		}
		applyStep();
	}

	/**
	 * 步进至下一动画
	 */
	public final void advanceStep() {
		stepIdx++;
		// Past the last step the index wraps to the first, so it always names a step.
		if (stepIdx >= stepCount) {
			stepIdx = 0;
		}
		applyStep();
	}

	/**
	 * 动画播放
	 */
	private final void applyStep() {
		if (stepIdx >= steps.length) {
			return;
		}
		s.setSequence(steps[stepIdx][0]);
		// A reverse step starts on the last frame so that stepBackward runs from the end.
		if (steps[stepIdx][2] == 1) {
			s.setFrame(s.getFrameCount() - 1);
		}
	}

	/**
	 * 设置主角额外移动
	 */
	private void startExMove(int exMoveDx, int exMoveDy, int exMoveTimes) {
		dx = exMoveDx;
		dy = exMoveDy;
		efxSceneIdx = exMoveTimes;
		efxSceneCount = 0;
		isWaypoint = exMoveTimes > 0;
	}

	/**
	 * 使当前剧情场景中相应的剧情项播放的方法
	 */
	public final void render(Graphics g) {
		if (!running) {
			return;
		}
		// The entry's commands run only while its trigger index equals the current step. passCount
		// keeps one bit per command that has passed, across calls, and is reset only when the entry
		// finishes.
		if (currentScene != null
				&& currentScene.triggerIdx == stepIdx) {
			String[] effectCommands = GameUtil.splitString(currentScene.actDesc,
					"&");
			for (int i = 0; i < effectCommands.length; i++) {
				if (effectCommands[i].startsWith("x")) {
					String param = effectCommands[i].substring(1);
					if (checkCondition(param, s.x)) {
						passCount |= 1 << i;
					}
				} else if (effectCommands[i].startsWith("y")) {
					String param = effectCommands[i].substring(1);
					if (checkCondition(param, s.getHeight2())) {
						passCount |= 1 << i;
					}
				} else if (effectCommands[i].startsWith("f")) {
					String param = effectCommands[i].substring(1);
					if (checkCondition(param, s.getFrame())) {
						passCount |= 1 << i;
					}
				} else if (effectCommands[i].startsWith("move")) {
					// The "=dx,dy" form of checkCondition moves the sprite as a side effect.
					// directionUp makes this command count only once per entry.
					String param = effectCommands[i].substring("move".length());
					if (checkCondition(param, 0)
							&& !directionUp) {
						directionUp = true;
						passCount |= 1 << i;
					}
				} else if (effectCommands[i].startsWith("exmove")) {
					// Counts the calls after addEntry armed the extra move. Once the count passes
					// the frame count given there, the move stops and the command passes.
					efxSceneCount++;
					if (efxSceneCount > efxSceneIdx) {
						startExMove(0, 0, 0);
						passCount |= 1 << i;
					}
				} else if (!directionUp
						&& effectCommands[i].startsWith("mto")) {
					// Skips "mto" and one separator character, so "mto 100,50" gives "100,50".
					String param = effectCommands[i].substring(
							"mto".length() + 1, effectCommands[i].length());
					String[] dest = GameUtil.splitString(param, ",");
					// The Motion is built by the entry's first mto call and is reused until the entry
					// finishes; the next entry's mto builds its own.
					if (motion == null) {
						motion = new Motion();
						motion.setEnd(GameUtil.parseIntOrZero(dest[0]), GameUtil
								.parseIntOrZero(dest[1]));
						motion.setStart(s.x, s.getHeight2());
						motion.setSpeed(20, 20);
						motion.computeStep(motion.findAngleIndex());
					}
					// Only the x axis decides arrival. A bias of -5 means the sprite moves left
					// and -5 passes at or below the target x. A bias of 5 passes at or above it.
					switch (motion.bias) {
					case -5:
						if (s.x <= GameUtil.parseIntOrZero(dest[0])) {
							passCount |= 1 << i;
							directionUp = true;
						}
						break;
					case 5:
						if (s.x >= GameUtil.parseIntOrZero(dest[0])) {
							passCount |= 1 << i;
							directionUp = true;
						}
					}
					s.translate(motion.getStepX(), motion.getStepY());
				} else if (effectCommands[i].startsWith("act")) {
					if (s.getFrameWidth(0) > 0) {
						passCount |= 1 << i;
					}
				}
			}
			// When every command has passed, the listener is told and the next entry becomes
			// current. triggerIdx is set to -1 so the finished entry can never match a step again.
			if (passCount == (1 << effectCommands.length) - 1) {
				disEntryIdx++;
				listener.onEvent(currentScene.entryId); // 触发的
				// 内容
				currentScene.triggerIdx = -1;
				currentScene = null;
				if (disEntryIdx < disEntries.size()) {
					currentScene = ((TriggerEntry) disEntries.elementAt(disEntryIdx));
				}
				directionUp = false;
				motion = null;
				passCount = 0;
				System.gc();
			}
		}
		// Column 2 sets the direction: 0 plays forward, 1 plays backward. Column 1 sets what
		// happens at the end frame. Action 1 holds there. Action 2 moves to the next step, and on
		// the last step it stops running. Any other value keeps stepping.
		switch (steps[stepIdx][2]) {
		case 0:
			switch (steps[stepIdx][1]) {
			case 1:
				// Case 1 falls through to case 2 and then to default until the end frame is
				// reached.
				if (s.getFrame() >= s.getFrameCount() - 1) {
					break;
				}
			case 2:
				if (s.getFrame() >= s.getFrameCount() - 1) {
					if (stepIdx >= stepCount - 1) {
						isPlay = true;
						running = false;
						break;
					}
					advanceStep();
					break;
				}
			default:
				s.stepForward();
			}
			break;
		case 1:
			switch (steps[stepIdx][1]) {
			case 1:
				if (s.getFrame() <= 0) {
					if (stepIdx >= stepCount - 1) {
						s.setSequence(0);
						running = false;
					}
					break;
				}
			case 2:
				if (s.getFrame() <= 0) {
					if (stepIdx >= stepCount - 1) {
						isPlay = true;
						s.setSequence(0);
						running = false;
						break;
					}
					advanceStep();
					break;
				}
			default:
				s.stepBackward();
			}
			break;
		}
		// 游戏主角多航点行为
		if (waypoints != null) {
			for (int i = 0; i < waypoints.length; i++) {
				s.setPosition(waypoints[i][0], waypoints[i][1]);
				s.render(g);
			}
		} else {
			s.render(g);
			if (isWaypoint) {
				s.translate(dx, dy);
				s.nextFrame();
			}
		}
	}

	/**
	 * 添加剧情内容
	 */
	public final void addEntry(String str, int trigger, int entryId) {
		TriggerEntry entry;
		entry = new TriggerEntry();
		entry.actDesc = str;
		if (str.startsWith("exmove")) {
			String sprite = str;
			int frameCount = s.getFrameCount();
			String[] exMoveParamsTemp = GameUtil.splitString(sprite.substring("exmove"
					.length()
					+ " ".length()), ",");
			int posX = Integer.parseInt(exMoveParamsTemp[0]);
			int posY = Integer.parseInt(exMoveParamsTemp[1]);
			// Per-frame delta is (target - current) / frameCount, using integer division. For
			// example, 100 px over 8 frames gives 12 per frame, 96 in total. The frame count must
			// be nonzero.
			startExMove((posX - s.x) / frameCount, (posY - s.getHeight2())
					/ frameCount, frameCount);
		}
		entry.triggerIdx = trigger;
		entry.entryId = entryId;
		// The first entry added becomes current at once.
		if (disEntries == null) {
			disEntries = new Vector();
			currentScene = entry;
			disEntryIdx = 0;
		}
		disEntries.addElement(entry);
		// Picks up a new entry after all earlier ones have finished.
		if (currentScene == null
				&& disEntries.size() > disEntryIdx) {
			currentScene = ((TriggerEntry) disEntries.elementAt(disEntryIdx));
		}
	}

	/**
	 * 判断数值是否满足条件表达式
	 * 
	 * @param expr
	 *            条件表达式
	 * @param triggerValue
	 *            要判断的数值
	 */
	private boolean checkCondition(String expr, int triggerValue) {
		// The supported forms are ">n", ">=n", "<>n", "<=n", "<n", "==n", "==fLast" and
		// "==fFrist". A single "=dx,dy" translates the sprite and always returns true.
		if (expr.startsWith(">")) {
			if (expr.startsWith("=", ">".length())) {
				if (triggerValue >= GameUtil.parseIntOrZero(expr.substring(">"
						.length()
						+ "=".length()))) {
					return true;
				}
			} else if (triggerValue > GameUtil.parseIntOrZero(expr.substring(">"
					.length()))) {
				return true;
			}
		} else if (expr.startsWith("<")) {
			if (expr.startsWith(">", "<".length())) {
				if (triggerValue != GameUtil.parseIntOrZero(expr.substring("<"
						.length()
						+ ">".length()))) {
					return true;
				}
			} else if (expr.startsWith("=", "<".length())) {
				if (triggerValue <= GameUtil.parseIntOrZero(expr.substring("<"
						.length()
						+ "=".length()))) {
					return true;
				}
			} else if (triggerValue < GameUtil.parseIntOrZero(expr.substring("<"
					.length()))) {
				return true;
			}
		} else if (expr.startsWith("=")) {
			if (!expr.startsWith("=", "=".length())) {
				String moveParamsTemp[] = GameUtil.splitString(expr
						.substring("=".length()), ",");
				s.translate(GameUtil.parseIntOrZero(moveParamsTemp[0]),
						GameUtil.parseIntOrZero(moveParamsTemp[1]));
				return true;
			} else if (expr.substring("=".length() + "=".length()).equals("fLast")) {
				if (triggerValue >= s.getFrameCount() - 1) {
					return true;
				}
			} else if (expr.substring("=".length() + "=".length())
					.equals("fFrist")) {
				if (triggerValue == 0) {
					return true;
				}
			} else if (triggerValue == GameUtil.parseIntOrZero(expr
					.substring("=".length() + "=".length()))) {
				return true;
			}
		}
		return false;
	}

	public final void setPosition(int x, int y) {
		s.setPosition(x, y);
	}

	public boolean running = true;

	public final int getWidth() {
		return s.getWidth();
	}

	public final int getDepth() {
		return -1;
	}

	public final boolean isVisible() {
		return isPlay;
	}

	public final void restart(boolean b) {
		s.setVisible(true);
		running = true;
	}

	public final FrameSprite getPlayer() {
		return s;
	}
}
