package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An animated sprite placed as a layer of the map's sprite list (map objects, film sprites).
 */
public final class SpriteLayer implements Actor {
	/**
	 * Layer type, held for callers and not used by rendering.
	 */
	private byte type;

	/**
	 * Layer level: 0 behind, 2 in front, any other sorted with the map sprites.
	 */
	private byte level = 1;

	/**
	 * The sprite's y, read back by getY.
	 */
	private int y;

	/**
	 * 动画精灵
	 */
	private FrameSprite view;

	/**
	 * 是否可以渲染该图层，false:不可以，true:可以
	 */
	private boolean visible = true;

	/**
	 * 是否需要绘制，false:不需要，true:需要 (inside the clip region)
	 */
	private boolean inClip = true;

	@Override
	public final void setOffset(final int x, final int y) {
		// Unlike setPosition, this leaves the cached y alone until the next render.
		view.setOffset(x, y);
	}

	public final void setPosition(final int x, final int y) {
		view.setPosition(x, y);
		// Cached so getY reflects the move before render refreshes it.
		this.y = view.getY();
	}

	@Override
	public final int getY() {
		return y;
	}

	@Override
	public final int getLevel() {
		return level;
	}

	public final void setLevel(final int level) {
		// Stored as a byte, so values outside -128 to 127 wrap.
		this.level = (byte) level;
	}

	@Override
	public final void render(final Graphics g) {
		// Refreshed on every call, even when hidden, so getY follows moves made directly on the
		// sprite.
		this.y = view.getY();
		if (visible && inClip) {
			// Only a layer that is visible and inside the clip region advances its animation.
			view.stepForward();
			view.render(g);
		}
	}

	@Override
	public final void updateBounds(final Camera clipRegion) {
		// A hidden layer is treated as outside the clip region, so render skips it.
		if (!visible) {
			this.inClip = false;
			return;
		}
		this.inClip = GameUtil.regionIntersects(clipRegion.getRegion(), view
				.getBoundsLeft(), view.getBoundsTop(), view.getWidth(),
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
	public final FrameSprite getSprite() {
		return view;
	}

	public final void setView(FrameSprite view) {
		this.view = view;
	}

	@Override
	public final boolean isShown() {
		if (visible && inClip) {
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
