package unnamed;

/**
 * Told the id of each trigger entry a BattleView finishes (Fighter); Buff also implements it.
 */
public interface StepListener {
	/**
	 * Called with the id of a trigger entry once it finishes.
	 */
	public void onEvent(int id);
}
