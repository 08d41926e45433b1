package unnamed;

/**
 * The flying ship (MapScreen.airship): /res/map/misc/airship.sprite with airship.png, 8
 * sequences like the hero. It carries the hidden hero, flies over walls within the map, keeps
 * the camera and the hero's position on itself, and sets the hero down where it lands.
 */
public final class Airship extends Character {
	private FightHero rider;

	public Airship(MapScreen map) {
		super(map, GameUtil.loadDataCached("/res/map/misc/airship.sprite"), GameUtil.loadImage("/res/map/misc/airship.png"));
		// Each step covers up to 8 pixels.
		moveStep = 8;
	}

	public final void start(MapScreen map, FightHero hero) {
		this.map = map;
		rider = hero;
		setPosition(hero.x, hero.getY());
		// The ship takes over the hero's facing, and reset hands the ship's facing back on
		// landing.
		setState(hero.state, (byte) 1);
		hero.setVisible(false);
		Game.camera.showHero(this);
	}

	/**
	 * Landing: the hero reappears at the ship's place and facing.
	 */
	public final void reset() {
		// Landing without a rider does nothing; clearing rider below makes a second reset a no-op
		// too.
		if (rider == null)
			return;
		rider.setPosition(x, getY());
		rider.setState(state, (byte) 1);
		rider.setVisible(true);
		rider = null;
	}

	/**
	 * Script steering: keys 13-16 are up, down, left and right, one step each.
	 */
	public final void steer(int key) {
		onKeyHeld(key);
	}

	public final void moveToSlot(int dir) {
		stepBlocked(dir);
	}

	final void onUpdate() {
		// The hidden hero rides along, so its position is already right when reset shows it.
		if (rider != null)
			rider.setPosition(x, getY());
		Game.camera.showHero(this);
	}

	final boolean isBlocked() {
		// Never blocked, which is what lets the ship fly over walls.
		return false;
	}

	public final boolean prepare(int phase) {
		return true;
	}

	public final boolean onKeyPressed(int key) {
		return false;
	}
}
