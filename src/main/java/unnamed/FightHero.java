package unnamed;

/**
 * The hero walking the map (MapScreen.hero). Its sprite is /res/npc/hero<roleId>.sprite with
 * /res/npc/hero<roleId>.png: 8 sequences (idle and walk for down, up, left, right), a collision
 * box in every frame. Held arrows walk it moveStep pixels, stopped by the map's walls; each update
 * keeps the camera on it and tells the treasure boxes whether it stands at them.
 */
public final class FightHero extends Character {
	/** Current main-story event, and the current side (NPC) event, which goes first. */
	public static SaveData heroImage, npcImage;

	public Role role;
	/**
	 * Picks the hero<roleId> sprite and image files; getId returns it.
	 */
	private final int roleId;
	/** Set while the hero stands at a closed treasure box; the boxes clear it. */
	private boolean atBox;
	private int pathIndex;

	public FightHero(MapScreen map, int roleId) {
		super(map, GameUtil.loadDataCached("/res/npc/hero" + roleId + ".sprite"), GameUtil.loadImage("/res/npc/hero" + roleId + ".png"));
		this.roleId = roleId;
	}

	public final int getId() {
		return roleId;
	}

	public final void setAtBox(boolean on) {
		atBox = on;
	}

	public final boolean isAtBox() {
		return atBox;
	}

	/**
	 * Scripted walk through path rows {x, y}: x is closed first, then y, at most moveStep pixels a
	 * call. Returns true once the last point is reached, ready for the next path.
	 */
	public final boolean walkPath(int[][] path) {
		if (path == null || pathIndex >= path.length) {
			// pathIndex restarts at 0 so the next path starts from its first point.
			pathIndex = 0;
			// loadWalkPath turned collision off for the scripted walk; walls count again after it.
			setCollision(true);
			setDirection((byte) 4);
			return true;
		}
		// Distances are taken from the x and y fields. From (0,0) to (10,4) with moveStep 4 the
		// calls move x by 4, 4, 2, then y by 4, then advance the index, and the next call returns
		// true.
		int dx = path[pathIndex][0] - x;
		int dy = path[pathIndex][1] - y;
		if (dx != 0) {
			// Facing follows the sequence order: 0 down, 1 up, 2 left, 3 right.
			setState(dx > 0 ? 3 : 2, (byte) 2);
			translate(dx > 0 ? Math.min(dx, moveStep) : Math.max(dx, -moveStep), 0);
		} else if (dy != 0) {
			setState(dy > 0 ? 0 : 1, (byte) 2);
			translate(0, dy > 0 ? Math.min(dy, moveStep) : Math.max(dy, -moveStep));
		} else
			pathIndex++;
		return false;
	}

	public final void moveToSlot(int dir) {
		stepBlocked(dir);
	}

	final void onUpdate() {
		Game.camera.showHero(this);
		TreasureBox[] boxes = map.treasures;
		for (int i = 0; boxes != null && i < boxes.length; i++) {
			// Opened or hidden boxes are invisible and keep their own state.
			if (boxes[i] == null || !boxes[i].visible)
				continue;
			// Every visible box is tested each update, so standing at one box still deactivates
			// all the others.
			if (collidesWith(boxes[i])) {
				boxes[i].activate();
				atBox = true;
			} else
				boxes[i].deactivate();
		}
	}

	final boolean isBlocked() {
		return map.spriteManager.hitsWall(this);
	}

	public final boolean prepare(int phase) {
		return true;
	}

	public final boolean onKeyPressed(int key) {
		return false;
	}
}
