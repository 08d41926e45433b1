package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 动画屏
 */
public final class SpriteLayer implements Actor {
	/**
	 * Layer type, held for callers and not used by rendering.
	 */
	private byte type;

	/**
	 * 速度
	 */
	private byte speed = 1;

	/**
	 * 图层的高度
	 */
	private int value;

	/**
	 * 动画精灵
	 */
	private AnimatedSprite2 view;

	/**
	 * 是否可以渲染该图层，false:不可以，true:可以
	 */
	private boolean visible = true;

	/**
	 * 是否需要绘制，false:不需要，true:需要
	 */
	private boolean hovered = true;

	@Override
	public final void setPosition2(final int x, final int y) {
		view.setPosition2(x, y);
	}

	public final void setSize(final int width, final int height) {
		view.setPosition(width, height);
		this.value = view.getHeight2();
	}

	@Override
	public final int getHeight2() {
		return value;
	}

	/**
	 * Reports the speed value.
	 */
	@Override
	public final int getLevel() {
		return speed;
	}

	public final void setSpeed(final int speed) {
		// Stored as a byte, so values outside -128 to 127 wrap.
		this.speed = (byte) speed;
	}

	@Override
	public final void render(final Graphics canvas) {
		this.value = view.getHeight2();
		if (visible && hovered) {
			// Only a layer that is visible and inside the clip region advances its animation.
			view.stepForward();
			view.render(canvas);
		}
	}

	@Override
	public final void updateBounds(final ClipRegion graphicsObj) {
		// A hidden layer is treated as outside the clip region, so render skips it.
		if (!visible) {
			this.hovered = false;
			return;
		}
		this.hovered = GameUtil.regionContainsPoint(graphicsObj.getRegion(), view
				.getBoundsLeft(), view.getBoundsTop(), view.getWidth2(),
				view.getHeight());
	}

	public final byte getType() {
		return type;
	}

	public final void setType(byte type) {
		this.type = type;
	}

	/* (non-Javadoc)
	 * @see Actor#getSprite()
	 */
	@Override
	public final AnimatedSprite2 getSprite() {
		return view;
	}

	public final void setView(AnimatedSprite2 view) {
		this.view = view;
	}

	@Override
	public final boolean isVisible2() {
		if (visible && hovered) {
			return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see Actor#reset()
	 */
	@Override
	public final void reset() {
	}

}
