package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * EffectManager provides various visual effects and camera movement handling.
 * This class is implemented as a singleton and offers functionality for:
 * - Shake effects with configurable amplitude, period, and duration
 * - Movement towards target positions with specified speed and modes
 * - Camera viewport masking and boundary calculations
 * - Visual frame management and rendering
 *
 * The class maintains control state for camera movement, viewport dimensions,
 * and provides mechanisms to reset, activate, and deactivate effects.
 * Movement modes include directional movement, diagonal movement, and
 * target-specific movement patterns.
 *
 * Note: This implementation requires a MapScreen instance and EffectListener
 * for proper functionality, particularly for callbacks and completion notifications.
 */
public final class EffectManager {

	private MapScreen game;
	/**
	 * Created eagerly; init must run before any other call, since the camera and listener start as
	 * null.
	 */
	private static final EffectManager instance = new EffectManager();
	private Camera camera;

	private int tick;
	private int cycles;
	private int amplitude;
	private int period;

	private EffectListener listener;
	private boolean running;

	private int targetX;
	private int targetY;

	private int speed;

	private int mode;

	/**
	 * Initialize EffectManager
	 * 初始化EffectManager
	 */

	private EffectManager() {
		game = null;
		listener = null;
		camera = null;
	}

	/**
	 * Initializes the EffectManager with the game screen and listener.
	 *
	 * @param g the game screen instance
	 * @param l the game listener instance
	 * @return the initialized EffectManager instance
	 */
	public static final EffectManager init(MapScreen g, EffectListener l) {
		instance.game = g;
		// The shared camera region, so shaking and moving here move the actual map view.
		instance.camera = g.spriteManager.getCamera();
		instance.listener = l;
		return instance;
	}

	/**
	 * Start上下抖动
	 * 
	 * @param a
	 *            振幅
	 * @param p
	 *            周期
	 * @param c
	 *            循环次数
	 */

	public final void startShake(int a, int p, int c) {
		amplitude = a;
		period = p;
		cycles = c;
		tick = 0;
	}

	/**
	 * Sets the running state of the effect.
	 *
	 * @param flag the new running state
	 */
	public final void setRunning(boolean flag) {
		running = flag;
	}

	/**
	 * Updates the shake effect if running.
	 * Move camera up and down by amplitude each period
	 * 更新上下抖动的效果
	 */

	public final void update() {
		if (!running) {
			return;
		}

		// Down by amplitude on the first tick of each period and back up on its last, so each full
		// period nets zero. Example: period 4, amplitude 3 gives +3 at tick 0 and -3 at tick 3.
		// period must be nonzero or the modulo throws; a period of 1 moves down and back up in
		// the same tick.
		if ((tick % period) == 0) {
			camera.move(0, amplitude);
		}
		if ((tick % period) == (period - 1)) {
			camera.move(0, -amplitude);
		}
		tick++;

		// With cycles of zero or less the shake never ends by itself and runs until
		// setRunning(false).
		if (cycles > 0 && tick >= (cycles * period)) {
			running = false;
			listener.onFinished();
		}
	}

	/**
	 * 设置目标点
	 * 
	 * @param x
	 *            目标点横坐标
	 * @param y
	 *            目标点纵坐标
	 */
	public final void setTarget(int x, int y) {
		targetX = x;
		targetY = y;
	}

	/**
	 * 设置移动速度
	 * 
	 * @param s
	 *            移动速度
	 */

	public final void setSpeed(int s) {
		speed = s;
	}

	/**
	 * 设置移动模式
	 * 
	 * @param m
	 *            移动模式
	 */

	public final void setMode(int m) {
		mode = m;
	}

	/**
	 * Creates a sliding effect to the target.
	 * 向目标位置滑动
	 */

