package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A person on the map or in a film (MapScreen.monsters, FilmRunner npcs). Kind 0 is a grid
 * image, kind 1 a sprite with the hero's 8 sequences, kinds 2 and 3 are sprites whose sequences
 * are actions. animate() walks the route or turns through the facings; key 19 next to the hero
 * faces the hero and opens its talk (/res/data/talk/talk<talkId>.bin) or shows its line.
 *
 * Map people of map M are /res/data/npc/M.txt (ResourceReader, CRLF key:value lines):
 *   count:n
 *   0:id,x,y,facing,talkId,image,sprite     (image and sprite under /res/npc/; facing 0-3)
 *   ...
 * A missing file means no people on that map.
 */
public final class Npc extends Character {
	public int id;
	private int kind;
	private int speed;
	private int[][] route;
	private int[] facings;
	private int talkId;
	private int face;
	private String line;
	private int step;
	private int routeIndex;

	/**
	 * Kind 0: a grid image of cellW x cellH frames.
	 */
	public Npc(MapScreen map, int x, int y, int id, int facing, int speed, Image image, int cellW, int cellH, int[][] route, int[] facings, int talkId, int face, String line) {
		super(map, image, cellW, cellH);
		init(0, x, y, id, facing, speed, route, facings, talkId, face, line);
	}

	/**
	 * Kind 1: a sprite with 8 sequences.
	 */
	public Npc(MapScreen map, int x, int y, int id, int facing, int speed, Image image, byte[] data, int[][] route, int[] facings, int talkId, int face, String line) {
		super(map, data, image);
		init(1, x, y, id, facing, speed, route, facings, talkId, face, line);
	}

	/**
	 * Kind 2: an action sprite starting at sequence seq.
	 */
	public Npc(MapScreen map, int x, int y, int id, Image image, byte[] data, byte seq) {
		super(map, data, image);
		init(2, x, y, id, 0, 0, null, null, 0, 0, null);
		setSequence(seq);
	}

	/**
	 * Kind 3: a fight-hero sprite.
	 */
	public Npc(MapScreen map, int x, int y, int id, Image image, byte[] data) {
		super(map, data, image);
		init(3, x, y, id, 0, 0, null, null, 0, 0, null);
	}

	private void init(int kind, int x, int y, int id, int facing, int speed, int[][] route, int[] facings, int talkId, int face, String line) {
		this.kind = kind;
		this.id = id;
		this.speed = speed;
		this.route = route;
		this.facings = facings;
		this.talkId = talkId;
		this.face = face;
		this.line = line;
		setPosition(x, y);
		// Kinds 2 and 3 use their sequences as actions, so only kinds 0 and 1 get a facing state.
		if (kind < 2)
			setState(facing, (byte) 1);
		if (speed > 0)
			setMoveStep(speed);
	}

	public static final Npc[] loadAll(MapScreen map, int mapId) {
		ResourceReader r = ResourceReader.open("/res/data/npc/" + mapId + ".txt");
		// Returns null, not an empty array, when the file is missing.
		if (r == null)
			return null;
		Npc[] all = new Npc[r.getInt("count")];
		for (int i = 0; i < all.length; i++) {
			String[] s = r.getStringArray(Integer.toString(i));
			// The constructor takes x, y, id, hence s[1], s[2], s[0]. Map people get speed 0 and
			// no route, facings, face or line, so they stand still and talk only through talkId.
			all[i] = new Npc(map, Integer.parseInt(s[1]), Integer.parseInt(s[2]), Integer.parseInt(s[0]), Integer.parseInt(s[3]), 0, GameUtil.loadImage("/res/npc/" + s[5]), GameUtil.loadDataCached("/res/npc/" + s[6]), null, null, Integer.parseInt(s[4]), 0, null);
		}
		r.clear();
		return all;
	}

	public final int getId() {
		return id;
	}

	public final int getKind() {
		return kind;
	}

	public final boolean isActive() {
		return enabled;
	}

	/**
	 * Every third tick: walk one step towards the next route point (a refused step gives up that
	 * point), or turn to the next facing every tenth call. Still while a talk or message is open.
	 */
	public final void animate() {
		MapScreen m = map;
		if (!enabled || !visible || m.showTalk || m.showTip)
			return;
		// step only advances while not paused. Facings change every tenth call, e.g. step 30 shows
		// facings[3 % facings.length].
		step++;
		if (route != null && speed > 0) {
			int dx = route[routeIndex][0] - x;
			int dy = route[routeIndex][1] - y;
			// The x gap is closed before y. A point within speed on both axes counts as reached
			// (-1).
			int dir = Math.abs(dx) > speed ? (dx > 0 ? 3 : 2) : Math.abs(dy) > speed ? (dy > 0 ? 0 : 1) : -1;
			if (dir < 0 || stepBlocked(dir)) {
				// Wraps to the first point, so the route repeats.
				routeIndex = (routeIndex + 1) % route.length;
				setDirection((byte) 4);
			} else if (getDirection() != 5 || state != dir) {
				// Only reached when direction or state changed, so a running walk is not restarted
				// every call.
				setState(dir, (byte) 1);
				setDirection((byte) 5);
			}
		} else if (facings != null && step % 10 == 0)
			setState(facings[(step / 10) % facings.length], (byte) 1);
	}

	/**
	 * Shows the emote face (face > 0 is face index face - 1) while the hero is near.
	 */
	final void onUpdate() {
		if (face > 0)
			setFace(isNearHero(), face - 1);
	}

	private boolean isNearHero() {
		FightHero h = MapScreen.hero;
		// Near means under 32 px apart on both axes.
		return h.visible && Math.abs(h.x - x) < 32 && Math.abs(h.getY() - getY()) < 32;
	}

	/**
	 * Key 19 next to the hero: turn to face the hero and talk.
	 */
	public final boolean onKeyPressed(int key) {
		// Without a talk or a line the key is left unconsumed (false).
		if (key != 19 || !enabled || (talkId <= 0 && line == null) || !isNearHero())
			return false;
		FightHero h = MapScreen.hero;
		int dx = h.x - x;
		int dy = h.getY() - getY();
		// The larger gap picks the axis; a tie takes the y axis (0 or 1).
		if (kind < 2)
			setState(Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? 3 : 2) : (dy > 0 ? 0 : 1), (byte) 1);
		if (talkId > 0)
			map.startTalk(talkId, 0);
		else
			map.showText(new String[] { line });
		return true;
	}

	public final void moveToSlot(int dir) {
		stepBlocked(dir);
	}

	final boolean isBlocked() {
		return map.spriteManager.hitsWall(this);
	}

	public final boolean prepare(int phase) {
		return true;
	}
}
