package unnamed;

/**
 * The map camera (Game.camera, shared by every TileMap): a 240x320 view window in map
 * pixels. setPosition, moveStep and showHero keep it inside the map set by setBounds; a map
 * smaller than the screen keeps the view at 0. move shifts it freely (screen shake).
 */
public final class Camera {
	private final Rect view = NameUtil.screenBounds();
	private int mapWidth = 240;
	private int mapHeight = 320;

	public final int getX() {
		return view.x;
	}

	public final int getY() {
		return view.y;
	}

	public final int getWidth() {
		return view.width;
	}

	public final int getHeight() {
		return view.height;
	}

	public final Rect getRegion() {
		return view;
	}

	public final void setBounds(int w, int h) {
		mapWidth = w;
		mapHeight = h;
		// Re-clamps the current view against the new map size, so a smaller map pulls the view
		// back inside.
		setPosition(view.x, view.y);
	}

	public final void setPosition(int x, int y) {
		// The bound is map size minus view size: a 480x640 map with the 240x320 view keeps x in
		// 0..240 and y in 0..320.
		view.setPosition(clamp(x, mapWidth - view.width), clamp(y, mapHeight - view.height));
	}

	public final void move(int dx, int dy) {
		view.setPosition(view.x + dx, view.y + dy);
	}

	public final void moveStep(int dx, int dy) {
		setPosition(view.x + dx, view.y + dy);
	}

	/**
	 * Centres the view on the sprite's foot point.
	 */
	public final void showHero(Actor hero) {
		FrameSprite s = hero.getSprite();
		// A foot point at (300, 400) puts the view at (180, 240) before clamping.
		setPosition(s.x - (view.width >> 1), s.getY() - (view.height >> 1));
	}

	private static int clamp(int v, int max) {
		if (v > max)
			v = max;
		// max is applied before 0, so a map smaller than the view (negative max) gives 0.
		return v < 0 ? 0 : v;
	}
}