	public final void moveToTarget() {
		// Within 15 pixels on both axes counts as arrived; the camera is not snapped to the
		// target, and onFinished fires on every call while in range.
		if (Math.abs(camera.getX() - targetX) < 15
				&& Math.abs(camera.getY() - targetY) < 15) {
			listener.onFinished();
			return;
		}

		int spdX = speed;
		int spdY = speed;

		int dx = Math.abs(camera.getX() - targetX);
		int dy = Math.abs(camera.getY() - targetY);

		// Full speed on the longer axis and a proportional share on the shorter, so the path
		// follows the line to the target. Example: dx 100, dy 40, speed 10 gives steps of 10 and
		// 4. Equal distances use speed on both.
		if (dx > dy) {
			spdX = speed;
			spdY = dy * speed / dx;
		} else if (dx < dy) {
			spdX = dx * speed / dy;
			spdY = speed;
		}

		if (camera.getX() > targetX) {
			spdX = -spdX;
		}

		if (camera.getY() > targetY) {
			spdY = -spdY;
		}

		if (dx == 0) {
			spdX = 0;
		}

		if (dy == 0) {
			spdY = 0;
		}

		camera.move(spdX, spdY);
	}

	/**
	 * Move based on current mode
	 * 按照当前模式去进行移动
	 */

	public final void moveByMode() {
		boolean done = false;

		switch (mode) {
		case 1: // move to east
			if (camera.getX() < targetX) {
				camera.moveStep(speed, 0);

				// Eastward travel also stops once the camera's left edge is within one 240-pixel
				// screen width of the map's right edge.
				if (camera.getX() >= (game.getMapWidth() - 240)) {
					done = true;
				}
			} else {
				done = true;
			}
			break;

		case 2: // move to south
			if (camera.getY() < targetY) {
				camera.moveStep(0, speed);

				// Southward travel also stops within one 320-pixel screen height of the map
				// bottom; the west, north and diagonal modes have no edge check.
				if (camera.getY() >= (game.getMapHeight() - 320)) {
					done = true;
				}
			} else {
				done = true;
			}
			break;
		case 3: // 移向西边
			if (camera.getX() > targetX) {
				camera.moveStep(-speed, 0);
			} else {
				done = true;
			}
			break;
		case 4: // 移向北边
			if (camera.getY() > targetY) {
				camera.moveStep(0, -speed);
			} else {
				done = true;
			}
			break;
		case 5: // 移向东南边
			// Diagonal modes stop as soon as either axis reaches its target.
			if (camera.getX() < targetX && camera.getY() < targetY) {
				camera.moveStep(speed, speed);
			} else {
				done = true;
			}
			break;
		case 6: // 移向东北边
			if (camera.getX() < targetX && camera.getY() > targetY) {
				camera.moveStep(speed, -speed);
			} else {
				done = true;
			}
			break;
		case 7: // 移向西南边
			if (camera.getX() > targetX && camera.getY() < targetY) {
				camera.moveStep(-speed, speed);
			} else {
				done = true;
			}
			break;
		case 8: // 移向西北边
			if (camera.getX() > targetX && camera.getY() > targetY) {
				camera.moveStep(-speed, -speed);
			} else {
				done = true;
			}
			break;
		// An unknown mode never moves and never reports completion.
		default:
			break;
		}

		// Fires on every call after the stop condition is met, not only once.
		if (done) {
			listener.onFinished();
		}
	}

	// Map views
	private static int[] viewRect = { 0, 0, 240, 320 };

	/**
	 * viewRect and maskRect are static and so shared by all users. The next animate in state 0
	 * restarts the mask from full screen and closes it toward this rectangle.
	 */
	public final void setViewport(int x, int y, int width, int height) {
		viewRect[0] = x;
		viewRect[1] = y;
		viewRect[2] = width;
		viewRect[3] = height;
		System.arraycopy(viewRect, 0, maskRect, 0, viewRect.length);
		maskStarted = false;
		state = 0;
	}

	private static int[] maskRect = new int[4];
	private boolean maskStarted = false;

	/**
	 * Paints four black bands on the 240x320 screen around maskRect: the left strip, above, below
	 * and the right strip.
	 */
	public static void drawMask(Graphics g) {
		g.setColor(0x000000);

		g.fillRect(0, 0, maskRect[0], 320);
		g.fillRect(maskRect[0], 0, maskRect[2], maskRect[1]);
		g.fillRect(maskRect[0], maskRect[1] + maskRect[3], maskRect[2], 320
				- maskRect[1] - maskRect[3]);
		g.fillRect(maskRect[0] + maskRect[2], 0, 240 - maskRect[0]
				- maskRect[2], 320);
	}

