package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Plays one battle sprite through a list of steps (sequence, end action, direction) and runs its
 * trigger entries, telling the listener the id of each entry that finishes.
 */
public final class BattleView implements Drawable {
	private FrameSprite sprite;
	private int[][] steps;// 动画步骤序列
	private int stepIdx, stepCount;// 动画索引: stepIdx - 当前步骤索引， stepCount - 步骤总数
	private StepListener listener;

	private int[][] waypoints; // 主角行动路线位置点
	private int dx, dy;
	private int exMoveFrames, exMoveCount;
	private Vector entries;
	private int entryIndex;
	private TriggerEntry currentEntry;
	private int passedMask = 0;
	private Motion motion;
	private boolean moveDone;
	private boolean finished;
	private boolean exMoving;

	public BattleView(FrameSprite sprite) {
		this.sprite = sprite;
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
	 * @param rows
	 *            动画播放剧情场景
	 */
	public final void setSteps(int[][] rows) {
		stepCount = rows.length;
		steps = new int[stepCount][];
		for (int i = 0; i < stepCount; i++) {
			int[] step = new int[rows[i].length];
			for (int j = 0; j < step.length; j++)
				step[j] = rows[i][j];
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
		sprite.setSequence(steps[stepIdx][0]);
		// A reverse step starts on the last frame so that stepBackward runs from the end.
		if (steps[stepIdx][2] == 1) {
			sprite.setFrame(sprite.getFrameCount() - 1);
		}
	}

	/**
	 * 设置主角额外移动
	 */
	private void startExMove(int exMoveDx, int exMoveDy, int exMoveTimes) {
		dx = exMoveDx;
		dy = exMoveDy;
		exMoveFrames = exMoveTimes;
		exMoveCount = 0;
		exMoving = exMoveTimes > 0;
	}

	/**
	 * 使当前剧情场景中相应的剧情项播放的方法
	 */
	public final void render(Graphics g) {
		if (!running) {
			return;
		}
		// The entry's commands run only while its step equals the current step. passedMask
		// keeps one bit per command that has passed, across calls, and is reset only when the entry
		// finishes.
		if (currentEntry != null
				&& currentEntry.step == stepIdx) {
			String[] commands = GameUtil.splitString(currentEntry.commands,
					"&");
			for (int i = 0; i < commands.length; i++) {
				if (commands[i].startsWith("x")) {
					String param = commands[i].substring(1);
					if (checkCondition(param, sprite.x)) {
						passedMask |= 1 << i;
					}
				} else if (commands[i].startsWith("y")) {
					String param = commands[i].substring(1);
					if (checkCondition(param, sprite.getY())) {
						passedMask |= 1 << i;
					}
				} else if (commands[i].startsWith("f")) {
					String param = commands[i].substring(1);
					if (checkCondition(param, sprite.getFrame())) {
						passedMask |= 1 << i;
					}
				} else if (commands[i].startsWith("move")) {
					// The "=dx,dy" form of checkCondition moves the sprite as a side effect.
					// moveDone makes this command count only once per entry.
					String param = commands[i].substring("move".length());
					if (checkCondition(param, 0)
							&& !moveDone) {
						moveDone = true;
						passedMask |= 1 << i;
					}
				} else if (commands[i].startsWith("exmove")) {
					// Counts the calls after addEntry armed the extra move. Once the count passes
					// the frame count given there, the move stops and the command passes.
					exMoveCount++;
					if (exMoveCount > exMoveFrames) {
						startExMove(0, 0, 0);
						passedMask |= 1 << i;
					}
				} else if (!moveDone
						&& commands[i].startsWith("mto")) {
					// Skips "mto" and one separator character, so "mto 100,50" gives "100,50".
					String param = commands[i].substring(
							"mto".length() + 1, commands[i].length());
					String[] dest = GameUtil.splitString(param, ",");
					// The Motion is built by the entry's first mto call and is reused until the entry
					// finishes; the next entry's mto builds its own.
					if (motion == null) {
						motion = new Motion();
						motion.setEnd(GameUtil.parseIntOrZero(dest[0]), GameUtil
								.parseIntOrZero(dest[1]));
						motion.setStart(sprite.x, sprite.getY());
						motion.setSpeed(20, 20);
						motion.computeStep(motion.findAngleIndex());
					}
					// Only the x axis decides arrival. A bias of -5 means the sprite moves left
					// and -5 passes at or below the target x. A bias of 5 passes at or above it.
					switch (motion.bias) {
					case -5:
						if (sprite.x <= GameUtil.parseIntOrZero(dest[0])) {
							passedMask |= 1 << i;
							moveDone = true;
						}
						break;
					case 5:
						if (sprite.x >= GameUtil.parseIntOrZero(dest[0])) {
							passedMask |= 1 << i;
							moveDone = true;
						}
					}
					sprite.translate(motion.getStepX(), motion.getStepY());
				} else if (commands[i].startsWith("act")) {
					if (sprite.getFrameWidth(0) > 0) {
						passedMask |= 1 << i;
					}
				}
			}
			// When every command has passed, the listener is told and the next entry becomes
			// current. Its step is set to -1 so the finished entry can never match a step again.
			if (passedMask == (1 << commands.length) - 1) {
				entryIndex++;
				listener.onEvent(currentEntry.id); // 触发的
				// 内容
				currentEntry.step = -1;
				currentEntry = null;
				if (entryIndex < entries.size()) {
					currentEntry = ((TriggerEntry) entries.elementAt(entryIndex));
				}
				moveDone = false;
				motion = null;
				passedMask = 0;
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
				if (sprite.getFrame() >= sprite.getFrameCount() - 1) {
					break;
				}
			case 2:
				if (sprite.getFrame() >= sprite.getFrameCount() - 1) {
					if (stepIdx >= stepCount - 1) {
						finished = true;
						running = false;
						break;
					}
					advanceStep();
					break;
				}
			default:
				sprite.stepForward();
			}
			break;
		case 1:
			switch (steps[stepIdx][1]) {
			case 1:
				if (sprite.getFrame() <= 0) {
					if (stepIdx >= stepCount - 1) {
						sprite.setSequence(0);
						running = false;
					}
					break;
				}
			case 2:
				if (sprite.getFrame() <= 0) {
					if (stepIdx >= stepCount - 1) {
						finished = true;
						sprite.setSequence(0);
						running = false;
						break;
					}
					advanceStep();
					break;
				}
			default:
				sprite.stepBackward();
			}
			break;
		}
		// 游戏主角多航点行为
		if (waypoints != null) {
			for (int i = 0; i < waypoints.length; i++) {
				sprite.setPosition(waypoints[i][0], waypoints[i][1]);
				sprite.render(g);
			}
		} else {
			sprite.render(g);
			if (exMoving) {
				sprite.translate(dx, dy);
				sprite.nextFrame();
			}
		}
	}

	/**
	 * 添加剧情内容
	 */
	public final void addEntry(String commands, int step, int id) {
		TriggerEntry entry;
		entry = new TriggerEntry();
		entry.commands = commands;
		if (commands.startsWith("exmove")) {
			int frameCount = sprite.getFrameCount();
			String[] parts = GameUtil.splitString(commands.substring("exmove"
					.length()
					+ " ".length()), ",");
			int targetX = Integer.parseInt(parts[0]);
			int targetY = Integer.parseInt(parts[1]);
			// Per-frame delta is (target - current) / frameCount, using integer division. For
			// example, 100 px over 8 frames gives 12 per frame, 96 in total. The frame count must
			// be nonzero.
			startExMove((targetX - sprite.x) / frameCount, (targetY - sprite.getY())
					/ frameCount, frameCount);
		}
		entry.step = step;
		entry.id = id;
		// The first entry added becomes current at once.
		if (entries == null) {
			entries = new Vector();
			currentEntry = entry;
			entryIndex = 0;
		}
		entries.addElement(entry);
		// Picks up a new entry after all earlier ones have finished.
		if (currentEntry == null
				&& entries.size() > entryIndex) {
			currentEntry = ((TriggerEntry) entries.elementAt(entryIndex));
		}
	}

	/**
	 * 判断数值是否满足条件表达式
	 * 
	 * @param expr
	 *            条件表达式
	 * @param value
	 *            要判断的数值
	 */
	private boolean checkCondition(String expr, int value) {
		// The supported forms are ">n", ">=n", "<>n", "<=n", "<n", "==n", "==fLast" and
		// "==fFrist". A single "=dx,dy" translates the sprite and always returns true.
		if (expr.startsWith(">")) {
			if (expr.startsWith("=", ">".length())) {
				if (value >= GameUtil.parseIntOrZero(expr.substring(">"
						.length()
						+ "=".length()))) {
					return true;
				}
			} else if (value > GameUtil.parseIntOrZero(expr.substring(">"
					.length()))) {
				return true;
			}
		} else if (expr.startsWith("<")) {
			if (expr.startsWith(">", "<".length())) {
				if (value != GameUtil.parseIntOrZero(expr.substring("<"
						.length()
						+ ">".length()))) {
					return true;
				}
			} else if (expr.startsWith("=", "<".length())) {
				if (value <= GameUtil.parseIntOrZero(expr.substring("<"
						.length()
						+ "=".length()))) {
					return true;
				}
			} else if (value < GameUtil.parseIntOrZero(expr.substring("<"
					.length()))) {
				return true;
			}
		} else if (expr.startsWith("=")) {
			if (!expr.startsWith("=", "=".length())) {
				String parts[] = GameUtil.splitString(expr
						.substring("=".length()), ",");
				sprite.translate(GameUtil.parseIntOrZero(parts[0]),
						GameUtil.parseIntOrZero(parts[1]));
				return true;
			} else if (expr.substring("=".length() + "=".length()).equals("fLast")) {
				if (value >= sprite.getFrameCount() - 1) {
					return true;
				}
			} else if (expr.substring("=".length() + "=".length())
					.equals("fFrist")) {
				if (value == 0) {
					return true;
				}
			} else if (value == GameUtil.parseIntOrZero(expr
					.substring("=".length() + "=".length()))) {
				return true;
			}
		}
		return false;
	}

	public final void setPosition(int x, int y) {
		sprite.setPosition(x, y);
	}

	public boolean running = true;

	public final int getWidth() {
		return sprite.getWidth();
	}

	public final int getDepth() {
		return -1;
	}

	public final boolean isFinished() {
		return finished;
	}

	public final void restart(boolean b) {
		sprite.setVisible(true);
		running = true;
	}

	public final FrameSprite getSprite() {
		return sprite;
	}
}