	public final void setPosition(int x, int y) {
		camera.setPosition(x, y);
	}

	// Control effects
	public final void animate() {
		if (!active) {
			return;
		}

		boolean finished = true;

		switch (state) {
		case 0:
			if (!maskStarted) {
				maskRect[0] = 0;
				maskRect[1] = 0;
				maskRect[2] = 240;
				maskRect[3] = 320;
				maskStarted = true;
			}

			finished = true;

			for (int i = 0; i < maskRect.length; i++) {
				if (i < 2) {
					// Origin moves step pixels toward the viewport and size shrinks by 2*step, so
					// the opening stays roughly centred; the last move lands exactly. Example:
					// step 10 and target x 30 go 0, 10, 20, 30; width 240 toward 180 goes 220,
					// 200, 180.
					if (maskRect[i] + step < viewRect[i]) {
						maskRect[i] += step;
						finished = false;
					} else if (maskRect[i] < viewRect[i]) {
						maskRect[i] += viewRect[i] - maskRect[i];
						finished = false;
					}
				} else {
					if (maskRect[i] - (2 * step) > viewRect[i]) {
						maskRect[i] -= 2 * step;
						finished = false;
					} else if (maskRect[i] > viewRect[i]) {
						maskRect[i] -= maskRect[i] - viewRect[i];
						finished = false;
					}
				}
			}

			break;
		case 1:
			finished = true;

			for (int i = 0; i < maskRect.length; i++) {
				if (i < 2) {
					// Reopening: origin moves 10 pixels toward 0, and width and height both grow
					// by 20 up to 320, the larger screen side.
					if (maskRect[i] - 10 > 0) {
						maskRect[i] -= 10;
						finished = false;
					} else if (maskRect[i] > 0) {
						maskRect[i] = 0;
						finished = false;
					}
				} else {
					int a = Math.max(320, 240);

					if (maskRect[i] + 20 < a) {
						maskRect[i] += 20;
						finished = false;
					} else if (maskRect[i] < a) {
						maskRect[i] = a;
						finished = false;
					}
				}
			}
			break;
		}

		if (finished) {
			// The listener is notified before active is cleared.
			listener.onFinished();
			active = false;

			switch (state) {
			case 1:
				// After reopening, the viewport returns to the full screen.
				viewRect[0] = 0;
				viewRect[1] = 0;
				viewRect[2] = 240;
				viewRect[3] = 320;

			case 0:
			}
		}
	}

	private int step;

	public final void setStep(int s) {
		step = s;
	}

	private boolean active;

	public final void setActive(boolean flag) {
		active = flag;
	}

	// 状态
	private int state;

	public final void enterState(int state) {
		this.state = state;
	}

	public final boolean isActive() {
		return active;
	}

	// Draw frames
	private Image[] frameImages;

	public final void loadFrames(String s) {
		Image image = GameUtil.loadImage(s);
		// Four corner images: the original, a horizontal mirror, a 180-degree turn mirrored (a
		// vertical flip) and a 180-degree turn.
		Image rotated = Image.createImage(image, 0, 0, image.getWidth(), image
				.getHeight(), Sprite.TRANS_ROT180);
		frameImages = new Image[] {
				image,
				Image.createImage(image, 0, 0, image.getWidth(),
						image.getHeight(), Sprite.TRANS_MIRROR),
				Image.createImage(rotated, 0, 0, rotated.getWidth(),
						rotated.getHeight(), Sprite.TRANS_MIRROR),
				rotated };
	}

	/**
	 * loadFrames must have run first. Each image is anchored to its own corner of the viewport:
	 * top-left, top-right, bottom-left, bottom-right.
	 */
	public final void drawFrames(Graphics g) {
		g.drawImage(frameImages[0], viewRect[0], viewRect[1], 0);
		g.drawImage(frameImages[1], viewRect[0] + viewRect[2], viewRect[1],
				Graphics.RIGHT | Graphics.TOP);
		g.drawImage(frameImages[2], viewRect[0], viewRect[1] + viewRect[3],
				Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(frameImages[3], viewRect[0] + viewRect[2], viewRect[1]
				+ viewRect[3], Graphics.BOTTOM | Graphics.RIGHT);
	}
}
